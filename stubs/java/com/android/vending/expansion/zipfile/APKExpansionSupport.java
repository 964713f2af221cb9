package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the Play Store's APK expansion zip library: finds the app's main expansion file in
 * <external storage>/Android/obb/<package>/ and opens it as a ZipResourceFile.
 */
public class APKExpansionSupport {

    /**
     * main.<mainVersion>.<package>.obb; the only caller asks for no patch file. A missing main file
     * throws FileNotFoundException.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        String pkg = ctx.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        File main = new File(dir, "main." + mainVersion + "." + pkg + ".obb");
        if (!main.isFile()) {
            throw new FileNotFoundException(main.getPath());
        }
        return new ZipResourceFile(main);
    }
}
