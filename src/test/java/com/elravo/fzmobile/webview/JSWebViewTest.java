package com.elravo.fzmobile.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.elravo.AppTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class JSWebViewTest {
    final JSWebView view = new JSWebView(Robolectric.buildActivity(Activity.class).setup().get());

    @Test
    public void cookiesKeepTheirExpiryAndScaleIsSetWithScript() {
        view.setCookie("http://h.test/", "live", "1", 60);
        view.setCookie("http://h.test/", "gone", "2", -60);
        assertEquals("live=1", CookieManager.getInstance().getCookie("http://h.test/"));
        view.setInitialScale(200);
        view.setScaleJs(1f);
        assertEquals("javascript:document.body.style.zoom = 0.5;", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void clientForwardsPageEventsAndRunsLoadCallbackOnce() {
        List<String> seen = new ArrayList<>();
        view.setListener(new JSWebViewEmptyListener() {
            public void onPageStarted(JSWebView v, String url, Bitmap favicon) { seen.add("started " + url); }
            public void onPageFinished(JSWebView v, String url) { seen.add("finished " + url); }
            public void onErrorOccured(JSWebView v, String url, int code) { seen.add("error " + url + " " + code); }
        });
        view.loadUrlWithAjax(URI.create("http://h.test/page"), () -> seen.add("loaded"));
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "http://h.test/page", null);
        client.onPageFinished(view, "http://h.test/page");
        client.onPageFinished(view, "http://h.test/page");
        view.onAjaxError("http://h.test", "http://h.test/page", 404);
        assertEquals("[started http://h.test/page, finished http://h.test/page, loaded, finished http://h.test/page, error http://h.test/page 404]", seen.toString());
    }
}
