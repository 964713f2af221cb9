/*
 * On any broadcast it receives, asks the expansion downloader library to start
 * DownloaderServiceGoogle if a download is still required. A NameNotFoundException is only
 * printed.
 */
package com.elravo.warpstormandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class DownloaderAlarmRecieverGoogle extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, DownloaderServiceGoogle.class);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
