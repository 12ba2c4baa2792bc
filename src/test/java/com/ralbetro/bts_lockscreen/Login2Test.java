/*
 * Robolectric tests of Login_2 itself. They cover starting LocalService on open, showing clock
 * text, and storing the islock check box so a new instance shows it. They also check that Unlock
 * saves the picker colour and finishes, the next open restores that colour, and a picked colour
 * survives recreation. Within a test, every activity shares the application's "btslockscreen"
 * preferences, so a second setupActivity sees what the first one wrote.
 */
package com.ralbetro.bts_lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralbetro.bts_lockscreen.color.ColorPicker;
import com.ralbetro.bts_lockscreen.service.LocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Login2Test {

	private SharedPreferences prefs(Login_2 screen) {
		// Mode 0 is MODE_PRIVATE with the same file name Login_2 uses, so this reads what the
		// activity wrote.
		return screen.getSharedPreferences("btslockscreen", 0);
	}

	@Test
	public void openingStartsTheServiceAndShowsTheClock() {
		Login_2 screen = Robolectric.setupActivity(Login_2.class);
		// Returns the first intent recorded from the startService call in onCreate.
		assertEquals(LocalService.class.getName(),
				shadowOf(screen).getNextStartedService().getComponent().getClassName());
		assertFalse(((TextView) screen.findViewById(R.id.clock)).getText().toString().isEmpty());
	}

	@Test
	public void checkBoxStoresIslockAndShowsItNextTime() {
		Login_2 screen = Robolectric.setupActivity(Login_2.class);
		CheckBox lock = screen.findViewById(R.id.lock);
		// Each test starts with empty preferences, so the box falls back to unchecked.
		assertFalse(lock.isChecked());
		lock.performClick();
		assertTrue(prefs(screen).getBoolean("islock", false));
		// A second instance reads the value written by apply(), which is already in memory.
		assertTrue(((CheckBox) Robolectric.setupActivity(Login_2.class).findViewById(R.id.lock)).isChecked());
		lock.performClick();
		assertFalse(prefs(screen).getBoolean("islock", true));
	}

	@Test
	public void unlockFinishesAndKeepsTheColourForTheNextOpen() {
		Login_2 screen = Robolectric.setupActivity(Login_2.class);
		((ColorPicker) screen.findViewById(R.id.picker)).setColor(Color.BLUE);
		screen.findViewById(R.id.unlock).performClick();
		assertTrue(screen.isFinishing());
		// A default of 0 would fail here if the click had not stored the colour.
		assertEquals(Color.BLUE, prefs(screen).getInt("color", 0));

		Login_2 next = Robolectric.setupActivity(Login_2.class);
		assertEquals(Color.BLUE, ((TextView) next.findViewById(R.id.clock)).getCurrentTextColor());
		assertEquals(Color.BLUE, ((ColorPicker) next.findViewById(R.id.picker)).getColor());
	}

	@Test
	public void pickedColourSurvivesRecreation() {
		ActivityController<Login_2> controller = Robolectric.buildActivity(Login_2.class).setup();
		((ColorPicker) controller.get().findViewById(R.id.picker)).setColor(Color.RED);
		// No Unlock click happens, so the preferences hold no colour. The red must therefore be
		// carried through the recreation itself.
		controller.recreate();
		assertEquals(Color.RED, ((ColorPicker) controller.get().findViewById(R.id.picker)).getColor());
	}
}
