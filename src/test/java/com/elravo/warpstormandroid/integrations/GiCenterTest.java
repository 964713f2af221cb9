package com.elravo.warpstormandroid.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elravo.AppTestRunner;
import com.elravo.Harness;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.fzview.FzController;
import com.elravo.fzmobile.service.FzService;
import com.elravo.warpstormandroid.warpstorm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class GiCenterTest {
    @Test
    public void tutorialGatesOffersAndNotificationsLevelIsKeptAndSentStopStopsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FzService service = Harness.bindFzService();
        try {
            ActivityController<warpstorm> game = Robolectric.buildActivity(warpstorm.class).setup();
            Harness.deliverGameStart(service);
            FzController c = GiCenter.getFzView().getController();
            GiCenter.enableOffers(true);
            GiCenter.enableNotiff(true);
            assertFalse(c.getPushesAllowed() || c.getNotificationsAllowed());
            GiCenter.onTutorComplete();
            assertTrue(c.getPushesAllowed());
            GiCenter.enableOffers(false);
            GiCenter.enableNotiff(true);
            assertFalse(c.getPushesAllowed());
            assertTrue(c.getNotificationsAllowed());

            GiCenter.onUserLevelUp(7);
            Harness.pageSays("fzclient_ready");
            Harness.waitUntil(() -> "javascript:jsBridge.setPlayerLevel(7);".equals(shadowOf(Harness.hiddenPage()).getLastLoadedUrl()), 5000);

            game.pause().stop().destroy();
            assertEquals(FzService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            Robolectric.buildActivity(warpstorm.class).setup();
            Settings next = (Settings) Harness.gameStart().getSerializableExtra("KEY_SETTINGS");
            assertEquals("7", next.getGameValuesProvider().getPlayerLevel());
        } finally {
            service.onDestroy();
        }
    }
}
