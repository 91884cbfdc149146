/*
 * Shows one vehicle's live position on a Google map and keeps it current by polling a device
 * service. onResume starts a GetDeviceTask with a JSON payload built from stored login preferences
 * and the device id from the launching intent. Both device answers and reverse-geocoding answers
 * come back through onTaskFinish, which also schedules the next poll on mHandler. Device answers
 * fill the m_ fields, which startMap turns into a new marker, a longer trail polyline and a
 * refitted camera. Tapping a marker starts an address lookup whose text fills the info window,
 * with a SOAP lookup in GetAddressViaSoap when geocoding finds nothing.
 */
package com.evtelin.mantra;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.evtelin.mantra.model.DeviceListResponseWrapper;
import com.evtelin.mantra.model.GeoCoingResultWrapper;
import com.evtelin.mantra.model.GetDeviceRequest;
import com.evtelin.mantra.model.PickVehicleHistory;
import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.task.GetAddressTask;
import com.evtelin.mantra.task.GetDeviceTask;
import com.evtelin.mantra.task.MarshalDouble;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.OnTaskFinishListener;
import com.evtelin.mantra.utills.Online;
import com.evtelin.mantra.utills.Tracker;
import com.evtelin.mantra.utills.VTSUtills;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LiveTracking extends FragmentActivity implements
		OnTaskFinishListener {
	/**
	 * Stays null until the first successful device answer reaches startMap, which uses this null
	 * check to run the map setup once.
	 */
	private GoogleMap googleMap = null;
	DeviceListResponseWrapper listResponse;
	Context context;
	Marker marker;
	/**
	 * Latest address text for the tapped marker, read by the info window adapter when it draws and
	 * used as the snippet of each new vehicle marker.
	 */
	String address = null;
	int mapResource = 0, mapResourceaa = 0;
	Tracker gps;
	SharedPreferences pref, sharedPrefs;
	/**
	 * Trail of reported positions: startMap appends one point per device answer and nothing here
	 * removes them, so the polyline and camera bounds cover every position since the activity was
	 * created.
	 */
	private ArrayList<LatLng> arrayPoints = new ArrayList<LatLng>();
	/**
	 * mapcount rises by one per marker tap and is set to 2 after the repeated first lookup, which
	 * decides whether an address answer triggers another lookup or shows the window.
	 */
	private int count = 0, mapcount = 0;
	/**
	 * Runs the delayed poll; postDelayed messages carry what = 0, which is why removeMessages(0)
	 * cancels a pending poll.
	 */
	private Handler mHandler = new Handler();
	private String m_vehicle_no = null;
	private int m_status = 0;
	private int m_vehicle_type = 0;
	private double m_speed = 0.0, m_heading = 1.0;
	private String m_dateNtime = null,date_time,live_device_id;
	private double m_distance = 0.0;
	private double m_latitude = 0.0;
	private double m_longitude = 0.0;
	private double mylatitude, mylongitude;
	String display;
	private int i;
	/**
	 * Counts failed answers over the activity's life; a success does not reset it.
	 */
	private int counterror = 0;
	/**
	 * Marker last tapped, set by the click listener and read when an address answer arrives.
	 */
	Marker p1;
	/**
	 * Position of the tapped marker, used for both the geocoding URL and the SOAP request.
	 */
	private LatLng latlong;
	String speed, heading, dateTime,displayName,distance,status;
	int acstatus1,DeviceId;
	String acstatus1string,temperaturestring;
	double temperature;
	TextView texttime;
	// Set while the screen is stopped: no new poll is scheduled then.
	private boolean stopped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// The default "normal" is lowercase, so it matches none of the named types in startMap and
		// ends in the plain NORMAL branch.
		display = sharedPrefs.getString("prefmapdisplay", "normal");
		
		// Parsed with Integer.parseInt in getDeviceListPayload, so it must hold a decimal number
		// or payload building throws.
		live_device_id = getIntent().getStringExtra("live_tracking");
		date_time = getIntent().getStringExtra("live_lasttime");
	}
	protected void onResume() {
		// Every resume, the first one after onCreate included, polls at once rather than waiting
		// 15 s.
		super.onResume();
		stopped = false;
		GetDeviceTask task = new GetDeviceTask(this);
		task.execute(getDeviceListPayload());
		count = 1;
	}

	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) {
		try {
			if (!serviceResponse.isHavingException()) {
				// Drops any poll still pending, so each answer leaves at most one scheduled poll.
				mHandler.removeMessages(0);
				// Every successful response of either kind schedules the next device poll 15000 ms
				// (15 s) later, unless the screen has stopped meanwhile; onResume polls again.
				if (!stopped)
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						GetDeviceTask task = new GetDeviceTask(LiveTracking.this);
						task.execute(getDeviceListPayload());
						count = 1;

					}
				}, 15000);

				

				// The next poll is posted before parsing, so an exception caught at the end still
				// leaves polling running.
				System.out.println(" COUNT = " + count);

				// Device-list tasks and address tasks report to this same callback, and either may
				// answer while the other runs: only an address answer carries a GeoCoingResultWrapper.
				if (!(serviceResponse.getResponseObject() instanceof GeoCoingResultWrapper)) {
					String result = serviceResponse.getResponseMessage();

					// The raw JSON text of the device answer is parsed into a
					// DeviceListResponseWrapper here.
					ServiceResponse outputObject = VTSUtills
							.parseServiceResponse(result,
									DeviceListResponseWrapper.class, this);
					listResponse = (DeviceListResponseWrapper) outputObject
							.getResponseObject();

					if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
						// Each pass overwrites the same fields, so with several entries only the
						// last one's values reach startMap().
						for (i = 0; i < listResponse.getResult().size(); i++) {
							System.out.println(" device id equals "
									+ listResponse.getResult().get(i)
											.getDeviceID());
							m_vehicle_no = listResponse.getResult().get(i)
									.getDisplayName();
							m_status = listResponse.getResult().get(i)
									.getLastLocation().getStatus();
							m_speed = listResponse.getResult().get(i)
									.getLastLocation().getSpeedKPH();
							m_dateNtime = listResponse.getResult().get(i).getLastLocation().getDateTime();
							m_heading = listResponse.getResult().get(i)
									.getLastLocation().getHeading();
							m_vehicle_type = listResponse.getResult().get(i)
									.getVehicletype();
							System.out.println("Heading = " + m_heading);
							m_distance = listResponse.getResult().get(i)
									.getLastLocation().getTotalDistance();
							m_latitude = listResponse.getResult().get(i)
									.getLastLocation().getLatitude();
							m_longitude = listResponse.getResult().get(i)
									.getLastLocation().getLongitude();
							acstatus1 = listResponse.getResult().get(i)
									.getLastLocation().getACStatus1();
							temperature = listResponse.getResult().get(i)
									.getLastLocation().getTemp1();
							
							// 3000.0 marks a missing temperature reading
							int compare = Double.compare(temperature, 3000.0);

							if (acstatus1 == 0) {
								acstatus1string = "OFF";
							} else if (acstatus1 == 1) {
								acstatus1string = "ON";
							} else {
								acstatus1string = "Not Available";
							}
							System.out.println("ACSTATUS ! " + acstatus1);
							System.out.println("ACSTATUS String! "
									+ acstatus1string);

							if(compare==0){
								temperaturestring = "Not Available";
							}
							else{
								temperaturestring = String.valueOf(temperature);
							}

							System.out.println("TEMP ! " + temperature);
							System.out.println("TEMP String! "
									+ temperaturestring);

						}
					
						// With an empty result list the m_ fields keep their previous values,
						// zeros on the first answer, and startMap still draws them.
						startMap();
					
						
						return;
					} else {
				
					
						// The poll posted above still runs after this alert.
						VTSUtills
								.openAlert(
										this,
										listResponse.getResultStatus()
												.getStatusMessage()
												+ " Please Log out and login again.");
					}
				}else {
					System.out.println("Map Count = " + mapcount);

					GeoCoingResultWrapper resultWrapper = (GeoCoingResultWrapper) serviceResponse
							.getResponseObject();
					// The geocoding status string picks how the address is filled.
					String status = resultWrapper.getStatus();

					// The address is left empty when the quota is hit. For no results, it stays
					// empty until a SOAP lookup, run asynchronously, shows it.
					if (status.equals("OVER_QUERY_LIMIT")) {
						address = "";
					} else if (status.equals("ZERO_RESULTS")) {
						address = "";
						GetAddressViaSoap got = new GetAddressViaSoap();
						got.execute("");
					} else {
						address = resultWrapper.getResults().isEmpty() ? ""
								: resultWrapper.getResults().get(0).getFormattedAddress();
					}

					p1.setSnippet(address);

					// Trace: the first tap makes mapcount 1, so its answer starts a second lookup
					// of the same point and sets 2; that second answer shows the window; later
					// taps make 3, 4 and so on, so one lookup suffices.
					if (mapcount == 1 || mapcount == 0) {
						GetAddressTask task = new GetAddressTask(this);
						task.execute(String.format(Constants.REVERSE_GEOCODE_URL,latlong.latitude,latlong.longitude));
						mapcount = 2;
						count = 2;
						p1.hideInfoWindow();

					} else {
						p1.showInfoWindow();

					}
					// info display
					googleMap
							.setInfoWindowAdapter(new InfoWindowAdapter() {

								@Override
								public View getInfoWindow(Marker arg0) {
									// Returning null keeps the default window frame and uses
									// getInfoContents for the inside.
									return null;
								}

								@Override
								public View getInfoContents(Marker arg0) {

									View v = getLayoutInflater().inflate(
											R.layout.custom_info, null);
									TextView infoText = (TextView) v
											.findViewById(R.id.info);
									infoText.setTextColor(Color.BLACK);

									// The my-location marker from the menu has no title, so it
									// gets the "My Address:" label.
									if (arg0.getTitle() == null) {
										infoText.setText("My Address: " + address);
									} else {
										infoText.setText(arg0.getTitle() + " "
												+ address);
									}

									arg0.setSnippet(address);

									return v;
								}
							});

				}
			} else {
				// Any failed answer, from a device or an address task, starts a device poll at
				// once with no delay, up to three in total; after that only the alert shows.
				if (counterror < 3) {
					GetDeviceTask task = new GetDeviceTask(this);
					task.execute(getDeviceListPayload());
					count = 1;
					counterror++;
				} else {
					VTSUtills.openAlert(this, serviceResponse.getResponseMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startMap() {
		// The map needs Google Play Services; any other result leads to the error dialog below.
		int statusa = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

	

		if (statusa == ConnectionResult.SUCCESS) {

			// Getting reference to the SupportMapFragment of the layout
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		
			// The map and its type are set up on the first poll only, so later polls keep the type
			// picked from the menu.
			if (googleMap == null) {
			// Getting GoogleMap object from the fragment
			googleMap = fm.getMap();

	
			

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
			}

			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			// Turns degrees into one of 8 compass sectors for the icon: 100 / 45 = 2.22, which
			// rounds to 2; 350 / 45 = 7.78, which rounds to 8, and 8 % 8 = 0.
			int heading = (int) (Math.round(m_heading / 45) % 8);
			System.out.println("veh = " + m_vehicle_type);
			// If m_status matches none of the four constants, status and mapResource keep their
			// values from the previous call.
			if (m_status == Constants.IN_MOTION) {
				status = "Motion";
				mapResource = PickVehicleHistory.getgreen(heading);
			} else if (m_status == Constants.IDLING) {
				status = "Idling";
				mapResource = PickVehicleHistory.getyellow(heading);
			} else if (m_status == Constants.STOP) {
				status = "Stop";
				mapResource = PickVehicleHistory.getred();
			}else if (m_status == Constants.NOTWORKING) {
				status = "Not Working";
				mapResource = PickVehicleHistory.getred();
			}

			arrayPoints.add(new LatLng(m_latitude, m_longitude));

		
			
			 // A new marker is added on every answer and earlier ones stay on the map; this field
			 // holds only the newest, which the my-location menu item frames.
			 marker = googleMap
					.addMarker(new MarkerOptions()
							.position(
									new LatLng(m_latitude,
											m_longitude))
							.title(m_vehicle_no 

							+"\nStatus :"+status+"\nSpeed : " + m_speed+ " Km/Hr "+"\nDateTime : "+m_dateNtime + 
							 "\nAC Status : "+acstatus1string+"\nTemperature : "+temperaturestring+
							 "\nDistance : "+m_distance+" Kms "+"\nAddress : ")
							.snippet(address)
							
							.icon(BitmapDescriptorFactory
									.fromResource(mapResource)));

			
			
			for (int j = 0; j < arrayPoints.size(); j++) {

				builder.include(arrayPoints.get(j));

			}
			
			
	
			// Fits the whole trail with 90 px of padding on each side.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 90);
		
			googleMap.animateCamera(cu);
			
			 
			    // Built from the full point list each time and added over the earlier lines.
			    PolylineOptions polylineOptions = new PolylineOptions();
			    polylineOptions.color(Color.RED);                   
			    polylineOptions.width(5);
			    polylineOptions.addAll(arrayPoints);

			    googleMap.addPolyline(polylineOptions);

		} else {
			// Google Play Services are not available

			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusa,
					this, requestCode);
			dialog.show();
			// Without a map there is nothing to poll for until the screen resumes.
			mHandler.removeMessages(0);
			return;

		}

		// Set on every call, replacing the previous listener.
		googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {

				latlong = arg0.getPosition();
				// Polling pauses while the address is looked up; the address answer posts the next
				// poll.
				mHandler.removeMessages(0);
				p1 = arg0;
				arg0.hideInfoWindow();

				GetAddressTask task = new GetAddressTask(LiveTracking.this);
				task.execute(String.format(Constants.REVERSE_GEOCODE_URL,latlong.latitude,latlong.longitude));
				count = 2;
				mapcount++;

				// Returning true consumes the tap, so the map neither centres on the marker nor
				// opens its window; the window opens once the address answer comes back.
				return true;
			}
		});

	}

	private String getDeviceListPayload() {
		// Login details are read from the "MyPref" store under the keys as written, and missing
		// keys become null in the request.
		pref = getApplicationContext().getSharedPreferences("MyPref",MODE_PRIVATE);

		GetDeviceRequest payload = new GetDeviceRequest();
		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		payload.setIMEI(pref.getString("imeiPreference",null));
		payload.setPassword(pref.getString("passwordPreferenmce", null));
		payload.setPhoneModel(pref.getString("phoneModelPreference", null));
		payload.setRegID(pref.getString("regIdPreference", null));
		payload.setUserName(pref.getString("userNamePreference", null));
		payload.setDeviceid(Integer.parseInt(live_device_id));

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
		// Null if Jackson throws while serializing; the error is only printed.
		return payloadData;

	}



	@Override
	protected void onStop() {
		// Stops the scheduled poll. A task already running can still finish, but schedules no
		// other one.
		stopped = true;
		mHandler.removeMessages(0);
		super.onStop();
	}

	protected void onDestroy() {

		if (googleMap != null) {
			// Removes every marker and polyline added to the map.
			googleMap.clear();
			System.gc();
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_map2, menu);
		
		return true;

	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {

		case R.id.action_my_location:
			gps = new Tracker(LiveTracking.this);

			// Without a location fix the user is sent to the location settings prompt instead.
			if (gps.canGetLocation()) {

				mylatitude = gps.getLatitude();
				mylongitude = gps.getLongitude();

				if (googleMap != null) {
					// Getting reference to the SupportMapFragment of
					// the layout
					SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

					// Getting GoogleMap object from the fragment
					googleMap = fm.getMap();

					// Getting my location
					LatLng my_location = new LatLng(mylatitude, mylongitude);
					View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();

					// Marker to the map
					mapResourceaa = R.drawable.ic_latitude;
					googleMap.addMarker(new MarkerOptions()
							.position(my_location).icon(BitmapDescriptorFactory
									.fromResource(mapResourceaa)));


					  // The camera is moved only while the map view's tree observer is alive;
					  // newLatLngBounds needs the view laid out.
					  if (mapView.getViewTreeObserver().isAlive()) {
					  LatLngBounds bounds = new LatLngBounds.Builder()
							 .include(my_location)
							 .include(marker.getPosition()) // live vehicle marker
							 .build();
					
					  // Jumps without animation so both the phone and the newest vehicle marker
					  // fit with 60 px padding.
					  googleMap.moveCamera(CameraUpdateFactory .newLatLngBounds(bounds,60));
					 }
				}
				
			} else {
				gps.showSettingsAlert();
			}
			
			flag = true;
			break;
		case R.id.satelite_view2:
			// Changing the tile type needs the network, so offline the choice is refused with a
			// toast.
			if(Online.isOnline(this)){
			// Before the first answer there is no map yet; the first poll applies display.
			if (googleMap != null)
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			 display="Satelite";
			
			}
			else{
				Toast.makeText(this, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
			}
			flag = true;
			break;
		
		case R.id.normal_view2:
			if(Online.isOnline(this)){
			if (googleMap != null)
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			display="Normal";
			}
			else{
				Toast.makeText(this, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
			}
			flag = true;
			break;
		case R.id.tarran_view2:
			if(Online.isOnline(this)){
			if (googleMap != null)
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			display="Tarran";
			}
			else{
				Toast.makeText(this, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
			}
			flag = true;
			break;
				
		
		default:
			flag = super.onOptionsItemSelected(item);
			break;

			
		}
		return flag;

	}

	/**
	 * Fallback address lookup for the tapped position, called on a SOAP service when geocoding
	 * returns ZERO_RESULTS.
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

			String payload = url[0];

			System.out.println("Address" + payload);

			try {
				// The request carries only the tapped marker's latitude and longitude as doubles.
				SoapObject request = new SoapObject(Constants.NAMESPACE,
						Constants.ADDRESS_NULL_METHOD);
				PropertyInfo latitude = new PropertyInfo();

				PropertyInfo longitude = new PropertyInfo();

				latitude.setName("latitude");
				latitude.setValue(latlong.latitude);
				latitude.setType(double.class);

				longitude.setName("longitude");
				longitude.setValue(latlong.longitude);
				longitude.setType(double.class);

				request.addProperty(latitude);
				request.addProperty(longitude);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapSerializationEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				// Formats the envelope the way .NET web services expect.
				envelope.dotNet = true;

				// Registered on the envelope so the two double properties can be serialized.
				MarshalDouble md = new MarshalDouble();
				md.register(envelope);

				// Waits up to 90000 ms (90 s) for the service.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						Constants.URL_ADDRESS, 90000);

				androidHttpTransport.call(Constants.ADDRESS_NULL_ACTION,
						envelope);

				// A SOAP fault leaves result null, which is reported as the maintenance message
				// below.
				if (!(envelope.bodyIn instanceof SoapFault)) {
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					// The address text is the first property of the reply body.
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
				// Any transport or parsing failure becomes a generic error response.
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found!");
			}

			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			super.onPostExecute(serviceResponse);

			// On error only a log line is printed, and the address stays empty as set before the
			// lookup.
			if (serviceResponse != null) {
				if (!serviceResponse.isHavingException()) {
					String result = serviceResponse.getResponseMessage();
					System.out.println("RESULT " + result);
					// The clicked marker's window is drawn again with it.
					address = result;
					p1.showInfoWindow();
				} else {
					System.out.println("RESULT "
							+ serviceResponse.getResponseMessage());
				}
			}
		}
	}

}
