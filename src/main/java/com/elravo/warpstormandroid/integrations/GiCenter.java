/*
 * Sets up the Funzay offer view and its background service, and gates offers and notifications on
 * tutorial progress. init must run first: it creates the shared view, opens the preference store
 * that every later method reads, starts the service with the saved player level and binds to it.
 * Tutorial and level events then update both the preferences and the view controller, so the next
 * launch starts from the stored state.
 */
package com.elravo.warpstormandroid.integrations;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.gcm.GCMRegistrar;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.FzServiceInterface;
import com.elravo.lgengine.SystemHelper;
import com.elravo.warpstormandroid.warpstorm;

public class GiCenter {

    public static final String TAG = "FunzayWarp";
    private static final String USER_LEVEL = "USER_LEVEL";
    public static FzView fzView = null;
    /**
     * Written by the connection callbacks and null until the bind completes or after a disconnect;
     * volatile so readers on other threads see the latest value.
     */
    private static volatile FzServiceInterface fzService = null;
    private static SharedPreferences _sharedPreferences = null;
    private static final String MyPREFERENCES = "MyWarpFZPrefs";

    private static final String TUTORIAL_COMPLETE = "TUTORIAL_COMPLETE";

    private static String versionName = "1.0";

    public static void init(Context context) {
        fzView = new FzView(context);

        // The context must be the warpstorm activity, otherwise this cast throws
        // ClassCastException.
        warpstorm activity = (warpstorm)context;
        versionName = activity.getApkVersionString();
        Log.d(TAG, "init: versionName = " + versionName);

        _sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        fzView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        fzView.setVisibility(View.VISIBLE);
        fzView.addObserver(new FunzayObserver());

        fzView.getController().setSupportId(SystemHelper.getUniqueDeviceId());

        // Pushes and notifications start disabled; onTutorComplete and the enable methods turn
        // them on later.
        fzView.getController().setPushesAllowed(false);

        fzView.getController().setNotificationsAllowed(false);


        String pushToken = GCMRegistrar.getRegistrationId(warpstorm.getActivity());

        Log.d(TAG, "init: pushToken = " + pushToken);

        // Starting the service as well as binding keeps it running after an unbind until
        // stopService is called.
        startService(context);

        context.bindService(new Intent(context, FzService.class), connection, Context.BIND_AUTO_CREATE); // Bind to the service
    }

    private static void startService(Context context) {
        int userLevel = 1;
        // With no stored level, as on a first launch, the service starts at level 1; after
        // onUserLevelUp(5) the next launch starts at 5.
        if (_sharedPreferences.contains(USER_LEVEL)) {
            userLevel = _sharedPreferences.getInt(USER_LEVEL, 1);
        }
        Log.d(TAG, "startService: userLevel = " + userLevel);

        Settings settings = new Settings(new FunzayGameValuesProvider(userLevel, versionName));

        Intent intent = new Intent(context, FzService.class);
        intent.putExtra("KEY_SETTINGS", settings);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        if (connection != null)
            context.unbindService(connection);
        context.stopService(new Intent(context, FzService.class));
    }

    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            fzService = FzServiceInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            fzService = null;
        }
    };

    public static FzView getFzView() {
        return fzView;
    }

    public static void onTutorComplete(){
        Log.d(TAG, "invoke: onTutorComplete");
        fzView.getController().setPushesAllowed(true);
        // The enable methods check only whether the key exists, so it is written once and nothing
        // here removes it.
        if (!_sharedPreferences.contains(TUTORIAL_COMPLETE)) {
            Log.d(TAG,"onTutorComplete: set => complete");
            SharedPreferences.Editor editor = _sharedPreferences.edit();
            editor.putBoolean(TUTORIAL_COMPLETE, true);
            editor.commit();
        }
        Log.d(TAG,"onTutorComplete: not set complete");
    }
    public static void completeTutorial(){
        Log.d(TAG, "invoke: completeTutorial");

        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putBoolean(TUTORIAL_COMPLETE, true);
        editor.commit();
    }
    public static void enableOffers(Boolean enableOffers){
        Log.d(TAG, "invoke: with enableOffers = " + enableOffers);

        // Before the tutorial flag exists the request is only logged, leaving the setting from
        // init or onTutorComplete in place.
        if (_sharedPreferences.contains(TUTORIAL_COMPLETE)) {
            Log.d(TAG, "set => enableOffers = " + enableOffers);
            fzView.getController().setPushesAllowed(enableOffers);
        }
    }
    public static void enableNotiff(Boolean enableNotiff){

        Log.d(TAG, "invoke: with enableNotiff = " + enableNotiff);

        if (_sharedPreferences.contains(TUTORIAL_COMPLETE)) {
            Log.d(TAG, "set => enableNotiff = " + enableNotiff);
            fzView.getController().setNotificationsAllowed(enableNotiff);
        }
    }
    public static void onUserLevelUp(int userLevel) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        // Persisting the level lets the next startService pass it to the provider; the controller
        // call updates the running view.
        editor.putInt(USER_LEVEL, userLevel);
        editor.commit();
        fzView.getController().setPlayerLevel(userLevel);
        Log.d(TAG, "onUserLevelUp: userLevel = " + userLevel);
    }

    public static String getNotificationId() {
        // Reads the registration id fresh on each call instead of reusing the value logged in
        // init.
        String pushToken = GCMRegistrar.getRegistrationId(warpstorm.getActivity());
        Log.d(GiCenter.TAG, "getNotificationId: pushToken = " + pushToken);
        return pushToken;
    }

}
