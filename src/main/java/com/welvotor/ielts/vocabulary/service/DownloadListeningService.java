/*
 * A started service that stays sticky and, on each start, schedules a repeating Timer (first run
 * after 20 s, then every 20 minutes). onDestroy removes notification 1 when a manager has been
 * set. Its long-preference helpers read and write the app's private SharedPreferences file named
 * after the package.
 */
package com.welvotor.ielts.vocabulary.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadListeningService extends Service {

	boolean isNoted = false;

	NotificationManager mNotificationManager;


	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A new Timer is created on every onStartCommand and no reference is kept, so onDestroy
		// cannot cancel it.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		},20000, 1200000);

		return START_STICKY;
	}

	public void onDestroy(){
		super.onDestroy();
		if(mNotificationManager!=null)
			mNotificationManager.cancel(1);

	}

	public void setLongPref(String name, Long value) {
		SharedPreferences mySharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong(name, value);
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}

	public Long getLongPref(String name) {
		SharedPreferences mySharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// A missing key reads as 0.
		return mySharedPreferences.getLong(name, 0);
	}
}
