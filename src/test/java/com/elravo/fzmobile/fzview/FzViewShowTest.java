/*
 * Robolectric tests of how the Funzay view's controller brings up the main web view, driving it
 * through login, a bootstrap page, simulated JavaScript callbacks and the Back key. A show request
 * made before login only records "show" and keeps the loading wrapper up. After login, a bootstrap
 * page with HOST as base fetches URL by XHR and hands the HTML back through onAjaxSuccess, which
 * reloads it under URL. The main web view stays behind the loading wrapper until the page posts
 * main_view_ready. The other tests cover an Ajax error page whose retry restarts the load, and
 * Back pressed during loading.
 */
package com.elravo.fzmobile.fzview;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.elravo.AppTestRunner;
import com.elravo.Harness;
import com.elravo.fzmobile.LocalizedStrings;
import com.elravo.fzmobile.webview.JSWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

@RunWith(AppTestRunner.class)
public class FzViewShowTest extends FzViewBase {
    /**
     * Ajax target that the bootstrap page must embed verbatim, because the assertions match it as
     * a substring of the loaded data.
     */
    static final String URL = HOST + "/?location=PAGE_EMPTY";

    /**
     * Last loadDataWithBaseURL call recorded by the Robolectric shadow of the main web view; it is
     * null until the first such load.
     */
    LoadDataWithBaseURL loaded() {
        return shadowOf(view.getWebViewMain()).getLastLoadDataWithBaseURL();
    }

    /**
     * Logs in before asking to show, so the page load starts at once instead of waiting for login
     * as in the first test.
     */
    void show() {
        login();
        view.getController().showFunzay();
        idle();
    }

    @Test
    public void waitsForLoginThenShowsMainPageLoadedWithAjax() {
        // Two requests before login still add a single "show" entry to seen and load nothing.
        view.getController().showFunzay();
        view.getController().showFunzay();
        idle();
        assertEquals("[show]", seen.toString());
        assertEquals(VISIBLE, view.getLoadingWrapper().getVisibility());
        assertNull(loaded());
        login();
        // The bootstrap load only comes after login and is not awaited by a single idle, so the
        // test polls for it with a 5000 ms limit.
        Harness.waitUntil(() -> loaded() != null, 5000);
        assertEquals(HOST, loaded().baseUrl);
        assertTrue(loaded().data.contains("xhr.open('GET', '" + URL + "', true)"));
        assertTrue(loaded().data.contains("browserObject.onAjaxSuccess('" + HOST + "', '" + URL + "', xhr.responseText)"));
        JSWebView main = view.getWebViewMain();
        // Stands in for the XHR callback that the bootstrap script would make with the fetched
        // body.
        main.onAjaxSuccess(HOST, URL, "<p>calendar</p>");
        idle();
        // The body is loaded again with URL as its base, so relative links inside it resolve
        // against the page address rather than HOST.
        assertEquals(URL, loaded().baseUrl);
        assertEquals("<p>calendar</p>", loaded().data);
        // Until the page posts main_view_ready, the loading wrapper stays visible over the main
        // view.
        client(main).message("main_view_ready");
        idle();
        assertEquals(VISIBLE, main.getVisibility());
        assertEquals(INVISIBLE, view.getLoadingWrapper().getVisibility());
    }

    @Test
    public void ajaxErrorShowsErrorPageWhoseRetryReloads() {
        show();
        JSWebView main = view.getWebViewMain();
        // A 500 status reported by the page script switches the main view to the error page.
        main.onAjaxError(HOST, URL, 500);
        idle();
        // The error page is built from app assets, with the localized string at index 2 and a
        // button that calls FzClient.retry.
        assertEquals("file:///android_asset/", loaded().baseUrl);
        assertTrue(loaded().data.contains(LocalizedStrings.get(2)));
        assertTrue(loaded().data.contains("onclick=\"FzClient.retry()\""));
        assertEquals(VISIBLE, main.getVisibility());
        // The asset page's onPageFinished is what hides the loading wrapper here, since no
        // main_view_ready arrives on the error path.
        shadowOf(main).getWebViewClient().onPageFinished(main, "file:///android_asset/");
        idle();
        assertEquals(INVISIBLE, view.getLoadingWrapper().getVisibility());
        // Retry reloads the bootstrap with HOST as base and raises the loading wrapper again.
        client(main).retry();
        idle();
        assertEquals(HOST, loaded().baseUrl);
        assertEquals(VISIBLE, view.getLoadingWrapper().getVisibility());
    }

    @Test
    public void backCancelsLoadingAndClosesOncePageIsReady() {
        show();
        // Back is consumed while the page is still loading; the close takes effect only once
        // main_view_ready arrives, hiding both views and adding "hide".
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        client(view.getWebViewMain()).message("main_view_ready");
        idle();
        assertEquals(INVISIBLE, view.getWebViewMain().getVisibility());
        assertEquals(INVISIBLE, view.getLoadingWrapper().getVisibility());
        assertEquals("[show, hide]", seen.toString());
    }
}
