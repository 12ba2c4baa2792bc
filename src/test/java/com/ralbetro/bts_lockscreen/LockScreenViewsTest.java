/*
 * Robolectric tests of the clock and colour picker views inside Login_2. The clock tests move the
 * default time zone so that local time is now 0:05:30 and set the system 12/24-hour setting. They
 * then advance the main looper one second at a time and check the text, the Settings observers
 * added on attach and removed on detach, and that a quick re-attach leaves a single tick loop. The
 * picker tests touch points measured from the centre and read the colour back as HSV, or compare
 * drawings after a size change.
 */
package com.ralbetro.bts_lockscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbetro.bts_lockscreen.color.ColorPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LockScreenViewsTest {

	/**
	 * JUnit builds a new instance per test, so this holds the zone that was default before the
	 * test changed it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Opens Login_2 with the system set to 12 or 24 hours, in a zone where it is now 0:05:30. */
	private TextView clockAtFivePastMidnight(String hours) {
		long day = Duration.ofDays(1).toMillis();
		// Picks an offset so that now plus the offset is 330 s (0:05:30) modulo a day. For
		// example, at 10:00:00 UTC (36,000,000 ms into the day) floorMod(330,000 − now,
		// 86,400,000) gives 50,730,000.
		long offset = Math.floorMod(Duration.ofSeconds(330).toMillis() - System.currentTimeMillis(), day);
		// Offsets above half a day become the same offset minus a day, so it stays within ±12 h
		// and fits an int. In the example that is −35,670,000 ms, and 10:00:00 − 9:54:30 =
		// 0:05:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
		// Written before the activity is set up, so the first text the clock shows already uses
		// it.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, hours);
		return Robolectric.setupActivity(Login_2.class).findViewById(R.id.clock);
	}

	private void tick() {
		// Runs all main-looper work due within the next second, which covers one clock tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void clockFollowsThe12Or24HourSettingAndTheZone() {
		assertEquals("0:05", clockAtFivePastMidnight("24").getText().toString());
		TextView clock = clockAtFivePastMidnight("12");
		assertEquals("12:05 AM", clock.getText().toString());
		// The setting changes while the activity is open, and the next tick is expected to show
		// 24-hour time.
		Settings.System.putString(clock.getContext().getContentResolver(), Settings.System.TIME_12_24, "24");
		tick();
		assertEquals("0:05", clock.getText().toString());
		// One hour is added to the raw offset. The test expects 0:05 to become 1:05, so the zone
		// must be read again on a tick, not kept from startup.
		TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + 3600000, "test"));
		tick();
		assertEquals("1:05", clock.getText().toString());
	}

	@Test
	public void clockTicksWhileAttachedAndStopsWhenDetached() {
		TextView clock = Robolectric.setupActivity(Login_2.class).findViewById(R.id.clock);
		ShadowContentResolver resolver = shadowOf(clock.getContext().getContentResolver());
		// A baseline count, so the checks below measure only the change caused by detaching or
		// attaching the clock.
		int observers = resolver.getContentObservers(Settings.System.CONTENT_URI).size();
		// The text is cleared first, so non-empty text after the tick proves the tick rewrote it.
		clock.setText("");
		tick();
		assertTrue(clock.getText().length() > 0);
		ViewGroup parent = (ViewGroup) clock.getParent();
		parent.removeView(clock);
		assertEquals(observers - 1, resolver.getContentObservers(Settings.System.CONTENT_URI).size());
		clock.setText("");
		tick();
		// Two ticks with the text still empty show that no tick loop survived the detach.
		tick();
		assertEquals("", clock.getText().toString());

		// Detached and attached again before the next tick: one tick loop runs, not two.
		parent.addView(clock);
		parent.removeView(clock);
		parent.addView(clock);
		assertEquals(observers, resolver.getContentObservers(Settings.System.CONTENT_URI).size());
		// A one-element array lets the anonymous TextWatcher increment a count held in an
		// effectively final local.
		int[] texts = { 0 };
		clock.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { texts[0]++; }
		});
		tick();
		// One change for one tick; a duplicated loop would give 2.
		assertEquals(1, texts[0]);
	}

	private ColorPicker picker() {
		return Robolectric.setupActivity(Login_2.class).findViewById(R.id.picker);
	}

	/** Touches the picker at a point given in fractions of its width from its centre. */
	private float[] touch(ColorPicker picker, double dx, double dy) {
		// The vertical offset is also scaled by the width. The wheel test asserts the picker is
		// square, so a fraction means the same distance in both directions.
		float w = picker.getWidth();
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				(float) (w / 2 + dx * w), (float) (picker.getHeight() / 2 + dy * w), 0));
		float[] hsv = new float[3];
		Color.colorToHSV(picker.getColor(), hsv);
		return hsv;
	}

	@Test
	public void wheelSetsHueAndSaturation() {
		ColorPicker picker = picker();
		assertEquals(picker.getWidth(), picker.getHeight());
		// Straight below the centre, hue 270 is expected. Both expected saturations fit distance
		// divided by about 0.29 of the width: 0.145/0.29 = 0.5 and 0.2/0.29 ≈ 0.69.
		float[] hsv = touch(picker, 0, 0.145);
		assertEquals(270, hsv[0], 2);
		assertEquals(0.5, hsv[1], 0.03);
		hsv = touch(picker, 0.2, 0);
		assertEquals(180, hsv[0], 2);
		assertEquals(0.69, hsv[1], 0.03);
	}

	@Test
	public void rightHalfRingSetsValueAndTheRestChangesNothing() {
		ColorPicker picker = picker();
		// Red gives hue 0, saturation 1 and value 1. At 0.39 of the width, the right half ring is
		// expected to give value 0 at its top and 1 at its bottom.
		picker.setColor(Color.RED);
		assertEquals(0, touch(picker, 0, -0.39)[2], 0.01);
		assertEquals(1, touch(picker, 0, 0.39)[2], 0.01);
		// The right side at mid-height lies halfway between top and bottom, so the value is 0.5.
		float[] half = touch(picker, 0.39, 0);
		assertEquals(0.5, half[2], 0.01);
		// Delta 0: touching the left half ring, or the 0.315 point between wheel and ring, must
		// leave the HSV exactly as it was.
		assertArrayEquals(half, touch(picker, -0.39, 0), 0);
		assertArrayEquals(half, touch(picker, 0.315, 0), 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void leftHalfRingShowsTheColourAfterASizeChange() {
		ColorPicker picker = picker();
		picker.setColor(Color.BLUE);
		int w = picker.getWidth();
		// Integer arithmetic gives the pixel 0.39 of the width left of the centre, on the left
		// half ring. It is expected to show the chosen blue exactly.
		assertEquals(Color.BLUE, draw(picker).getPixel(w / 2 - w * 39 / 100, picker.getHeight() / 2));

		ColorPicker fresh = new ColorPicker(picker.getContext());
		fresh.setColor(Color.BLUE);
		fresh.layout(0, 0, w / 2, w / 2);
		// Both pickers are laid out at half size. The resized picker must draw the same pixels as
		// a fresh one, so anything drawn for the old size has to follow the new size.
		picker.layout(0, 0, w / 2, w / 2);
		assertTrue(draw(fresh).sameAs(draw(picker)));
	}

	private Bitmap draw(ColorPicker picker) {
		// The bitmap is sized from the current layout, so it reflects the last layout call.
		Bitmap bitmap = Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888);
		picker.draw(new Canvas(bitmap));
		return bitmap;
	}
}
