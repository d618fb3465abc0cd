/*
 * Working replacement of the EaseMob chat SDK 2.x event listener (com.easemob.EMEventListener),
 * written from the app's callers.
 */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
