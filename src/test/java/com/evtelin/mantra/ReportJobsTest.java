/*
 * Robolectric tests of the history replay, distance report and all-vehicles screens, run against
 * the tracking server that Host starts. Each test either logs in through Host and opens a
 * side-menu entry of Fragmentum, or starts HistoryReplayMap directly with a hand-built intent.
 * Form tests read the toast of each submit and the next started activity. Map tests advance the
 * main looper's clock so that the replay timer and the background lookups run. The static
 * Fragmentum.listResponsefrg, the Constants URLs and the default Locale are shared across tests,
 * so setUp and restoreLocale reset them for each test.
 */
package com.evtelin.mantra;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.mantra.utills.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-12: history replay, distance report and the all-vehicles map. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
	/**
	 * Set only by open() and allVehiclesMapWithoutItsList, so tests that call replay() directly
	 * leave it null.
	 */
	private Fragmentum home;
	/**
	 * Read once per test instance, since JUnit builds a new instance for each test, so
	 * restoreLocale undoes any Locale.setDefault a test makes.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		// Clears the list left by an earlier test, so the wait in open() waits for this login's
		// vehicle list and not a stale one.
		Fragmentum.listResponsefrg = null;
		// serve() also reassigns the Constants URLs from system properties, which undoes the
		// overrides made in failedHistoryKeepsTheMenu, allVehiclesMap and
		// allVehiclesMapWithoutItsList.
		Host.serve();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** Logs in, lets the dashboard load the vehicles, and opens an entry of the side menu. */
	private View open(int entry) throws Exception {
		home = Host.loginToFragmentum("fleetadmin", "fleet123");
		// The menu screens use the vehicle list, so they are opened only after the dashboard has
		// stored it.
		Host.waitFor(() -> Fragmentum.listResponsefrg != null);
		home.findViewById(entry).performClick();
		// Runs the posted fragment transaction, so the container holds the new fragment before its
		// view is read.
		shadowOf(getMainLooper()).idle();
		return home.getFragmentManager().findFragmentById(R.id.container).getView();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types in a vehicle field and taps the first suggestion. */
	private static void pickVehicle(View form, int field, int listId, String typed, int rows) {
		type(form, field, typed);
		// The typed text filters this list. The assertion pins the number of matching rows before
		// row 0 is tapped, at position 0 with id 0.
		ListView list = (ListView) form.findViewById(listId);
		assertEquals(rows, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	/** Taps the form's button; the toast it shows, or null. */
	private static String submit(View form) {
		// Clears the previous toast, so a null result means this click showed none; the tests
		// treat that as the form passing its checks.
		ShadowToast.reset();
		form.findViewById(R.id.btn_hstry_dsply).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void pickTime(View form, int field, int hour, int minute) {
		form.findViewById(field).performClick();
		// Tapping the time field opens a TimePickerDialog; pressing its positive button lets the
		// dialog's listener write the chosen time into the field.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Carries the deviceEid, from and to extras that the history form sends (checked in
	 * historyReplaysTheRouteOneMarkerATick), plus partnerid, so the map opens without the form.
	 */
	private static HistoryReplayMap replay(int vehicle, String from, String to) {
		Intent intent = new Intent().putExtra("partnerid", "P100").putExtra("deviceEid", vehicle)
				.putExtra("from", from).putExtra("to", to);
		return Host.open(HistoryReplayMap.class, intent);
	}

	private static GoogleMap map(HistoryReplayMap replay) {
		return ((SupportMapFragment) replay.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static void tick(long millis) {
		// Advances the looper's clock and runs each delayed task that falls due, which is what
		// drives the replay timer.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps a marker and waits for its info window to show the address. */
	private static String tapForAddress(GoogleMap map, Marker marker, String address) {
		map.clickMarker(marker);
		Host.waitFor(() -> map.getInfoWindow() != null
				&& ((TextView) map.getInfoWindow().findViewById(R.id.info)).getText().toString().endsWith(address));
		return ((TextView) map.getInfoWindow().findViewById(R.id.info)).getText().toString();
	}

	@Test
	public void historyReplaysTheRouteOneMarkerATick() throws Exception {
		Locale.setDefault(Locale.GERMANY); // the picker writes English month names all the same
		View form = open(R.id.menu_history);
		// "bU" matches Bus 12 as the single row, so the filter ignores case; "tru" and "car" below
		// rely on the same.
		pickVehicle(form, R.id.selectvehicle, R.id.listvehiclename, "bU", 1);
		assertEquals("Bus 12", text(form, R.id.selectvehicle));
		// The date picker offers only the last 90 days; the field takes the text it would write.
		type(form, R.id.editText1, "Mar-14-2024");
		pickTime(form, R.id.editText2, 7, 0);
		pickTime(form, R.id.editText3, 7, 25);
		assertNull(submit(form));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(101, next.getIntExtra("deviceEid", 0));
		// The form turns the typed "Mar-14-2024" and the picked 7:00 into this timestamp.
		assertEquals("2024-03-14 07:00:00", next.getStringExtra("from"));
		assertEquals("2024-03-14 07:25:00", next.getStringExtra("to"));

		HistoryReplayMap replay = Host.open(HistoryReplayMap.class, next);
		GoogleMap map = map(replay);
		// Markers appear only once the history has loaded.
		Host.waitFor(() -> !map.getMarkers().isEmpty());
		assertEquals(7, map.getPolylines().get(0).getPoints().size());
		replay.findViewById(R.id.pause_btn).performClick();
		// While paused, two seconds pass and the map still holds only the first marker.
		tick(2000);
		assertEquals(1, map.getMarkers().size());
		replay.findViewById(R.id.play_btn).performClick();
		// Play adds one marker at once. Each further marker then comes 400 ms later: 2 markers at
		// 399 ms, 3 at 400 ms. The 4000 ms that follow cover the remaining four points.
		assertEquals(2, map.getMarkers().size());
		tick(399);
		assertEquals(2, map.getMarkers().size());
		tick(1);
		assertEquals(3, map.getMarkers().size());
		tick(4000);
		assertEquals(7, map.getMarkers().size());
		// Nothing is left on the looper once the seventh marker is placed, so the timer stops by
		// itself.
		assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime()); // the replay has ended
		assertTrue(map.getMarkers().get(0).getTitle().startsWith("Bus 12\nStatus :Stop"));
		assertTrue(tapForAddress(map, map.getMarkers().get(0), "Central Bus Depot, Station Road")
				.contains("DateTime : 2024-03-14 07:00:00"));
	}

	@Test
	public void historyFormChecks() throws Exception {
		View form = open(R.id.menu_history);
		// The checks run in this order: vehicle, then whether it was picked from the list, then
		// date, from time, to time, order and equality.
		assertEquals("Please select your vehicle number", submit(form));
		type(form, R.id.selectvehicle, "Bus 12");
		assertEquals("Please refresh this page!", submit(form)); // typed, never picked
		pickVehicle(form, R.id.selectvehicle, R.id.listvehiclename, "Truck", 1);
		type(form, R.id.editText1, "");
		assertEquals("Please select Date", submit(form));
		type(form, R.id.editText1, "Mar-14-2024");
		type(form, R.id.editText2, "");
		assertEquals("Select time from", submit(form));
		// "10:0:00", with a one-digit minute, passes as a from time; "9:30:00" is then rejected as
		// earlier than it.
		type(form, R.id.editText2, "10:0:00");
		type(form, R.id.editText3, "");
		assertEquals("select time to", submit(form));
		type(form, R.id.editText3, "9:30:00");
		assertEquals("Time selection is not correct", submit(form));
		type(form, R.id.editText3, "10:00:00");
		assertEquals("Time selection should not be equal", submit(form));
		type(form, R.id.editText3, "10:30:00");
		type(form, R.id.selectvehicle, "Bus 12"); // edited after Truck 7 was picked
		assertEquals("Please refresh this page!", submit(form));
		// None of the failed submits started an activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void summaryPopupShowsThePointsSent() {
		// Bus 12 from 07:00 to 07:25: stop 5 min, idle 3, run 17 at 21.0, 22.8, 20.1, 21.5 kph over 4.96 km.
		HistoryReplayMap replay = replay(101, "2024-03-14 07:00:00", "2024-03-14 07:25:00");
		Host.waitFor(() -> !map(replay).getMarkers().isEmpty());
		// The handle toggles the popup: the first tap shows it, and the second, below, hides it
		// again.
		replay.findViewById(R.id.handle).performClick();
		View popup = replay.findViewById(R.id.popup_window);
		assertEquals(View.VISIBLE, popup.getVisibility());
		// These values match the route in the comment: 22.8 is the highest of the four speeds,
		// 4.96 km is the distance, and 17, 3 and 5 minutes are the run, idle and stop times.
		assertEquals(" : 22.8 kph", text(popup, R.id.amule2));
		assertEquals(" : 21.0 kph", text(popup, R.id.amule4));
		assertEquals(" : 4.96 kms", text(popup, R.id.amule6));
		assertEquals(" : 17.0 mins", text(popup, R.id.amule8));
		assertEquals(" : 3.0 mins", text(popup, R.id.amule10));
		assertEquals(" : 5.0 mins", text(popup, R.id.amule12));
		replay.findViewById(R.id.handle).performClick();
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void emptyHistoryDrawsNothing() {
		HistoryReplayMap replay = replay(101, "2024-03-13 00:00:00", "2024-03-13 23:59:00");
		// With no points, no marker will ever appear to wait for, so the test waits for the
		// loading dialog to close instead.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
		tick(2000);
		assertTrue(map(replay).getMarkers().isEmpty());
		assertTrue(map(replay).getPolylines().isEmpty());
		replay.findViewById(R.id.handle).performClick();
		// An empty history still fills the popup, with zero distance.
		assertEquals(" : 0.0 kms", text(replay.findViewById(R.id.popup_window), R.id.amule6));
	}

	@Test
	public void failedHistoryKeepsTheMenu() {
		Constants.URL = Constants.URL_ADDRESS; // a server without the method
		HistoryReplayMap replay = replay(101, "2024-03-14 07:00:00", "2024-03-14 07:25:00");
		assertEquals("The server is under maintenance. Please try again.", Host.waitForAlert());
		// Passes as long as the map-type menu item still works after the failed load without
		// throwing.
		shadowOf(replay).clickMenuItem(R.id.satelite_view2);
	}

	@Test
	public void farPointAddressComesFromReverseGeocoding() {
		// The geocoder answers ZERO_RESULTS at Truck 7's far point, 18.62,73.80.
		HistoryReplayMap replay = replay(102, "2024-03-14 09:00:00", "2024-03-14 09:30:00");
		GoogleMap map = map(replay);
		Host.waitFor(() -> !map.getMarkers().isEmpty());
		// Lets the replay place enough markers that index 4, the far point, exists.
		tick(2000);
		tapForAddress(map, map.getMarkers().get(0), "Address :  North Industrial Estate, Gate 2");
		Marker far = map.getMarkers().get(4);
		assertEquals(18.62, far.getPosition().latitude, 1e-9);
		// Where the geocoder finds nothing, the window names a distance from the address shown for
		// the first marker.
		assertTrue(tapForAddress(map, far, "8.8 km from North Industrial Estate, Gate 2").startsWith("Truck 7"));
	}

	@Test
	public void distanceReportOfAllVehicles() throws Exception {
		Locale.setDefault(Locale.GERMANY); // the pickers write English month names all the same
		View form = open(R.id.menu_distance_report);
		// The date pickers offer only the last year; the fields take the text they would write.
		type(form, R.id.fromdate, "Mar-14-2024");
		type(form, R.id.todate, "Mar-15-2024");
		assertNull(submit(form));
		Intent next = shadowOf(home).getNextStartedActivity();
		// With no vehicle picked, the form sends -1, one report for all vehicles.
		assertEquals(-1, next.getIntExtra("deviceEid", 0));
		DistanceReport report = Host.open(DistanceReport.class, next);
		ListView rows = (ListView) report.findViewById(R.id.listview_custom);
		// The adapter is set only when the report has loaded.
		Host.waitFor(() -> rows.getAdapter() != null);
		assertEquals(3, rows.getAdapter().getCount());
		int total = 0;
		String[] names = { "Bus 12", "Truck 7", "Car 3" };
		for (int i = 0; i < 3; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(names[i], text(row, R.id.veh));
			assertEquals("2024-03-14 to 2024-03-15", text(row, R.id.date));
			total += Integer.parseInt(text(row, R.id.kmsas).replace(" kms", ""));
		}
		// The total label equals the sum of the three rows' kilometres.
		assertEquals(total + " kms", text(report.getWindow().getDecorView(), R.id.km1));
	}

	@Test
	public void distanceFormChecksAndOneVehicle() throws Exception {
		View form = open(R.id.menu_distance_report);
		// The checks run in this order: from date, to date, order, equality. A vehicle is
		// optional.
		assertEquals("Please select From Date", submit(form));
		type(form, R.id.fromdate, "Mar-15-2024");
		type(form, R.id.todate, "");
		assertEquals("Please select To Date", submit(form));
		type(form, R.id.todate, "Mar-14-2024");
		assertEquals("Time selection is not correct", submit(form));
		type(form, R.id.todate, "Mar-15-2024");
		assertEquals("Time selection should not be equal", submit(form));
		assertNull(shadowOf(home).getNextStartedActivity());
		pickVehicle(form, R.id.selectvehiclehistry, R.id.listvehiclenamedist, "car", 1);
		type(form, R.id.fromdate, "Mar-14-2024");
		assertNull(submit(form));
		// 103 is Car 3, the vehicle picked above.
		assertEquals(103, shadowOf(home).getNextStartedActivity().getIntExtra("deviceEid", 0));
		type(form, R.id.selectvehiclehistry, "Bus"); // edited, no row picked
		assertEquals("Please refresh this page!", submit(form));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void allVehiclesMap() throws Exception {
		View screen = open(R.id.menu_all_vehicles);
		// This screen holds a MapView, unlike the replay's SupportMapFragment.
		GoogleMap map = ((com.google.android.gms.maps.MapView) screen.findViewById(R.id.map)).getMap();
		Host.waitFor(() -> map.getMarkers().size() == 3);
		// Each vehicle gets an icon of its own type, with markers in the list's order: Bus 12,
		// Truck 7, Car 3.
		int[] icons = { R.drawable.bus_22_0, R.drawable.yellow_truck, R.drawable.red_car };
		String[] names = { "Bus 12", "Truck 7", "Car 3" };
		for (int i = 0; i < 3; i++) {
			assertEquals(icons[i], map.getMarkers().get(i).getIcon().getResourceId());
			assertTrue(map.getMarkers().get(i).getTitle().startsWith(names[i] + "\nStatus :"));
		}
		pickVehicle(screen, R.id.autoSearchmap, R.id.listViewVehicle, "tru", 1);
		// Picking Truck 7 centres the camera on its position.
		LatLng center = map.getCameraBounds().getCenter();
		assertEquals(18.5652, center.latitude, 1e-9);
		assertEquals(73.8602, center.longitude, 1e-9);
		assertTrue(tapForAddress(map, map.getMarkers().get(2), "Hill View School, College Lane").startsWith("Car 3"));

		// The permission must be granted before the my-location menu item can read the last known
		// location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(18.62); // where the geocoder finds nothing
		here.setLongitude(73.80);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(home).clickMenuItem(R.id.action_my_location);
		// The user's position is added as a fourth marker, after the three vehicles.
		Marker mine = map.getMarkers().get(3);
		assertEquals(R.drawable.ic_latitude, mine.getIcon().getResourceId());
		assertEquals(18.62, mine.getPosition().latitude, 1e-9);
		assertEquals("My Address: 8.8 km from North Industrial Estate, Gate 2",
				tapForAddress(map, mine, "8.8 km from North Industrial Estate, Gate 2"));
		shadowOf(home).clickMenuItem(R.id.satelite_view2);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		shadowOf(home).clickMenuItem(R.id.tarran_view2);
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());

		// The geocoder answers an error status (with a JSON body).
		Constants.REVERSE_GEOCODE_URL = Host.server.url("/geocode/json?latlng=x%1$s,%2$s");
		map.clickMarker(map.getMarkers().get(0));
		assertEquals("The server returned an error.", Host.waitForAlert());
	}

	@Test
	public void allVehiclesMapWithoutItsList() throws Exception {
		home = Host.loginToFragmentum("fleetadmin", "fleet123");
		Host.waitFor(() -> Fragmentum.listResponsefrg != null);
		ShadowConnectivityManager network = shadowOf(home.getSystemService(ConnectivityManager.class));
		NetworkInfo online = home.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		// A null active network makes the device look offline while the map screen opens.
		network.setActiveNetworkInfo(null);
		home.findViewById(R.id.menu_all_vehicles).performClick();
		shadowOf(getMainLooper()).idle();
		network.setActiveNetworkInfo(online);
		home.findViewById(R.id.menu_all_alerts).performClick(); // the map screen made offline goes
		shadowOf(getMainLooper()).idle();

		// Pointing URL at URL_ADDRESS makes the device-list request fail, which shows the
		// maintenance alert.
		Constants.URL = Constants.URL_ADDRESS; // the device list fails
		home.findViewById(R.id.menu_all_vehicles).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("The server is under maintenance. Please try again.", Host.waitForAlert());
		home.findViewById(R.id.cross_btn).performClick();
		// Passes as long as the cross button and the map-type item work after the failed list
		// without throwing.
		shadowOf(home).clickMenuItem(R.id.satelite_view2);
	}
}
