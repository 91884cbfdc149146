/*
 * Shows the signed-in user's tracked vehicles in a searchable grid and loads that list from a SOAP
 * web service whose reply is a JSON string. Each vehicle that has a last location is also written
 * to a local SQLite table. Loading runs through GetDeviceTask, or GetDeviceTaskRefresh for
 * swipe-to-refresh; their onPostExecute also updates the scrolling banner, the profile image, a
 * timed auto-reload and a five-minute update check. A tap opens MapView, and a long press opens an
 * action dialog gated by static flags on Fragmentum, where two actions send ignition or parking
 * commands through GetPowerTask. The static deviceID and requestFor carry the chosen vehicle and
 * command into getPowerStatusPayload, so they must be set before that payload is built.
 */
package com.evtelin.mantra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.evtelin.mantra.model.DeviceListResponseWrapper;
import com.evtelin.mantra.model.GetDeviceRequest;
import com.evtelin.mantra.model.LoginRequest;
import com.evtelin.mantra.model.Result;
import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.VTSUtills;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acts as its own listener for the search box, the speech engine, grid taps and long presses, and
 * swipe-to-refresh, so every callback shares the fields below.
 */
@SuppressLint("NewApi")
public class FragmentHome extends Fragment implements TextWatcher,
		TextToSpeech.OnInitListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Search box; each edit re-filters the grid through onTextChanged, and a voice result is
	 * written here too.
	 */
	EditText autoSearch;
	GridView devicesList;
	SharedPreferences pref, proof;
	/**
	 * Only name is read in the code shown, loaded from the "namePreference" key for the welcome
	 * phrase.
	 */
	String username, password, imei, appversion, regid, phonemodel, name = "";

	SharedPreferences sharedpreferences;
	/**
	 * Created in onCreate; onInit speaks whatever textForSpeech holds once the engine is ready.
	 */
	TextToSpeech textToSpeech = null;

	/**
	 * Last device list parsed from the server; onTextChanged filters it, and it stays null until
	 * the first load succeeds.
	 */
	DeviceListResponseWrapper listResponse;
	/**
	 * Phrase for onInit to speak; it stays empty unless this is the first welcome of the session.
	 */
	String textForSpeech = "";
	private TranslateAnimation animationToLeft;
	private TextView text_banner;
	/**
	 * Written by isOnline and read straight after each call; true for any connected or connecting
	 * network, not just Wi-Fi.
	 */
	boolean m_haveConnectedWifi = false;
	private Typeface fontTypeface;
	private SQLiteDatabase sqLiteDatabase;
	private PersistenceManager manager;

	/**
	 * Mirrors the "prefselectvolume" setting, defaulting to true; re-read before the spoken "Data
	 * Refreshed".
	 */
	private boolean voiceEnabled;
	/**
	 * Queues the timed auto-reload of the device list; onStop clears its what-0 messages.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Posts the update notification from the background update-check thread onto the handler's
	 * thread.
	 */
	private Handler newHandler = new Handler();

	/**
	 * Retry counter shared by both device-list tasks; failures retry while it is below 3, or below
	 * 2 when the response itself is null.
	 */
	public int counterror = 0;

	/**
	 * Command code for GetPowerTask, set by the ignition or parking buttons right before
	 * getPowerStatusPayload reads it.
	 */
	static int requestFor;
	/**
	 * Static, so the vehicle picked by the last tap or long press outlives this instance and feeds
	 * every later power or parking request.
	 */
	static int deviceID;

	Context context;
	ImageView record, refresh;
	/**
	 * Time in milliseconds of the last update check, kept in the activity's private preferences so
	 * the five-minute gap holds across restarts.
	 */
	private long lastUpdateTime;
	/**
	 * AppVer string from the last device-list reply; checkUpdate parses it as an integer version
	 * code.
	 */
	String newversn;
	/**
	 * Request code matched in onActivityResult to pick out the speech recognizer's reply.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	TextView no_internet;
	RelativeLayout rel;

	SwipeRefreshLayout swipeRefreshLayout;
	SharedPreferences sharedprefs;

	/**
	 * Host activity, cast in onAttach.
	 */
	Fragmentum communicator;

	/**
	 * Fails fast with a ClassCastException when the host activity is not a Fragmentum, since this
	 * fragment reads and writes Fragmentum's static state.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof Fragmentum) {
			communicator = (Fragmentum) activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implemenet MyListFragment.Communicator");
		}
	}

	/**
	 * Reads preferences, prepares speech, the banner animation and font, and handles an open from
	 * a push notification, all before the view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		sharedprefs = PreferenceManager.getDefaultSharedPreferences(context);
		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		proof = context.getSharedPreferences("IMGPref", Context.MODE_PRIVATE);
		name = pref.getString("namePreference", null);
		voiceEnabled = sharedprefs.getBoolean("prefselectvolume", true);

		// The welcome is spoken once per session: Fragmentum.welcomecount moves from 1 to 2 here,
		// so later instances leave textForSpeech empty.
		if (voiceEnabled && Fragmentum.welcomecount == 1) {
			textForSpeech = "Welcome " + name;
			Fragmentum.welcomecount = 2;
		}

		// Initialisation is asynchronous; onInit is called later and speaks textForSpeech, which
		// is empty unless set just above.
		textToSpeech = new TextToSpeech(context, this);
		sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// An "intdevice" extra of 1 marks an open from a push notification; without the extra this
		// defaults to 0 and that branch is skipped.
		int intgcmdata = getActivity().getIntent().getIntExtra("intdevice", 0);

		Intent intent = new Intent(context, MyService.class);
		// Stops MyService whenever this screen is created.
		getActivity().stopService(intent);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Moves the banner text from one screen width right of its spot to one width left, so it
		// enters at the right edge and leaves at the left; on a 1080-pixel screen it travels from
		// x=1080 to x=-1080 over 12 seconds, repeating forever.
		animationToLeft = new TranslateAnimation(width, -width, 0.0f, 0.0f);
		animationToLeft.setDuration(12000);
		animationToLeft.setRepeatMode(Animation.RESTART);
		animationToLeft.setRepeatCount(Animation.INFINITE);
		String fontPath = "fonts/world of water.ttf";
		fontTypeface = Typeface.createFromAsset(context.getAssets(), fontPath);

		System.out.println(" INT DATA " + intgcmdata);
		// Arriving from a notification clears notification id 1 and resets GCMIntentService's
		// message count, line list and device flag, so the next push starts a fresh summary.
		if (intgcmdata == 1) {

			NotificationManager mnotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mnotificationManager.cancel(1);
			GCMIntentService.numMessages = 0;
			GCMIntentService.list_line.clear();
			GCMIntentService.intdevice = 0;
			String msg = getActivity().getIntent().getStringExtra("msgtouser");
			String pv = getActivity().getIntent().getStringExtra("alerttype");
			String title = getActivity().getIntent().getStringExtra("title");
			System.out.println("PV " + pv + " , " + msg);
			// The message dialog appears only for the MSG_TO_USER alert type and only while
			// Fragmentum.alertcount is 1; the increment after show keeps it from returning on
			// re-creation.
			if (String.valueOf(Constants.MSG_TO_USER).equals(pv) && Fragmentum.alertcount == 1) {
				AlertDialog.Builder adg = new AlertDialog.Builder(getActivity());
				adg.setTitle(title);
				adg.setMessage(msg);
				adg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				adg.show();
				Fragmentum.alertcount++;
			}
		}
		// Restores the last update-check time; 0 on first run makes the first Check pass at once.
		SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
	}

	/**
	 * Inflates the grid layout, wires the listeners, and starts the first load when auto-refresh
	 * is off.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.device_list, container, false);

		devicesList = (GridView) view.findViewById(R.id.deviceList);
		autoSearch = (EditText) view.findViewById(R.id.autoSearch);
		record = (ImageView) view.findViewById(R.id.rec);
		no_internet = (TextView) view.findViewById(R.id.nointernet);
		refresh = (ImageView) view.findViewById(R.id.refreshList);
		text_banner = (TextView) view.findViewById(R.id.bannertext);
		text_banner.setTypeface(fontTypeface);
		// Starts the endless banner scroll set up in onCreate.
		text_banner.startAnimation(animationToLeft);
		no_internet.setText("No Internet Connectivity!");

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.lySwipeRefresh);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_dark);

		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptSpeechInput();
			}
		});

		// Manual refresh: clears the search text so the new list is not filtered, reloads with a
		// progress dialog, and says "Data Refreshed" if voice is on.
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				isOnline();

				if(m_haveConnectedWifi) {
					no_internet.setVisibility(View.INVISIBLE);
					autoSearch.setText("");
					GetDeviceTask task = new GetDeviceTask(
							getActivity());
					task.execute(getDeviceListPayload());
					textForSpeech = "Data Refreshed";
					// Re-read on each click, so a settings change takes effect without re-creating
					// the fragment.
					voiceEnabled = sharedprefs.getBoolean("prefselectvolume",
							true);
					if (voiceEnabled) {
						textToSpeech.speak(textForSpeech,
								TextToSpeech.QUEUE_FLUSH, null);
					}
				}
				else
				{
					no_internet.setVisibility(View.VISIBLE);
					Toast.makeText(
							context,
							"No Internet Connectivity",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		devicesList.setOnItemLongClickListener(this);
		devicesList.setOnItemClickListener(this);
		autoSearch.addTextChangedListener(this);

		getPowerStatusPayload();
		// Loads here only when auto-refresh is off; with an interval set, onResume loads instead,
		// and it runs after this method, so exactly one of them starts the first load.
		fetchDeviceListOnce();
		return view;
	}

	/**
	 * Launches the platform speech recognizer in US English free-form mode; devices without one
	 * throw ActivityNotFoundException, which becomes a toast.
	 */
	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(context,
					getString(R.string.speech_not_supported),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Puts the recognizer's first, best-ranked guess into the search box, and the change runs
	 * onTextChanged, so speaking a name filters the grid like typing it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("REQUSET CODE " + requestCode);
		switch (requestCode) {
			case REQ_CODE_SPEECH_INPUT: {
				// data is null when recognition is cancelled, and the search box is then left as
				// it was.
				if (data != null) {
					ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					autoSearch.setText(result.get(0));
				}
				break;
			}
		}
	}

	/**
	 * Runs only when "prefrefreshtiming" is "0", meaning no auto-refresh; the check and offline
	 * handling match onResume's, with the condition reversed.
	 */
	void fetchDeviceListOnce() {
		if (sharedpreferences.getString("prefrefreshtiming", "0").equals("0")) {
			isOnline();
			if(m_haveConnectedWifi) {
				no_internet.setVisibility(View.INVISIBLE);
				GetDeviceTask task = new GetDeviceTask(getActivity());
				task.execute(getDeviceListPayload());
			}
			else
			{
				no_internet.setVisibility(View.VISIBLE);
				Toast.makeText(
						context,
						"No Internet Connectivity",
						Toast.LENGTH_SHORT).show();
			}

		}

	}
	/**
	 * Starts at most one update check per five minutes: with lastUpdateTime 1,000,000, a call at
	 * 1,200,000 is skipped because 1,300,000 is not less than it, and a call at 1,400,000 runs.
	 */
	private void Check()
	{
		if (lastUpdateTime + 300000  < System.currentTimeMillis())
		{    // 60000 miliSecond=1min --5 min
			// The new time is saved before the check starts, so a failed or slow check still waits
			// the full five minutes before retrying.
			lastUpdateTime = System.currentTimeMillis() ;
			System.out.println("lasttimt " + lastUpdateTime);
			SharedPreferences.Editor edi = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
			edi.putLong("lastUpdateTime", lastUpdateTime);
			edi.commit();

			// checkUpdate is only used as a Runnable here: a fresh Thread runs its run method each
			// time, so the field itself is never started.
			new Thread(checkUpdate).start() ;
		}

	}
	/**
	 * A tap opens MapView for the tapped vehicle, packing its last location into extras; the row's
	 * tag is expected to be a Result.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		isOnline();
		if(m_haveConnectedWifi) {

			Result itemClickResult = ((Result) arg1.getTag());

			// A vehicle with no last location makes a tap do nothing at all, not even a message.
			if (itemClickResult.getLastLocation() != null) {
				// Unlike the long-press menu, a tap checks only Fragmentum.s10, not isfv.
				if (Fragmentum.s10 != 0)
				{
					String m_deviceId = itemClickResult.DeviceID
							.toString();
					// Stored in the static field so a later power or parking request targets this
					// vehicle as well.
					deviceID = Integer.parseInt(m_deviceId);
					System.out.println("SENDING DEVICE ID "+String.valueOf(deviceID));
					Intent mapView = new Intent(context,
							MapView.class);
					// Most values are concatenated with "" and so travel as strings, with null
					// becoming "null"; status, AC status, temperature and vehicle type are passed
					// with their own types.
					mapView.putExtra(Constants.DISPLAY_NAME, ""
							+ itemClickResult.getDisplayName());
					mapView.putExtra(Constants.LATITUDE, ""
							+ itemClickResult.getLastLocation()
							.getLatitude());
					mapView.putExtra(Constants.LONGITUDE, ""
							+ itemClickResult.getLastLocation()
							.getLongitude());
					mapView.putExtra(Constants.DATETIME, ""
							+ itemClickResult.getLastLocation()
							.getDateTime());
					mapView.putExtra(Constants.HEADING, ""
							+ itemClickResult.getLastLocation()
							.getHeading());
					mapView.putExtra(Constants.SPEED, ""
							+ itemClickResult.getLastLocation()
							.getSpeedKPH());
					mapView.putExtra(Constants.DISTANCE, ""
							+ itemClickResult.getLastLocation()
							.getTotalDistance());
					mapView.putExtra(Constants.IGNITION, ""
							+ itemClickResult.getLastLocation()
							.getIgnition());
					mapView.putExtra(Constants.STATUS,
							itemClickResult.getLastLocation()
									.getStatus());
					mapView.putExtra(Constants.ACSTATUS1,
							itemClickResult.getLastLocation()
									.getACStatus1());
					mapView.putExtra(Constants.TEMPERATURE,
							itemClickResult.getLastLocation()
									.getTemp1());

					mapView.putExtra(Constants.VEHICLE_TYPE,
							itemClickResult.getVehicletype());
					// The id goes both as a string-free int extra and in the static field above.
					mapView.putExtra("device_id", deviceID);
					startActivity(mapView);

				}
				else
				{
					Toast.makeText(
							context,
							"Permission issue",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
		else
		{
			Toast.makeText(
					context,
					"Please connect to the Internet!",
					Toast.LENGTH_SHORT).show();

		}
	}
	/**
	 * Opens an action dialog for the long-pressed vehicle, and only when isfv or any of the six
	 * flags s2, s10, s11, s12, s13, s14 on Fragmentum is nonzero; returning true consumes the
	 * press, so onItemClick does not follow.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long id) {

		isOnline();
		if(m_haveConnectedWifi) {

			if ((Fragmentum.isfv != 0) || (Fragmentum.s2 != 0)
					|| (Fragmentum.s11 != 0) || (Fragmentum.s10 != 0)
					|| (Fragmentum.s12 != 0) || (Fragmentum.s13 != 0)
					|| (Fragmentum.s14 != 0)) {

				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog);

				final Result itemClickResult = ((Result) arg1
						.getTag());
				String m_deviceId = itemClickResult.DeviceID
						.toString();
				// Set before any button is pressed, so the power and parking requests built later
				// read this vehicle's id.
				deviceID = Integer.parseInt(m_deviceId);

				dialog.setTitle(itemClickResult.DisplayName.toString());
				Button m_gotomap = (Button) dialog.findViewById(R.id.gotomap);
				Button m_liveTracking = (Button) dialog
						.findViewById(R.id.live_tracking);
				Button m_getLastLocation = (Button) dialog
						.findViewById(R.id.getlastlocation);
				Button m_getLastNotification = (Button) dialog
						.findViewById(R.id.getlastnotifications);
				Button m_getIgnitionStatus = (Button) dialog
						.findViewById(R.id.getignitionstatus);
				Button m_getParkingStatus = (Button) dialog
						.findViewById(R.id.getparkingstatus);

				System.out.println("SSSSSSSSSS " + Fragmentum.isfv);
				// Each button is hidden only when isfv is zero and its own flag is zero; with isfv
				// nonzero every button shows, but each click handler still checks its own flag, so
				// for example s2 == 0 then gives a "Permission issue" toast on live tracking.
				if ((Fragmentum.isfv == 0) && (Fragmentum.s2 == 0)) {

					m_liveTracking.setVisibility(View.GONE);
				}
				if ((Fragmentum.isfv == 0) && (Fragmentum.s10 == 0)) {

					m_gotomap.setVisibility(View.GONE);
				}
				if ((Fragmentum.isfv == 0) && (Fragmentum.s11 == 0)) {

					m_getLastLocation.setVisibility(View.GONE);
				}
				if ((Fragmentum.isfv == 0) && (Fragmentum.s12 == 0)) {

					m_getLastNotification.setVisibility(View.GONE);
				}
				if ((Fragmentum.isfv == 0) && (Fragmentum.s13 == 0)) {

					m_getIgnitionStatus.setVisibility(View.GONE);
				}
				if ((Fragmentum.isfv == 0) && (Fragmentum.s14 == 0)) {

					m_getParkingStatus.setVisibility(View.GONE);
				}
				m_liveTracking.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (Fragmentum.s2 != 0) {
							dialog.dismiss();
							Intent mapView = new Intent(context,
									LiveTracking.class);
							mapView.putExtra("live_tracking",
									String.valueOf(deviceID));
							// Unlike the map path, this reads getLastLocation() without a null
							// check.
							mapView.putExtra("live_lasttime",
									itemClickResult.getLastLocation()
											.getDateTime());
							startActivity(mapView);
						} else {

							Toast.makeText(context,
									"Permission issue",
									Toast.LENGTH_SHORT).show();

						}

					}
				});
				m_getLastLocation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Fragmentum.s11 != 0) {
							dialog.dismiss();
							// Opens the cached-row screen only when the vehicle has a last
							// location, or else shows an alert, since rows are written only for
							// vehicles with one.
							if (itemClickResult.getLastLocation() != null) {
								Intent dataView = new Intent(context,
										DeviceListDataBase.class);
								dataView.putExtra(Constants.DEVICEID, ""
										+ itemClickResult.getDeviceID());
								startActivity(dataView);

							} else {

								VTSUtills.openAlert(getActivity(),
										"Oops! No device location found.");

							}
						} else {

							Toast.makeText(context,
									"Permission issue",
									Toast.LENGTH_SHORT).show();

						}

					}
				});
				m_getLastNotification.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Fragmentum.s12 != 0) {

							dialog.dismiss();

							Intent intent = new Intent(context,
									NotificationList.class);
							intent.putExtra("deviceId",
									itemClickResult.getDeviceID());
							intent.putExtra("vehichle_name",
									itemClickResult.DisplayName.toString());
							startActivity(intent);
						} else {

							Toast.makeText(context,
									"Permission issue",
									Toast.LENGTH_SHORT).show();

						}

					}
				});
				m_gotomap.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The same map launch as onItemClick, but reached through the dialog and
						// with an alert instead of silence when there is no location.
						if (Fragmentum.s10 != 0) {
							dialog.dismiss();
							if (itemClickResult.getLastLocation() != null) {
								Intent mapView = new Intent(context,
										MapView.class);
								mapView.putExtra(Constants.DISPLAY_NAME, ""
										+ itemClickResult.getDisplayName());
								mapView.putExtra(Constants.LATITUDE, ""
										+ itemClickResult.getLastLocation()
										.getLatitude());
								mapView.putExtra(Constants.LONGITUDE, ""
										+ itemClickResult.getLastLocation()
										.getLongitude());
								mapView.putExtra(Constants.DATETIME, ""
										+ itemClickResult.getLastLocation()
										.getDateTime());
								mapView.putExtra(Constants.HEADING, ""
										+ itemClickResult.getLastLocation()
										.getHeading());
								mapView.putExtra(Constants.SPEED, ""
										+ itemClickResult.getLastLocation()
										.getSpeedKPH());
								mapView.putExtra(Constants.DISTANCE, ""
										+ itemClickResult.getLastLocation()
										.getTotalDistance());
								mapView.putExtra(Constants.IGNITION, ""
										+ itemClickResult.getLastLocation()
										.getIgnition());
								mapView.putExtra(Constants.STATUS,
										itemClickResult.getLastLocation()
												.getStatus());
								mapView.putExtra(Constants.ACSTATUS1,
										itemClickResult.getLastLocation()
												.getACStatus1());
								mapView.putExtra(Constants.TEMPERATURE,
										itemClickResult.getLastLocation()
												.getTemp1());

								mapView.putExtra(Constants.VEHICLE_TYPE,
										itemClickResult.getVehicletype());
								mapView.putExtra("device_id", deviceID);

								System.out.println("put veh "+itemClickResult.getVehicletype());
								startActivity(mapView);

							} else {

								VTSUtills.openAlert(getActivity(),
										"Oops! No device location found.");
							}
						} else {

							Toast.makeText(context,
									"Permission issue",
									Toast.LENGTH_SHORT).show();

						}

					}
				});
				m_getIgnitionStatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Swaps the action dialog for an on/off dialog; each button sets
						// requestFor and then builds the payload, and that order matters because
						// getPowerStatusPayload reads requestFor at build time.
						if (Fragmentum.s13 != 0) {
							dialog.dismiss();
							final Dialog dialog1 = new Dialog(getActivity());
							dialog1.setContentView(R.layout.power_dialog);
							dialog1.setTitle(""
									+ itemClickResult.DisplayName.toString());
							Button m_power_on = (Button) dialog1
									.findViewById(R.id.ignition_on);
							Button m_Power_off = (Button) dialog1
									.findViewById(R.id.ignition_off);

							m_power_on
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											requestFor = Constants.IGNITION_STATUS_ON;
											GetPowerTask task = new GetPowerTask(
													context);
											// The payload carries the static deviceID from the
											// long press together with the command just chosen.
											task.execute(getPowerStatusPayload());
											dialog1.dismiss();
										}
									});

							m_Power_off
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											requestFor = Constants.IGNITION_STATUS_OFF;
											GetPowerTask newtask = new GetPowerTask(
													context);

											newtask.execute(getPowerStatusPayload());
											dialog1.dismiss();
										}
									});
							dialog1.show();

						} else {

							Toast.makeText(context,
									"Permission issue",
									Toast.LENGTH_SHORT).show();

						}

					}
				});
				m_getParkingStatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Same flow as the ignition dialog, but with the parking enable and
						// disable codes in requestFor.
						if (Fragmentum.s14 != 0) {
							dialog.dismiss();
							final Dialog dialog1 = new Dialog(getActivity());
							dialog1.setContentView(R.layout.parking_dialog);
							dialog1.setTitle(""
									+ itemClickResult.DisplayName.toString());
							Button m_parking_on = (Button) dialog1
									.findViewById(R.id.parking_enable);
							Button m_parking_off = (Button) dialog1
									.findViewById(R.id.parking_disable);

							m_parking_on
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											requestFor = Constants.PARKING_STATUS_ON;
											GetPowerTask task = new GetPowerTask(
													context);
											task.execute(getPowerStatusPayload());
											dialog1.dismiss();
										}
									});

							m_parking_off
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											requestFor = Constants.PARKING_STATUS_OFF;
											GetPowerTask newtask = new GetPowerTask(
													context);

											newtask.execute(getPowerStatusPayload());
											dialog1.dismiss();
										}
									});
							dialog1.show();

						} else {

							Toast.makeText(context,
									"Permission issue",
									Toast.LENGTH_SHORT).show();

						}

					}
				});
				// Shown only after all listeners are attached; buttons hidden above still have
				// listeners but cannot be pressed.
				dialog.show();
			}
		}

		else
		{
			Toast.makeText(
					context,
					"Please connect to the Internet!",
					Toast.LENGTH_SHORT).show();

		}
		// Returned on every path, offline included, so a long press never falls through to a tap.
		return true;

	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Filters the last loaded list by a case-insensitive substring match on display name and
	 * rebuilds the adapter with the matches; typing "tru" keeps "Truck 7" and "Utruck", and empty
	 * text keeps every entry because every string contains "".
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Before the first successful load listResponse is null, and the resulting exception is
		// caught and ignored, so typing then changes nothing.
		try {
			Log.d("Text : ", "" + s);

			ArrayList<Result> resultList = new ArrayList<Result>();
			for (Result result : listResponse.getResult()) {

				if (result.getDisplayName().toLowerCase()
						.contains(s.toString().toLowerCase())) {
					resultList.add(result);
				}
			}
			DeviceListAdapter adapter = new DeviceListAdapter(context, resultList);
			devicesList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * Called once the engine is ready; it sets British English and speaks the pending phrase,
	 * replacing anything queued, or logs when the language is missing or unsupported.
	 */
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = textToSpeech.setLanguage(Locale.UK);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			} else {
				textToSpeech.speak(textForSpeech, TextToSpeech.QUEUE_FLUSH,
						null);
			}
		} else {
			Log.e("TTS", "Initilization Failed!");
		}
	}

	/**
	 * Compares the installed version code with newversn and posts the update notification when the
	 * server's is higher; installed 12 against "13" posts it, and "12" or "11" does nothing.
	 */
	private Thread checkUpdate = new Thread()
	{
		public void run() {

			try
			{
				int old = context.getPackageManager().getPackageInfo(getResources().getString(R.string.package_name), 0).versionCode;
				// newversn comes from the last device-list reply; a null or non-numeric value
				// throws here and the catch below ends the check quietly.
				int newver = Integer.parseInt(newversn) ;

				System.out.println("Old = " + old +" New = " + newver);

				if(newver > old) {
					// Handed to newHandler so the notification is built on that handler's thread
					// rather than the worker.
					newHandler.post(showUpdate);
				}

			}
			catch (Exception e)
			{
				//No need to log this error
			}

		}};

	//Notification part
	private Runnable showUpdate = new Runnable()
	{
		@SuppressLint("NewApi")
		public void run()
		{
			// Builds an update notification with Download and Remind Later actions, each opening
			// its own activity carrying an int extra.
			NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent blankIntent = new Intent(context, BlankActivity.class);
			blankIntent.putExtra("value", 1);

			Intent blankIntent2 = new Intent(context, BlankActivity2.class);
			blankIntent2.putExtra("value1", 2);

			// Both PendingIntents use request code 0, but their intents target different classes,
			// so they stay separate; FLAG_CANCEL_CURRENT swaps any earlier one for the same
			// target.
			PendingIntent downloadIntent = PendingIntent.getActivity(context, 0, blankIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			PendingIntent remindIntent = PendingIntent.getActivity(context, 0, blankIntent2, PendingIntent.FLAG_CANCEL_CURRENT);

			Notification mNotification = new Notification.Builder(context)
					.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText("New Update of this app is available!")
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(downloadIntent)
					.setAutoCancel(true)
					.addAction(0,"Download",downloadIntent)
					.addAction(0,"Remind Later",remindIntent)
					.build();

			mNotification.flags |= Notification.FLAG_AUTO_CANCEL; //Clearing once clicked

			// Id 0, so a newer update notice replaces the last one.
			mgr.notify(0, mNotification);
		}
	};

	/**
	 * Builds the device-list request as JSON from the credentials stored in "MyPref" and the fixed
	 * app version.
	 */
	private String getDeviceListPayload() {
		// Re-reads the preferences file on each call, so a logout that cleared it shows up here at
		// once.
		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		GetDeviceRequest payload = new GetDeviceRequest();
		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		payload.setIMEI(pref.getString("imeiPreference", null));
		payload.setPassword(pref.getString("passwordPreferenmce", null));
		payload.setPhoneModel(pref.getString("phoneModelPreference", null));
		payload.setRegID(pref.getString("regIdPreference", null));
		payload.setUserName(pref.getString("userNamePreference", null));

		ObjectMapper objectMapper = new ObjectMapper();
		String payloadData = null;
		try {
			payloadData = objectMapper.writeValueAsString(payload);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when Jackson cannot serialise the request; the exceptions are only printed.
		return payloadData;
	}

	/**
	 * Builds the command request as JSON from the stored credentials, this device's IMEI read
	 * live, and the static deviceID and requestFor, both of which must already hold the chosen
	 * vehicle and command.
	 */
	private String getPowerStatusPayload() {
		LoginRequest payload = new LoginRequest();
		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		payload.setUserName(pref.getString("userNamePreference", null));
		payload.setPassword(pref.getString("passwordPreferenmce", null));
		imei = VTSUtills.getIMEI(context);
		payload.setIMEI(imei);
		payload.setPhoneModel(pref.getString("phoneModelPreference", null));
		regid = GCMRegistrar.getRegistrationId(getActivity());
		payload.setRegID(pref.getString("regIdPreference", null));
		payload.setDeviceID(deviceID);
		payload.setRequestFor(requestFor);

		ObjectMapper objectMapper = new ObjectMapper();
		String payloadData = null;
		try {
			payloadData = objectMapper.writeValueAsString(payload);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return payloadData;
	}

	/**
	 * Sets m_haveConnectedWifi and returns it; callers use the field right after calling, so this
	 * must run first.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			m_haveConnectedWifi = true;
		} else
			m_haveConnectedWifi = false;
		return m_haveConnectedWifi;
	}

	/**
	 * Loads the device list with a blocking progress dialog, then applies the reply to the screen,
	 * the cache and the timers; auto-reload and retries create this task again.
	 */
	class GetDeviceTask extends AsyncTask<String, Void, ServiceResponse> {
		private Context context = null;
		private ProgressDialog progressDialog = null;

		public GetDeviceTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "Loading",
					"Please Wait...");
		}

		/**
		 * Makes one SOAP 1.1 call with .NET encoding and a 90-second timeout, and reduces every
		 * outcome to a ServiceResponse: the reply text on success, or an error message with the
		 * exception flag set.
		 */
		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = new ServiceResponse();

			String result = null;
			String payload = params[0];
			System.out.println("device list task");
			try {
				if (VTSUtills.isNetworkAvailable(getActivity())) {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.GET_DEVICE_LIST);

					request.addProperty("argument", payload);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							Constants.URL, 90000);

					androidHttpTransport.call(Constants.GET_DEVICE_ACTION,
							envelope);
					// A SOAP fault leaves result null, which the next check turns into the
					// maintenance message.
					if (!(envelope.bodyIn instanceof SoapFault)) {
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						result = resultsRequestSOAP.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsRequestSOAP));
					}
					if (result != null) {
						serviceResponse.setResponseMessage(result);
						serviceResponse.setHavingException(false);
					} else {
						serviceResponse.setHavingException(true);
						serviceResponse
								.setResponseMessage("The server is under maintenance. Please try again.");
					}
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse
							.setResponseMessage("Internet is not available. Please check you internet connection.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found!");
			}
			return serviceResponse;
		}

		/**
		 * Applies a successful reply in a fixed order: parse the list, read AppVer, Add, ImgURL
		 * and IsLR from the same JSON, then either log out or update the image, grid, cache and
		 * reload timer, and finally run the update check.
		 */
		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			super.onPostExecute(serviceResponse);
			progressDialog.dismiss();
			if (serviceResponse != null) {
				try {
					if (!serviceResponse.isHavingException()) {

						String result = serviceResponse.getResponseMessage();
						ServiceResponse outputObject = VTSUtills
								.parseServiceResponse(result,
										DeviceListResponseWrapper.class,
										getActivity());
						// The typed list comes from VTSUtills, while the extra top-level fields
						// are read again from the raw JSON below.
						listResponse = ((DeviceListResponseWrapper) outputObject
								.getResponseObject());
						System.out.println(" device list result " + result);
						JSONObject job = new JSONObject(result);
						// Stored for checkUpdate, which Check may start at the end of this method.
						newversn = job.getString("AppVer");

						text_banner.setText(job.getString("Add"));

						String img1 = job.getString("ImgURL");
						int islrp = job.getInt("IsLR");
						System.out.println("GETISLR = " + islrp);
						// An IsLR of 1 clears all of "MyPref", returns to MainActivity and closes
						// this activity, skipping the grid, cache and update check.
						if (islrp == 1) {
							SharedPreferences.Editor epv = pref.edit();
							epv.clear();
							epv.commit();
							Intent intent = new Intent(context,
									MainActivity.class);

							startActivity(intent);
							getActivity().finish();
						} else {

							System.out
									.println("Image url device list " + img1);
							// The image reloads only when its URL differs from Fragmentum.imgurl;
							// spaces become %20 for the download, while the unencoded URL is the
							// one saved.
							if (img1.equals(Fragmentum.imgurl)) {
								System.out.println("Same Image ");
							} else {
								System.out.println("NEW Image ");
								String img = img1.replaceAll(" ", "%20");

								new Fragmentum.LoadImage().execute(
										img);
								// The image name is what is left after taking out a fixed
								// uploads-folder prefix; a URL without that prefix is kept whole.
								Fragmentum.imagename = img.replace(
										"http://www.tracker-host.example/vts/UploadedImages/",
										"");

								SharedPreferences.Editor pref1 = pref.edit();
								pref1.putString("profilepicPreference", img1);
								pref1.commit();
							}
							System.out.println("version = "
									+ job.getString("AppVer"));

							System.out
									.println(" Latest App Version " + newversn);

							// On success the list is shared with the host through
							// Fragmentum.listResponsefrg before the grid is rebuilt, and any other
							// status code shows the server's message with a request to log in
							// again.
							if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
								Fragmentum.listResponsefrg = listResponse;
								DeviceListAdapter adapter = new DeviceListAdapter(
										context, listResponse.getResult());
								devicesList.setAdapter(adapter);

								manager = PersistenceManager
										.getInstance(getActivity());
								sqLiteDatabase = manager.getWriteHandle();

								// One row is inserted per vehicle with a location; the AC status
								// goes in twice, as a boolean and as getACStatus1, in separate
								// columns.
								for (Result resultIteration : listResponse
										.getResult()) {
									// A vehicle without a location has no row to cache.
									if (resultIteration.getLastLocation() == null) continue;
									ContentValues contentValues = new ContentValues();
									contentValues
											.put(Constants.ACStatus_Column,
													resultIteration
															.getLastLocation()
															.isACStatus());
									contentValues
											.put(Constants.DateTime_Column,
													resultIteration
															.getLastLocation()
															.getDateTime());
									contentValues
											.put(Constants.DeviceId_Column,
													resultIteration
															.getDeviceID());
									contentValues
											.put(Constants.DeviceType_Column,
													resultIteration
															.getDeviceType());
									contentValues.put(
											Constants.DisplayName_Column,
											resultIteration.getDisplayName());
									contentValues
											.put(Constants.Heading_Column,
													resultIteration
															.getLastLocation()
															.getHeading());
									contentValues
											.put(Constants.Ignition_Column,
													resultIteration
															.getLastLocation()
															.getIgnition());
									contentValues
											.put(Constants.Latitude_Column,
													resultIteration
															.getLastLocation()
															.getLatitude());
									contentValues
											.put(Constants.Longitude_Column,
													resultIteration
															.getLastLocation()
															.getLongitude());
									contentValues
											.put(Constants.SpeedKPH_Column,
													resultIteration
															.getLastLocation()
															.getSpeedKPH());
									contentValues.put(Constants.Status_Column,
											""
													+ resultIteration
															.getLastLocation()
															.getStatus());
									contentValues
											.put(Constants.AcStatus1_Column,
													resultIteration
															.getLastLocation()
															.getACStatus1());
									contentValues
											.put(Constants.Temperature_Column,
													resultIteration
															.getLastLocation()
															.getTemp1());
									// The address column always gets the fixed text "abc" rather
									// than a real address.
									contentValues.put(Constants.Address_Column,
											"abc");
									contentValues
											.put(Constants.Vehicle_type,
													resultIteration
															.getVehicletype());
									manager.insertValues(sqLiteDatabase,
											Constants.LocationDetails_Table,
											null, contentValues);

								}
								VTSUtills.getTables(context);
								// The interval is in milliseconds, so "60000" reloads one minute
								// after each successful load and keeps the cycle going; "0" stops
								// it.
								String interval = sharedpreferences.getString(
										"prefrefreshtiming", "0");
								if (!interval.equals("0")) {
									// Clears what-0 messages on mHandler before queuing the next
									// reload.
									mHandler.removeMessages(0);
									mHandler.postDelayed(new Runnable() {
										public void run() {
											GetDeviceTask task = new GetDeviceTask(
													context);
											task.execute(getDeviceListPayload());
										}
									}, Integer.parseInt(interval));

								}
							} else {
								VTSUtills
										.openAlert(
												context,
												""
														+ listResponse
																.getResultStatus()
																.getStatusMessage()
														+ " Please Log out and login again.");

							}
							// Runs on both status branches, but only after a reply without IsLR
							// set.
							Check();
						}
					} else {
						// Failed replies retry while counterror is below 3: starting from 0 that
						// allows three retries, and after that the error message is shown.
						if (counterror < 3) {
							GetDeviceTask task = new GetDeviceTask(getActivity());
							task.execute(getDeviceListPayload());
							counterror++;
						} else {
							VTSUtills.openAlert(getActivity(),
									serviceResponse.getResponseMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
			{
				// A null response has a lower threshold of 2, counting against the same counter.
				if(counterror < 2){

					GetDeviceTask task = new GetDeviceTask(getActivity());
					task.execute(getDeviceListPayload());
					counterror++;

				}
			}
		}
	}

	/**
	 * The swipe-to-refresh twin of GetDeviceTask: same call and same handling of the reply, but
	 * with no progress dialog, since the swipe spinner shows progress and is stopped first thing
	 * in onPostExecute.
	 */
	class GetDeviceTaskRefresh extends AsyncTask<String, Void, ServiceResponse> {
		private Context context = null;

		public GetDeviceTaskRefresh(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = new ServiceResponse();

			String result = null;
			String payload = params[0];
			System.out.println("device list task");
			try {
				if (VTSUtills.isNetworkAvailable(getActivity())) {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.GET_DEVICE_LIST);

					request.addProperty("argument", payload);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							Constants.URL, 90000);

					androidHttpTransport.call(Constants.GET_DEVICE_ACTION,
							envelope);
					if (!(envelope.bodyIn instanceof SoapFault)) {
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						result = resultsRequestSOAP.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsRequestSOAP));
					}
					if (result != null) {
						serviceResponse.setResponseMessage(result);
						serviceResponse.setHavingException(false);
					} else {
						serviceResponse.setHavingException(true);
						serviceResponse
								.setResponseMessage("The server is under maintenance. Please try again.");
					}
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse
							.setResponseMessage("Internet is not available. Please check you internet connection.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found!");
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			super.onPostExecute(serviceResponse);
			// Stopped before the reply is handled, so the spinner clears even when handling fails.
			stopSwipeRefresh();
			if (serviceResponse != null) {
				try {
					if (!serviceResponse.isHavingException()) {

						String result = serviceResponse.getResponseMessage();
						ServiceResponse outputObject = VTSUtills
								.parseServiceResponse(result,
										DeviceListResponseWrapper.class,
										getActivity());
						listResponse = ((DeviceListResponseWrapper) outputObject
								.getResponseObject());
						System.out.println(" device list result " + result);
						JSONObject job = new JSONObject(result);
						newversn = job.getString("AppVer");

						text_banner.setText(job.getString("Add"));

						String img1 = job.getString("ImgURL");
						int islrp = job.getInt("IsLR");
						System.out.println("GETISLR = " + islrp);
						if (islrp == 1) {
							SharedPreferences.Editor epv = pref.edit();
							epv.clear();
							epv.commit();
							Intent intent = new Intent(context,
									MainActivity.class);

							startActivity(intent);
							getActivity().finish();
						} else {

							System.out
									.println("Image url device list " + img1);

							if (img1.equals(Fragmentum.imgurl)) {
								System.out.println("Same Image ");
							} else {
								System.out.println("NEW Image ");
								String img = img1.replaceAll(" ", "%20");

								new Fragmentum.LoadImage().execute(
										img);
								Fragmentum.imagename = img.replace(
										"http://www.tracker-host.example/vts/UploadedImages/",
										"");

								SharedPreferences.Editor pref1 = pref.edit();
								pref1.putString("profilepicPreference", img1);
								pref1.commit();
							}

							System.out.println("version = "
									+ job.getString("AppVer"));

							System.out
									.println(" Latest App Version " + newversn);

							if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
								Fragmentum.listResponsefrg = listResponse;
								DeviceListAdapter adapter = new DeviceListAdapter(
										context, listResponse.getResult());
								devicesList.setAdapter(adapter);

								manager = PersistenceManager
										.getInstance(getActivity());
								sqLiteDatabase = manager.getWriteHandle();

								for (Result resultIteration : listResponse
										.getResult()) {
									// A vehicle without a location has no row to cache.
									if (resultIteration.getLastLocation() == null) continue;
									ContentValues contentValues = new ContentValues();
									contentValues
											.put(Constants.ACStatus_Column,
													resultIteration
															.getLastLocation()
															.isACStatus());
									contentValues
											.put(Constants.DateTime_Column,
													resultIteration
															.getLastLocation()
															.getDateTime());
									contentValues
											.put(Constants.DeviceId_Column,
													resultIteration
															.getDeviceID());
									contentValues
											.put(Constants.DeviceType_Column,
													resultIteration
															.getDeviceType());
									contentValues.put(
											Constants.DisplayName_Column,
											resultIteration.getDisplayName());
									contentValues
											.put(Constants.Heading_Column,
													resultIteration
															.getLastLocation()
															.getHeading());
									contentValues
											.put(Constants.Ignition_Column,
													resultIteration
															.getLastLocation()
															.getIgnition());
									contentValues
											.put(Constants.Latitude_Column,
													resultIteration
															.getLastLocation()
															.getLatitude());
									contentValues
											.put(Constants.Longitude_Column,
													resultIteration
															.getLastLocation()
															.getLongitude());
									contentValues
											.put(Constants.SpeedKPH_Column,
													resultIteration
															.getLastLocation()
															.getSpeedKPH());
									contentValues.put(Constants.Status_Column,
											""
													+ resultIteration
															.getLastLocation()
															.getStatus());
									contentValues
											.put(Constants.AcStatus1_Column,
													resultIteration
															.getLastLocation()
															.getACStatus1());
									contentValues
											.put(Constants.Temperature_Column,
													resultIteration
															.getLastLocation()
															.getTemp1());
									contentValues.put(Constants.Address_Column,
											"abc");
									contentValues
											.put(Constants.Vehicle_type,
													resultIteration
															.getVehicletype());
									manager.insertValues(sqLiteDatabase,
											Constants.LocationDetails_Table,
											null, contentValues);

								}
								VTSUtills.getTables(context);
								String interval = sharedpreferences.getString(
										"prefrefreshtiming", "0");
								if (!interval.equals("0")) {
									mHandler.removeMessages(0);
									mHandler.postDelayed(new Runnable() {
										public void run() {
											GetDeviceTask task = new GetDeviceTask(
													context);
											task.execute(getDeviceListPayload());
										}
									}, Integer.parseInt(interval));

								}
							} else {
								VTSUtills
										.openAlert(
												context,
												""
														+ listResponse
																.getResultStatus()
																.getStatusMessage()
														+ " Please Log out and login again.");

							}
							// The update check also runs after a swipe refresh, under the same
							// five-minute gate.
							Check();
						}
					} else {
						// Retries go through GetDeviceTask, so a retried swipe shows the progress
						// dialog.
						if (counterror < 3) {
							GetDeviceTask task = new GetDeviceTask(getActivity());
							task.execute(getDeviceListPayload());
							counterror++;
						} else {
							VTSUtills.openAlert(getActivity(),
									serviceResponse.getResponseMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
			{
				if(counterror < 2){

					GetDeviceTask task = new GetDeviceTask(getActivity());
					task.execute(getDeviceListPayload());
					counterror++;

				}
			}
		}
	}

	/**
	 * Sends one ignition or parking command and shows the server's answer as a long toast.
	 */
	class GetPowerTask extends AsyncTask<String, Void, ServiceResponse> {
		private String msg;
		private Context context = null;
		private ProgressDialog progressDialog = null;

		public GetPowerTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "Loading",
					"Please Wait...");
		}

		/**
		 * Same SOAP steps as the device-list call, but to the request-service method and action
		 * with a 60-second timeout, and with its own error texts.
		 */
		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = new ServiceResponse();

			String result = null;
			String payload = params[0];
			System.out.println("power request");
			try {
				if (VTSUtills.isNetworkAvailable(context)) {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.REQUEST_SERVICE_METHOD);

					request.addProperty("argument", payload);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							Constants.URL, 60000);

					androidHttpTransport.call(
							Constants.GET_REQUEST_SERVICE_ACTION, envelope);
					if (!(envelope.bodyIn instanceof SoapFault)) {
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						result = resultsRequestSOAP.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsRequestSOAP));
					}
					if (result != null) {
						serviceResponse.setResponseMessage(result);
						serviceResponse.setHavingException(false);
					} else {
						serviceResponse.setHavingException(true);
						serviceResponse
								.setResponseMessage("There is a problem on server.Please try again.");
					}
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse
							.setResponseMessage("Internet is not available.Please check you internet connection.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found");
			}
			return serviceResponse;
		}

		/**
		 * Shows the reply's "Result" field, or the whole message when it is not JSON with that
		 * field, so a network failure shows its error text.
		 */
		@Override
		protected void onPostExecute(ServiceResponse result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			System.out.println("result = " + result.getResponseMessage());
			try {
				msg = new JSONObject(result.getResponseMessage())
						.getString("Result");
				System.out.println(" msg -= " + msg);

			} catch (JSONException e) {
				e.printStackTrace();
				// No result to read: the failure's own text is shown.
				msg = result.getResponseMessage();
			}

			Toast.makeText(context, msg, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * With auto-refresh on, each return to this screen reloads the list, which restarts the reload
	 * cycle scheduled after success; with it off, only the first load in onCreateView and manual
	 * refreshes fetch.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!sharedpreferences.getString("prefrefreshtiming", "0").equals("0")) {
			isOnline();
			if(m_haveConnectedWifi) {
				no_internet.setVisibility(View.INVISIBLE);
				GetDeviceTask task = new GetDeviceTask(getActivity());
				task.execute(getDeviceListPayload());
			}
			else
			{
				no_internet.setVisibility(View.VISIBLE);
				Toast.makeText(
						context,
						"No Internet Connectivity",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Frees the speech engine for good; onStop has already stopped any speech.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
	}

	/**
	 * Stops speech and clears pending what-0 messages on both handlers when the screen leaves
	 * view; onResume starts a new load when auto-refresh is on.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (textToSpeech != null) {
			textToSpeech.stop();
		}
		mHandler.removeMessages(0);
		newHandler.removeMessages(0);
	}

	/**
	 * Swipe gesture: online starts the no-dialog refresh task, which stops the spinner when it
	 * finishes, and offline stops the spinner at once so it does not spin forever.
	 */
	@Override
	public void onRefresh()
	{
		Log.d("REFRESH", "onRefresh SwipeRefreshLayout");

		isOnline();
		if(m_haveConnectedWifi) {
			no_internet.setVisibility(View.INVISIBLE);
			GetDeviceTaskRefresh task = new GetDeviceTaskRefresh(getActivity());
			task.execute(getDeviceListPayload());
		}
		else
		{
			stopSwipeRefresh();
			no_internet.setVisibility(View.VISIBLE);
			Toast.makeText(
					context,
					"No Internet Connectivity",
					Toast.LENGTH_SHORT).show();
		}
	}
	private void stopSwipeRefresh(){
		swipeRefreshLayout.setRefreshing(false);
	}
}
