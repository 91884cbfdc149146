/*
 * Runs the screen after login, where the side menu and the fragment container are driven by the
 * saved flags in MyPref. onCreate reads the flags, the user's name and the profile picture URL
 * from the login extras or from MyPref, and shows only the menu entries whose flag is set. The
 * entries then swap fragments through show or open other activities. The static fields carry state
 * past this activity's life and are reset at logout or on a fresh start. LoadImage fetches the
 * picture in the background and writes it into the static profilepic view.
 */
package com.evtelin.mantra;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.mantra.model.DeviceListResponseWrapper;
import com.evtelin.mantra.utills.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// The screen after login: a side menu gated by the saved S* flags and one container for the
// five fragments.
public class Fragmentum extends Activity implements View.OnClickListener {

	// The last device list FragmentHome loaded; the history and distance forms filter it.
	public static DeviceListResponseWrapper listResponsefrg;
	/**
	 * Reset to 1 at logout, so each new login starts counting again.
	 */
	public static int welcomecount = 1;
	public static int alertcount = 1;
	/**
	 * Reloaded from MyPref in every onCreate, and 0 when a key is absent.
	 */
	public static int s2, s10, s11, s12, s13, s14, isfv;
	// The profile picture's URL as the server sends it, and its file name.
	public static String imgurl, imagename;
	/**
	 * Static so the static LoadImage task can reach the view after onCreate returns; onDestroy
	 * clears it only if it still belongs to the instance being destroyed.
	 */
	static ImageView profilepic;

	SharedPreferences pref;
	View menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentum);
		// Logout clears this same file, which removes every flag, the name and the picture URL
		// together.
		pref = getApplicationContext().getSharedPreferences("MyPref",
				MODE_PRIVATE);
		s2 = pref.getInt(Constants.S2_PREFRENCE, 0);
		s10 = pref.getInt(Constants.S10_PREFRENCE, 0);
		s11 = pref.getInt(Constants.S11_PREFRENCE, 0);
		s12 = pref.getInt(Constants.S12_PREFRENCE, 0);
		s13 = pref.getInt(Constants.S13_PREFRENCE, 0);
		s14 = pref.getInt(Constants.S14_PREFRENCE, 0);
		isfv = pref.getInt(Constants.ISFV_PREFRENCE, 0);

		menu = findViewById(R.id.menu);
		// The action bar can be missing under some themes, so the up button is set only when one
		// exists.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// A push notification starts this screen without the login extras.
		String name = getIntent().getStringExtra(Constants.NAME);
		if (name == null) {
			name = pref.getString(Constants.NAME_PREFERENCE, "");
		}
		((TextView) findViewById(R.id.profile_name)).setText(name);

		profilepic = (ImageView) findViewById(R.id.profile_pic);
		profilepic.setOnClickListener(this);
		imgurl = getIntent().getStringExtra(Constants.PROFILE_PIC);
		if (imgurl == null) {
			imgurl = pref.getString(Constants.PROFILEPIC_PREFERENCE, null);
		}
		if (imgurl != null) {
			// The name is the text after the last slash, e.g. ".../pics/my photo.jpg" gives "my
			// photo.jpg"; with no slash, lastIndexOf gives -1 and the whole URL is used.
			imagename = imgurl.substring(imgurl.lastIndexOf('/') + 1);
			// Spaces are sent as %20 for the request, and onPostExecute turns them back into
			// spaces.
			new LoadImage().execute(imgurl.replaceAll(" ", "%20"));
		}

		// A flag that is 0 or absent hides its entry; the click listener is set either way.
		gate(R.id.menu_dashboard, Constants.S1_PREFRENCE);
		gate(R.id.menu_history, Constants.S3_PREFRENCE);
		gate(R.id.menu_all_vehicles, Constants.S4_PREFRENCE);
		gate(R.id.menu_all_alerts, Constants.S5_PREFRENCE);
		gate(R.id.menu_settings, Constants.S7_PREFRENCE);
		gate(R.id.menu_logout, Constants.S9_PREFRENCE);
		gate(R.id.menu_distance_report, Constants.S15_PREFRENCE);

		// On recreation the fragment manager restores the fragment that was showing, so the
		// dashboard is added only on a fresh start.
		if (savedInstanceState == null) {
			// A new start (e.g. from an alert notification) may show alert 105 once more.
			alertcount = 1;
			show(new FragmentHome());
		}
	}

	private void gate(int id, String flag) {
		View entry = findViewById(id);
		entry.setVisibility(pref.getInt(flag, 0) != 0 ? View.VISIBLE
				: View.GONE);
		entry.setOnClickListener(this);
	}

	private void show(Fragment fragment) {
		// replace removes whatever fragment is in the container, and with no back stack entry,
		// Back leaves the activity rather than stepping through fragments.
		getFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_pic:
			// Until a bitmap has been set, the drawable may be null or of another type, and a tap
			// does nothing.
			if (profilepic.getDrawable() instanceof BitmapDrawable) {
				Intent image = new Intent(this, OpenImage.class);
				image.putExtra("BitmapImage",
						((BitmapDrawable) profilepic.getDrawable()).getBitmap());
				startActivity(image);
			}
			break;
		case R.id.menu_dashboard:
			show(new FragmentHome());
			break;
		case R.id.menu_history:
			show(new FragmentHistoryReplay());
			break;
		case R.id.menu_all_vehicles:
			show(new FragmentAllVehicles());
			break;
		case R.id.menu_all_alerts:
			show(new FragmentAllNotification());
			break;
		case R.id.menu_distance_report:
			show(new FragmentDistanceReport());
			break;
		case R.id.menu_settings:
			startActivity(new Intent(this, UserSettings.class));
			break;
		case R.id.menu_logout:
			// commit writes synchronously, so MainActivity starts with the preferences already
			// empty; the statics are reset by hand because they outlive this activity.
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.commit();
			listResponsefrg = null;
			welcomecount = 1;
			startActivity(new Intent(this, MainActivity.class));
			// Finished so that Back from the login page cannot return to this menu.
			finish();
			break;
		}
	}

	// The action bar's home button shows or hides the side menu.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Each press flips the menu between shown and gone.
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have put its own view in the static field, and that view
		// must not be dropped.
		if (profilepic != null && profilepic.getContext() == this) {
			profilepic = null;
		}
	}

	// Downloads the profile picture and shows it in the menu.
	public static class LoadImage extends AsyncTask<String, Void, Bitmap> {
		private String url;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept so onPostExecute can restore imgurl from the URL that was actually fetched.
			url = params[0];
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url)
						.openConnection();
				// Connecting and reading may each take up to 30 seconds before an IOException ends
				// the attempt.
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				InputStream input = connection.getInputStream();
				try {
					// decodeStream gives null for data it cannot decode, and the view then keeps
					// its current image.
					return BitmapFactory.decodeStream(input);
				} finally {
					input.close();
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On failure, imgurl and the view are left as they were.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null) {
				// FragmentHome compares the server's URL (with spaces) to imgurl.
				imgurl = url.replace("%20", " ");
				// The activity may have been destroyed during the download, which leaves the field
				// null.
				if (profilepic != null) {
					profilepic.setImageBitmap(bitmap);
					profilepic.setContentDescription(imagename);
				}
			}
		}
	}
}
