/*
 * Flags calls that arrive within 1000 ms of the previous call, using one static timestamp shared
 * by every caller.
 */
package com.sellevik.utils;

public class NoFastClickUtils {
    private static long lastClickTime;
    private static int spaceTime = 1000;

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis(); // 获取系统当前时间
        boolean isClick;
        long timeD = currentTime - lastClickTime;
        if (timeD <= spaceTime) {
            isClick = true;
        } else {
            isClick = false;
        }
        // The timestamp is updated even on a fast click, so steady taps 800 ms apart keep
        // returning true.
        lastClickTime = currentTime;
        return isClick;
    }
}
