package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the Play Store's APK expansion zip library: finds the app's expansion files in
 * <external storage>/Android/obb/<package>/ and opens them as one ZipResourceFile.
 */
public class APKExpansionSupport {

    /**
     * main.<mainVersion>.<package>.obb, plus patch.<patchVersion>.<package>.obb when patchVersion
     * is above 0 and that file exists. A missing main file throws FileNotFoundException.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        String pkg = ctx.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        File main = new File(dir, "main." + mainVersion + "." + pkg + ".obb");
        if (!main.isFile()) {
            throw new FileNotFoundException(main.getPath());
        }
        File patch = new File(dir, "patch." + patchVersion + "." + pkg + ".obb");
        if (patchVersion > 0 && patch.isFile()) {
            return new ZipResourceFile(main, patch);
        }
        return new ZipResourceFile(main);
    }
}
