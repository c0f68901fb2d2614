package org.cocos2dx.lib;

import android.util.Log;

/** Stand-in for the engine's bridge into the game's scripts: logs each script it is given. */
public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
    }
}
