/*
 * Robolectric test of SystemHelper.getFileData, which reads a named entry from the app's expansion
 * zip in external storage. With no such file it returns length 0 and null data. Once a zip holding
 * the entry exists, the returned buffer holds exactly the stored bytes.
 */
package com.elravo.lgengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.elravo.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ExpansionFileTest {
    @Test
    public void readsFileFromExpansionZipAndEmptyWhenMissing() throws Exception {
        // SystemHelper needs a context before it can locate storage paths.
        SystemHelper.setContext(RuntimeEnvironment.getApplication());
        NativeFileData missing = SystemHelper.getFileData("data/level.bin");
        assertEquals(0, missing.length);
        assertNull(missing.data);
        // Expansion file path under external storage: Android/obb, the package name, then main,
        // the number and the package name with .obb.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.elravo.warpstormandroid/main.48.com.elravo.warpstormandroid.obb");
        obb.getParentFile().mkdirs();
        byte[] content = new byte[70000];
        // Fills the content with a repeating 0 to 6 pattern, so a shifted or missing byte changes
        // the comparison.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i % 7);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("data/level.bin"));
            zip.write(content);
        }
        NativeFileData data = SystemHelper.getFileData("data/level.bin");
        byte[] read = new byte[data.length];
        // Absolute bulk get from index 0, which copies length bytes without moving the buffer
        // position.
        data.data.get(0, read);
        assertArrayEquals(content, read);
    }
}
