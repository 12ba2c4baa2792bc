/*
 * Runs as a started, unbound service that keeps the lock screen receiver alive. onCreate registers
 * LocalBroadcastReceiver for screen, boot and call actions and disables the system keyguard.
 * onStartCommand saves the start intent and returns START_STICKY. onDestroy uses that saved intent
 * to start the service again, and onTaskRemoved sets an alarm that restarts it one second later.
 */
package com.ralbetro.bts_lockscreen.service;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class LocalService extends Service {

	private Thread thread = null;
	private static final long TWO_SECONDS_MS = TimeUnit.SECONDS.toMillis(2);
	private boolean started = false;
	private Context context = null;
	private Intent startIntent = null;
	private Context con = null;
	private LocalBroadcastReceiver screenReceiver = null;

	public LocalService() {
		super();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Screen on and off broadcasts reach only receivers registered in code, so the receiver is
		// registered here rather than in the manifest.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		intentFilter.addAction(Intent.ACTION_CALL_BUTTON);
		screenReceiver = new LocalBroadcastReceiver();
		registerReceiver(screenReceiver, intentFilter);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("IN");
		// Turns off the system keyguard while this service lives, so the app's own Login_2 screen
		// stands in for it.
		keyguardLock.disableKeyguard();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// This undoes the registration from onCreate; it must happen before the restart below,
		// which creates a new service instance that registers its own receiver.
		unregisterReceiver(screenReceiver);
		if (startIntent != null) {
			Log.e("LocalService", "OnDestroy -> startIntent is not null");
			startService(startIntent);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept so that onDestroy can restart the service with it
		startIntent = intent;

		if (intent == null || intent.getAction() == null) {
			Log.e("LocalService", (intent == null ? "intent" : "action") + " was null, flags=" + flags + " bits=" + Integer.toBinaryString(flags));
		}
		// START_STICKY asks the system to recreate the service after it is killed, passing a null
		// intent, which is the case logged above.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.e("LocalService: ", "recent");
		// Schedules a one-shot PendingIntent that starts this service again when the app's task is
		// removed from recents.
		Intent restartServiceIntent = new Intent(getApplicationContext(), LocalService.class);
		PendingIntent restartServicePendingIntent = PendingIntent.getService(
		    this, 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so the restart fires 1000
		// ms later even while it sleeps.
		alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
		    SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
		super.onTaskRemoved(rootIntent);
	}
}
