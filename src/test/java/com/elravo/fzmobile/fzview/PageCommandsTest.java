/*
 * Robolectric tests of the commands that pages send through the controller as a name plus a JSON
 * array of arguments. Commands from the hidden page reach the game as a log line, user data and an
 * event count. They also open offers in the event web view and notifications in the bar web view.
 * Offers need the tutorial to be complete and offers to be enabled, and notifications also need
 * notifications enabled. Back and the pages' own close commands hide them, and the test list seen
 * records the listener calls. A fbconnect command from the main page answers its named JavaScript
 * callback with the session token, or null when authorization is cancelled.
 */
package com.elravo.fzmobile.fzview;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.elravo.AppTestRunner;
import com.elravo.fzmobile.webview.JSWebView;
import com.elravo.warpstormandroid.integrations.GiCenter;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class PageCommandsTest extends FzViewBase {

    @Test
    public void rewardUserDataEventsCountAndCloseReachTheGame() {
        login();
        BaseFzViewController page = client(view.getWebViewHidden());
        // Arguments are a currency name then an amount; the game side is checked through its
        // "game" log tag.
        page.command("reward", "[\"gold\", 5]");
        assertTrue(ShadowLog.getLogsForTag("game").stream().anyMatch(l -> l.msg.equals("onNativeUserReward currency=gold amount=5")));
        // The argument is a JSON string holding JSON, escaped twice here, and it reaches the
        // listener as the text {"coins":3}.
        page.command("userdata", "[\"{\\\"coins\\\":3}\"]");
        page.command("eventscount", "[4]");
        assertEquals(4, view.getController().getNumberOfEvents());
        // The main view has to be shown before its close command has something to hide.
        view.getController().showFunzay();
        idle();
        client(view.getWebViewMain()).command("close", "[]");
        idle();
        assertEquals(INVISIBLE, view.getLoadingWrapper().getVisibility());
        // Listener order: data, then the count, then show and hide from the main view.
        assertEquals("[data {\"coins\":3}, count 4, show, hide]", seen.toString());
    }

    @Test
    public void offersShowOnlyWhilePushesAllowedAndBackClosesThem() {
        login();
        BaseFzViewController page = client(view.getWebViewHidden());
        JSWebView event = view.getWebViewEvent();
        // Before the tutorial is complete an offer leaves the event view hidden and adds nothing
        // to seen.
        page.command("offer", "[\"/offer/1\"]");
        idle();
        assertEquals(INVISIBLE, event.getVisibility());
        GiCenter.onTutorComplete();
        page.command("offer", "[\"/offer/1\"]");
        idle();
        assertEquals(VISIBLE, event.getVisibility());
        // The offer path is resolved against HOST.
        assertEquals(HOST + "/offer/1", last(event));
        // Back is consumed while an offer is showing and closes it with an "offer hidden" entry.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals(INVISIBLE, event.getVisibility());
        page.command("offer", "[\"/offer/2\"]");
        idle();
        // The second offer is closed by the offer page itself through closeoffer.
        client(event).command("closeoffer", "[]");
        page.command("offer", "[\"/offer/3\"]");
        idle();
        // Turning offers off closes the third offer that is still open.
        GiCenter.enableOffers(false);
        idle();
        assertEquals(INVISIBLE, event.getVisibility());
        // Three offers shown and three hidden: closed by Back, then by closeoffer, then by
        // disabling offers.
        assertEquals("[offer, offer hidden, offer, offer hidden, offer, offer hidden]", seen.toString());
    }

    @Test
    public void notificationsShowInTheBarOnlyWhileAllowed() {
        login();
        BaseFzViewController page = client(view.getWebViewHidden());
        JSWebView bar = view.getWebViewNotification();
        page.command("notification", "[\"/note\"]");
        idle();
        assertEquals(INVISIBLE, bar.getVisibility());
        // Completing the tutorial alone is not enough for the bar; notifications must also be
        // enabled.
        GiCenter.completeTutorial();
        GiCenter.enableNotiff(true);
        page.command("notification", "[\"/note\"]");
        idle();
        assertEquals(VISIBLE, bar.getVisibility());
        assertEquals(HOST + "/note", last(bar));
        // While shown, the bar is translated by exactly its own layout height; closing it puts the
        // translation back to 0.
        assertEquals(bar.getLayoutParams().height, bar.getTranslationY(), 0);
        client(bar).command("closenotification", "[]");
        idle();
        assertEquals(INVISIBLE, bar.getVisibility());
        assertEquals(0, bar.getTranslationY(), 0);
        page.command("notification", "[\"/note\"]");
        // Disabling notifications right after a request, before the looper runs, leaves the bar
        // hidden.
        GiCenter.enableNotiff(false);
        idle();
        assertEquals(INVISIBLE, bar.getVisibility());
    }

    @Test
    public void fbconnectCallbackGetsTokenOrNull() {
        login();
        // Clears the static active session so the first fbconnect must go through the authorize
        // activity.
        Session.getActiveSession().closeAndClearTokenInformation();
        JSWebView main = view.getWebViewMain();
        shadowOf(main).pushEntryToHistory(HOST + "/");
        // The arguments are the callback name and the permissions to request.
        client(main).command("fbconnect", "[\"done\", [\"email\"]]");
        idle();
        // A cancelled result for the default authorize request code makes the callback receive
        // null.
        view.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("javascript:;done(null);", last(main));
        // A session opened with a token valid for another hour lets the second fbconnect answer
        // directly with that token.
        Session.openActiveSessionWithAccessToken(app, AccessToken.createFromExistingAccessToken("TOKEN42",
                new Date(System.currentTimeMillis() + 3600000), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, List.of("email")), null);
        client(main).command("fbconnect", "[\"done\", [\"email\"]]");
        idle();
        assertEquals("javascript:;done(\"TOKEN42\");", last(main));
        // The active session is static, so it is cleared to keep the token out of later tests.
        Session.getActiveSession().closeAndClearTokenInformation();
    }
}
