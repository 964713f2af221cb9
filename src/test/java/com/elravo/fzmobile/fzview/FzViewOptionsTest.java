/*
 * Checks FzView against the local test servers. After login, the session cookie from the service's
 * HTTP client must appear in the WebView cookie manager. The second test covers child layout,
 * layer types, rotation, the shareable close event, the FzUDID handed out by the host, and support
 * ids saved as properties.
 */
package com.elravo.fzmobile.fzview;

import static android.view.View.INVISIBLE;
import static android.view.View.LAYER_TYPE_HARDWARE;
import static android.view.View.LAYER_TYPE_SOFTWARE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.CookieManager;

import com.elravo.AppTestRunner;
import com.elravo.fzmobile.helpers.IoHelper;
import com.elravo.fzmobile.helpers.SystemHelper;
import com.elravo.warpstormandroid.integrations.GiCenter;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FzViewOptionsTest extends FzViewBase {

    @Test
    public void serviceCookiesArePutIntoTheMainWebView() {
        // Starting with no cookie proves that the login is what puts it there.
        assertNull(CookieManager.getInstance().getCookie(HOST));
        login();
        // The extra idle lets the posted cookie copy run before the check.
        idle();
        assertTrue(CookieManager.getInstance().getCookie(HOST).startsWith("fzsession="));
    }

    @Test
    public void optionsRotatableShareableLayerTypeUdidAndSupportIds() throws Exception {
        view.layout(10, 20, 110, 220);
        View frame = view.getChildAt(0);
        // layout(10,20,110,220) gives a 100 by 200 view, so the child frame fills it from its own
        // origin.
        assertEquals("0,0,100,200", frame.getLeft() + "," + frame.getTop() + "," + frame.getRight() + "," + frame.getBottom());
        login();
        view.setLayerType(LAYER_TYPE_HARDWARE, null);
        assertEquals(LAYER_TYPE_HARDWARE, view.getWebViewNotification().getLayerType());
        view.setRotatable(true);
        idle();
        // Rotatable wraps the main web view in a RotatedWrapper turned 180 degrees, and the
        // loading view is wrapped the same way.
        assertEquals(180, ((RotatedWrapper) view.getWebViewMain().getParent()).getRotation(), 0);
        assertTrue(view.getWebViewLoading().getParent() instanceof RotatedWrapper);
        // The notification view takes the requested hardware layer, while the main view is
        // expected to stay in software.
        assertEquals(LAYER_TYPE_SOFTWARE, view.getWebViewMain().getLayerType());

        // No close event before the offer; with shareable on and the tutor complete, the offer
        // makes closeEvent true once, then the event view is invisible and a second call is false.
        assertFalse(NativeHelper.closeEvent());
        view.setShareable(true);
        GiCenter.onTutorComplete();
        client(view.getWebViewHidden()).command("offer", "[\"/offer\"]");
        idle();
        assertTrue(NativeHelper.closeEvent());
        idle();
        assertEquals(INVISIBLE, view.getWebViewEvent().getVisibility());
        assertFalse(NativeHelper.closeEvent());
        view.setShareable(false);

        // Asks the test host for this device's udid directly, so the controller's value must match
        // what the server hands out.
        try (InputStream udid = new URL(HOST + "/udid?device=" + SystemHelper.getUniqueDeviceId(app)).openStream()) {
            assertEquals(new String(udid.readAllBytes(), "UTF-8"), view.getController().getUDID());
        }
        view.getController().setSupportId("player9");
        view.getController().setSupportExtra("extra9");
        // The support id and extra are stored in the first property store under the controller's
        // keys.
        assertEquals("player9", IoHelper.getProperty(app, FzController.SUPPORT_ID_KEY, null));
        assertEquals("extra9", IoHelper.getProperty(app, FzController.SUPPORT_EXTRA_KEY, null));
    }
}
