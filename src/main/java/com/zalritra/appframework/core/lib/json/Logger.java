/*
 * Static wrappers that pass the tag and message straight to android.util.Log at info or warn
 * level.
 */
package com.zalritra.appframework.core.lib.json;

import android.util.Log;

/**
 * 日志输出, 交给 android.util.Log 按级别打印<br>
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * @param method 打印日志的方法名, 放在消息前面
     */
    public static void w(String tag, String method, String msg) {
        // The method name comes first, joined to the message by a colon and a space.
        Log.w(tag, method + ": " + msg);
    }
}
