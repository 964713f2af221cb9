/*
 * Vibrates the device for the given number of milliseconds through the vibrator service of the
 * stored Context.
 */
package com.elravo.warpstormandroid;

import android.content.Context;
import android.os.Vibrator;

public class Cocos2dxAndroidEffects {
	private Context mContext;

    public Cocos2dxAndroidEffects(Context context) {
        mContext = context;
    }

    public void vibrate(long milliseconds) {
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(milliseconds);
    }
}
