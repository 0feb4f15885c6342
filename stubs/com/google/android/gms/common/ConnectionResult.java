// Stand-in for Google Play Services' ConnectionResult: the SUCCESS code that availability checks answer.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
