/*
 * Robolectric tests of the controller behind the hidden web view, which loads HOST/scripts after
 * login and sends bridge calls to it as javascript: URLs. Calls made before the page posts
 * fzclient_ready are held back. Once ready, they go out one main-looper task at a time: onSDKStart
 * first, then the queued calls in the order they were made. Pause and resume after readiness send
 * onSDKPause and onSDKResume and set the service's paused flag. A failed page load is retried
 * after loadTimeout, which grows after each failure.
 */
package com.elravo.fzmobile.fzview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elravo.AppTestRunner;
import com.elravo.Harness;
import com.elravo.fzmobile.webview.JSWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HiddenFzViewControllerTest extends FzViewBase {

    @Test
    public void bridgeCallsWaitForReadyPageThenRunInOrder() throws Exception {
        login();
        JSWebView hidden = view.getWebViewHidden();
        assertEquals(HOST + "/scripts", last(hidden));
        view.getController().setPlayerLevel(7);
        view.getController().getUserData();
        // This pause happens before the page is ready, and it adds nothing to the sequence
        // recorded below.
        view.onPause();
        idle();
        assertEquals(HOST + "/scripts", last(hidden));
        client(hidden).message("fzclient_ready");
        List<String> run = new ArrayList<>();
        // Running one task at a time and recording the last URL after each keeps every bridge
        // call; a single idle would show only the final one.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            run.add(last(hidden));
        }
        assertEquals("[javascript:onSDKStart();, javascript:jsBridge.setPlayerLevel(7);, javascript:jsBridge.getUserData();]", run.toString());
        view.onPause();
        idle();
        assertEquals("javascript:onSDKPause();", last(hidden));
        assertTrue(view.getFzService().isPaused());
        view.onResume();
        idle();
        assertEquals("javascript:onSDKResume();", last(hidden));
        assertFalse(view.getFzService().isPaused());
    }

    @Test
    public void failedHiddenPageReloadsWithGrowingDelay() throws Exception {
        login();
        JSWebView hidden = view.getWebViewHidden();
        // loadTimeout is private, so reflection reads its 5000 ms start value and shrinks it so
        // the retry fits within the 2000 ms wait.
        Field timeout = HiddenFzViewController.class.getDeclaredField("loadTimeout");
        timeout.setAccessible(true);
        assertEquals(5000L, timeout.get(view.getControllerHidden()));
        timeout.set(view.getControllerHidden(), 25L);
        // Loading about:blank first means the wait can pass only when a fresh reload of
        // HOST/scripts happens.
        hidden.loadUrl("about:blank");
        // Error code -2 reported for the scripts URL starts the delayed reload.
        shadowOf(hidden).getWebViewClient().onReceivedError(hidden, -2, "", HOST + "/scripts");
        Harness.waitUntil(() -> last(hidden).equals(HOST + "/scripts"), 2000);
        // After one failure the delay has grown from the 25 ms set above to 37 ms.
        assertEquals(37L, timeout.get(view.getControllerHidden()));
    }
}
