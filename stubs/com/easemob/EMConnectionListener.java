/*
 * Working replacement of the EaseMob chat SDK 2.x connection listener
 * (com.easemob.EMConnectionListener), written from the app's callers.
 */
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
