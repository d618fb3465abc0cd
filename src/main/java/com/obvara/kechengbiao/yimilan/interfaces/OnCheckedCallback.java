/*
 * Callback with a single method, onClick, that takes one id string.
 */
package com.obvara.kechengbiao.yimilan.interfaces;

public interface OnCheckedCallback {
    void onClick(String nowId);
}
