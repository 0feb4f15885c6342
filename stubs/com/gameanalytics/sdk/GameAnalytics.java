// Stand-in for the GameAnalytics SDK's GameAnalytics: records each call as one log line under
// "GameAnalytics".
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/**
 * Each method here only writes one log line and checks nothing, whereas the real SDK keeps the
 * configuration, validates events against it and sends them to its servers.
 */
public class GameAnalytics {
    public static void configureBuild(String build) {
        Log.i("GameAnalytics", "configureBuild " + build);
    }

    public static void configureAvailableResourceCurrencies(String[] currencies) {
        Log.i("GameAnalytics", "configureAvailableResourceCurrencies " + Arrays.toString(currencies));
    }

    public static void configureAvailableResourceItemTypes(String[] itemTypes) {
        Log.i("GameAnalytics", "configureAvailableResourceItemTypes " + Arrays.toString(itemTypes));
    }

    public static void initializeWithGameKey(Activity activity, String gameKey, String gameSecret) {
        Log.i("GameAnalytics", "initializeWithGameKey " + activity.getLocalClassName() + " " + gameKey + " " + gameSecret);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
                                                    String cartType, String receipt, String store, String signature) {
        Log.i("GameAnalytics", "addBusinessEventWithCurrency currency=" + currency + " amount=" + amount + " itemType=" + itemType
                + " itemId=" + itemId + " cartType=" + cartType + " receipt=" + receipt + " store=" + store + " signature=" + signature);
    }

    public static void addResourceEventWithFlowType(GAResourceFlowType flowType, String currency, int amount,
                                                    String itemType, String itemId) {
        Log.i("GameAnalytics", "addResourceEventWithFlowType flowType=" + flowType + " currency=" + currency + " amount=" + amount
                + " itemType=" + itemType + " itemId=" + itemId);
    }
}
