/*
 * Plays an alarm tone in a loop on the alarm stream until the service is stopped, using the
 * ringtone chosen in the keyringtone setting or the device's default alarm.
 */
package com.evtelin.mantra;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

// The parking alarm: GCMIntentService starts it for alert status 100 and it rings in a loop
// until FragmentHome stops it when the app is opened.
public class MyService extends Service {
	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start that arrives while the tone is already playing does not restart it.
		if (mediaPlayer == null) {
			String tone = PreferenceManager.getDefaultSharedPreferences(this)
					.getString("keyringtone", null);
			Uri uri = tone != null ? Uri.parse(tone) : RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(this, uri);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				// Any failure while setting up or starting playback stops the service, and
				// onDestroy then releases the player.
				e.printStackTrace();
				stopSelf();
			}
		}
		// The service is not restarted if the system kills it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			// Stopping the service ends playback and frees the player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
