/*
 * Serves an app configuration and follows it from download to use. The engine applies it,
 * replacing the bundled counters, and writes it to downloaded_config.json. An AppConfiguration
 * built afterwards then reads that saved copy. The service runs once for the class from a
 * temporary folder whose APP_ENGINE/<app identifier>.json holds the answer. The recorder and the
 * activity are set up before the plugins register, because initialisation begins with the
 * registration.
 */
package com.lormeren.appengine.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.lormeren.analyticsbroker.AnalyticsBrokerPlugin;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.AppEngineApplication;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.Host;
import com.lormeren.appengine.applicationstate.CounterRepository;
import com.lormeren.configservice.ConfigServiceStandIn;
import com.lormeren.example.ExampleActivity;
import com.lormeren.smartads.SmartAdsPlugin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppEngineApplication.class)
public class RemoteConfigurationTest {
    private static ConfigServiceStandIn configService;

    @BeforeClass
    public static void startConfigService() throws Exception {
        File folder = Files.createTempDirectory("configservice").toFile();
        new File(folder, "APP_ENGINE").mkdir();
        // The answer gives SmartAds the trigger RemoteTrigger and ties remote_counter to it.
        Files.write(new File(folder, "APP_ENGINE/EXAMPLE_IDENTIFIER_ANDROID.json").toPath(),
                ("{\"plugins\": [{\"identifier\": \"smartads\", \"triggers\": [{\"name\": \"RemoteTrigger\"}]}],"
                        + " \"counters\": [{\"name\": \"remote_counter\", \"trigger\": \"RemoteTrigger\"}]}")
                        .getBytes(StandardCharsets.UTF_8));
        configService = ConfigServiceStandIn.start(folder);
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void remoteConfigurationIsLoadedSavedAppliedAndReadAtNextStart() throws Exception {
        // Also records the configuration-available event, so the load from the second
        // AppConfiguration can be awaited.
        EventRecorder recorder = new EventRecorder("AppEngineEvent_InitializationComplete", "AppEngineInternalEvent_AppConfigurationAvailable", "BannerEvent_AdsResult");
        SmartAdsPlugin smartAds = new SmartAdsPlugin();
        smartAds.setInitializedBeforeRemoteConfig(false);
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        // Registering starts the plugins' setup. SmartAds waits for the configuration because of
        // the flag set above.
        Host.register(new AnalyticsBrokerPlugin(), smartAds);
        recorder.await("AppEngineEvent_InitializationComplete");
        // SmartAds, set up once the configuration is settled, answers the bundled ShowBanner.
        AppEngine.instance().executeTrigger("ShowBanner", null, activity);
        // Counted without waiting, so the result must be posted before executeTrigger returns.
        assertEquals(1, recorder.count("BannerEvent_AdsResult"));
        // The served counters replace the bundled ones.
        assertNotNull(CounterRepository.instance().getCounterNamed("remote_counter"));
        assertNull(CounterRepository.instance().getCounterNamed("levels_played"));
        File saved = new File(AppEngine.instance().getApplicationContext().getFilesDir(), "downloaded_config.json");
        // The file holds the served JSON, so its first counter is remote_counter.
        assertEquals("remote_counter", new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("counters").getJSONObject(0).getString("name"));

        // Next start of the same app version: the saved configuration is the one in use.
        AppConfiguration next = new AppConfiguration();
        // The served SmartAds entry and its RemoteTrigger come back from the file, not from the
        // bundled configuration.
        assertNotNull(next.configForPlugin("smartads", true).triggerNamed("RemoteTrigger"));
        assertEquals("remote_counter", next.getCounterDefinitions().getJSONObject(0).getString("name"));
        // Two events are expected: one from the start and one from the AppConfiguration built
        // here.
        recorder.await("AppEngineInternalEvent_AppConfigurationAvailable", 2);
    }
}
