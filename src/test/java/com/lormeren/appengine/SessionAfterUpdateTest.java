/*
 * Checks how a new session is counted when the saved usage state, with a versionHistory of [1],
 * already records three sessions. UpdatedApp writes that state into usage.json before the engine's
 * own onCreate runs, so the engine reads it at startup. The test then stops and restarts the
 * activity and reads the state file back.
 */
package com.lormeren.appengine;

import static org.junit.Assert.assertEquals;

import com.lormeren.appengine.utils.FileManager;
import com.lormeren.example.ExampleActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SessionAfterUpdateTest.UpdatedApp.class)
public class SessionAfterUpdateTest {

    /** Starts over the state that an older app version left, whose last session ended long ago. */
    public static class UpdatedApp extends AppEngineApplication {
        @Override
        public void onCreate() {
            // Epoch seconds, not milliseconds. The saved last session therefore started 600 s ago
            // and ended 500 s ago, about eight minutes before this start.
            long now = System.currentTimeMillis() / 1000;
            String state = "{\"versions\": {\"versionHistory\": [1]}, \"session\": {\"numberOfSessions\": 3,"
                    + " \"numberOfSessionsSinceLastUpdate\": 3, \"sessionStartDate\": " + (now - 600) + ", \"sessionEndDate\": " + (now - 500) + "}}";
            try {
                // The file is written before super.onCreate so the engine finds it on its first
                // read. The IOException is rethrown unchecked because onCreate cannot declare it.
                Files.write(new File(getFilesDir(), "usage.json").toPath(), state.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void aQuickReturnAfterTheFirstSessionSinceAnUpdateRenewsIt() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Pausing, stopping, restarting and resuming sends the activity back to the foreground
        // soon after it left.
        controller.pause().stop();
        controller.restart().resume();

        JSONObject session = FileManager.readApplicationStateFile().getJSONObject("session");
        // 4 is the saved 3 plus one. The quick return renews the session opened at setup rather
        // than adding a fifth.
        assertEquals(4, session.getInt("numberOfSessions"));
        // The saved 3 is not carried over, so the count since the last update starts again from
        // this session.
        assertEquals(1, session.getInt("numberOfSessionsSinceLastUpdate"));
    }
}
