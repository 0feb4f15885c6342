// Stand-in for the Crashlytics SDK's Answers kit: records each logged event as one log line under
// "Answers".
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "logCustom " + event);
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i("Answers", "logPurchase " + event);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "logContentView " + event);
    }
}
