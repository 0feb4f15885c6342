/*
 * Collects the messages Robolectric's ShadowLog recorded under one tag, in logging order, so tests
 * can assert on what an SDK logged.
 */
package com.lormeren.appengine;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * The lines an SDK stand-in logged under its name, in order.
 */
public final class StubLog {
    public static List<String> lines(String sdk) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(sdk)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
