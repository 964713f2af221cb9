package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the Play Store's expansion file download service. Before any download it checks the
 * app's licence with the store; there is no licence server here, so the check always refuses and
 * the service stops itself without downloading anything.
 */
public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The licence check: no licence server answers here, so no key, setting or date passes it.
        Log.w(TAG, "licence refused for " + getPackageName() + ": nothing downloaded");
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
