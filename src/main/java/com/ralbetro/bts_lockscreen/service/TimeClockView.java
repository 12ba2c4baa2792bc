package com.ralbetro.bts_lockscreen.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * TextView showing the current time, refreshed on each second boundary. It follows the system
 * 12/24-hour setting.
 */
public class TimeClockView extends TextView {
    Calendar calendar;
    DateFormat timeFormat;

    public TimeClockView(Context context) {
        super(context);
        init(context);
    }

    public TimeClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void updateFormat() {
        if (get24HourMode()) {
            // "H" counts hours 0..23, so the hour after midnight shows as 0:mm.
            timeFormat = new SimpleDateFormat("H:mm");
        } else {
            timeFormat = new SimpleDateFormat("h:mm aa");
        }
    }

    private void init(Context context) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        // Watches all system settings, including descendants, so the format is rebuilt when the
        // 12/24-hour choice changes.
        mSettingsObserver = new SettingsObserver();
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mSettingsObserver);
        updateFormat();
    }

    private boolean get24HourMode() {
        return android.text.format.DateFormat.is24HourFormat(getContext());
    }

    private boolean detached = false;

    @Override
    protected void onAttachedToWindow() {
        // Cleared on each attach, and a new handler and ticker are created, so the loop restarts
        // after re-attaching. The observer that the last detach unregistered comes back, and the
        // format catches up with a change made meanwhile.
        if (detached) {
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, mSettingsObserver);
            updateFormat();
        }
        detached = false;
        super.onAttachedToWindow();

        handler = new Handler();

        ticker = new Runnable() {
            public void run() {
                // Detach removes the posted tick. One that runs anyway stops here without posting
                // again.
                if (detached) {
                    return;
                }
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Follows a change of the device's time zone.
                timeFormat.setTimeZone(TimeZone.getDefault());
                TimeClockView.this.setText(timeFormat.format(calendar.getTime()));
                TimeClockView.this.invalidate();

                long now = SystemClock.uptimeMillis();
                // Aligns the next tick to the next whole second of uptime, e.g. 12345 becomes
                // 13000. postAtTime uses this same clock.
                long next = now + (1000 - now % 1000);

                handler.postAtTime(ticker, next);
            }
        };

        // Runs once right away so the text is filled in without waiting for the first tick.
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        handler.removeCallbacks(ticker);
        getContext().getContentResolver().unregisterContentObserver(mSettingsObserver);
    }

    private Handler handler;
    private Runnable ticker;

    private SettingsObserver mSettingsObserver;

    class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        public void onChange(boolean selfChange) {
            updateFormat();
        }
    }
}
