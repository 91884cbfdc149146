/*
 * Shows the vehicles returned for the account stored in preferences as markers on a Google map,
 * with a search box that filters a vehicle list whose rows move the camera to a vehicle. When
 * online, onCreateView starts GetDeviceTask's SOAP call; its reply is parsed into listResponse,
 * and startMap draws one marker per result, with an icon chosen by type and status. A marker click
 * stores p1 and latlong, sets count to 2 and starts GetAddressTask, whose reverse-geocode result
 * fills the shared address field; on ZERO_RESULTS it asks GetAddressViaSoap instead. Info window
 * adapters read address when drawing, and googleMap stays null until the list loads.
 */
package com.evtelin.mantra;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evtelin.mantra.model.DeviceListResponseWrapper;
import com.evtelin.mantra.model.GeoCoingResultWrapper;
import com.evtelin.mantra.model.GetDeviceRequest;
import com.evtelin.mantra.model.Result;
import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.task.MarshalDouble;
import com.evtelin.mantra.utills.ConnectionManager;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.Online;
import com.evtelin.mantra.utills.Tracker;
import com.evtelin.mantra.utills.VTSUtills;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The fragment is its own TextWatcher for the search box and OnItemClickListener for the vehicle
 * list. Its instance fields carry state between the lifecycle callbacks, the menu handler and the
 * three inner AsyncTask classes, whose onPostExecute methods run on the main thread.
 */
