package com.lormeren.appengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormeren.appengine.info.ApplicationInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppEngineStartTest {

    @Test
    public void hostStartCreatesAppEngineReadsManifestAndWritesUsage() {
        ApplicationInfo info = ApplicationInfo.getInstance();
        assertEquals("EXAMPLE_IDENTIFIER_ANDROID", info.getAppIdentifier());
        assertEquals("EXAMPLE_GAME", info.getGameName());
        assertEquals("1.0", info.getAppVersion());
        assertTrue(new File(AppEngine.instance().getApplicationContext().getFilesDir(), "usage.json").exists());
    }
}
