/*
 * Working replacement of the EaseMob chat SDK 2.x exception
 * (com.easemob.exceptions.EaseMobException), written from the app's callers.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
