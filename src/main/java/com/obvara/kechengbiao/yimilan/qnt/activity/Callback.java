/*
 * Callback with a before hook, then success carrying a JSON string or error carrying a message.
 */
package com.obvara.kechengbiao.yimilan.qnt.activity;

public interface Callback {
    void before();
    void success(String jsonString);
    void error(String errorMsg);
}
