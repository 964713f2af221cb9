package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Play Store's expansion file downloader library: starts the app's download
 * service when the main expansion file for the installed versionCode is missing.
 */
public class DownloaderClientMarshaller {
    /**
     * Looks for main.<versionCode>.<package>.obb in <external storage>/Android/obb/<package>/.
     * notificationClient is what started the check (here the alarm's intent).
     */
    public static void startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        String pkg = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        if (!new File(dir, "main." + versionCode + "." + pkg + ".obb").isFile()) {
            context.startService(new Intent(context, serviceClass));
        }
    }
}
