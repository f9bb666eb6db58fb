/*
 * Gives a short alert for each start request: a 200 ms vibration, then one playback of the raw
 * sound resource whose id arrives in the intent. Only one player is held at a time. A new request
 * releases the one still playing, and completion or destruction releases it.
 */
package com.solrimex.jiazhanghui.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;

/**
 * Plays the raw sound given in the int extra "music" once, then stops itself. Sound and vibration
 * follow the settings "sound" and "vibrate" in the "uInfo" preferences (both on by default).
 */
public class MusicService extends Service {

	MediaPlayer player = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences sp = getSharedPreferences("uInfo", Context.MODE_PRIVATE);
		// Vibration happens first and does not depend on there being a sound to play.
		if (sp.getBoolean("vibrate", true)) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
		int music = 0;
		if (intent != null) {
			music = intent.getIntExtra("music", 0);
		}
		// A missing intent or an id of 0 means nothing to play, so only this start id is stopped,
		// after any vibration.
		if (!sp.getBoolean("sound", true) || music == 0) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		if (player != null) {
			player.release();
		}
		// create returns null when the resource cannot be prepared, which is handled just below.
		player = MediaPlayer.create(this, music);
		if (player == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final int id = startId;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				// The field is cleared only if it still holds this player, since a newer request
				// may have replaced it. stopSelf(id) stops the service only when no later start
				// has arrived.
				if (player == mp) {
					player = null;
				}
				stopSelf(id);
			}
		});
		player.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
