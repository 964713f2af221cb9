/*
 * Cocos2dx activity that gives itself as the Context to SystemHelper and NativeText and requests
 * sensor-driven landscape. It forwards saved-state, activity-result and lifecycle callbacks to an
 * optional FacebookHelper. The helper exists only after initFacebookHelper runs, so every
 * forwarding call first checks it for null.
 */
package com.elravo.lgengine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class lgengineActivity extends Cocos2dxActivity{
    
	/**
	 * Same value as the platform's sensor-landscape orientation, which follows the sensor between
	 * both landscape directions.
	 */
	private static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	private FacebookHelper mFacebookHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here so the static helpers have a Context before any of their Context-dependent
		// methods run.
		SystemHelper.setContext(this);
		NativeText.setContext(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// setRequestedOrientation (...) (requires API Level 9)
	        setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    }
	}
	
	/**
	 * onCreate does not call this, so a caller must invoke it and pass the same saved state.
	 * Calling it again replaces the helper.
	 */
	protected void initFacebookHelper(Bundle savedInstanceState) {
	    mFacebookHelper = new FacebookHelper(this);
	    mFacebookHelper.onCreate(savedInstanceState);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFacebookHelper != null) {
            mFacebookHelper.onSaveInstanceState(outState);
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (mFacebookHelper != null) {
	        mFacebookHelper.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (mFacebookHelper != null) {
	        mFacebookHelper.onDestroy();
	    }
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    if (mFacebookHelper != null) {
	        mFacebookHelper.onResume();
	    }
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    if (mFacebookHelper != null) {
	        mFacebookHelper.onPause();
	    }
	}
	
	/**
	 * Null until initFacebookHelper has run.
	 */
	public FacebookHelper getFacebookHelper() { 
	    return mFacebookHelper;
	}
}
