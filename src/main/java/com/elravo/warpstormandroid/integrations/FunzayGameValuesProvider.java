/*
 * Supplies the Funzay service with this game's fixed settings: credentials, the production host
 * and GCM turned on, plus the player level and version captured when it is built. GiCenter builds
 * one from the stored level and the APK version and wraps it in the Settings sent to the service.
 */
package com.elravo.warpstormandroid.integrations;

import android.util.Log;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.service.GameValuesProviderBase;

import java.net.URI;

public class FunzayGameValuesProvider extends GameValuesProviderBase {
    private static final long serialVersionUID = -1078909608275197387L;
    private int level = 1;
    private String  version;
    /**
     * Values are fixed for this instance, so a later level change reaches the service through the
     * view controller, not through this object.
     */
    public FunzayGameValuesProvider(int level, String version){
        this.level = level;
        this.version = version;
    }

    @Override
    public String getConsumerKey() {
        return "FUNZAY_CONSUMER_KEY_PLACEHOLDER";
    }

    @Override
    public String getConsumerSecret() {
        return "FUNZAY_CONSUMER_SECRET_PLACEHOLDER";
    }

    @Override
    public String getGameVersion() {
        return version;
    }

    @Override
    public String getPlayerLevel() {
        // The level is reported as a decimal string, e.g. 5 becomes "5".
        return Integer.toString(level);
    }

    @Override
    public boolean isGcmEnabled() {
        return true;
    }

    @Override
    public String getCustomGcmSenderID() {
        // The built-in sender id means no custom sender id is used
        String senderId = "GCM_SENDER_ID_PLACEHOLDER";
        // Returns null when the sender id equals the comparison literal; any other value is logged
        // and returned.
        if (senderId.equals("GCM_SENDER_ID_PLACEHOLDER"))
            senderId = null;
        else {
            Log.d(GiCenter.TAG, "senderId = " + senderId);
        }

        return senderId;
    }

    @Override
    public URI getHost() {
        return Constants.HOST_URI_PRODUCTION;
    }



}
