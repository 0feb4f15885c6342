// Stand-in for the Unity Ads SDK's MetaData: values (such as GDPR consent) are kept and logged when committed.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    /**
     * commit only logs here, while the SDK's commit hands the values to Unity Ads.
     */
    public void commit() {
        Log.i("UnityAds", "MetaData commit: " + values);
    }
}
