// Stand-in for the Crashlytics SDK's Crashlytics kit: keeps logged lines in memory, as the real
// kit keeps them for the next crash report.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics extends Kit {
    static final List<String> lines = new ArrayList<String>();

    public static synchronized void log(String message) {
        lines.add(message);
    }
}
