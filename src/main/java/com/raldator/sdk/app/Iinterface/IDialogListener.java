package com.raldator.sdk.app.Iinterface;

public interface IDialogListener {
    /**
     * 是否刷新
     *
     * @param i
     */
    void RefreshUI(int i);

    /**
     * 退出
     */
    void Exit();

}
