package com.evtelin.mantra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginOpensFragmentum() throws Exception {
		Fragmentum f = Host.loginToFragmentum("fleetadmin", "fleet123");
		assertEquals("fleetadmin", f.getSharedPreferences("MyPref", 0).getString("userNamePreference", null));
	}
}
