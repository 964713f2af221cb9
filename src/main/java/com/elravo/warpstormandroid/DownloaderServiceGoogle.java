package com.elravo.warpstormandroid;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The game's expansion file download service.
 */
public class DownloaderServiceGoogle extends DownloaderService
{
}
