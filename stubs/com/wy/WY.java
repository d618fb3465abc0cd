/*
 * Plain stand-in for the study-card licence check (com.wy.WY), written from the app's caller. It
 * always refuses: check() answers 2, "no registered study card inserted".
 */
package com.wy;

public class WY {
    public static int check() {
        return 2;
    }
}
