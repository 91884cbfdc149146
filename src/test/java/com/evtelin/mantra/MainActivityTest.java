/*
 * Checks under Robolectric that MainActivity's login screen shows its three views: username,
 * password and the login button. It needs no tracking server, because nothing is typed or tapped.
 */
package com.evtelin.mantra;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsTheLoginForm() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertNotNull(activity.findViewById(R.id.username));
		assertNotNull(activity.findViewById(R.id.password));
		assertNotNull(activity.findViewById(R.id.login_btn));
	}
}
