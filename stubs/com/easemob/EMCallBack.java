/*
 * Working replacement of the EaseMob chat SDK 2.x callback (com.easemob.EMCallBack), written from
 * the app's callers: the result of a login, a send or a download.
 */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
