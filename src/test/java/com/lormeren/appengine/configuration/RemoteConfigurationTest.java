package com.lormeren.appengine.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.AppEngineApplication;
import com.lormeren.appengine.EventRecorder;
import com.lormeren.appengine.RecordingPlugin;
import com.lormeren.appengine.applicationstate.CounterRepository;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.configservice.ConfigServiceStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        Files.write(new File(folder, "APP_ENGINE/EXAMPLE_IDENTIFIER_ANDROID.json").toPath(),
                ("{\"plugins\": [{\"identifier\": \"late\", \"triggers\": [{\"name\": \"RemoteTrigger\"}]}],"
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
        List<String> journal = new ArrayList<String>();
        List<IPlugin> plugins = new ArrayList<IPlugin>();
        plugins.add(new RecordingPlugin("early", true, journal));
        plugins.add(new RecordingPlugin("late", false, journal));
        RegisteredPlugins registeredPlugins = new RegisteredPlugins();
        registeredPlugins.setRegisteredPlugins(plugins);
        EventRecorder recorder = new EventRecorder("AppEngineEvent_InitializationComplete", "AppEngineInternalEvent_AppConfigurationAvailable");

        AppEngine.instance().setupWithPlugins(registeredPlugins);
        assertEquals(Arrays.asList("early setup"), journal);

        recorder.await("AppEngineEvent_InitializationComplete");
        assertEquals(Arrays.asList("early setup", "late setup"), journal);
        // The served counters replace the bundled ones.
        assertNotNull(CounterRepository.instance().getCounterNamed("remote_counter"));
        assertNull(CounterRepository.instance().getCounterNamed("levels_played"));
        File saved = new File(AppEngine.instance().getApplicationContext().getFilesDir(), "downloaded_config.json");
        assertEquals("remote_counter", new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("counters").getJSONObject(0).getString("name"));

        // Next start of the same app version: the saved configuration is the one in use.
        AppConfiguration next = new AppConfiguration();
        assertNotNull(next.configForPlugin("late", true).triggerNamed("RemoteTrigger"));
        assertEquals("remote_counter", next.getCounterDefinitions().getJSONObject(0).getString("name"));
        recorder.await("AppEngineInternalEvent_AppConfigurationAvailable", 2);
    }
}
