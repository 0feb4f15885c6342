/*
 * Shows the host app's only screen, inflating the activity_example layout that it finds by name at
 * run time.
 */
package com.lormeren.example;

import android.app.Activity;
import android.os.Bundle;

/**
 * The host app's screen: a layout with the ad_container that SmartAds fills.
 */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier resolves the layout by name, so no generated resource class is needed.
        setContentView(getResources().getIdentifier("activity_example", "layout", getPackageName()));
    }
}
