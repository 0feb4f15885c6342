/*
 * Checks where remote attributes come from when the config service answers without content.
 * Attributes saved by an earlier start come first, and the bundled file comes after them. The
 * service and the recorder are set up once for the class, and each read waits for a load to
 * finish.
 */
package com.lormeren.appengine.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.configservice.ConfigServiceStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteAttributesFallbackTest {
    private static ConfigServiceStandIn configService;
    /**
     * Static so that it exists before the app starts loading, which happens before the test method
     * runs.
     */
    private static EventRecorder recorder;

    @BeforeClass
    public static void startConfigService() throws Exception {
        // No REMOTE_CONFIG file: the service answers SUCCESS_WITHOUT_CONTENT.
        configService = ConfigServiceStandIn.start(Files.createTempDirectory("configservice").toFile());
        // The load starts while the app is created, before the test method runs.
        recorder = new EventRecorder("AppEngineEvent_RemoteAttributesAvailable");
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void answerWithoutContentFallsBackToSavedThenBundledAttributes() throws Exception {
        recorder.await("AppEngineEvent_RemoteAttributesAvailable");
        File saved = new File(AppEngine.instance().getApplicationContext().getFilesDir(), "app_attributes.json");
        // Nothing saved yet: the bundled remote_attributes.json answers, and nothing is written.
        assertEquals(Integer.valueOf(3), AppEngine.instance().getRemoteAttributes().getIntValue("MAX_LIVES"));
        // Falling back to bundled values writes no saved file. This lets the next step show that a
        // real saved file wins.
        assertFalse(saved.exists());

        // Attributes saved by an earlier start come before the bundled ones.
        Files.write(saved.toPath(), "{\"MAX_LIVES\": \"7\"}".getBytes(StandardCharsets.UTF_8));
        // A new RemoteAttributes loads again, this time finding the file written just above.
        RemoteAttributes next = new RemoteAttributes();
        // Two available events are awaited: the first from the app's start and the second from
        // this new instance.
        recorder.await("AppEngineEvent_RemoteAttributesAvailable", 2);
        // 7 is the saved string "7", read as an int, and it is preferred over the bundled 3.
        assertEquals(Integer.valueOf(7), next.getIntValue("MAX_LIVES"));
    }
}