@SuppressLint("NewApi")
public class FragmentAllVehicles extends Fragment implements TextWatcher,
		AdapterView.OnItemClickListener {

	/**
	 * Null until startMap runs after a successful device-list load. Once it is set, further
	 * startMap calls draw nothing, and the menu's map actions check it before acting.
	 */
	private GoogleMap googleMap = null;
	TextToSpeech textToSpeech = null;
	private MapView mapview;
	private double mylatitude, mylongitude;
	/**
	 * Map type name read from default preferences in onCreate; startMap compares it
	 * case-sensitively with "Satelite", "Normal" and "Tarran".
	 */
	String display;
	SharedPreferences sharedPrefs;
	/**
	 * Last reverse-geocoded address, shared by the address tasks, the marker snippets and the info
	 * window adapters; null until the first address result.
	 */
	String address = null;
	Button hybrid, satelite;
	static int check_view;
	int mapResource = 0;
	int mapResourceaa = 0;
	private double m_heading = 1;
	/**
	 * Selects which branch an onPostExecute takes: it is set to 1 after the device-list request
	 * starts and to 2 after a marker click starts a geocode request. In onTextChanged, the
	 * parameter of the same name hides this field.
	 */
	private int count = 0;
	/**
	 * Counts marker clicks; when the first geocode result sees 1, one more request is made before
	 * any window is shown.
	 */
	private int mapcount = 0;
	/**
	 * marker is the last marker added by startMap; p1 is the last marker clicked, which the
	 * address results update.
	 */
	Marker marker, p1;
	/**
	 * Position of the last clicked marker, read by both address tasks to build their requests.
	 */
	private LatLng latlong;
	/**
	 * Parsed device list; null until GetDeviceTask's reply has been handled.
	 */
	DeviceListResponseWrapper listResponse;
	/**
	 * Index field used by the marker loop in startMap.
	 */
	private int i;
	ListView listviewVehicles;
	EditText autosearchvehicle;
	boolean mut;
	String status;
	ImageView cross;
	RelativeLayout rl;
	Tracker gps;
	String speed;
	int DeviceId;
	String dateTime;
	String distance;
	String heading;
	String displayName;
	SharedPreferences pref;
	/**
	 * Markers in the order of the listResponse results, searched by title in onItemClick.
	 */
	ArrayList<Marker> markerlist = new ArrayList<Marker>();
	static String latitude_all;
	static String longitute_all;
	Dialog dialog;
	/**
	 * Static so the inner tasks and listeners can reach it; GetAddressTask's constructor
	 * overwrites it with the context it is given.
	 */
	static Context context;

	/**
	 * Only the map type preference is read here; the map itself waits for the device list.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With the default "normal", no branch in startMap matches, because the comparison is
		// case-sensitive, but the final else still picks MAP_TYPE_NORMAL.
		display = sharedPrefs.getString("prefmapdisplay", "normal");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.mapview, container, false);
		autosearchvehicle = (EditText) rootview.findViewById(R.id.autoSearchmap);
		listviewVehicles = (ListView) rootview.findViewById(R.id.listViewVehicle);
		// The search box and list are found in both cases. Only the online path wires the
		// listeners, creates the map view and starts the load; offline, the view is returned empty
		// and mapview stays null.
		if (Online.isOnline(getActivity())) {
			mapview = (MapView) rootview.findViewById(R.id.map);
			// MapView needs the fragment lifecycle forwarded by hand; this is the first such call,
			// and onResume, onPause, onLowMemory and onDestroy forward the rest.
			mapview.onCreate(savedInstanceState);
			// Initialises the Maps API so that startMap can use BitmapDescriptorFactory for the
			// marker icons.
			MapsInitializer.initialize(getActivity());
			// The location and map-type menu items appear only when the fragment was online at
			// creation.
			setHasOptionsMenu(true);
			rl = (RelativeLayout) rootview.findViewById(R.id.rel);
			rl.setVisibility(View.VISIBLE);
			cross = (ImageView) rootview.findViewById(R.id.cross_btn);
			listviewVehicles.setOnItemClickListener(FragmentAllVehicles.this);
			cross.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard, empties the search box and gives the list an adapter
					// over an empty list, so no suggestions stay visible. Clearing the text also
					// calls onTextChanged with an empty string, which sets an empty adapter as
					// well.
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							autosearchvehicle.getWindowToken(), 0);
					// resultList starts empty, so the removals below leave it empty.
					ArrayList<Result> resultList = new ArrayList<Result>();
					autosearchvehicle.setText("");
					// Before the device list has arrived there is nothing to take out.
					if (listResponse != null)
					for (Result result : listResponse
							.getResult()) {
						resultList.remove(result);
					}
					Adapter_LastLocation adapter = new Adapter_LastLocation(
							context, resultList);
					listviewVehicles.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});
			// Each keystroke rebuilds the filtered list through onTextChanged.
			autosearchvehicle.addTextChangedListener(this);
			try {
				// The task's onPostExecute runs later on the main thread, after this method has
				// set count to 1, so the reply takes the device-list branch.
				GetDeviceTask task = new GetDeviceTask(context);
				task.execute(getDeviceListPayload());
				count = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "Please Connect to the internet ",
					Toast.LENGTH_LONG).show();
		}
		return rootview;

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapview != null) {
			// mapview is assigned only when onCreateView found a connection. Each lifecycle
			// forward goes to it whenever it was assigned, whatever the connection is now.
			mapview.onResume();
		} else {
			Toast.makeText(context, "Please Connect to the internet ",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapview != null) {
			mapview.onPause();
		} else {
			Toast.makeText(context, "Please Connect to the internet ",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Asks for a collection before forwarding to the map view; the toast below appears
		// whenever the fragment was created offline.
		System.gc();
		if (mapview != null) {
			mapview.onLowMemory();
		} else {
			Toast.makeText(context, "Please Connect to the internet ",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapview != null) {
			mapview.onDestroy();
			if (null != googleMap) {
				googleMap.clear();
			}
		} else {
			Toast.makeText(context, "Please Connect to the internet ",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestroyView() {
		// Markers are cleared when the view goes. googleMap is not reset here, and startMap draws
		// only while it is null.
		if (null != googleMap) {
			googleMap.clear();
		}
		super.onDestroyView();
	}

	/**
	 * Draws the markers once the device list is loaded. It relies on listResponse being set and on
	 * mapview existing, as it is when an onPostExecute's count-1 branch calls it.
	 */
	private void startMap() {
		int statusa = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity().getBaseContext());

		// When Google Play services is missing or outdated, only the platform error dialog is
		// shown (request code 10), and no map is built.
		if (statusa != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusa,
					getActivity(), requestCode);
			dialog.show();

		} else {
			System.gc();
			// This guard makes the body run only on the first successful load.
			if (null == googleMap) {
				googleMap = mapview.getMap();
				// Example: "Tarran" gives MAP_TYPE_TERRAIN, "Satelite" gives MAP_TYPE_HYBRID
				// rather than MAP_TYPE_SATELLITE, and any other or empty value gives
				// MAP_TYPE_NORMAL.
				if (display != null && !display.equals("")) {
					if (display.equals("Satelite")) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					} else if (display.equals("Normal")) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					} else if (display.equals("Tarran")) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					} else {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				} else {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				// Collects every marker position so that the camera can fit them all.
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// For each result, the icon is picked by vehicle type and then by status. Types 1,
				// 2, 4, 5, 8 and 9 each have their own four drawables, and any other type uses the
				// car drawables.
				for (i = 0; i < listResponse.getResult().size(); i++) {

					int m_vehicle_type = listResponse.getResult().get(i)
							.getVehicletype();
					int m_status = this.listResponse.getResult().get(i)
							.getLastLocation().getStatus();
					m_heading = this.listResponse.getResult().get(i)
							.getLastLocation().getHeading();
					// If the status matches none of the four constants, mapResource keeps the
					// value from the previous result, or 0 for the first one.
					if (m_vehicle_type == 1) {
						if (m_status == Constants.IN_MOTION) {
							mapResource = R.drawable.bus_22_0;
						} else if (m_status == Constants.IDLING) {
							mapResource = R.drawable.bus_23_0;
						} else if (m_status == Constants.STOP) {
							mapResource = R.drawable.bus_21_0;
						} else if (m_status == Constants.NOTWORKING) {
							mapResource = R.drawable.bus_24_0;
						}
					} else if (m_vehicle_type == 2) {
						if (m_status == Constants.IN_MOTION) {
							mapResource = R.drawable.green_truck;
						} else if (m_status == Constants.IDLING) {
							mapResource = R.drawable.yellow_truck;
						} else if (m_status == Constants.STOP) {
							mapResource = R.drawable.truck_21;
						} else if (m_status == Constants.NOTWORKING) {
							mapResource = R.drawable.blue_truck;
						}
					} else if (m_vehicle_type == 4) {
						if (m_status == Constants.IN_MOTION) {
							mapResource = R.drawable.bike_22_0;
						} else if (m_status == Constants.IDLING) {
							mapResource = R.drawable.bike_23_0;
						} else if (m_status == Constants.STOP) {
							mapResource = R.drawable.bike_21_0;
						} else if (m_status == Constants.NOTWORKING) {
							mapResource = R.drawable.bike_24_0;
						}
					} else if (m_vehicle_type == 5) {
						if (m_status == Constants.IN_MOTION) {
							mapResource = R.drawable.greenman;
						} else if (m_status == Constants.IDLING) {
							mapResource = R.drawable.yellowman;
						} else if (m_status == Constants.STOP) {
							mapResource = R.drawable.redman;
						} else if (m_status == Constants.NOTWORKING) {
							mapResource = R.drawable.blueman;
						}
					} else if (m_vehicle_type == 8) {
						if (m_status == Constants.IN_MOTION) {
							mapResource = R.drawable.jcb_small_green;
						} else if (m_status == Constants.IDLING) {
							mapResource = R.drawable.jcb_small_orange;
						} else if (m_status == Constants.STOP) {
							mapResource = R.drawable.jcb_small_red;
						} else if (m_status == Constants.NOTWORKING) {
							mapResource = R.drawable.jcb_small_blue;
						}
					} else if (m_vehicle_type == 9) {
						if (m_status == Constants.IN_MOTION) {
							mapResource = R.drawable.ambul_small_greeen;
						} else if (m_status == Constants.IDLING) {
							mapResource = R.drawable.ambul_small_yellow;
						} else if (m_status == Constants.STOP) {
							mapResource = R.drawable.ambul_small_red;
						} else if (m_status == Constants.NOTWORKING) {
							mapResource = R.drawable.ambul_small_blue;
						}
					} else {
						if (m_status == Constants.IN_MOTION) {
							mapResource = R.drawable.green_car;
						} else if (m_status == Constants.IDLING) {
							mapResource = R.drawable.yellow_car;
						} else if (m_status == Constants.STOP) {
							mapResource = R.drawable.red_car;
						} else if (m_status == Constants.NOTWORKING) {
							mapResource = R.drawable.blue_car;
						}
					}

					// Likewise, status keeps the previous result's text when the code is not one
					// of the four, or stays null for the first result.
					if (m_status == Constants.IN_MOTION) {
						status = "Motion";
					} else if (m_status == Constants.IDLING) {
						status = "Idling";
					} else if (m_status == Constants.STOP) {
						status = "Stop";
					} else if (m_status == Constants.NOTWORKING) {
						status = "Not Working";
					}
					double latitude = this.listResponse.getResult().get(i)
							.getLastLocation().getLatitude();

					double longitude = this.listResponse.getResult().get(i)
							.getLastLocation().getLongitude();

					// The title packs the display name, status, speed, time and distance on
					// separate lines and ends in an "Address :" label. The snippet is the current
					// address, which is null before any lookup.
					marker = googleMap
							.addMarker(new MarkerOptions()
									.position(
											new LatLng(latitude,
													longitude))
									.title(this.listResponse.getResult()
											.get(i).getDisplayName()
											+ "\nStatus :"
											+ status
											+ "\nSpeed : "
											+ this.listResponse.getResult()
													.get(i).getLastLocation()
													.getSpeedKPH()
											+ " Km/Hr "
											+ "\nDateTime : "
											+ this.listResponse.getResult()
													.get(i).getLastLocation()
													.getDateTime()
											+ "\nDistance : "
											+ this.listResponse.getResult()
													.get(i).getLastLocation()
													.getTotalDistance()
											+ " Kms "
											+ "\nAddress : ").snippet(address)
									.icon(BitmapDescriptorFactory
											.fromResource(mapResource)));

					// Kept so that onItemClick can find a vehicle's marker by its title.
					markerlist.add(marker);
					builder.include(marker.getPosition());
				}
				// With an empty result list nothing is included, and LatLngBounds.Builder.build
				// throws IllegalStateException, which ends startMap before the camera moves or the
				// listeners are set.
				LatLngBounds bounds = builder.build();
				// 90 is the padding in pixels kept between the bounds and the map edge.
				CameraUpdate cu = CameraUpdateFactory
						.newLatLngBounds(bounds, 90);

				googleMap.animateCamera(cu);
				// Returning null from getInfoWindow keeps the default frame and puts
				// getInfoContents' view inside it. This first adapter only colours the text; the
				// adapter installed after an address result fills it in.
				googleMap
						.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
							public View getInfoWindow(Marker marker) {
								return null;
							}

							public View getInfoContents(Marker marker) {
								View v = getActivity().getLayoutInflater()
										.inflate(R.layout.custom_info, null);
								((TextView) v.findViewById(R.id.info))
										.setTextColor(Color.BLACK);

								return v;
							}

						});
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

							@Override
							public boolean onMarkerClick(Marker arg0) {
								// Saved for the address tasks, which run after this listener
								// returns.
								latlong = arg0.getPosition();
								p1 = arg0;
								arg0.hideInfoWindow();
								GetAddressTask task = new GetAddressTask(context);
								// The URL template is filled with the marker's latitude and then
								// its longitude.
								task.execute(String.format(
										Constants.REVERSE_GEOCODE_URL,
										latlong.latitude, latlong.longitude));
								// count is set after execute, but onPostExecute runs later on the
								// main thread, so it sees 2 and takes the geocode branch.
								count = 2;
								mapcount++;

								// Returning true consumes the click, so the map neither centres on
								// the marker nor opens its window; the address result opens the
								// window instead.
								return true;
							}
						});

			}
		}
	}

	/**
	 * Builds the JSON argument for the device-list call from the login values stored in "MyPref";
	 * a missing key leaves its field null.
	 */
	private String getDeviceListPayload() {
		pref = context.getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		GetDeviceRequest payload = new GetDeviceRequest();
		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		payload.setIMEI(pref.getString(
				"imeiPreference", null));
		payload.setPassword(pref.getString(
				"passwordPreferenmce", null));
		payload.setPhoneModel(pref.getString(
				"phoneModelPreference", null));
		payload.setRegID(pref.getString(
				"regIdPreference", null));
		payload.setUserName(pref.getString(
				"userNamePreference", null));

		ObjectMapper mapper = new ObjectMapper();
		String payloadData = null;

		try {
			payloadData = mapper.writeValueAsString(payload);

		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On any serialisation error the stack trace is printed and null is returned.
		return payloadData;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflated through the activity's inflater; the items exist only after
		// setHasOptionsMenu(true), which onCreateView calls only when online.
		getActivity().getMenuInflater().inflate(R.menu.menu_map2, menu);

	}

	/**
	 * The three map-type items act only when the device is online and googleMap exists. Otherwise
	 * they show a toast or do nothing.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isHandled = true;

		switch (item.getItemId()) {
		case R.id.action_my_location:

			if (Online.isOnline(getActivity())) {
				// A Tracker is created on every tap; when it cannot get a location, its settings
				// alert is shown instead.
				gps = new Tracker(getActivity());
				if (gps.canGetLocation()) {
					mylatitude = gps.getLatitude();
					mylongitude = gps.getLongitude();
					if (null != googleMap) {
						googleMap = mapview.getMap();
						LatLng my_location = new LatLng(mylatitude, mylongitude);

						// The location marker has no title. When the adapter installed after an
						// address result draws its window, the text therefore starts with "My
						// Address: ".
						mapResourceaa = R.drawable.ic_latitude;
						googleMap
								.addMarker(new MarkerOptions()
										.position(my_location)
										.icon(BitmapDescriptorFactory
												.fromResource(mapResourceaa)));

					}
				} else {
					gps.showSettingsAlert();
				}

			} else {
				Toast.makeText(context, "Please Connect to the internet ",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.satelite_view2:
			
			if (Online.isOnline(getActivity())) {
				// The map exists only once the device list has loaded.
				if (null != googleMap)
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			} else {
				Toast.makeText(context, "Please Connect to the internet ",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.normal_view2:
			
			if (Online.isOnline(getActivity())) {

				if (null != googleMap)
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			} else {
				Toast.makeText(context, "Please Connect to the internet ",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tarran_view2:
			if (Online.isOnline(getActivity())) {

				if (null != googleMap)
				googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			} else {
				Toast.makeText(context, "Please Connect to the internet ",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			// Unhandled items go to the fragment's default handling, and its result is returned.
			isHandled = super.onOptionsItemSelected(item);
			break;
		}

		return isHandled;
	}

	/**
	 * Filters the vehicle list by a case-insensitive substring of the display name. For example,
	 * typing "ab" keeps "Cab 12" and "ABX" but not "Car 3", and empty text shows an empty list.
	 * Any exception, such as listResponse still being null before the load finishes, is swallowed
	 * and the list stays as it was.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		ArrayList<Result> resultList = new ArrayList<Result>();
		try {

			// count here is the method parameter for characters added, not the field that selects
			// the task branch.
			Log.d("Text : ", s + " start = " + start + " before = " + before
					+ " count = " + count);
			if (s.length() == 0) {

				for (Result result : listResponse
						.getResult()) {
					resultList.remove(result);
				}
				Adapter_LastLocation adapter = new Adapter_LastLocation(context,
						resultList);
				listviewVehicles.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} else {
				for (Result result : listResponse
						.getResult()) {
					if (result.getDisplayName().toLowerCase()
							.contains(s.toString().toLowerCase()))
						resultList.add(result);
				}
				Adapter_LastLocation adapter = new Adapter_LastLocation(context,
						resultList);
				listviewVehicles.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Clears the search, then moves the camera to every marker whose title contains the tapped
	 * vehicle's display name.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("click");
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		ArrayList<Result> resultList = new ArrayList<Result>();
		autosearchvehicle.setText("");
		for (Result result : listResponse.getResult()) {
			resultList.remove(result);

		}
		Adapter_LastLocation adapter = new Adapter_LastLocation(context,
				resultList);
		listviewVehicles.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The row's tag is read as a Result; a result with no last location moves nothing.
		Result itemClickResult = (Result) view.getTag();
		if (itemClickResult.getLastLocation() != null) {
			String arr = itemClickResult.DisplayName.toString();
			System.out.println("item = "
					+ itemClickResult.getDisplayName());
			// Matching is by substring of the title, so the name "V1" also matches a marker titled
			// "V12 ...". Each match is added to the bounds, and the camera animates to the bounds
			// gathered so far, ending on a box around all matches. The local i hides the field
			// used by startMap.
			for (int i = 0; i < markerlist.size(); i++) {
				System.out.println("marker size " + markerlist.size());
				if (markerlist.get(i).getTitle().contains(arr)) {
					System.out.println(" marker "
							+ markerlist.get(i).getTitle());
					builder.include(markerlist.get(i).getPosition());
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
							builder.build(), 90);
					googleMap.animateCamera(cu);
				}
			}
		}

	}

	/**
	 * Fetches a reverse-geocode result by HTTP GET and, in onPostExecute, updates the shared
	 * address and the clicked marker's window. Its count-1 branch repeats GetDeviceTask's
	 * device-list handling.
	 */
	class GetAddressTask extends AsyncTask<String, Void, ServiceResponse> {

		private ProgressDialog progressDialog = null;

		public GetAddressTask(Context context) {
			// Writes the shared static context, not a field of its own.
			FragmentAllVehicles.context = context;
		}

		/**
		 * The progress dialog belongs to the activity and is dismissed first thing in
		 * onPostExecute.
		 */
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(),
					"Finding address", "Please Wait...");
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = null;
			try {
				String serverUrl = params[0];
				System.out.println("GeoAddress " + serverUrl);
				ConnectionManager connectionManager = ConnectionManager
						.getInstance(context);
				serviceResponse = connectionManager.callServiceViaGet(
						serverUrl, GeoCoingResultWrapper.class);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return serviceResponse;
		}

		@SuppressLint("InflateParams")
		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			progressDialog.dismiss();
			if (serviceResponse != null && !serviceResponse.isHavingException()) {
				try {
					if (!serviceResponse.isHavingException()) {
						System.out.println(" COUNT = " + count);
						if (count == 1) {

							String result = serviceResponse.getResponseMessage();
							ServiceResponse outputObject = VTSUtills
									.parseServiceResponse(result,
											DeviceListResponseWrapper.class,
											context);
							listResponse = (DeviceListResponseWrapper) outputObject
									.getResponseObject();
							if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
								startMap();

							} else {

								VTSUtills.openAlert(getActivity(),
										listResponse.getResultStatus()
												.getStatusMessage()
												+ " Please Log out and login again.");
							}
						} else if (count == 2) {
							System.out.println("Map Count = " + mapcount);
							GeoCoingResultWrapper resultWrapper = (GeoCoingResultWrapper) serviceResponse
									.getResponseObject();
							String status = resultWrapper.getStatus();
							// OVER_QUERY_LIMIT leaves the address blank. Any other status besides
							// ZERO_RESULTS takes the first formatted address, if there is one.
							if (status.equals("OVER_QUERY_LIMIT")) {
								address = "";
							} else if (status.equals("ZERO_RESULTS")) {
								System.out.println("ZERO_RESULTS");
								// No address until GetAddressViaSoap brings this marker's one.
								address = "";
								GetAddressViaSoap got = new GetAddressViaSoap();
								got.execute("");
							} else {
								address = resultWrapper.getResults().isEmpty() ? ""
										: resultWrapper.getResults().get(0).getFormattedAddress();
							}
							p1.setSnippet(address);
							// Worked trace: the first marker click raises mapcount to 1, so the
							// first result hides the window, requests the same address again and
							// sets mapcount to 2; the second result finds 2 and shows the window.
							// Later clicks raise mapcount to 3 and beyond, so each of them shows
							// after one result.
							if (mapcount == 1 || mapcount == 0) {
								GetAddressTask task = new GetAddressTask(
										context);
								task.execute(String.format(
										Constants.REVERSE_GEOCODE_URL,
										latlong.latitude, latlong.longitude));
								mapcount = 2;
								count = 2;
								p1.hideInfoWindow();
							} else {
								p1.showInfoWindow();
							}
							// Re-installed on every address result. The adapter reads address when
							// the window is drawn, and a null title marks the location marker
							// added from the menu.
							googleMap
									.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
										public View getInfoWindow(Marker marker) {
											return null;
										}

										public View getInfoContents(
												Marker marker) {
											View v = LayoutInflater.from(
													getActivity()).inflate(
													R.layout.custom_info, null);
											TextView infoText = ((TextView) v
													.findViewById(R.id.info));
											infoText.setTextColor(Color.BLACK);
											if (marker.getTitle() == null) {
												infoText.setText("My Address: "
														+ address);
											} else {
												infoText.setText(marker.getTitle()
														+ " " + address);
											}
											// Copies the latest address onto whichever marker's
											// window is being drawn.
											marker.setSnippet(address);
											return v;
										}
									});

						}
					} else {
						VTSUtills.openAlert(context,
								serviceResponse.getResponseMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Failed or absent responses are shown in an alert, with setHavingException
				// forced to true.
				if (serviceResponse == null) {
					serviceResponse = new ServiceResponse();
				}
				serviceResponse.setHavingException(true);
				VTSUtills.openAlert(getActivity(), serviceResponse.getResponseMessage());
			}
		}
	}

	/**
	 * Asks the SOAP address service for the clicked position when the geocoder found no results;
	 * its string argument is only logged.
	 */
	private class GetAddressViaSoap extends
			AsyncTask<String, Void, ServiceResponse> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ServiceResponse doInBackground(String... url) {
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			final String payload = url[0];
			System.out.println("Address" + payload);
			try {
				SoapObject request = new SoapObject(Constants.NAMESPACE,
						Constants.ADDRESS_NULL_METHOD);

				// The last clicked marker's coordinates are sent as double properties named
				// latitude and longitude.
				PropertyInfo latitude = new PropertyInfo();
				latitude.setName("latitude");
				latitude.setValue(latlong.latitude);
				latitude.setType(double.class);

				PropertyInfo longitude = new PropertyInfo();
				longitude.setName("longitude");
				longitude.setValue(latlong.longitude);
				longitude.setType(double.class);

				request.addProperty(latitude);
				request.addProperty(longitude);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				// Set the same way as in GetDeviceTask's call.
				envelope.dotNet = true;

				// Registered on the envelope because both request properties are typed double.
				MarshalDouble md = new MarshalDouble();
				md.register(envelope);

				// The timeout of 90000 is in milliseconds, so 90 seconds.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						Constants.URL_ADDRESS, 90000);
				androidHttpTransport.call(Constants.ADDRESS_NULL_ACTION,
						envelope);
				// A SoapFault body leaves result null, which gives the maintenance message below;
				// otherwise the first property of the response body is taken as the address.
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
			// Only a successful call changes address, and shows it in the clicked marker's window.
			if (serviceResponse != null) {
				if (!serviceResponse.isHavingException()) {
					String result = serviceResponse.getResponseMessage();
					System.out.println("RESULT " + result);
					address = result;
					p1.showInfoWindow();
				} else {
					System.out.println("RESULT "
							+ serviceResponse.getResponseMessage());
				}
			}
		}
	}

	/**
	 * Makes the device-list SOAP call off the main thread and, when count is 1, parses the reply
	 * and starts the map. A server status other than SERVER_SUCCESS_CODE shows its message with a
	 * request to log in again.
	 */
	class GetDeviceTask extends AsyncTask<String, Void, ServiceResponse> {
		/**
		 * This task's own context, hiding the static field inside the task; it is used for the
		 * network check.
		 */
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

		@Override
		protected ServiceResponse doInBackground(String... params) {
			// Always returns a non-null response; failures carry the exception flag and a message
			// for the alert.
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			String payload = params[0];
			System.out.println("device list task " + payload);
			try {
				// Without a network the call is skipped, and the offline message is returned.
				if (VTSUtills.isNetworkAvailable(context)) {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.GET_DEVICE_LIST);
					// The JSON payload travels as the single string property "argument".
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
			progressDialog.dismiss();
			if (serviceResponse != null) {
				try {
					if (!serviceResponse.isHavingException()) {
						System.out.println(" COUNT = " + count);
						// count is normally 1 here, since onCreateView sets it right after
						// starting this task.
						if (count == 1) {

							String result = serviceResponse.getResponseMessage();
							ServiceResponse outputObject = VTSUtills
									.parseServiceResponse(result,
											DeviceListResponseWrapper.class,
											FragmentAllVehicles.context);
							listResponse = (DeviceListResponseWrapper) outputObject
									.getResponseObject();
							if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
								startMap();

							} else {

								VTSUtills.openAlert(getActivity(),
										listResponse.getResultStatus()
												.getStatusMessage()
												+ " Please Log out and login again.");

							}
						} else if (count == 2) {
							System.out.println("Map Count = " + mapcount);
							GeoCoingResultWrapper resultWrapper = (GeoCoingResultWrapper) serviceResponse
									.getResponseObject();
							// The count-2 branch sets the snippet of marker, the last marker added
							// by startMap, and then follows the same mapcount rule as
							// GetAddressTask.
							if (resultWrapper.getStatus().equals(
									"OVER_QUERY_LIMIT")) {
								address = "";
							} else {

								address = resultWrapper.getResults().get(0)
										.getFormattedAddress();
							}
							marker.setSnippet(address);
							if (mapcount == 1 || mapcount == 0) {
								GetAddressTask task = new GetAddressTask(
										FragmentAllVehicles.context);
								task.execute(String.format(
										Constants.REVERSE_GEOCODE_URL,
										latlong.latitude, latlong.longitude));
								mapcount = 2;
								count = 2;
								p1.hideInfoWindow();
							} else {
								p1.showInfoWindow();
							}
							googleMap
									.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
										public View getInfoWindow(Marker marker) {
											return null;
										}

										public View getInfoContents(
												Marker marker) {
											View v = LayoutInflater.from(
													getActivity()).inflate(
													R.layout.custom_info, null);
											TextView infoText = ((TextView) v
													.findViewById(R.id.info));
											infoText.setTextColor(Color.BLACK);
											if (marker.getTitle() == null) {
												infoText.setText("My Address: "
														+ address);
											} else {
												infoText.setText(marker.getTitle()
														+ " " + address);
											}
											marker.setSnippet(address);
											return v;
										}
									});

						}
					} else {
						// Failures show the message set in doInBackground, such as the offline or
						// maintenance text.
						VTSUtills.openAlert(getActivity(),
								serviceResponse.getResponseMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
