/*
 * Callback that receives the user id after a successful login.
 */
package com.raldator.sdk.app.Iinterface;

public interface ILoginListener {
	/**
	 * 登录成功
	 */
	void Success(String userId);
}
