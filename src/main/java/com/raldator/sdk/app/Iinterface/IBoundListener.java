/*
 * Callback with one method that reports a successful bind.
 */
package com.raldator.sdk.app.Iinterface;

public interface IBoundListener {
	/**
	 * 绑定成功
	 */
	void success();
}
