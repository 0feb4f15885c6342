// Stand-in for the Fabric SDK's Fabric: records its start as one log line.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    /**
     * This only logs, while the real Fabric.with sets up each kit.
     */
    public static void with(Context context, Kit... kits) {
        Log.i("Fabric", "with " + context.getPackageName() + " kits=" + Arrays.toString(kits));
    }
}
