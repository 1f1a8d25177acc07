/*
 * Network callback: Success receives the response body, while Error receives only the action.
 */
package com.raldator.sdk.app.Iinterface;

public interface INetListener {
    void Success(int action, String data);

    void Error(int action);

}
