package com.elravo.fzmobile.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Facebook login as the calendar pages ask for it.
 */
public interface FacebookProvider {

    void authorize(Activity activity, List<String> permissions, FacebookCallback callback);

    String getAccessToken();

    /**
     * Hands the result of the login activity to the provider.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
