/*
 * Robolectric tests that drive the account screens end to end (MainActivity, RegisterMe,
 * Fragmentum, UserSettings, MapView and OpenImage) against the stub started by Host.serve() before
 * each test. Each test acts on views and then checks the next started Intent, the dialogs and
 * toasts shown, and the session stored in the "MyPref" SharedPreferences. Host.login and
 * Host.loginToFragmentum carry a user through the login form, and fill types one value into each
 * sign-up field in FORM order.
 */
package com.evtelin.mantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.mantra.utills.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3 and 15-17: log in, stay logged in, sign up, settings, log out, profile picture. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The order is member id, user name, password, email, mobile. fill and the validation test
	 * both index this array, so row i of the bad forms must break FORM[i].
	 */
	private static final int[] FORM = { R.id.reg_memberid, R.id.reg_username, R.id.reg_password,
			R.id.reg_email, R.id.reg_mobile };

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test talks to the same stub, whatever earlier tests sent
		// it.
		Host.serve();
	}

	@Test
	public void logInSavesTheSessionAndOpensFragmentum() {
		// Host.login returns the Intent that the login starts; the wrong-password test shows it is
		// null when no screen follows.
		Intent next = Host.login(Robolectric.setupActivity(MainActivity.class), "fleetadmin", "fleet123");
		assertEquals(Fragmentum.class.getName(), next.getComponent().getClassName());
		SharedPreferences pref = pref("MyPref");
		assertEquals("fleetadmin", pref.getString("userNamePreference", null));
		assertEquals("P100", pref.getString("partnerPreference", null));
		// The session stores the account's feature flags along with the user; a 1 here leaves the
		// distance-report menu entry visible, as checked below.
		assertEquals(1, pref.getInt("S15DistanceReportPreference", 0));
		Fragmentum f = Host.open(Fragmentum.class, next);
		assertEquals("Asha Rao", ((TextView) f.findViewById(R.id.profile_name)).getText().toString());
		assertEquals(View.VISIBLE, f.findViewById(R.id.menu_distance_report).getVisibility());
	}

	@Test
	public void wrongPasswordShowsTheServersReason() {
		assertNull(Host.login(Robolectric.setupActivity(MainActivity.class), "fleetadmin", "nope"));
		assertEquals("Invalid user name or password",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A rejected login writes no session.
		assertNull(pref("MyPref").getString("userNamePreference", null));
	}

	@Test
	public void savedSessionGoesStraightToFragmentum() throws Exception {
		// This leaves a saved session in MyPref, so a fresh MainActivity below skips the form.
		Host.loginToFragmentum("fleetadmin", "fleet123");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Fragmentum.class.getName(), next.getComponent().getClassName());
		assertEquals("fleetadmin", next.getStringExtra(Constants.USERNAME));
		// MainActivity finishes itself, so Back from Fragmentum cannot return to the login form.
		assertTrue(main.isFinishing());
	}

	@Test
	public void logOutClearsTheSessionAndRememberMeRefillsTheForm() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((CheckBox) main.findViewById(R.id.checkBox1)).setChecked(true);
		Fragmentum f = Host.open(Fragmentum.class, Host.login(main, "fleetadmin", "fleet123"));
		f.findViewById(R.id.menu_logout).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		assertTrue(f.isFinishing());
		// Logout empties MyPref completely. The refilled user name and password checked below
		// therefore come from storage outside MyPref.
		assertTrue(pref("MyPref").getAll().isEmpty());
		main = Robolectric.setupActivity(MainActivity.class);
		// With no session left, MainActivity stays on the form instead of forwarding.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("fleetadmin", text(main, R.id.username));
		assertEquals("fleet123", text(main, R.id.password));
		assertTrue(((CheckBox) main.findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void signUpThenLogInWithTheNewAccount() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.registerme).performClick();
		RegisterMe reg = Host.open(RegisterMe.class, shadowOf(main).getNextStartedActivity());
		fill(reg, "P100", "newdriver", "drive1", "new@driver.in", "9876543210");
		reg.findViewById(R.id.reg_submit).performClick();
		// The result is kept in a one-slot array because a lambda cannot assign a local variable;
		// the reply to submit does not arrive at once, so the test waits for the next started
		// Intent.
		Intent[] back = new Intent[1];
		Host.waitFor(() -> (back[0] = shadowOf(reg).getNextStartedActivity()) != null);
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		main = Host.open(MainActivity.class, back[0]);
		Intent next = Host.login(main, "newdriver", "drive1");
		assertEquals(Fragmentum.class.getName(), next.getComponent().getClassName());
		// The partner saved at login is the member ID typed at sign-up.
		assertEquals("P100", pref("MyPref").getString("partnerPreference", null));
	}

	@Test
	public void signUpChecksEachFieldBeforeTheServerAndShowsItsReason() {
		RegisterMe reg = Robolectric.setupActivity(RegisterMe.class);
		// Each row breaks exactly one field: an empty member ID, a four-letter user name, an empty
		// password, an email with no dot after the @, and a nine-digit mobile.
		String[][] forms = { { "", "newdriver", "pw", "a@b.in", "9876543210" },
				{ "P100", "abcd", "pw", "a@b.in", "9876543210" },
				{ "P100", "newdriver", "", "a@b.in", "9876543210" },
				{ "P100", "newdriver", "pw", "a@b", "9876543210" },
				{ "P100", "newdriver", "pw", "a@b.in", "987654321" } };
		for (int i = 0; i < forms.length; i++) {
			fill(reg, forms[i]);
			reg.findViewById(R.id.reg_submit).performClick();
			EditText field = (EditText) reg.findViewById(FORM[i]);
			// Only the field at fault gets an error message and the focus, so a typo in FORM's
			// order would fail here.
			assertTrue(field.getError() != null && field.hasFocus());
		}
		// No alert appeared, so none of the five bad forms reached the server; every check ran
		// locally.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		fill(reg, "P999", "otherdriver", "pw", "a@b.in", "9876543210");
		reg.findViewById(R.id.reg_submit).performClick();
		// A form that passes the local checks is sent, and the server's rejection naming the
		// member ID and user name comes back as an alert.
		assertEquals("Unknown member ID P999 : otherdriver", Host.waitForAlert());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void mapDisplaySettingChangesTheMapType() throws Exception {
		Fragmentum f = Host.loginToFragmentum("fleetadmin", "fleet123");
		f.findViewById(R.id.menu_settings).performClick();
		UserSettings settings = Host.open(UserSettings.class, shadowOf(f).getNextStartedActivity());
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Clicking the ListPreference row opens its choice dialog, which the next step reads.
			if (item instanceof ListPreference && "prefmapdisplay".equals(((ListPreference) item).getKey()))
				list.performItemClick(null, i, i);
		}
		// Picks "Satelite"; the list's posted dismissal waits for a window that Robolectric does not attach.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The saved choice at index 1 shows up as MAP_TYPE_HYBRID on the map, as asserted below.
		shadowOf(dialog).clickOnItem(1);
		dialog.dismiss();
		// Runs the work still posted on the main thread so the choice is saved before MapView
		// opens.
		shadowOf(Looper.getMainLooper()).idle();
		// MapView receives its coordinates as string extras.
		MapView map = Host.open(MapView.class, new Intent().putExtra(Constants.LATITUDE, "12.97")
				.putExtra(Constants.LONGITUDE, "77.59"));
		GoogleMap googleMap = ((SupportMapFragment) map
				.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap.getMapType());
	}

	@Test
	public void profilePictureOpensFullScreenAndTheCrossClosesIt() throws Exception {
		Fragmentum f = Host.loginToFragmentum("fleetadmin", "fleet123");
		ImageView pic = (ImageView) f.findViewById(R.id.profile_pic);
		// The picture is set after login completes, so the test waits until it is a
		// BitmapDrawable.
		Host.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
		pic.performClick();
		OpenImage open = Host.open(OpenImage.class, shadowOf(f).getNextStartedActivity());
		// The full-screen view must show the same bitmap as the thumbnail.
		assertEquals(((BitmapDrawable) pic.getDrawable()).getBitmap(),
				((BitmapDrawable) ((ImageView) open.findViewById(R.id.prop)).getDrawable()).getBitmap());
		open.findViewById(R.id.crosss).performClick();
		assertTrue(open.isFinishing());
	}

	@Test
	public void aZeroFlagHidesItsMenuEntry() throws Exception {
		// This account's distance-report flag is 0, while its dashboard flag keeps that entry
		// visible.
		Fragmentum f = Host.loginToFragmentum("clinicdesk", "clinic456");
		assertEquals(View.GONE, f.findViewById(R.id.menu_distance_report).getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.menu_dashboard).getVisibility());
	}

	private static SharedPreferences pref(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fill(RegisterMe reg, String... values) {
		// values must hold at least FORM.length entries, or this throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < FORM.length; i++)
			((EditText) reg.findViewById(FORM[i])).setText(values[i]);
	}
}
