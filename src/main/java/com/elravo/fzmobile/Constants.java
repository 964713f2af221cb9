package com.elravo.fzmobile;

import java.net.URI;

/**
 * Hosts and page locations of the calendar. The production host is a placeholder that never
 * resolves; the system property fzmobile.host names another host (runs and tests point it at the
 * loopback stand-in of the server).
 */
public final class Constants {

    public enum Location {
        PAGE_EMPTY
    }

    public static final URI HOST_URI_PRODUCTION = URI.create(
            System.getProperty("fzmobile.host", "http://funzay-host.invalid"));

    /**
     * The push id is appended to this address to confirm a click on a push notification.
     */
    public static final URI GCM_CLICK_CALLBACK_URI = HOST_URI_PRODUCTION.resolve("/push/click/");

    private Constants() {
    }
}
