/*
 * Robolectric test of JSWebView: setCookie keeps only cookies whose expiry in seconds is still
 * ahead, and setScaleJs applies scale through a zoom script relative to the initial scale. With
 * initial scale 200, a requested scale of 1 gives zoom 0.5.
 */
package com.elravo.fzmobile.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;

import com.elravo.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class JSWebViewTest {
    /**
     * Built on a fully set-up Activity so the web view has a window context.
     */
    final JSWebView view = new JSWebView(Robolectric.buildActivity(Activity.class).setup().get());

    @Test
    public void cookiesKeepTheirExpiryAndScaleIsSetWithScript() {
        view.setCookie("http://h.test/", "live", "1", 60);
        // A negative expiry leaves the cookie out, so only live=1 remains for the host.
        view.setCookie("http://h.test/", "gone", "2", -60);
        assertEquals("live=1", CookieManager.getInstance().getCookie("http://h.test/"));
        view.setInitialScale(200);
        view.setScaleJs(1f);
        assertEquals("javascript:document.body.style.zoom = 0.5;", shadowOf(view).getLastLoadedUrl());
    }
}
