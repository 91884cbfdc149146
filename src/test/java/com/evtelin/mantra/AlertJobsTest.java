/*
 * Robolectric tests of push alerts and of the All Alerts list. Each push is built as a GCM receive
 * Intent and handed straight to GCMIntentService.onHandleIntent. The tests then check the row
 * stored in the GCMDetails table, the notification posted under id 1 with its count title and
 * lines, the alarm MediaPlayer, whether MyService starts, and what Fragmentum does when the
 * notification is tapped. setUp clears the service's static counters and line list, so alerts from
 * one test cannot show up in the next test's notification.
 */
package com.evtelin.mantra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.mantra.utills.Constants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 (push alerts) and 14 (all alerts). */
@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest {
	private Application app;
	/**
	 * One shadow per MediaPlayer the app creates, in creation order, so players.get(1) is the
	 * second alert's player.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		GCMIntentService.numMessages = 0;
		GCMIntentService.list_line.clear();
		GCMIntentService.intdevice = 0;
		// Gives every data source default media info, so the players the service creates can be
		// prepared without a real audio file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The phone's alarm volume is on (the alarm stays silent when it is muted).
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
	}

	private void push(String message, String status, String device) {
		// Title "Office" and type "3" are fixed; only the message, status and device change
		// between pushes.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
				.putExtra("contentTitle", "Office").putExtra("alertType", "3").putExtra("alertStatus", status);
		// Leaving out deviceID models a push with no device, which the service drops.
		if (device != null) i.putExtra("deviceID", device);
		deliver(i);
	}

	private static void deliver(Intent i) {
		// Calls onHandleIntent on the test thread, so the push has been fully handled by the time
		// the next line runs.
		Robolectric.buildIntentService(GCMIntentService.class, i).create().get().onHandleIntent(i);
	}

	private Notification shown() {
		// Returns null when no notification with id 1 is posted, for example after a tap clears
		// it.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private List<String> stored() {
		PersistenceManager m = PersistenceManager.getInstance(app);
		// Ordered by id, so rows come back oldest first.
		Cursor c = m.readValues(m.getWriteHandle(), Constants.GCMDetails_Table, null, null, null, null, null, "id");
		List<String> rows = new ArrayList<>();
		while (c.moveToNext()) rows.add(c.getString(c.getColumnIndex(Constants.Clm_msgtouser)));
		return rows;
	}

	/** Opens the notification's PendingIntent as a tap does: a new Fragmentum with its extras. */
	private void openNotification(Notification n) {
		// A PendingIntent can hold a back stack of several Intents; the last one is the screen
		// that actually opens.
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		Intent open = intents[intents.length - 1];
		assertEquals(Fragmentum.class.getName(), open.getComponent().getClassName());
		Host.open(Fragmentum.class, open);
	}

	/** The alert dialog shown since the last reset, besides the progress dialogs. */
	private static AlertDialog alert() {
		// ProgressDialog is a subclass of AlertDialog, so it has to be excluded by name; the first
		// matching dialog shown is returned.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) return (AlertDialog) d;
		return null;
	}

	private static String text(Notification n, String key) {
		// String.valueOf turns a missing extra into "null" instead of throwing.
		return String.valueOf(n.extras.getCharSequence(key));
	}

	@Test
	public void pushAlertIsNotifiedAndOpensOnTheDashboard() throws Exception {
		Host.loginToFragmentum("fleetadmin", "fleet123");
		// Clears the dialogs recorded during login, so alert() sees only dialogs from the tap.
		ShadowDialog.reset();
		push("Meet at the depot", "105", "101");
		assertEquals(List.of("Meet at the depot"), stored());
		Notification n = shown();
		// One alert gives the singular title; the second push later changes it to the plural.
		assertEquals("1 New alert", text(n, Notification.EXTRA_TITLE));
		assertArrayEquals(new CharSequence[] {"Meet at the depot"}, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Two seconds of main-thread time let the sound finish; the player ends released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // played, then released

		openNotification(n);
		AlertDialog dialog = alert();
		assertEquals("Office", shadowOf(dialog).getTitle().toString());
		assertEquals("Meet at the depot", shadowOf(dialog).getMessage().toString());
		// Opening the alert clears the notification, and the count starts over, so the next push
		// shows "1 New alert" again.
		assertNull(shown());
		push("Next", "105", "101");
		assertEquals("1 New alert", text(shown(), Notification.EXTRA_TITLE));

		// An alert with no status and an unknown type is shown, and opens on the dashboard.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Van 9 moved")
				.putExtra("alertType", "geofence").putExtra("deviceID", "109"));
		// The unknown type still adds to the count shown since the last tap.
		assertEquals("2 New alerts", text(shown(), Notification.EXTRA_TITLE));
		ShadowDialog.reset();
		openNotification(shown());
		// The dashboard shows no dialog for this type, but the tap still clears the notification.
		assertNull(alert());
		assertNull(shown());
	}

	@Test
	public void loggedOutAlertIsStoredButNotShown() {
		// With no userNamePreference in MyPref, the push is stored but nothing is posted or
		// played.
		push("Bus 12 overspeed", "101", "101");
		assertEquals(List.of("Bus 12 overspeed"), stored());
		assertNull(shown());
		assertTrue(players.isEmpty());
	}

	@Test
	public void oneAlertAgainstSeveralAndNoDeviceDropped() {
		// Only the user name is set; that is enough for pushes to be shown.
		app.getSharedPreferences("MyPref", 0).edit().putString("userNamePreference", "fleetadmin").commit();
		push("Bus 12 overspeed", "101", "101");
		assertEquals("1 New alert", text(shown(), Notification.EXTRA_TITLE));
		// This push is neither stored nor counted: the stored list and the "2 New alerts" below
		// hold only the other two.
		push("No device", "101", null);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		push("Truck 7 stopped", "101", "102");
		// With the alarm volume at 0, the second player ends without ever starting.
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState()); // muted: released unplayed
		Notification n = shown();
		assertEquals(List.of("Bus 12 overspeed", "Truck 7 stopped"), stored());
		assertEquals("2 New alerts", text(n, Notification.EXTRA_TITLE));
		assertEquals("2 New alerts", text(n, Notification.EXTRA_TITLE_BIG));
		assertArrayEquals(new CharSequence[] {"Bus 12 overspeed", "Truck 7 stopped"},
				n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
	}

	@Test
	public void parkingAlertStartsMyServiceThatTheDashboardStops() throws Exception {
		Host.loginToFragmentum("fleetadmin", "fleet123");
		while (shadowOf(app).getNextStoppedService() != null) ;
		push("Car 3 moved while parked", "100", "103");
		// Status "100" starts MyService instead of playing a sound, as the empty players list
		// confirms.
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(players.isEmpty());

		ShadowDialog.reset();
		openNotification(shown());
		// Tapping the notification of an alert handled this way stops MyService, shows no dialog
		// and resets numMessages to 0.
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(alert());
		assertEquals(0, GCMIntentService.numMessages);

		// prefnotisound lives in the default preferences, not in MyPref.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefnotisound", false).commit();
		push("Car 3 moved again", "100", "103");
		push("Bus 12 overspeed", "101", "101");
		assertEquals("2 New alerts", text(shown(), Notification.EXTRA_TITLE));
		// With prefnotisound off, the same parking alert no longer starts MyService and plays
		// nothing, although it still counts toward the title.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(players.isEmpty());
	}

	@Test
	public void allAlertsListsNewestFirstOrSaysNoData() throws Exception {
		Fragmentum f = Host.loginToFragmentum("fleetadmin", "fleet123");
		f.findViewById(R.id.menu_all_alerts).performClick();
		// Runs the fragment transaction that the menu click posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No Data!", ShadowToast.getTextOfLatestToast());

		push("Bus 12 overspeed", "101", "101");
		push("Truck 7 stopped", "101", "102");
		f.findViewById(R.id.menu_all_alerts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The list sits in the fragment placed in R.id.container.
		ListView list = (ListView) f.getFragmentManager().findFragmentById(R.id.container).getView()
				.findViewById(R.id.notification_listview);
		assertEquals(2, list.getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1);
		// The newer of the two pushes is listed first.
		assertEquals("Truck 7 stopped", first.getText().toString());
	}
}
