package com.elravo.warpstormandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.elravo.AppTestRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DownloaderAlarmTest {
    private final File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb");

    @Test
    public void alarmStartsDownloadOnlyWhileExpansionFileMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new DownloaderAlarmRecieverGoogle().onReceive(app, new Intent());
        assertEquals(DownloaderServiceGoogle.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        File obb = new File(obbDir, "com.elravo.warpstormandroid/main.48.com.elravo.warpstormandroid.obb");
        obb.getParentFile().mkdirs();
        assertTrue(obb.createNewFile());
        new DownloaderAlarmRecieverGoogle().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
