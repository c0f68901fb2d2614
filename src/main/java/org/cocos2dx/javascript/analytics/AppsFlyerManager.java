/*
 * Gives one shared AppsFlyer event logger, created lazily through a holder class, that sends
 * events with the app's main activity as context.
 */
package org.cocos2dx.javascript.analytics;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import org.cocos2dx.javascript.AppActivity;

public class AppsFlyerManager {

    private AppsFlyerManager(){}

    // Singleton Holder
    // initialization-on-demand holder idiom
    private static class SingletonHolder {
        private static  AppsFlyerManager instance = new AppsFlyerManager();
    }

    public static  AppsFlyerManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 添加事件
     */
    public void logEvent(String eventName, Map<String, Object> eventValues) {
        // Depends on AppActivity.appActivity being set before any event is logged.
        AppsFlyerLib.getInstance().trackEvent(AppActivity.appActivity, eventName, eventValues);
    }
}
