package com.elravo.warpstormandroid;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The game's expansion file download service: its licensing key, salt and alarm receiver.
 */
public class DownloaderServiceGoogle extends DownloaderService
{
    // Placeholder: the app's base64 licensing public key from the store goes here.
    private static final String BASE64_PUBLIC_KEY = "BASE64_PUBLIC_KEY_PLACEHOLDER";
    // Placeholder salt: any 20 random bytes of the app's own.
    private static final byte[] SALT = new byte[] {
        1, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84
    };

    @Override
    public String getPublicKey()
    {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT()
    {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName()
    {
        return DownloaderAlarmRecieverGoogle.class.getName();
    }
}
