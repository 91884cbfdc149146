/*
 * Login screen that either sends a stored session straight on to Fragmentum or signs the user in
 * against the server. A tap on the login image first makes sure the device has a GCM registration
 * id. The broadcast receiver then builds a JSON login payload from the form and runs LoginTask,
 * whose result comes back through onTaskFinish. On success the response's Result and Features are
 * read into fields, the session is saved into the "MyPref" preferences, and Fragmentum is started
 * with the same values as extras. getLoginPayload must run before onTaskFinish, because it fills
 * the fields that onTaskFinish and setUserDetails later read.
 */
package com.evtelin.mantra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.evtelin.mantra.model.LoginRequest;
import com.evtelin.mantra.model.LoginResponseWrapper;
import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.task.LoginTask;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.OnTaskFinishListener;
import com.evtelin.mantra.utills.VTSUtills;

import java.io.IOException;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener,
		OnTaskFinishListener, TextToSpeech.OnInitListener {
	public static final String LOGINPREFERENCES = "LOGINPrefs";
	public static ProgressDialog progressDialog = null;
	/**
	 * Three preference files are opened in onCreate: "MyPref" holds the saved session,
	 * "Loginprefs" holds the remembered credentials behind the checkbox, and "firsttimepref" holds
	 * the value read into firsttime.
	 */
	static SharedPreferences pref;
	static SharedPreferences loginprefs;
	static SharedPreferences firsttimepref;
	TextView registerme;
	EditText userName;
	EditText passWord;
	CheckBox cb;
	Button enter;
	/**
	 * These are filled by getLoginPayload when the request is built, and read again after the
	 * response by onTaskFinish and setUserDetails, so they hold exactly what was sent to the
	 * server.
	 */
	String regid;
	String imei;
	String username;
	String password;
	String phonemodel;
	String appversion;
	ImageView login_button;
	String name;
	String profile_pic;
	private String partnerID;

	/**
	 * Each feature value starts at 10. A successful login replaces each one with the integer under
	 * the matching Features key (S1 to S15, IsLR, IsFV) before setUserDetails stores them.
	 */
	int s1 = 10, s2 = 10, s3 = 10, s4 = 10, s5 = 10, s6 = 10, s7 = 10, s8 = 10,
			s9 = 10, s10 = 10, s11 = 10, s12 = 10, s13 = 10, s14 = 10, s15 = 10,
			islr = 10, isfv = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or Android throws. The action bar is
		// requested here and then hidden on the next line.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.login_page);
		TextView pleaseLogin = (TextView) findViewById(R.id.please_login);
		cb = (CheckBox) findViewById(R.id.checkBox1);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/world of water.ttf");
		pleaseLogin.setTypeface(typeface);
		userName = (EditText) findViewById(R.id.username);
		passWord = (EditText) findViewById(R.id.password);
		registerme = (TextView) findViewById(R.id.registerme);
		// The activity itself is the init listener, so onInit runs once the speech engine is
		// ready.
		tts = new TextToSpeech(MainActivity.this, this);
		login_button = (ImageView) findViewById(R.id.login_btn);
		pref = getApplicationContext().getSharedPreferences("MyPref",
				MODE_PRIVATE);
		loginprefs = getApplicationContext().getSharedPreferences("Loginprefs",
				MODE_PRIVATE);
		firsttimepref = getApplicationContext().getSharedPreferences(
				"firsttimepref", MODE_PRIVATE);
		// The box starts ticked only if the last successful login was made with it ticked. An
		// unticked successful login clears this whole file.
		cb.setChecked(false);
		if (loginprefs.getBoolean("CHECKEDPreference", false)) {
			cb.setChecked(true);
		}
		this.firsttime = firsttimepref.getInt("firsttime", 0);

		// A user name in MyPref means an earlier login succeeded, so every saved value is handed
		// to Fragmentum and this screen closes without asking for credentials. The keys must match
		// those written by setUserDetails, including "passwordPreferenmce". finish() does not
		// return from onCreate, so the setup below still runs.
		if (pref.getString("userNamePreference", null) != null) {

			Intent deviceList = new Intent(MainActivity.this,
					Fragmentum.class);
			deviceList.putExtra(Constants.USERNAME, pref.getString(
					"userNamePreference", null));
			deviceList.putExtra(Constants.PASSWORD,
					pref.getString("passwordPreferenmce", null));
			deviceList.putExtra(Constants.REGID,
					pref.getString("regIdPreference", null));
			deviceList.putExtra(Constants.IMEI,
					pref.getString("imeiPreference", null));
			deviceList.putExtra(Constants.PHONEMODEL,
					pref.getString("phoneModelPreference", null));
			deviceList.putExtra(Constants.NAME,
					pref.getString("namePreference", null));
			deviceList.putExtra(Constants.PROFILE_PIC,
					pref.getString("profilepicPreference", null));
			deviceList.putExtra(Constants.APPVERSION,
					Constants.DEFAULT_APP_VERSION);

			startActivity(deviceList);
			finish();
		}
		// The form is prefilled only when credentials were remembered. The password is read under
		// the same key spelling that onTaskFinish writes.
		if (loginprefs.getString("RememberUserNamePreference", null) != null) {
			userName.setText(loginprefs.getString("RememberUserNamePreference",
					null));
			passWord.setText(loginprefs.getString(
					"RememberPasswordPreferenmce", null));
		}

		// Opening registration closes the login screen, so pressing back from there does not
		// return here.
		registerme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent reg = new Intent(MainActivity.this,
						RegisterMe.class);
				startActivity(reg);
				finish();
			}
		});
		login_button.setOnClickListener(this);

	}

	/**
	 * Only login_button is wired to this listener, so every call here starts a login attempt.
	 */
	@Override
	public void onClick(View v) {
		progressDialog = ProgressDialog.show(MainActivity.this, "Loading",
				"Please Wait...");
		// These calls let GCMRegistrar reject a device or manifest that cannot use GCM before the
		// receiver is registered.
		GCMRegistrar.checkDevice(MainActivity.this);
		GCMRegistrar.checkManifest(MainActivity.this);
		// The receiver is registered before register or the broadcast below runs, so the reply
		// cannot arrive unheard. It unregisters itself after one message.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));

		final String reg_id = GCMRegistrar
				.getRegistrationId(MainActivity.this);
		// An empty id means the device has no registration yet, and register asks GCM for one
		// asynchronously. With an id already held, both outcomes of isRegisteredOnServer send
		// Constants.SERVER_SUCCESS through VTSUtills.GCMSendBroadCast, which is the text the
		// receiver looks for before logging in.
		if (reg_id.equals("")) {
			GCMRegistrar.register(MainActivity.this, Constants.SENDERID);
		} else {
			if (!GCMRegistrar
					.isRegisteredOnServer(MainActivity.this))
				VTSUtills.GCMSendBroadCast(getApplicationContext(),
						Constants.SERVER_SUCCESS);
			else
				VTSUtills.GCMSendBroadCast(getApplicationContext(),
						Constants.SERVER_SUCCESS);
		}

	}

	/**
	 * Builds the LoginRequest from the form and the device, copying each value into its field, and
	 * serializes it with Jackson. If serialization throws, the trace is printed and null is
	 * returned, and that null is what LoginTask receives. regid is read fresh here, so it reflects
	 * the id held when the broadcast arrives.
	 */
	private String getLoginPayload() {
		LoginRequest payload = new LoginRequest();
		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		username = userName.getText().toString();
		payload.setUserName(username);

		password = passWord.getText().toString();
		payload.setPassword(password);
		imei = VTSUtills.getIMEI(getApplicationContext());
		payload.setIMEI(imei);
		phonemodel = VTSUtills.getDeviceName();
		payload.setPhoneModel(phonemodel);
		regid = GCMRegistrar.getRegistrationId(MainActivity.this);
		payload.setRegID(regid);

		ObjectMapper objectMapper = new ObjectMapper();
		String payloadData = null;
		try {
			// Get Payload Data
			payloadData = objectMapper.writeValueAsString(payload);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Return Payload Data
		return payloadData;
	}

	// Receiver for GCM Intents
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// Only a message containing Constants.SERVER_SUCCESS marks the device registered and
		// starts LoginTask. The receiver removes itself after the first message of either kind, so
		// each tap handles one reply; onDestroy catches the exception for when it is already gone.
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getExtras().getString("message");
			Log.d("Message From Server", "" + message);
			if (message.contains(Constants.SERVER_SUCCESS)) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				LoginTask task = new LoginTask(MainActivity.this);
				task.execute(getLoginPayload());
			}
			unregisterReceiver(mHandleMessageReceiver);

		}
	};

	/**
	 * Receives LoginTask's result. Any exception from parsing, a cast, or a missing key ends in
	 * the catch block, which shows the parsing-error alert.
	 */
	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) {

		try {
			if (!serviceResponse.isHavingException()) {
				String responseJson = serviceResponse.getResponseMessage();

				// The raw message wraps the JSON in text that these two replace calls strip. For
				// example, "LOGIN_METHODResponse{LOGIN_METHODResult={"Result":...}; }" becomes
				// "{"Result":...}".
				responseJson = responseJson.replace(
						"LOGIN_METHODResponse{LOGIN_METHODResult=", "");

				responseJson = responseJson.replace("; }", "");

				ServiceResponse outputObject = VTSUtills.parseServiceResponse(
						responseJson, LoginResponseWrapper.class,
						MainActivity.this);

				LoginResponseWrapper loginResponse = (LoginResponseWrapper) outputObject
						.getResponseObject();

				// Only the server's success code saves anything or moves on. Any other code shows
				// the server's status message and leaves the form as it is.
				if (loginResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {

					// If ticked, the credentials are remembered for prefilling; if not, Loginprefs
					// is wiped. finish() there only marks the activity to close, so the rest of
					// this block still runs and starts Fragmentum.
					if (cb.isChecked()) {
						SharedPreferences.Editor editor = loginprefs.edit();
						editor.putString("RememberUserNamePreference",
								username);
						editor.putString("RememberPasswordPreferenmce",
								password);
						editor.putBoolean("CHECKEDPreference", true);
						editor.commit();
					} else {
						SharedPreferences.Editor editor = loginprefs.edit();
						editor.clear();
						editor.commit();
						finish();
					}

					// Result is read with getString and parsed again, which works whether the
					// server sends it as an object or as a JSON string. Features is handled the
					// same way.
					JSONObject mainjson = new JSONObject(responseJson);

					JSONObject jsonreslt = new JSONObject(
							mainjson.getString("Result"));
					JSONObject featurejson = new JSONObject(
							jsonreslt.getString("Features"));
					System.out.println("FEATURE = " + featurejson);

					Intent deviceList = new Intent(MainActivity.this,
							Fragmentum.class);
					deviceList.putExtra(Constants.USERNAME, username);
					deviceList.putExtra(Constants.PASSWORD, password);
					deviceList.putExtra(Constants.REGID, regid);
					deviceList.putExtra(Constants.IMEI, imei);
					deviceList.putExtra(Constants.PHONEMODEL, phonemodel);
					deviceList.putExtra(Constants.NAME, loginResponse
							.getResult().getUserName());
					name = loginResponse.getResult().getUserName();
					deviceList.putExtra(Constants.PROFILE_PIC, loginResponse
							.getResult().getImgURL());
					profile_pic = loginResponse.getResult().getImgURL();

					// getInt throws JSONException when a key is missing or not numeric, so all
					// seventeen keys must be present. Otherwise nothing is saved and Fragmentum is
					// not started.
					s1 = featurejson.getInt("S1");
					s2 = featurejson.getInt("S2");
					s3 = featurejson.getInt("S3");
					s4 = featurejson.getInt("S4");
					s5 = featurejson.getInt("S5");
					s6 = featurejson.getInt("S6");
					s7 = featurejson.getInt("S7");
					s8 = featurejson.getInt("S8");
					s9 = featurejson.getInt("S9");
					s10 = featurejson.getInt("S10");
					s11 = featurejson.getInt("S11");
					s12 = featurejson.getInt("S12");
					s13 = featurejson.getInt("S13");
					s14 = featurejson.getInt("S14");
					s15 = featurejson.getInt("S15");
					islr = featurejson.getInt("IsLR");
					isfv = featurejson.getInt("IsFV");

					System.out.println("S1 = " + s1 + " S2 = " + s2 + " S3 = "
							+ s3 + " S4 = " + s4 + " S5 = " + s5 + " S6 = "
							+ s6 + " S7 = " + s7 + " S8 = " + s8 + " S9 = "
							+ s9 + " S10 = " + s10 + " S11 = " + s11 + " S12 = "
							+ s12 + " S13 = " + s13 + " S14 = " + s14
							+ " S15 = " + s15 + " Islr = " + islr + " IsFV = "
							+ isfv);

					deviceList.putExtra(Constants.APPVERSION,
							Constants.DEFAULT_APP_VERSION);

					partnerID = loginResponse.getResult().getPartnerID();

					// Saving the session here is what lets onCreate skip the login screen on the
					// next launch.
					setUserDetails(pref);

					startActivity(deviceList);
					finish();

				} else {
					VTSUtills.openAlert(MainActivity.this,
							loginResponse.getResultStatus().getStatusMessage());
				}
			} else {
				VTSUtills.openAlert(MainActivity.this,
						serviceResponse.getResponseMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			VTSUtills.openAlert(MainActivity.this,
					getString(R.string.error_parsing_response));
		}
	}

	/**
	 * Writes the session and feature values with commit, which finishes writing before the
	 * following startActivity. The key strings must stay identical to those onCreate reads back.
	 * The feature keys are written here and not read anywhere in this class.
	 */
	private void setUserDetails(SharedPreferences pref) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userNamePreference", username);
		editor.putString("passwordPreferenmce", password);
		editor.putString("appVersionPreference", appversion);
		editor.putString("imeiPreference", imei);
		editor.putString("regIdPreference", regid);
		editor.putString("phoneModelPreference", phonemodel);
		editor.putString("namePreference", name);
		editor.putString("partnerPreference", partnerID);
		editor.putString("profilepicPreference", profile_pic);

		editor.putInt("S1DashboardPreference", s1);
		editor.putInt("S2LiveTrackPreference", s2);
		editor.putInt("S3HistoryTrackPreference", s3);
		editor.putInt("S4ViewAllVehiclePreference", s4);
		editor.putInt("S5AllActivitiesPreference", s5);
		editor.putInt("S6UpdatePreference", s6);
		editor.putInt("S7SettingsPreference", s7);
		editor.putInt("S8RateAppPreference", s8);
		editor.putInt("S9LogOutPreference", s9);
		editor.putInt("S10GotoMapPreference", s10);
		editor.putInt("S11LastLocationPreference", s11);
		editor.putInt("S12LastActivitiesPreference", s12);
		editor.putInt("S13IgnitionPreference", s13);
		editor.putInt("S14ParkingPreference", s14);
		editor.putInt("S15DistanceReportPreference", s15);

		editor.putInt("IsLRPreference", islr);
		editor.putInt("IsFVPreference", isfv);

		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Still registered when the screen closes before the registration's broadcast came.
			unregisterReceiver(mHandleMessageReceiver);
		} catch (IllegalArgumentException e) {
			// It had come, or login was never tapped.
		}
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		finish();
	}

	TextToSpeech tts;
	int firsttime = 0;

	/**
	 * An init status other than SUCCESS, or a UK locale the engine lacks, is only logged. Speech
	 * plays no part in the login flow.
	 */
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.UK);
			if (result != TextToSpeech.LANG_MISSING_DATA
					&& result != TextToSpeech.LANG_NOT_SUPPORTED) {
				tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
			} else {
				Log.e("TTS", "This Language is not supported");
			}
		} else {
			Log.e("TTS", "Initilization Failed!");
		}
	}

}
