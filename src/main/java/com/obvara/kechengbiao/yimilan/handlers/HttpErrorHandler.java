/*
 * Contract for reacting to request failures: HTTP status errors, business error codes with a
 * message, thrown exceptions, lost connectivity and an expired login.
 */
package com.obvara.kechengbiao.yimilan.handlers;

public interface HttpErrorHandler {
    public void handleHttpError(String url, int status);
    public void handleBussinessError(String url, int code, String msg);
    public void handleException(String url, Throwable e);
    public void handleNetworkError(String url);
    public void handlerReLoadError();
}
