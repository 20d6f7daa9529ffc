package com.dalteren.airepair.util;

/**
 * Guards a button against double taps.
 */
public class ButtonClickUtil {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * Returns true when the click may go on: the first click passes, another one within
     * MIN_CLICK_DELAY_TIME ms of the last one that passed does not.
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if (lastClickTime == 0 || curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            flag = true;
            lastClickTime = curClickTime;
        }
        return flag;
    }
}
