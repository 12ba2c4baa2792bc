/*
 * Robolectric tests of LocalService and its receivers. The service is created with the exact
 * intent Login_2 sends, and islock is committed before each broadcast. Each broadcast is delivered
 * by idling the main looper, then the next started activity is popped. The tests check that
 * screen-off opens Login_2 only while islock is set and that boot does the same through a manifest
 * receiver. They also check that creation registers the screen receiver and disables the keyguard,
 * that destroy unregisters and restarts, that a null intent is logged, and that removing the task
 * sets one alarm.
 */
package com.ralbetro.bts_lockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.ralbetro.bts_lockscreen.Login_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Creates LocalService with the intent that opening Login_2 starts it with. */
	private ServiceController<LocalService> serviceFromLockScreen() {
		// Setting up the activity calls startService, and popping that call gives the same intent
		// the real screen sends.
		Intent intent = shadowOf(Robolectric.setupActivity(Login_2.class)).getNextStartedService();
		// create() runs only onCreate, so tests that need onStartCommand call it directly.
		return Robolectric.buildService(LocalService.class, intent).create();
	}

	private void setLock(boolean on) {
		// commit() writes synchronously, so the flag is stored before the broadcast is handled.
		app.getSharedPreferences("btslockscreen", 0).edit().putBoolean("islock", on).commit();
	}

	/** Sends the broadcast and gives the activity it started, or null. */
	private Intent broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Broadcast delivery is queued on the main looper, and idling runs the receivers before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
		// The started activity is popped, so each call sees only what this broadcast started, or
		// null.
		return shadowOf(app).getNextStartedActivity();
	}

	private boolean receiverRegisteredFor(String action) {
		// Only LocalBroadcastReceiver instances count, so other receivers for the same action are
		// ignored.
		return shadowOf(app).getReceiversForIntent(new Intent(action)).stream().anyMatch(r -> r instanceof LocalBroadcastReceiver);
	}

	@Test
	public void screenOffOpensTheLockScreenOnlyWhenLocked() {
		serviceFromLockScreen();
		setLock(true);
		Intent locker = broadcast(Intent.ACTION_SCREEN_OFF);
		assertEquals(Login_2.class.getName(), locker.getComponent().getClassName());
		// Exact equality, so no flags beyond NEW_TASK and SINGLE_TOP are allowed. NEW_TASK is
		// required to start an activity from a non-activity context.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, locker.getFlags());
		// Screen-on opens nothing, even while islock is still true.
		assertNull(broadcast(Intent.ACTION_SCREEN_ON));
		setLock(false);
		assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void bootOpensTheLockScreenThroughTheManifestReceiver() {
		// The service is never created here, so only a receiver declared in the manifest can react
		// to boot.
		setLock(true);
		Intent locker = broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(Login_2.class.getName(), locker.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, locker.getFlags());
	}

	@Test
	public void creatingTheServiceRegistersTheReceiverAndDisablesTheKeyguard() {
		serviceFromLockScreen();
		assertTrue(receiverRegisteredFor(Intent.ACTION_SCREEN_OFF) && receiverRegisteredFor(Intent.ACTION_SCREEN_ON));
		KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
		// The test expects the keyguard to read as disabled once the service's onCreate has run.
		assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
	}

	@Test
	public void destroyUnregistersAndRestartsWithTheLastIntent() {
		ServiceController<LocalService> service = serviceFromLockScreen();
		Intent start = service.getIntent();
		// Called by hand because create() skips it. START_STICKY asks the system to recreate the
		// service after it is killed.
		assertEquals(Service.START_STICKY, service.get().onStartCommand(start, 0, 1));
		service.destroy();
		assertFalse(receiverRegisteredFor(Intent.ACTION_SCREEN_OFF) || receiverRegisteredFor(Intent.ACTION_SCREEN_ON));
		// filterEquals compares action, data, type, component and categories, but not extras.
		assertTrue(start.filterEquals(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void nullIntentIsLoggedAndNothingRestarts() {
		ServiceController<LocalService> neverStarted = serviceFromLockScreen();
		// onStartCommand never ran, so destroy has no intent to restart with and starts nothing.
		neverStarted.destroy();
		assertNull(shadowOf(app).getNextStartedService());

		ServiceController<LocalService> service = serviceFromLockScreen();
		// A retried or sticky restart can deliver a null intent. The service must still return
		// START_STICKY and log a line starting "intent was null".
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, Service.START_FLAG_RETRY, 1));
		assertTrue(ShadowLog.getLogsForTag("LocalService").stream().anyMatch(l -> l.msg.startsWith("intent was null")));
	}

	@Test
	public void taskRemovedSetsOneOneShotAlarmThatStartsTheService() {
		// Any intent will do; exactly one alarm must result.
		serviceFromLockScreen().get().onTaskRemoved(new Intent());
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		ShadowPendingIntent restart = shadowOf(alarms.get(0).operation);
		assertTrue(restart.isServiceIntent());
		assertEquals(LocalService.class.getName(), restart.getSavedIntent().getComponent().getClassName());
		// The flags are masked because other flags may be set; only FLAG_ONE_SHOT is checked.
		assertEquals(PendingIntent.FLAG_ONE_SHOT, restart.getFlags() & PendingIntent.FLAG_ONE_SHOT);
	}
}
