package com.evtelin.mantra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evtelin.mantra.utills.Constants;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import trackingserver.TrackingServer;

/** The host's part in the tests: the tracking server, the push service's delivery and the looper. */
class Host {
	static TrackingServer server;

	/** Starts the tracking server once and points the app at it. */
	static void serve() throws Exception {
		if (server == null) {
			server = TrackingServer.start(0);
			server.pointApp();
		}
		Constants.URL = System.getProperty("mantra.url");
		Constants.URL_ADDRESS = System.getProperty("mantra.url_address");
		Constants.REVERSE_GEOCODE_URL = System.getProperty("mantra.reverse_geocode_url");
	}

	/** Runs the main looper until the condition holds, as background tasks finish. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Waits for an alert (the progress dialogs are AlertDialogs too) and returns its message. */
	static String waitForAlert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Delivers the services that the app started (the push service's registration answer). */
	static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(GCMIntentService.class.getName()))
				Robolectric.buildIntentService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
		}
	}

	/** Types and taps on the login form; returns the next activity that it starts, or null. */
	static Intent login(MainActivity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.username)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
		runStartedServices();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
				|| !MainActivity.progressDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		return next[0];
	}

	/** Logs in with an account of the server's data and opens the screen after login. */
	static Fragmentum loginToFragmentum(String user, String password) throws Exception {
		serve();
		Intent next = login(Robolectric.setupActivity(MainActivity.class), user, password);
		return Robolectric.buildActivity(Fragmentum.class, next).setup().get();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
