import com.elravo.AppTestRunner;
import com.elravo.Harness;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.FzServiceInterface;
import com.elravo.warpstormandroid.integrations.GiCenter;
import com.elravo.warpstormandroid.warpstorm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric against the Funzay server stand-in on loopback (the runner
 * starts it and points fzmobile.host at it) and prints what happened.
 * Run: mvn -q test -Dtest=StartGame
 */
@RunWith(AppTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("== Funzay server stand-in at " + System.getProperty("fzmobile.host"));
        // Android creates FzService when the game binds it and delivers the game's startService;
        // Robolectric runs no service, so Harness does both.
        FzService service = Harness.bindFzService();
        FzServiceInterface fz = FzServiceInterface.Stub.asInterface(service.onBind(null));

        ActivityController<warpstorm> game = Robolectric.buildActivity(warpstorm.class).create().start().resume();
        Harness.deliverGameStart(service);
        Harness.waitUntil(() -> {
            try {
                return fz.isLoggedIn() && GiCenter.getFzView().getHost() != null;
            } catch (Exception e) {
                return false;
            }
        }, 30000);

        System.out.println("== activity: " + warpstorm.getActivity() + ", version " + warpstorm.getActivity().getApkVersionString());
        System.out.println("== service logged in: " + fz.isLoggedIn() + " at " + fz.getHost());
        System.out.println("== cookies: " + fz.getCookies());
        System.out.println("== calendar view bound to " + GiCenter.getFzView().getHost());
        System.out.println("== Chartboost: " + ShadowLog.getLogsForTag("Chartboost").size() + " delegate calls, tracker: "
                + ShadowLog.getLogsForTag("MobileAppTracker").size() + " measured events (lines above)");
        game.pause().stop().destroy();
        service.onDestroy();
    }
}
