/*
 * Wraps android.util.Log so no call passes an empty tag or message: when StringUtil.isEmpty
 * reports either one empty it is replaced with "TAG=null" or "message=null". The one-argument
 * methods log under the shared TAG and the two-argument ones under the caller's tag, each at the
 * level its name gives.
 */
package com.bradavia.rnsp.utils.system;

import android.util.Log;

import com.bradavia.rnsp.utils.text.StringUtil;

/**
 * Log日志的管理
 */
public class LogUtils {

    /**
     * Public and non-final, so any class can change the tag used by all later one-argument calls.
     */
    public static String TAG = "xxx";


    public static void v(String message) {
        // The placeholder keeps a null message from reaching Log, whose print call needs a
        // message.
        if (StringUtil.isEmpty(message)) {
            message = "message=null";
        }
        Log.v(TAG, message);
    }


    public static void d(String message) {
        if (StringUtil.isEmpty(message)) {
            message = "message=null";
        }
        Log.d(TAG, message);
    }


    public static void i(String message) {
        if (StringUtil.isEmpty(message)) {
            message = "message=null";
        }
        Log.i(TAG, message);
    }


    public static void w(String message) {
        if (StringUtil.isEmpty(message)) {
            message = "message=null";
        }
        Log.w(TAG, message);
    }


    public static void e(String message) {
        if (StringUtil.isEmpty(message)) {
            message = "message=null";
        }
        Log.e(TAG, message);
    }


    /**
     * 当调用发生时:
     * 1.tag指代调用这个方法的类名，而 message则是相关方法名+输出的想看到的参数值
     */
    public static void v(String tag, String message) {
        // Tag and message are checked separately, so an empty tag alone still logs the real
        // message under "TAG=null".
        if (StringUtil.isEmpty(tag)) {
            tag = "TAG=null";
        }
        if (StringUtil.isEmpty(message)) {
            message = "message=null";
        }
        Log.v(tag, message);
    }


    public static void d(String tag, String message) {
        if (StringUtil.isEmpty(tag)) {
            tag = "TAG=null";
        }
        if (StringUtil.isEmpty(message)) {
            message = "message=null";
        }
        Log.d(tag, message);
    }


    public static void i(String tag, String message) {
        if (StringUtil.isEmpty(tag)) {
            tag = "TAG=null";
        }
        if (StringUtil.isEmpty(message)) {
            message = "message=null";
        }
        Log.i(tag, message);
    }


    public static void w(String tag, String message) {
        if (StringUtil.isEmpty(tag)) {
            tag = "TAG=null";
        }
        if (StringUtil.isEmpty(message)) {
            message = "message=null";
        }
        Log.w(tag, message);

    }


    public static void e(String tag, String message) {
        if (StringUtil.isEmpty(tag)) {
            tag = "TAG=null";
        }
        if (StringUtil.isEmpty(message)) {
            message = "message=null";
        }
        Log.e(tag, message);

    }


}
