package com.raldator.sdk.app.Iinterface;

/**
 * 支付回调接口
 */
public interface IPayListener {
    /**
     * 支付成功
     */
    void success();

    /**
     * 支付失败
     */
    void error();


}
