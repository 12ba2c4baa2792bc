/*
 * Shows the lock screen and keeps its settings. On create it starts LocalService, loads the saved
 * colour into the picker and the clock text, and loads the saved islock flag into the check box.
 * Each toggle of the check box writes islock back at once. The colour is written only when Unlock
 * is tapped, and the activity then finishes.
 */
package com.ralbetro.bts_lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralbetro.bts_lockscreen.color.ColorPicker;
import com.ralbetro.bts_lockscreen.service.LocalService;

/**
 * The lock screen: the clock, the colour picker, the "islock" check box and the Unlock button.
 * The colour and "islock" live in the "btslockscreen" preferences that LocalBroadcastReceiver reads.
 */
public class Login_2 extends Activity {

	private SharedPreferences prefs;
	private ColorPicker picker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_2);
		// Runs on every onCreate, including recreation. If the service is already running, Android
		// delivers another start command instead of creating a second instance.
		startService(new Intent(this, LocalService.class));

		prefs = getSharedPreferences("btslockscreen", MODE_PRIVATE);
		// White is the fallback until a colour has been saved, so the first run shows a white
		// clock and picker.
		int color = prefs.getInt("color", Color.WHITE);
		picker = findViewById(R.id.picker);
		picker.setColor(color);
		((TextView) findViewById(R.id.clock)).setTextColor(color);

		CheckBox lock = findViewById(R.id.lock);
		// The state is restored before the listener is attached, so restoring it does not trigger
		// a write.
		lock.setChecked(prefs.getBoolean("islock", false));
		lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// apply() writes to disk later, but the in-memory preferences change at once, so
				// readers in the same process see the new value immediately.
				prefs.edit().putBoolean("islock", checked).apply();
			}
		});

		findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				prefs.edit().putInt("color", picker.getColor()).apply();
				finish();
			}
		});
	}
}
