/*
 * Checks what the test app's start leaves behind: the application info read from the example
 * manifest, the usage file in the app's files directory, and the version history. It also checks
 * that logger messages are printed verbatim.
 */
package com.lormeren.appengine;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.FileManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppEngineStartTest {

    @Test
    public void hostStartCreatesAppEngineReadsManifestAndWritesUsage() throws Exception {
        ApplicationInfo info = ApplicationInfo.getInstance();
        assertEquals("EXAMPLE_IDENTIFIER_ANDROID", info.getAppIdentifier());
        assertEquals("EXAMPLE_GAME", info.getGameName());
        assertEquals("1.0", info.getAppVersion());
        assertTrue(new File(AppEngine.instance().getApplicationContext().getFilesDir(), "usage.json").exists());
        // A first start records the current version, so the next start sees no update.
        assertEquals("[1051201]", FileManager.readApplicationStateFile().getJSONObject("versions").getJSONArray("versionHistory").toString());
    }

    @Test
    public void aPlainMessageIsLoggedAsItIs() {
        // Forces logging on so the debug line reaches the log.
        AppEngine.forceLog(true);
        // The message has no arguments, so its % sign is not taken as a format specifier; the line
        // comes out under the AppEngine tag with the second name in parentheses.
        Logger.getLogger("AppEngine", "Start").debug("100% loaded");
        assertThat(StubLog.lines("AppEngine"), hasItem("(Start) 100% loaded"));
    }
}
