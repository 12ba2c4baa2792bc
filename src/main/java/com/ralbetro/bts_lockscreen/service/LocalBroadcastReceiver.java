/*
 * Reacts to screen and boot broadcasts for the lock screen. On screen-off or boot-completed it
 * reads the "islock" flag from the "btslockscreen" preferences (false if absent) and, when it is
 * set, starts the Login_2 activity. Screen-on is logged and ignored.
 */
package com.ralbetro.bts_lockscreen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralbetro.bts_lockscreen.Login_2;

public class LocalBroadcastReceiver extends BroadcastReceiver {

	Context appContext;

	public LocalBroadcastReceiver() {
		super();
	}

	private boolean getBooleanPref(String prefsName, String prefsKey, boolean defaultValue, Context context) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(prefsKey, defaultValue);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		appContext = context;
		// Every received action is logged before any filtering.
		Log.e("LocalBroadcastReceiver", "The Intent Action is: " + action);

		if (action.equals("android.intent.action.SCREEN_ON")) {
			// nothing to do when the screen turns on
		} else if (action.equals("android.intent.action.SCREEN_OFF") || action.equals("android.intent.action.BOOT_COMPLETED")) {
			// show custom lock screen here
			boolean locked = getBooleanPref("btslockscreen", "islock", false, context);
			if (locked && !action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
				Intent locker = new Intent(context, Login_2.class);
				// A receiver's context is not an Activity, so starting an activity from it
				// requires FLAG_ACTIVITY_NEW_TASK; SINGLE_TOP reuses a Login_2 that is already on
				// top.
				locker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				locker.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(locker);
			}

		}
	}
}
