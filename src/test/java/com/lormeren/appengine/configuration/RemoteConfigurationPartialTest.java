package com.lormeren.appengine.configuration;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.AppEngineApplication;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.Host;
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
public class RemoteConfigurationPartialTest {
    private static ConfigServiceStandIn configService;

    @BeforeClass
    public static void startConfigService() throws Exception {
        File folder = Files.createTempDirectory("configservice").toFile();
        new File(folder, "APP_ENGINE").mkdir();
        // The second plugin entry has no identifier, so parsing stops partway through the list.
        Files.write(new File(folder, "APP_ENGINE/EXAMPLE_IDENTIFIER_ANDROID.json").toPath(),
                "{\"plugins\": [{\"identifier\": \"analyticsbroker\", \"triggers\": []}, {\"triggers\": []}], \"counters\": []}".getBytes(StandardCharsets.UTF_8));
        configService = ConfigServiceStandIn.start(folder);
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void answerThatFailsPartwayFallsBackToLastValidConfiguration() throws Exception {
        File saved = new File(AppEngine.instance().getApplicationContext().getFilesDir(), "downloaded_config.json");
        Files.write(saved.toPath(), "{\"plugins\": [{\"identifier\": \"smartads\", \"triggers\": [{\"name\": \"SavedTrigger\"}]}]}".getBytes(StandardCharsets.UTF_8));
        ApplicationInfo.getInstance().saveLastVersionConfigurated();
        EventRecorder recorder = new EventRecorder("AppEngineEvent_InitializationComplete", "BannerEvent_AdsResult");
        SmartAdsPlugin smartAds = new SmartAdsPlugin();
        smartAds.setInitializedBeforeRemoteConfig(false);
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        Host.register(smartAds);
        recorder.await("AppEngineEvent_InitializationComplete");
        AppEngine.instance().executeTrigger("SavedTrigger", null, activity);

        assertEquals("SavedTrigger", recorder.await("BannerEvent_AdsResult").getAttributes().get("triggerName"));
    }
}
