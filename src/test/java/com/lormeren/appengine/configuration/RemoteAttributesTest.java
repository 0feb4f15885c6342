/*
 * Serves remote attributes from a folder laid out for ConfigServiceStandIn and checks that the
 * engine loads them, answers each typed getter and saves them. The file must be written before the
 * service starts. The recorder must exist before the app is created, because the load begins
 * during creation.
 */
package com.lormeren.appengine.configuration;

import static org.junit.Assert.assertEquals;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.configservice.ConfigServiceStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteAttributesTest {
    private static ConfigServiceStandIn configService;
    private static EventRecorder recorder;

    @BeforeClass
    public static void startConfigService() throws Exception {
        File folder = Files.createTempDirectory("configservice").toFile();
        new File(folder, "REMOTE_CONFIG").mkdir();
        // Served as REMOTE_CONFIG/<app identifier>.json, a list of key/value pairs whose values
        // are all strings that the getters parse.
        Files.write(new File(folder, "REMOTE_CONFIG/EXAMPLE_IDENTIFIER_ANDROID.json").toPath(),
                ("[{\"key\": \"WELCOME_MESSAGE\", \"value\": \"Hello\"}, {\"key\": \"MAX_LIVES\", \"value\": \"5\"},"
                        + " {\"key\": \"BEST_SCORE\", \"value\": \"9000000000\"}, {\"key\": \"SPEED\", \"value\": \"1.5\"},"
                        + " {\"key\": \"ADS_ON\", \"value\": \"yes\"}]").getBytes(StandardCharsets.UTF_8));
        configService = ConfigServiceStandIn.start(folder);
        // The load starts while the app is created, before the test method runs.
        recorder = new EventRecorder("AppEngineEvent_RemoteAttributesAvailable");
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void servedAttributesAnswerTypedGettersAndAreSaved() throws Exception {
        recorder.await("AppEngineEvent_RemoteAttributesAvailable");
        RemoteAttributes attributes = AppEngine.instance().getRemoteAttributes();

        // welcome_message finds WELCOME_MESSAGE, so lookup ignores case.
        assertEquals("Hello", attributes.getStringValue("welcome_message"));
        assertEquals(Integer.valueOf(5), attributes.getIntValue("MAX_LIVES"));
        // 9000000000 is above Integer.MAX_VALUE (2147483647), so only the long getter can hold it.
        assertEquals(Long.valueOf(9000000000L), attributes.getLongValue("BEST_SCORE"));
        assertEquals(Float.valueOf(1.5f), attributes.getFloatValue("SPEED"));
        // The same "1.5" reads both as a float and as a double.
        assertEquals(Double.valueOf(1.5), attributes.getDoubleValue("SPEED"));
        // The string "yes" reads as Boolean.TRUE.
        assertEquals(Boolean.TRUE, attributes.getBooleanValue("ADS_ON"));
        File saved = new File(AppEngine.instance().getApplicationContext().getFilesDir(), "app_attributes.json");
        // Saved as one JSON object that maps each key to its string value, not as the served list
        // of pairs.
        assertEquals("5", new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)).getString("MAX_LIVES"));
    }
}
