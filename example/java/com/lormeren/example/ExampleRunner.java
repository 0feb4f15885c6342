/*
 * Drives the example app inside a JVM test, printing what happens to stdout. ConfigServiceStandIn
 * is started once for the class from the example/config-service directory and stopped after it.
 * The test subscribes a printer to every event constant and builds the activity. It then turns
 * each script line into a wait, a lifecycle change or a trigger, and prints each one as a STEP
 * line before it runs. Between steps both real time and the Robolectric main looper move forward,
 * so work on loader threads and posted main-thread work can both finish.
 */
package com.lormeren.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.configservice.ConfigServiceStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example app under Robolectric, as a device would, against the config service
 * stand-in, and plays the script named by the example.script property (example/run [script]).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    private static ConfigServiceStandIn configService;

    @BeforeClass
    public static void startConfigService() throws Exception {
        // Sends Android Log output to the console so it interleaves with the STEP and EVENT lines.
        ShadowLog.stream = System.out;
        configService = ConfigServiceStandIn.start(new File("example/config-service"));
    }

    @AfterClass
    public static void stopConfigService() {
        configService.stop();
    }

    @Test
    public void run() throws Exception {
        AppEngine.forceLog(true);
        IEventObserver printer = new IEventObserver() {
            @Override
            public void notifyEvent(Event event) {
                System.out.println("EVENT " + event.getType() + " " + event.getAttributes());
            }
        };
        // Every nested class of Event is treated as a group of public static String event names;
        // field.get(null) reads each one as a static value and the cast expects a String.
        for (Class<?> group : Event.class.getClasses()) {
            for (Field field : group.getFields()) {
                EventDispatcher.getInstance().addObserver((String) field.get(null), printer);
            }
        }

        // setup() takes the activity through create, start and resume, so the app is in the
        // foreground before the first step.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // The script path comes from the example.script system property; if the property is unset,
        // new File(null) throws NullPointerException.
        for (String line : Files.readAllLines(new File(System.getProperty("example.script")).toPath())) {
            String step = line.trim();
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            System.out.println("STEP " + step);
            // Only the first word is split off, so an argument keeps its inner spaces:
            // "show_banner main menu" gives ["show_banner", "main menu"].
            String[] parts = step.split("\\s+", 2);
            if (parts[0].equals("wait")) {
                pass(Duration.ofSeconds(Long.parseLong(parts[1])));
            } else if (parts[0].equals("background")) {
                // Pause then stop, and below restart then resume, is the order Android uses when
                // an app leaves the foreground and returns.
                controller.pause().stop();
            } else if (parts[0].equals("foreground")) {
                controller.restart().resume();
            } else if (parts.length == 1) {
                AppEngine.instance().executeTrigger(parts[0]);
            } else {
                AppEngine.instance().executeTrigger(parts[0], parts[1], controller.get());
            }
            // Gives each step 100 ms for work it posted before the next line runs.
            pass(Duration.ofMillis(100));
        }
    }

    /** Lets the time pass for the app's threads and the main looper alike. */
    private static void pass(Duration duration) throws InterruptedException {
        // Rounds up to whole 100 ms slices: 250 ms runs three slices, and 0 runs none. Each slice
        // sleeps the real thread so other threads advance, then idles the main looper by the same
        // amount so tasks due by then run.
        for (long waited = 0; waited < duration.toMillis(); waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
