/*
 * Drives a Tapjoy offerwall placement named "Store" and turns the currency it earns into game
 * coins. init builds the placement with a listener and registers an earned-currency listener, so
 * it must run before request or loadPlacement, which would otherwise use a null placement. When
 * requested content is ready, the listener caches the placement in showPlacement, which show then
 * displays or reports as not ready. getCurrencyBalance reads the Tapjoy balance and passes all of
 * it to spendCoins, which credits the game only after Tapjoy confirms the spend. Failures are sent
 * to AppsFlyer under the shared event name "offerwall_fail".
 */
package org.cocos2dx.javascript.Tapjoy;

import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.analytics.AppsFlyerManager;
import org.cocos2dx.javascript.util.LogUtils;

public class TJManager {

    /**
     * Created when the class loads; loadPlacement and the balance callback reach it through this
     * field, not through this.
     */
    public static TJManager instance = new TJManager();
    public boolean isShow;
    /**
     * Assigned only in init; request calls requestContent on it.
     */
    TJPlacement placement;
    /**
     * Stays null until the listener's onContentReady fires with ready content; show checks it
     * before displaying.
     */
    TJPlacement showPlacement;


    public TJManager() {
        isShow = false;
    }

    public void init() {

        TJPlacementListener listener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
                // Only logs here; the placement is cached for showing later, in onContentReady.
                if (tjPlacement.isContentAvailable()) {
                    LogUtils.Log("---onRequestSuccess");
                }
            }

            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                // The TJError object itself is the event value, under the key "error".
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put("error", tjError);
                AppsFlyerManager.getInstance().logEvent("offerwall_fail", eventValues);
            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                // Caching only ready content lets show rely on showPlacement being displayable,
                // and show still checks isContentReady again.
                if (tjPlacement.isContentReady()) {
                    LogUtils.Log("*************onContentReady");
                    // Cache the TJPlacement Object
                    showPlacement = tjPlacement;
                }
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
                //显示内容时调用。
            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                // onContentDismiss回调函数是在内容关闭时调用。
            }

            @Override
            public void onPurchaseRequest(
                    TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
                // 在用户单击IAP促销内容中的产品链接时调用。
                // 将实际触发IAP的代码放在此处

                LogUtils.Log("在用户单击IAP促销内容中的产品链接时调用。 将实际触发IAP的代码放在此处");
            }

            @Override
            public void onRewardRequest(
                    TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                // 当内容在奖励内容中关闭时调用。
                LogUtils.Log("当内容在奖励内容中关闭时调用");

            }

            @Override
            public void onClick(TJPlacement tjPlacement) {
                // onClick回调函数是在单击内容中触发时调用。
            }
        };

        // The listener above receives every callback for this placement, including the one that
        // fills showPlacement.
        placement = Tapjoy.getPlacement("Store", listener);


        // 通过触发活动获得货币
        Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
            @Override
            public void onEarnedCurrency(String currencyName, int currencyAmount) {
                // Earned currency is only logged and reported to AppsFlyer as "offerwall_coins"
                // here; coins reach the game through getCurrencyBalance and spendCoins.
                Log.i("Tapjoy","You've just earned " + currencyAmount + " " + currencyName);
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put("coins", currencyAmount);
                AppsFlyerManager.getInstance().logEvent("offerwall_coins", eventValues);

                LogUtils.Log("获取到----- "+currencyAmount+" "+currencyName);

            }
        });
    }

    public void request() {
        // When Tapjoy is not connected nothing is requested, so onContentReady cannot fire and
        // show will report "not ready".
        if (Tapjoy.isConnected() == true) {
            placement.requestContent();
            LogUtils.Log("积分墙连接-----完成 TJManager ");
        } else {
            LogUtils.Log("积分墙连接------未完成 TJManager ");
        }
    }

    public void loadPlacement() {
        if (Tapjoy.isConnected() == true) {
            // Goes through the shared instance, whose request checks the connection a second time
            // before requesting.
            instance.request();
        } else {
            LogUtils.Log("积分墙连接------展示失败 TJManager ");
        }
    }

    public void show() {
        // Covers two cases: content has never become ready (showPlacement is still null), or a
        // cached placement is no longer ready. Either case tells AppActivity and logs
        // "offerwall_fail" with "not ready".
        if (showPlacement == null || showPlacement.isContentReady() != true) {
            AppActivity.placementNotReady();


            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("error", "not ready");
            AppsFlyerManager.getInstance().logEvent("offerwall_fail", eventValues);
            return;
        }

        // With ready content but no connection, the method returns without showing anything and
        // without logging an event.
        if (Tapjoy.isConnected() == true) {
            isShow = true;
            // 添加事件
            HashMap<String, Object> eventValues = new HashMap<>();
            AppsFlyerManager.getInstance().logEvent("ad_offerwall", eventValues);


            showPlacement.showContent();
        }
    }

    /**
     * Moves the whole Tapjoy balance into the game. For example, a reported balance of 30 leads to
     * spendCoins(30), and the game gets 30 coins only if that spend succeeds.
     */
    public void getCurrencyBalance() {
        LogUtils.Log("获取金币信息");

        Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
            @Override
            public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                LogUtils.Log("请求获得了多少钱getCurrencyBalance returned "+currencyName+":"+balance);

                // A positive balance is spent on Tapjoy, and reaches the game once the spend
                // succeeds. A zero or negative balance does nothing.
                if (balance > 0) {

                    TJManager.instance.spendCoins(balance);
                }
            }

            @Override
            public void onGetCurrencyBalanceResponseFailure(String error) {
                // On failure nothing is spent. The error text goes to AppsFlyer as
                // "offerwall_fail" under the key "getCurrencyBalance error".
                Log.i("Tapjoy","请求获得了多少钱 getCurrencyBalance error: "+error);
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put("getCurrencyBalance error", error);
                AppsFlyerManager.getInstance().logEvent("offerwall_fail", eventValues);
            }

        });
    }

    /**
     * A spent amount is granted to the game; a failure is only logged. The updated balance in the
     * callback is not used.
     */
    public void spendCoins(int amount) {

        Tapjoy.spendCurrency(amount, new TJSpendCurrencyListener() { // give amount you want to spend
            @Override
            public void onSpendCurrencyResponse(String currencyName, int balance) {
                // balance contain updated currency amount.
                LogUtils.Log("消耗----成功");
                // Grants the requested amount captured from the method parameter, not the
                // callback's balance. After spending a balance of 30, the game gets 30 even though
                // the callback reports the remaining balance.
                AppActivity.getCoinsByPlacement(amount);
            }

            @Override
            public void onSpendCurrencyResponseFailure(String error) {
                LogUtils.Log("消耗----失败");

            }
        });

    }
}
