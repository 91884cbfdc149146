/*
 * Receives GCM push alerts, registered under Constants.SENDERID. On registration it broadcasts
 * success through VTSUtills. Each message carrying a deviceID is stored with a timestamp in the
 * GCMDetails table. When a user name is also saved, the message is shown as a notification, which
 * plays an alarm sound or starts MyService. The static counters and line list persist for the life
 * of the process, so the single notification lists every alert shown since the process started.
 */
package com.evtelin.mantra;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.VTSUtills;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";
	/**
	 * These statics are never reset here, so the count and the inbox lines grow with each alert
	 * shown in this process.
	 */
	static int numMessages = 0;
	/**
	 * Set to 1 by the first alert shown and sent to Fragmentum as the "intdevice" extra.
	 */
	static int intdevice = 0;
	static ArrayList<String> list_line = new ArrayList<String>();
	Context context;
	String username;
	SharedPreferences prefs;
	private MediaPlayer mMediaPlayer;

	public GCMIntentService() {
		super(Constants.SENDERID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		VTSUtills.GCMSendBroadCast(context,Constants.SERVER_SUCCESS);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		this.context=context;
		prefs=context.getSharedPreferences("MyPref",MODE_PRIVATE);
		username=prefs.getString("userNamePreference", null);
		String displayMessageToUser=intent.getExtras().getString("message");
		String contentTextToUser=intent.getExtras().getString("contentTitle");
		String alertTextToUser=intent.getExtras().getString("alertType");
		String deviceId=intent.getExtras().getString("deviceID");
		String parking_alert=intent.getExtras().getString("alertStatus");
		System.out.println("display messg "+displayMessageToUser);
		System.out.println("contentTextToUser messg "+contentTextToUser);
		System.out.println("alertTextToUser messg "+alertTextToUser);
		System.out.println("alertTextToUser DEVICE ID "+deviceId);
		long when = System.currentTimeMillis();
		Date date = new Date(when);
		// HH is 24-hour but is followed by the AM/PM marker, so 2:05 pm prints as "14:05 PM".
		DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm a");
		String dateFormatted = formatter.format(date);
		PersistenceManager manager= PersistenceManager.getInstance(getApplicationContext());
		SQLiteDatabase sqLiteDatabase = manager.getWriteHandle();
		// A message without a deviceID is neither stored nor shown.
		if(deviceId!=null){
			ContentValues cv=new ContentValues();
			cv.put(Constants.Clm_msgtouser, displayMessageToUser);
			cv.put(Constants.Clm_contentToUser, contentTextToUser);
			cv.put(Constants.Clm_alertToUser,alertTextToUser);
			cv.put(Constants.Clm_currenttime, dateFormatted);
			cv.put(Constants.Clm_deviceId, deviceId);
			manager.insertValues(sqLiteDatabase, Constants.GCMDetails_Table, null, cv);
			System.out.println("USERNAME "+username);
			// With no saved user name, the alert is only stored.
			if(username !=null){
				int alertType = 0;
				try {
					alertType = Integer.parseInt(alertTextToUser);
				} catch (NumberFormatException e) {
					// A missing or non-numeric alertType stays 0; the alert is shown all the same.
				}
				displayNotification(displayMessageToUser, contentTextToUser, alertType,parking_alert);
			}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	private void alarm(){
		// The ringtone URI comes from the default preferences key "keyringtone", with a fixed
		// resource URI as the fallback.
		String alarms=PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("keyringtone", "android.resource://com.gps.vehicletracker/2131034113");
		System.out.println("  ALARMS "+alarms);
		Uri uri = Uri.parse(alarms);
		playSound(this, uri);
	}

	private void playSound(Context context, Uri alert) {
		mMediaPlayer = new MediaPlayer();
		// Each alert has its own player, released once it has played, or at once when it can't.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			mMediaPlayer.setDataSource(context, alert);
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// The sound plays only when the alarm stream's volume is above zero; otherwise the
			// player is released unused.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} else {
				mMediaPlayer.release();
			}
		} catch (IOException e) {
			System.out.println("OOPS");
			mMediaPlayer.release();
		}
	}

	@SuppressLint("NewApi") protected void displayNotification(String message, String tickerText,int alertType,String parkingalert) {
		// When "prefnotisound" is false, neither the sound nor MyService is started, but the
		// notification is still posted.
		boolean notificationSound=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefnotisound", true);
		if(notificationSound){
			System.out.println(" PARKING ALERT "+parkingalert);
			// The value 100 starts MyService instead of the alarm sound; any other, or none, sounds
			// the alarm.
			if("100".equals(parkingalert)){
				Intent i=new Intent(this,MyService.class);
				startService(i);
			}else{
				alarm();
			}
		}
		intdevice=1;
		numMessages++;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		// The title is singular only for one alert; for example, 3 alerts give "3 New alerts".
		if(numMessages==1){
			mBuilder.setContentTitle(numMessages+" New alert");
		}else{
			mBuilder.setContentTitle(numMessages+" New alerts");
		}

		mBuilder.setContentText(message);
		mBuilder.setTicker(tickerText);
		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setNumber(numMessages);
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		// Every message shown since the process started becomes one inbox line.
		list_line.add(message);
		inboxStyle.setBigContentTitle(numMessages+" New alerts");
		for (int i=0; i < list_line.size(); i++) {
			inboxStyle.addLine(list_line.get(i));
		}
		mBuilder.setStyle(inboxStyle);
		Intent resultIntent = new Intent(this,Fragmentum.class);
		resultIntent.putExtra("intdevice", intdevice);
		resultIntent.putExtra("msgtouser", message);
		resultIntent.putExtra("alerttype", parkingalert);
		resultIntent.putExtra("title", tickerText);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(Fragmentum.class);
		stackBuilder.addNextIntent(resultIntent);
		// With request code 0 and FLAG_UPDATE_CURRENT, the one pending intent has its extras
		// replaced by the latest message's.
		PendingIntent resultPendingIntent =stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each alert replace the previous notification instead of adding a
		// new one.
		mNotificationManager.notify(1, mBuilder.build());
	}
}
