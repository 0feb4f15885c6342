/*
 * Checks that when the config service answers with a configuration the engine cannot use, it keeps
 * the last valid configuration saved for this app version. The saved trigger reaches SmartAds, the
 * saved counter counts, and the saved file is left unchanged. serve writes the given text where
 * the service looks for the app configuration and then starts the service. A subclass hides
 * startConfigService to serve a different answer and reuses this test method.
 */
package com.lormeren.appengine.configuration;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.AppEngineApplication;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.Host;
import com.lormeren.appengine.applicationstate.CounterRepository;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.configservice.ConfigServiceStandIn;
import com.lormeren.example.ExampleActivity;
import com.lormeren.smartads.SmartAdsPlugin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppEngineApplication.class)
public class RemoteConfigurationFallbackTest {
    /**
     * A valid configuration with a SmartAds trigger and a counter tied to it. It is written as the
     * saved file, and the file must still hold exactly this text at the end.
     */
    private static final String SAVED = "{\"plugins\": [{\"identifier\": \"smartads\", \"triggers\": [{\"name\": \"SavedTrigger\"}]}],"
            + " \"counters\": [{\"name\": \"saved_counter\", \"trigger\": \"SavedTrigger\"}]}";
    private static ConfigServiceStandIn configService;

    @BeforeClass
    public static void startConfigService() throws Exception {
        // Served as the answer's data string, which is then not JSON.
        serve("{not json");
    }

    protected static void serve(String configuration) throws Exception {
        File folder = Files.createTempDirectory("configservice").toFile();
        new File(folder, "APP_ENGINE").mkdir();
        Files.write(new File(folder, "APP_ENGINE/EXAMPLE_IDENTIFIER_ANDROID.json").toPath(), configuration.getBytes(StandardCharsets.UTF_8));
        configService = ConfigServiceStandIn.start(folder);
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void badAnswerFallsBackToLastValidConfiguration() throws Exception {
        // A previous start of this app version saved a valid configuration.
        File saved = new File(AppEngine.instance().getApplicationContext().getFilesDir(), "downloaded_config.json");
        Files.write(saved.toPath(), SAVED.getBytes(StandardCharsets.UTF_8));
        // Records the running version as the one the saved file belongs to, as a previous start
        // would have done.
        ApplicationInfo.getInstance().saveLastVersionConfigurated();
        // Created before the activity and the registration, so the events posted during setup are
        // caught.
        EventRecorder recorder = new EventRecorder("AppEngineEvent_InitializationComplete", "BannerEvent_AdsResult");
        SmartAdsPlugin smartAds = new SmartAdsPlugin();
        smartAds.setInitializedBeforeRemoteConfig(false);
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        // Registering SmartAds starts it. Because of the flag set above, it waits for the
        // configuration to be settled.
        Host.register(smartAds);
        recorder.await("AppEngineEvent_InitializationComplete");
        AppEngine.instance().executeTrigger("SavedTrigger", null, activity);

        // SavedTrigger exists only in SAVED, so an ads result for it shows that the saved
        // configuration is the one applied.
        assertEquals("SavedTrigger", recorder.await("BannerEvent_AdsResult").getAttributes().get("triggerName"));
        assertEquals(1, CounterRepository.instance().getCounterNamed("saved_counter").getValue());
        // The rejected answer did not overwrite the saved file.
        assertEquals(SAVED, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
