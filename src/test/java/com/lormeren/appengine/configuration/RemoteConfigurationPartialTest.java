/*
 * Reruns the fallback test with an answer that parses as JSON, so the whole answer must be
 * rejected rather than applied in part.
 */
package com.lormeren.appengine.configuration;

import org.junit.BeforeClass;

/**
 * The same start as RemoteConfigurationFallbackTest, with an answer that fails partway through
 * its plugin list.
 */
public class RemoteConfigurationPartialTest extends RemoteConfigurationFallbackTest {

    /**
     * This hides the parent's method of the same name, so JUnit runs this one instead.
     */
    @BeforeClass
    public static void startConfigService() throws Exception {
        // The second plugin entry has no identifier.
        serve("{\"plugins\": [{\"identifier\": \"analyticsbroker\", \"triggers\": []}, {\"triggers\": []}],"
                + " \"counters\": [{\"name\": \"saved_counter\", \"trigger\": \"SavedTrigger\"}]}");
    }
}
