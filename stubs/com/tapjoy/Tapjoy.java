package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tapjoy offerwall SDK (not served here): connects at once, serves placements while
 * connected, and keeps the user's currency balance on this device, answering a spend later. A test
 * sets the balance with setCurrencyBalance, as the offerwall's server would after a completed offer.
 */
public class Tapjoy {
    public static final String CURRENCY_NAME = "coins";

    private static boolean connected;
    private static int balance;
    private static int answeredBalance;
    private static TJEarnedCurrencyListener earnedCurrencyListener;

    public static void connect(Context context, String sdkKey, TJConnectListener listener) {
        connected = true;
        listener.onConnectSuccess();
    }

    public static boolean isConnected() {
        return connected;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static void setCurrencyBalance(int amount) {
        balance = amount;
    }

    /** Answers the balance; its growth since the last answer reaches the earned-currency listener. */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (!connected) {
            listener.onGetCurrencyBalanceResponseFailure("not connected");
            return;
        }
        if (balance > answeredBalance && earnedCurrencyListener != null) {
            earnedCurrencyListener.onEarnedCurrency(CURRENCY_NAME, balance - answeredBalance);
        }
        answeredBalance = balance;
        listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, balance);
    }

    /** Answers later on the main thread, as a reply from the offerwall's server would come. */
    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connected || amount > balance) {
                listener.onSpendCurrencyResponseFailure(connected ? "balance too low" : "not connected");
                return;
            }
            balance -= amount;
            answeredBalance = balance;
            listener.onSpendCurrencyResponse(CURRENCY_NAME, balance);
        });
    }
}
