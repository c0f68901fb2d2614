/*
 * Sends debug messages under one shared tag behind a global on/off switch; setActive and setLogTag
 * affect every later Log call.
 */
package org.cocos2dx.javascript.util;

import android.util.Log;

/**
 * 提供在整个项目中统一管理日志的方法
 *
 */
public class LogUtils {
    // 定义输出日志的TAG标识
    private static String LogTag = "KingOne--------";
    // 定义日志信息是否可用
    private static Boolean isActive = true;
    public static void Log(String text)
    {
        // When switched off, messages are dropped, not buffered.
        if(!isActive)
            return;
        Log.d(LogTag, text);
    }

    public static void setActive(Boolean active) {
        isActive = active;
    }

    public static void setLogTag(String logTag) {
        LogTag = logTag;
    }
}
