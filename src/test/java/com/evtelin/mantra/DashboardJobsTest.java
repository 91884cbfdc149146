/*
 * Robolectric tests of the Fragmentum dashboard (FragmentHome) and the screens it opens, run
 * against a TrackingServer stub: the vehicle list, search and refresh, voice search, the update
 * notification, forced logout, map markers, live tracking polls, cached last locations,
 * per-vehicle alerts, ignition and parking commands, and feature flags. Most tests use the shared
 * server that Host provides. dashboardAt starts a private server over an edited copy of the stub
 * data and keeps it in own. Tests that point Constants.URL elsewhere depend on stopOwn to restore
 * it from the mantra.url system property, and reset clears two Fragmentum static fields that would
 * otherwise carry over from earlier tests.
 */
package com.evtelin.mantra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.*;

import com.evtelin.mantra.utills.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import org.codehaus.jackson.JsonNode;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
	/**
	 * Both screen and home are set by dashboard or dashboardAt through loaded, before any test
	 * touches the views.
	 */
	Fragmentum screen;
	FragmentHome home;
	/**
	 * Stays null unless dashboardAt ran; stopOwn checks for that.
	 */
	TrackingServer own;

	@Before
	public void reset() {
		// Fragmentum keeps the last list reply and a welcome counter in static fields, so they are
		// reset to the same starting values before every test.
		Fragmentum.listResponsefrg = null;
		Fragmentum.welcomecount = 1;
	}

	@After
	public void stopOwn() {
		if (own != null) own.stop();
		// Several tests point Constants.URL at URL_ADDRESS or at a private server, so it is always
		// reset after each test.
		Constants.URL = System.getProperty("mantra.url");
	}

	@Test
	public void dashboardListsSearchesRefreshesAndCaches() throws Exception {
		dashboard("fleetadmin", "fleet123");
		assertEquals(3, home.devicesList.getAdapter().getCount());
		assertEquals("Scheduled maintenance on Sunday 02:00-03:00", text(home.getView(), R.id.bannertext));
		View bus = row(0);
		assertEquals("Bus 12", text(bus, R.id.device_name));
		// The row shows the time of the vehicle's latest fix.
		assertEquals("2024-03-15 07:16:00", text(bus, R.id.dateView));
		assertEquals(R.drawable.green_bus4, icon(bus));
		assertEquals(R.drawable.yellow_truck4, icon(row(1)));
		assertEquals(R.drawable.red_car4, icon(row(2)));
		// Each load caches one row per vehicle in the LocationDetails table, so the count for 101
		// goes 1, 2, 3 across the initial load and the two refreshes.
		assertEquals(1, cached("101"));
		// Search ignores case: "TRUCK" still matches "Truck 7".
		home.autoSearch.setText("TRUCK");
		assertEquals(1, home.devicesList.getAdapter().getCount());
		home.refresh.performClick();
		Host.waitFor(() -> cached("101") == 2);
		// The refresh button clears the search text as well as reloading.
		assertEquals("", home.autoSearch.getText().toString());
		home.autoSearch.setText("zzz");
		assertEquals(0, home.devicesList.getAdapter().getCount());
		// The swipe path reloads too and brings back all three rows, even though "zzz" was typed
		// just before.
		home.onRefresh();
		Host.waitFor(() -> cached("101") == 3);
		assertEquals(3, home.devicesList.getAdapter().getCount());
	}

	@Test
	public void voiceSearchFillsTheSearchAndNoConnectionIsShown() throws Exception {
		dashboard("fleetadmin", "fleet123");
		home.record.performClick();
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// Only the first recognised phrase is used; "car" filters the list down to Car 3.
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("car", "cab"))));
		assertEquals("car", home.autoSearch.getText().toString());
		assertEquals("Car 3", text(row(0), R.id.device_name));

		// With no active network, isNetworkAvailable returns false, so refresh shows the offline
		// banner and a toast instead of calling the server.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		home.refresh.performClick();
		assertEquals(View.VISIBLE, home.no_internet.getVisibility());
		assertEquals("No Internet Connectivity", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerServerVersionPostsTheUpdateNotification() throws Exception {
		// Raises the server's appVersion from 1 to 2, making it newer than the installed app.
		dashboardAt("\"appVersion\": 1", "\"appVersion\": 2");
		NotificationManager nm = screen.getSystemService(NotificationManager.class);
		// The update notification (id 0) is posted after a server reply, so the test polls for it.
		Host.waitFor(() -> shadowOf(nm).getNotification(0) != null);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("New Update of this app is available!", shadowOf(n).getContentText());
		// Action 1 opens BlankActivity2, which cancels notification 0 and finishes.
		BlankActivity2 later = Host.open(BlankActivity2.class, shadowOf(n.actions[1].actionIntent).getSavedIntent());
		assertTrue(later.isFinishing());
		assertNull(shadowOf(nm).getNotification(0));
		// The phone's app store opens the app's page; an intent that nothing takes would fail.
		ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
		IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
		details.addCategory(Intent.CATEGORY_DEFAULT);
		details.addDataScheme("market");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(store, details);
		shadowOf(screen.getApplication()).checkActivities(true);
		BlankActivity download = Host.open(BlankActivity.class, shadowOf(n.actions[0].actionIntent).getSavedIntent());
		assertTrue(download.isFinishing());
		Intent page = shadowOf(download).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// Action 0 opens BlankActivity, which starts a VIEW Intent whose id parameter is the app's
		// package name and then finishes.
		assertEquals("com.evtelin.mantra", page.getData().getQueryParameter("id"));
	}

	@Test
	public void isLROneLogsOut() throws Exception {
		dashboard("fleetadmin", "fleet123");
		// The key is spelled as the app stores it; after this change the next refresh's reply
		// sends the user back to the login screen with the session removed.
		screen.getSharedPreferences("MyPref", 0).edit().putString("passwordPreferenmce", "changed").commit();
		home.refresh.performClick();
		Host.waitFor(() -> screen.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertNull(screen.getSharedPreferences("MyPref", 0).getString("userNamePreference", null));
	}

	@Test
	public void tappedVehicleShowsOnMapAndItsAddressIsSaved() throws Exception {
		dashboard("fleetadmin", "fleet123");
		// Tapping row 0 (Bus 12) opens MapView with that vehicle's latest fix.
		home.devicesList.performItemClick(row(0), 0, 0);
		MapView mapView = Host.open(MapView.class, shadowOf(screen).getNextStartedActivity());
		GoogleMap map = map(mapView);
		Marker marker = map.getMarkers().get(0);
		// The marker title packs name, status, speed, time and ignition on separate lines.
		assertTrue(marker.getTitle().startsWith("Bus 12\nStatus :Motion\nSpeed : 22.5 Km/Hr \nDateTime : 2024-03-15 07:16:00\nIgnition : ON"));
		assertEquals(R.drawable.bus_22_0, marker.getIcon().getResourceId());
		// Reflection reaches into the shared server's record, where it appends the addresses the
		// app sends it.
		JsonNode addresses = ((JsonNode) field(field(Host.server, "tracking"), "data")).get("vehicles").get(0).get("addresses");
		int saved = addresses.size();
		// Clicking the marker looks up the address; the test waits until the server has saved a
		// new entry.
		map.clickMarker(marker);
		Host.waitFor(() -> addresses.size() > saved);
		assertTrue(text(map.getInfoWindow(), R.id.info).endsWith("Address :  East Ring Road Junction"));
		JsonNode last = addresses.get(addresses.size() - 1);
		assertEquals("East Ring Road Junction", last.get("address").asText());
		// The saved address carries the time of the fix, not the time of the click.
		assertEquals("2024-03-15 07:16:00", last.get("t").asText());
	}

	@Test
	public void liveTrackingPollsTheVehicleAndDrawsItsTrail() throws Exception {
		dashboard("fleetadmin", "fleet123");
		// Row 1 is Truck 7, and its long press opens the options dialog.
		Dialog dialog = longPress(1);
		dialog.findViewById(R.id.live_tracking).performClick();
		ActivityController<LiveTracking> live = Robolectric.buildActivity(LiveTracking.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		GoogleMap map = map(live.get());
		// The first answer draws one trail.
		Host.waitFor(() -> map.getPolylines().size() == 1);
		assertTrue(map.getMarkers().get(0).getTitle().startsWith("Truck 7\nStatus :Idling"));
		// While the test holds the server's lock, the poll fired by 15 seconds of main-thread time
		// stays unanswered until after the activity has paused and stopped.
		synchronized (Host.server) { // holds the server's answer to the next poll
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			live.pause().stop();
		}
		// The answer that arrives after stopping is still drawn: a second trail of two points and
		// a second marker.
		Host.waitFor(() -> map.getPolylines().size() == 2);
		assertEquals(2, map.getPolylines().get(1).getPoints().size());
		assertEquals(2, map.getMarkers().size());
		ShadowDialog.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(ShadowDialog.getLatestDialog()); // no poll while stopped
		// Resuming restarts polling, and the next answer adds a third trail.
		live.start().resume();
		Host.waitFor(() -> map.getPolylines().size() == 3);
	}

	@Test
	public void liveTrackingMenuBeforeAnyAnswer() throws Exception {
		dashboard("fleetadmin", "fleet123");
		longPress(1).findViewById(R.id.live_tracking).performClick();
		// URL_ADDRESS gives no device answer, so the screen opens with nothing loaded.
		Constants.URL = Constants.URL_ADDRESS; // no device answer comes
		LiveTracking live = Host.open(LiveTracking.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("The server is under maintenance. Please try again.", Host.waitForAlert());
		// The menu item must work even though no data ever arrived; the test passes if this does
		// not throw.
		shadowOf(live).clickMenuItem(R.id.satelite_view2);
	}

	@Test
	public void lastLocationsListTheVehiclesCachedRows() throws Exception {
		dashboard("fleetadmin", "fleet123");
		home.refresh.performClick();
		// A second cached row for 102 gives the last-locations list two entries.
		Host.waitFor(() -> cached("102") == 2);
		longPress(1).findViewById(R.id.getlastlocation).performClick();
		DeviceListDataBase list = Host.open(DeviceListDataBase.class, shadowOf(screen).getNextStartedActivity());
		ListView rows = (ListView) list.findViewById(R.id.device_list_database_id);
		assertEquals(2, rows.getAdapter().getCount());
		// Picking position 1 opens the map at that cached row's coordinates.
		rows.performItemClick(null, 1, 1);
		MapView mapView = Host.open(MapView.class, shadowOf(list).getNextStartedActivity());
		Marker marker = map(mapView).getMarkers().get(0);
		assertEquals(18.5652, marker.getPosition().latitude, 0);
		assertTrue(marker.getTitle().startsWith("Truck 7\nStatus :Idling"));
	}

	@Test
	public void vehicleAlertsAreListedAndCleared() throws Exception {
		dashboard("fleetadmin", "fleet123");
		// Rows are written straight into the GCMDetails table, bypassing any push.
		alert("101", "Bus 12 overspeed", "2024-03-15 07:10:00");
		alert("101", "Bus 12 ignition on", "2024-03-15 07:12:00");
		alert("102", "Truck 7 idle", "2024-03-15 11:10:00");
		longPress(0).findViewById(R.id.getlastnotifications).performClick();
		NotificationList list = Host.open(NotificationList.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("Notification for Bus 12", text(list.getWindow().getDecorView(), R.id.notification_title));
		ListView rows = (ListView) list.findViewById(R.id.notification_listview);
		// Only Bus 12's two alerts are listed, and the newer one comes first.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Bus 12 ignition on", text(rows.getAdapter().getView(0, null, rows), R.id.textView1));
		shadowOf(list).clickMenuItem(R.id.clear_noti_log);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Log cleared", ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
		// Clearing the log deletes only this vehicle's rows; device 102 keeps its alert.
		assertEquals(0, alerts("101"));
		assertEquals(1, alerts("102"));
	}

	@Test
	public void ignitionAndParkingRequestsReachTheServer() throws Exception {
		dashboard("fleetadmin", "fleet123");
		// command long-presses row 2 (Car 3) and returns the toast that confirms the request.
		assertEquals("Ignition ON request sent to Car 3", command(R.id.getignitionstatus, R.id.ignition_on));
		assertEquals("Ignition OFF request sent to Car 3", command(R.id.getignitionstatus, R.id.ignition_off));
		assertEquals("Parking ON request sent to Car 3", command(R.id.getparkingstatus, R.id.parking_enable));
		assertEquals("Parking OFF request sent to Car 3", command(R.id.getparkingstatus, R.id.parking_disable));
		// A server without the method gives the generic server-problem toast.
		Constants.URL = Constants.URL_ADDRESS; // a server without the method
		assertEquals("There is a problem on server.Please try again.", command(R.id.getignitionstatus, R.id.ignition_on));
	}

	@Test
	public void dialogOffersOnlyTheAccountsFeatures() throws Exception {
		dashboard("clinicdesk", "clinic456");
		Dialog dialog = longPress(0);
		// This account's flags hide live tracking, ignition and parking, while map, last location
		// and alerts stay visible.
		for (int id : new int[] { R.id.live_tracking, R.id.getignitionstatus, R.id.getparkingstatus })
			assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
		for (int id : new int[] { R.id.gotomap, R.id.getlastlocation, R.id.getlastnotifications })
			assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
	}

	@Test
	public void serverErrorIsRetriedThenAlerted() throws Exception {
		dashboard("fleetadmin", "fleet123");
		Constants.URL = Constants.URL_ADDRESS;
		home.refresh.performClick();
		assertEquals("The server is under maintenance. Please try again.", Host.waitForAlert());
		// The failing request is retried until counterror reaches 3, and only then is the alert
		// shown.
		assertEquals(3, home.counterror);
	}

	@Test
	public void vehicleWithoutLocationHasNoMap() throws Exception {
		// Inserts Van 9 with an empty track as the first vehicle in the list.
		dashboardAt("\"vehicles\": [", "\"vehicles\": [ {\"sno\": 5009, \"id\": \"109\", \"name\": \"Van 9\", \"type\": 3,"
				+ " \"deviceType\": 1, \"partner\": \"P100\", \"sim\": \"9811100109\", \"track\": [] },");
		assertEquals("Van 9", text(row(0), R.id.device_name));
		// Bus 12 still gets exactly one cached row after the load.
		assertEquals(1, cached("101"));
		home.devicesList.performItemClick(row(0), 0, 0);
		// Tapping a vehicle with no fix starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
		longPress(0).findViewById(R.id.gotomap).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The map option shows this alert instead of opening MapView.
		assertEquals("Oops! No device location found.", alertText());
		screen.findViewById(R.id.menu_history).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View form = screen.getFragmentManager().findFragmentById(R.id.container).getView();
		((EditText) form.findViewById(R.id.selectvehicle)).setText("van");
		ListView suggestions = (ListView) form.findViewById(R.id.listvehiclename);
		// The history form still suggests the vehicle even though it has no location.
		assertEquals("Van 9", text(suggestions.getAdapter().getView(0, null, suggestions), R.id.device_name));
	}

	private void dashboard(String user, String password) throws Exception {
		screen = Host.loginToFragmentum(user, password);
		loaded();
	}

	/** The dashboard against a server of its own, whose data differ from the shared file as given. */
	private void dashboardAt(String from, String to) throws Exception {
		// The shared server is still set up; the login below, however, goes to the private one.
		Host.serve();
		File data = new File(Files.createTempDirectory("tracking").toFile(), "data.json");
		// The edit is a plain text replace on the stub file, so `from` must appear in it exactly
		// as written.
		Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/trackingserver/data.json")), "UTF-8")
				.replace(from, to).getBytes("UTF-8"));
		// The image is copied to sit next to the edited data file.
		Files.copy(Paths.get("stubs/trackingserver/fleet.png"), data.toPath().resolveSibling("fleet.png"));
		// The property is set only around start, so servers started later read the shared file
		// again.
		System.setProperty("trackingserver.data", data.getPath());
		try {
			// Port 0 lets the system pick a free port; url() then reports the one in use.
			own = TrackingServer.start(0);
		} finally {
			System.clearProperty("trackingserver.data");
		}
		Constants.URL = own.url(TrackingServer.APP);
		screen = Host.open(Fragmentum.class, Host.login(Robolectric.setupActivity(MainActivity.class), "fleetadmin", "fleet123"));
		loaded();
	}

	private void loaded() {
		home = (FragmentHome) screen.getFragmentManager().findFragmentById(R.id.container);
		// The list is filled after the server replies, so this waits until the adapter is set.
		Host.waitFor(() -> home.devicesList.getAdapter() != null);
	}

	private View row(int position) {
		return home.devicesList.getAdapter().getView(position, null, home.devicesList);
	}

	private Dialog longPress(int position) {
		// Calls the long-click listener directly and returns the dialog it opened.
		home.devicesList.getOnItemLongClickListener().onItemLongClick(home.devicesList, row(position), position, position);
		return ShadowDialog.getLatestDialog();
	}

	private String command(int entry, int action) {
		longPress(2).findViewById(entry).performClick();
		// Clears earlier toasts, so the wait ends on the toast from this command only.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(action).performClick();
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String alertText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		// Returns the drawable resource the row icon was created from, for comparison with
		// R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.vehicleimage)).getDrawable()).getCreatedFromResId();
	}

	private static GoogleMap map(android.support.v4.app.FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static SQLiteDatabase db() {
		return PersistenceManager.getInstance(RuntimeEnvironment.getApplication()).getWriteHandle();
	}

	private static long cached(String device) {
		// Counts the cached location rows for one device.
		return DatabaseUtils.queryNumEntries(db(), Constants.LocationDetails_Table, "DeviceId = ?", new String[] { device });
	}

	private static long alerts(String device) {
		return DatabaseUtils.queryNumEntries(db(), Constants.GCMDetails_Table, "deviceId = ?", new String[] { device });
	}

	private static void alert(String device, String message, String time) {
		ContentValues cv = new ContentValues();
		cv.put(Constants.Clm_msgtouser, message);
		cv.put(Constants.Clm_currenttime, time);
		cv.put(Constants.Clm_deviceId, device);
		db().insert(Constants.GCMDetails_Table, null, cv);
	}

	/** The shared server's own record (tracking.data), where it keeps what the app sent. */
	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so the field must be declared
		// there and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
