/*
 * Replays a vehicle's recorded route for a chosen period on a Google map. onCreate starts
 * HistoryReplayTask, and its result comes back through onTaskFinish. onTaskFinish parses the
 * history and calls startMap, which sets the map type, stores the trip figures and records a
 * marker template for each point. startMap also draws the red route, fits the camera and then
 * hands off to addmarker, which puts one point on the map every 400 ms through hHandler. Tapping a
 * marker sends a reverse-geocode request whose answer also arrives in onTaskFinish; the shared
 * field count tells the two kinds of answer apart, and GetAddressViaSoap is a second address
 * source.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.evtelin.mantra.model.GeoCoingResultWrapper;
import com.evtelin.mantra.model.HistoryListResponceWrapper;
import com.evtelin.mantra.model.PickVehicleHistory;
import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.task.GetAddressTask;
import com.evtelin.mantra.task.HistoryReplayTask;
import com.evtelin.mantra.task.MarshalDouble;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.OnTaskFinishListener;
import com.evtelin.mantra.utills.Online;
import com.evtelin.mantra.utills.Tracker;
import com.evtelin.mantra.utills.VTSUtills;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HistoryReplayMap extends FragmentActivity implements
		OnTaskFinishListener {
	/**
	 * status holds the state label of the point being built in startMap's loop and goes into that
	 * marker's title.
	 */
	String status, heading;

	private GoogleMap googleMap = null;
	Context context;

	private double mylat, mylong;
	private double m_heading;
	/**
	 * Parsed history response; startMap reads the trip figures and the point list from it.
	 */
	HistoryListResponceWrapper listResponse;
	/**
	 * Position of the last tapped marker; both address lookups read it.
	 */
	private LatLng latlong;
	/**
	 * Last address found for the tapped marker; the info window adapter reads it when a window
	 * opens, so it must be set before showInfoWindow is called.
	 */
	String address = null;
	
	Tracker gps;
	int mapResource = 0;
	/**
	 * Number of failed history requests reissued so far; onTaskFinish stops retrying at 3.
	 */
	int counterror = 0;
	int mapResourceaa = 0;

	String partner;
	String from;
	String to;
	int DeviceId;

	/**
	 * Last marker built in startMap's loop, which is the final route point; the my-location menu
	 * item frames the camera on it together with the device position.
	 */
	Marker marker;
	String dateTime;
	String display;
	/**
	 * selectedMarker is the tapped marker; geocode and SOAP answers are written to its snippet and
	 * info window.
	 */
	Marker startMarker,selectedMarker;
	private double maxSpeed, avgSpeed, totalDistance, runTime, idleTime, stopTime;
	String speed, distance;
	SharedPreferences sharedPrefs;
	private ImageView play, pause;

	/**
	 * 1 while the replay runs and 0 after pause; addmarker reschedules itself only while this is
	 * 1.
	 */
	int playing = 1;
	/**
	 * Every point in server order, drawn as one polyline.
	 */
	private ArrayList<LatLng> arrayPoints = new ArrayList<LatLng>();
	/**
	 * plan is the index of the next point addmarker draws, and datacount is the number of points;
	 * startMap uses the field i as its loop index.
	 */
	private int i = 0, plan = 0, datacount;

	 private Handler mHandler = new Handler();

	 /**
	  * Carries the replay's delayed ticks, so pause and onDestroy can cancel them all at once.
	  */
	 private Handler hHandler = new Handler();
	 
	 /**
	  * markerlist and iconlist run in parallel: entry n holds the position and title, and the
	  * icon, of point n.
	  */
	 ArrayList<Marker> markerlist=new ArrayList<Marker>();
	 ArrayList<Integer> iconlist=new ArrayList<Integer>();

	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview_history);
		play = (ImageView) findViewById(R.id.play_btn);
		pause = (ImageView) findViewById(R.id.pause_btn);
	
		maxSpeedLabel = (TextView) findViewById(R.id.amule2);
		avgSpeedLabel = (TextView) findViewById(R.id.amule4);
		distanceLabel = (TextView) findViewById(R.id.amule6);
		runTimeLabel = (TextView) findViewById(R.id.amule8);
		idleTimeLabel = (TextView) findViewById(R.id.amule10);
		stopTimeLabel = (TextView) findViewById(R.id.amule12);
		

		// The map type preference is read once here, and startMap applies it when the map is first
		// built.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		display = sharedPrefs.getString("prefmapdisplay", "normal");
		
		
		// The popup holds the trip figures and starts hidden.
		final RelativeLayout popup=(RelativeLayout)findViewById(R.id.popup_window);
		popup.setVisibility(View.GONE);
		
		ImageView  btn = (ImageView) findViewById(R.id.handle);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// key 0 means the popup is hidden and 1 means it is shown. The labels are
				// refreshed each time it opens, so before startMap runs they show 0.0.
				if(key==0){
					key=1;
					settext();
					popup.setVisibility(View.VISIBLE);
				}else if(key==1){
					key=0;
					popup.setVisibility(View.GONE);
				}
				
			}
		});

		partner = getIntent().getStringExtra("partnerid");
		DeviceId = getIntent().getIntExtra("deviceEid", 0);
		from = getIntent().getStringExtra("from");
		to = getIntent().getStringExtra("to");
		
		// Without a connection nothing is requested, and play and pause get no listeners.
		if(Online.isOnline(this)){
		 HistoryReplayTask hrt=new HistoryReplayTask(this);
		 hrt.execute(partner,String.valueOf(DeviceId),from,to);
		 // count 1 marks the awaited answer as the history list, so onTaskFinish parses it as one.
		 count=1;
		 play.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Resuming calls addmarker directly, which draws the next point at once and
	                // restarts the 400 ms chain from plan, so the replay continues where it
	                // stopped.
	                play.setVisibility(View.INVISIBLE);
	                pause.setVisibility(View.VISIBLE);
	                playing=1;
	                addmarker();
	               
	               Toast.makeText(getApplicationContext(), "Resumed", Toast.LENGTH_SHORT).show();
	            }
	        });
	 
	        pause.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                pause.setVisibility(View.INVISIBLE);
	                play.setVisibility(View.VISIBLE);
	                playing=0;
	                // The tick already posted is dropped, so no point is drawn after the pause and a
	                // quick resume starts the only chain.
	                hHandler.removeCallbacksAndMessages(null);
	                Toast.makeText(getApplicationContext(), "Paused", Toast.LENGTH_SHORT).show();
	            }
	        });
		}else{
			 Toast.makeText( this, "Please Connect to the internet ",Toast.LENGTH_SHORT).show();
		 }
	}
	private int count;
	
	TextView avgSpeedLabel, distanceLabel, runTimeLabel, idleTimeLabel,stopTimeLabel, maxSpeedLabel;
	
	/**
	 * Writes the stored trip figures to the popup labels with their units; for example, maxSpeed
	 * 62.0 becomes " : 62.0 kph".
	 */
	private void settext() {
		maxSpeedLabel.setText(" : " + maxSpeed + " kph");
		avgSpeedLabel.setText(" : "+ avgSpeed + " kph");
		distanceLabel.setText(" : " + totalDistance + " kms");
		runTimeLabel.setText(" : " + runTime + " mins");
		idleTimeLabel.setText(" : " + idleTime + " mins");
		stopTimeLabel.setText(" : " + stopTime + " mins");

	}
	/*
	 * Call back method when task is complete
	 * 
	 * @param serviceResponse
	 * @return void
	 */
	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) {
		// count decides how the answer is read: 1 for the history list, 2 for a reverse-geocode
		// result. Any exception thrown while handling it is printed and dropped.
		try {
			if (!serviceResponse.isHavingException()) {
				System.out.println(" COUNT = " + count);
				if(count==1){
				String result = serviceResponse.getResponseMessage();
				serviceResponse = VTSUtills.parseServiceResponse(result,
						HistoryListResponceWrapper.class, this);
				listResponse = (HistoryListResponceWrapper) serviceResponse
						.getResponseObject();

				// Only the server success code builds the map; any other code shows the server's
				// message with a request to sign in again.
				if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
					startMap();
				} else {
					VTSUtills.openAlert(
							HistoryReplayMap.this,
							listResponse.getResultStatus().getStatusMessage()
									+ " Please Log out and login again.");
				}
				}else if(count==2 ){
					// The response object is used as given here, while the history branch parses
					// the message text first.
					GeoCoingResultWrapper resultWrapper = (GeoCoingResultWrapper) serviceResponse
							.getResponseObject();
					String status = resultWrapper.getStatus();
					// An over-limit answer leaves the address empty, and no fallback is started.
					if (status.equals("OVER_QUERY_LIMIT")) {
						address = "";
					} else if (status.equals("ZERO_RESULTS")){
						// No address until GetAddressViaSoap brings this point's one.
						address = "";
						GetAddressViaSoap got=new GetAddressViaSoap();
						got.execute("");
					}else {
						// Of several results only the first formatted address is kept; an empty
						// result list gives an empty address.
						address = resultWrapper.getResults().isEmpty() ? ""
								: resultWrapper.getResults().get(0).getFormattedAddress();
					}
					selectedMarker.setSnippet(address);
					// mapcount counts marker taps. On the first tap (0 becomes 1 in the click
					// listener) the geocode is sent a second time and the window stays hidden, and
					// mapcount becomes 2. Only that second answer is shown. From the second tap on
					// (mapcount 3, 4, ...), each answer is shown at once.
					if(mapcount==1||mapcount==0){
						GetAddressTask task = new GetAddressTask(this);
					task.execute(String
							.format(Constants.REVERSE_GEOCODE_URL,
									latlong.latitude, latlong.longitude));
					mapcount=2;
					count=2;
					selectedMarker.hideInfoWindow();
					}else{
						selectedMarker.showInfoWindow();
						View mapView = getSupportFragmentManager().findFragmentById(R.id.map)
								.getView();
						// The camera moves only while the map view's tree observer is alive;
						// bounds made of the single marker position, with 330 px padding, center
						// the camera on it.
						if (mapView.getViewTreeObserver().isAlive()) {
						LatLngBounds bounds = new LatLngBounds.Builder()
						.include(selectedMarker.getPosition()).build();
						googleMap.moveCamera(CameraUpdateFactory
								.newLatLngBounds(bounds, 330));
						}
					}
					// Replaces the adapter set in startMap. From the first answer on, each window
					// shows the marker's title followed by the current address, and that address
					// is also written into the marker's snippet.
					googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {

						@Override
						public View getInfoWindow(Marker arg0) {
							return null;
						}

						@Override
						public View getInfoContents(Marker arg0) {
							View v = getLayoutInflater().inflate(
									R.layout.custom_info, null);

							TextView infoText = (TextView) v
									.findViewById(R.id.info);
							infoText.setTextColor(Color.BLACK);
							// A marker without a title, such as the my-location marker, is
							// labelled as the user's own address.
							if (arg0.getTitle() == null)
								infoText.setText("My Address: " + address);
							else
								infoText.setText(arg0.getTitle() + " " + address);
							arg0.setSnippet(address);
							return v;
						}
					});
				
				
			}
			}else {
				// A failed history request is reissued, up to three times; after that, or for a
				// failed geocode, the server message is shown instead.
				if(count==1 && counterror<3){
					HistoryReplayTask hrt=new HistoryReplayTask(this);
					 hrt.execute(partner,String.valueOf(DeviceId),from,to);
					 count=1;
				  // Each reissue counts, so at most three extra history requests are made before
				  // the error is shown.
				  counterror++;
				}
				else
					VTSUtills.openAlert(HistoryReplayMap.this,
							serviceResponse.getResponseMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * function to load map. If map is not created it will create it for you
	 * */
	int key = 0;
	
	/**
	 * Runs when the history arrives. Without Play Services only the services' error dialog
	 * appears. Otherwise the map content is built only while googleMap is still null, so a
	 * repeated call leaves the map as it is.
	 */
	private void startMap() {
		// Getting status

		int statusa = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		// Showing status
		if (statusa != ConnectionResult.SUCCESS) { // Google Play Services are
													// not available
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusa, this,
					requestCode);
			dialog.show();
		} else {
			// Google Play Services are available
			// Getting reference to the SupportMapFragment of the layout
			if (googleMap == null) {
				googleMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();

					 // The preference values "Satelite", "Normal" and "Tarran" choose hybrid,
					 // normal and terrain; any other value, including null or empty, gives normal.
					 if(display!=null && !display.equals("")){
												if(display.equals("Satelite")){
													 googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
														}else if(display.equals("Normal")){
															googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
														}else if(display.equals("Tarran")){
															googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
														}else{
															  googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
														     }
													}else{
														  googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
													     }
				
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// Average speed is rounded to a whole number, so 41.6 becomes 42.0; the other
				// figures are stored as received.
				double rounds =  Math.round(listResponse.getResult()
						.getAs());
				maxSpeed= listResponse.getResult().getMs();
				avgSpeed=rounds;
				totalDistance= listResponse.getResult().getDs();
				runTime=listResponse.getResult().getRd();
				idleTime= listResponse.getResult().getId();
				stopTime=listResponse.getResult().getSd();
				
				// datacount is set to the list size on each pass. With an empty list it stays 0,
				// and builder.build() below throws; onTaskFinish catches that, so no route or
				// replay appears.
				for (i = 0; i < listResponse.getResult().getRp().size(); i++) {
					datacount=listResponse.getResult().getRp().size();
					System.out.println("SIXE!@#$ "
							+  listResponse.getResult().getRp().size());
					m_heading = listResponse.getResult().getRp().get(i)
							.getHd();
					// The heading in degrees becomes one of eight 45-degree sectors for the icon.
					// For example, 100 gives round(2.22) = 2, and 350 gives round(7.78) = 8, which
					// % 8 folds to 0 like north.
					int heading = (int) (Math.round(m_heading / 45.0) % 8);

					// Motion and idling icons turn with the heading, while stop and not-working
					// use a fixed red icon. Any other state gets a red car, and its title keeps
					// the previous point's status text.
					if ( listResponse.getResult().getRp().get(i).getSt()==Constants.IN_MOTION) {
						status="Motion";
						mapResource = PickVehicleHistory.getgreen(heading);
					} else if ( listResponse.getResult().getRp().get(i).getSt()==Constants.IDLING) {
						status="Idling";
						mapResource = PickVehicleHistory.getyellow(heading);
					} else if ( listResponse.getResult().getRp().get(i).getSt()==Constants.STOP) {
						status="Stop";
						mapResource = PickVehicleHistory.getred();
					}else if ( listResponse.getResult().getRp().get(i).getSt()==Constants.NOTWORKING) {
						status="Not Working";
						mapResource = PickVehicleHistory.getred();
					}
					 else {
						mapResource = R.drawable.red_car;
					}
					double latitude = listResponse.getResult().getRp().get(i)
							.getLt();
					double longitude = listResponse.getResult().getRp().get(i)
							.getLn();
					arrayPoints.add(new LatLng(latitude, longitude));

					// Each marker is added only so its position and title can be kept in
					// markerlist and the bounds widened, and is then removed. addmarker later
					// draws new markers from these entries. The title ends with an empty address
					// label.
					marker=googleMap
							.addMarker(new MarkerOptions()
									.position(new LatLng(latitude, longitude))
									.title(listResponse.getResult().getVe()
											+ "\n"+"Status :"+ status + "\n"+"Speed : "+  listResponse.getResult().getRp().get(i).getSp()+ " Km/Hr "
											+ "\n"+"DateTime : "+ listResponse.getResult().getRp().get(i).getDt() + "\n"+"Address : ")
									.snippet(address) // Adds a marker on
														// the map
									
									.icon(BitmapDescriptorFactory
											.fromResource(mapResource)));
					markerlist.add(marker);
					iconlist.add(mapResource);
					builder.include(marker.getPosition());
					marker.remove();
				}
							
				// Frames every route point with 90 px padding.
				LatLngBounds bounds = builder.build();
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
						90);
				googleMap.animateCamera(cu);
				
				PolylineOptions polylineOptions = new PolylineOptions();

				polylineOptions.color(Color.RED);
				polylineOptions.width(5);
				polylineOptions.addAll(arrayPoints);

				googleMap.addPolyline(polylineOptions);
				// Until the first geocode answer, windows use this adapter, which shows the custom
				// layout without setting any text.
				googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker arg0) {
						return null;
					}

					@Override
					public View getInfoContents(Marker arg0) {
						View v = getLayoutInflater().inflate(
								R.layout.custom_info, null);

						TextView infoText = (TextView) v.findViewById(R.id.info);

						infoText.setTextColor(Color.BLACK);

						return v;
					}
				});

				// A tap stores the marker and its position, hides its window, requests its address
				// and sets count to 2 so the answer is read as a geocode. Returning true stops the
				// map's default tap handling, so the window opens only when an address arrives.
				googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker arg0) {
						latlong = arg0.getPosition();
						selectedMarker=arg0;
						arg0.hideInfoWindow();
						GetAddressTask task = new GetAddressTask(
								HistoryReplayMap.this);
						task.execute(String
								.format(Constants.REVERSE_GEOCODE_URL,
										latlong.latitude, latlong.longitude));
						count = 2;
						mapcount++;
						return true;
					}
				});
				// The replay starts at once from plan 0.
				addmarker();
			}

		}
	
	}
	private int mapcount = 0;

	
		// Adds the next replay marker and reschedules itself while playing
		void addmarker(){
			// The do-while runs once because t stays false, so each call draws at most one point,
			// point plan, and then advances plan. For example, 50 points take about 50 × 400 ms =
			// 20 s to replay. Errors while drawing are printed, and the rescheduling below still
			// happens.
			boolean t=false;
			try{
				do{
					if(plan>=datacount)
						break;
					googleMap
					.addMarker(new MarkerOptions()
					.position(markerlist.get(plan).getPosition())
							
							.title(markerlist.get(plan).getTitle())
							.icon(BitmapDescriptorFactory
							.fromResource(
									iconlist.get(plan))));
				plan++;
				}while(t);
			}catch(Exception e){
				e.printStackTrace();
			}
			// The chain ends at the last point.
			if(playing==1 && plan<datacount){
          hHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
               addmarker();
               }
			}, 400);};
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_map2, menu);
		return true;
	}

	/*
	 * Methos to perform when options item selected
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnval = true;
		// The map-type items act only when online and only once the map exists. The location item
		// adds a marker for the device position and frames it together with the last route point.
		switch (item.getItemId()) {
		case R.id.action_my_location:
			if(Online.isOnline(this)){
			gps = new Tracker(HistoryReplayMap.this);

			// check if GPS enabled
			if (gps.canGetLocation()) {

				mylat = gps.getLatitude();
				mylong = gps.getLongitude();
				if (googleMap != null) {
					googleMap = ((SupportMapFragment) getSupportFragmentManager()
							.findFragmentById(R.id.map)).getMap();

					LatLng my_location = new LatLng(mylat, mylong);

					View mapView = getSupportFragmentManager().findFragmentById(R.id.map)
							.getView();

					mapResourceaa = R.drawable.ic_latitude;
					googleMap.addMarker(new MarkerOptions()
							.position(my_location)
							.icon(BitmapDescriptorFactory
									.fromResource(mapResourceaa)));

					// The bounds include the device position and the last point's marker from
					// startMap, padded by 60 px, so both are in view.
					if (mapView.getViewTreeObserver().isAlive()) {
						LatLngBounds bounds = new LatLngBounds.Builder()
								.include(my_location)
								.include(marker.getPosition()).build();
						googleMap.moveCamera(CameraUpdateFactory
								.newLatLngBounds(bounds, 60));
					}
				}
			} else {
				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				gps.showSettingsAlert();
			}}else{
				 Toast.makeText( this, "Please Connect to the internet ",Toast.LENGTH_SHORT).show();
			 }
			break;
		case R.id.satelite_view2:
			if(Online.isOnline(this)){
			// The map exists only once the history has loaded.
			if(googleMap!=null)
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);}else{
				 Toast.makeText( this, "Please Connect to the internet ",Toast.LENGTH_SHORT).show();
			 }
			break;
		case R.id.normal_view2:
			if(Online.isOnline(this)){
			if(googleMap!=null)
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}else{
				 Toast.makeText( this, "Please Connect to the internet ",Toast.LENGTH_SHORT).show();
			 }
			break;
		case R.id.tarran_view2:
			if(Online.isOnline(this)){
			if(googleMap!=null)
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			}else{
				 Toast.makeText( this, "Please Connect to the internet ",Toast.LENGTH_SHORT).show();
			 }
			break;
		default:
			// Other items get the default handling.
			returnval = super.onOptionsItemSelected(item);
			break;
		}

		return returnval;

	}

	@Override
	 public void onDestroy()
	{
		super.onDestroy();
		// A replay still running stops with the screen.
		hHandler.removeCallbacksAndMessages(null);
		if(googleMap!=null){
			googleMap.clear();
		}
	}
	/**
	 * Asks the address web service over SOAP for the tapped point when geocoding found no result,
	 * and puts the answer into the selected marker's window.
	 */
	private class GetAddressViaSoap extends AsyncTask<String, Void, ServiceResponse> {

		
		private ProgressDialog progressDialog;

		public GetAddressViaSoap() {

		}

	
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * The string argument is only printed; the coordinates are read from latlong when the task
		 * runs.
		 */
		@Override
		protected ServiceResponse doInBackground(String... url) {
			ServiceResponse serviceResponse = new ServiceResponse();
			String result=null;
			String location=url[0];
			System.out.println("Address"+location);
			try {
				// Builds a request for the configured namespace and method with double properties
				// named "latitude" and "longitude".
				SoapObject request = new SoapObject(Constants.NAMESPACE, Constants.ADDRESS_NULL_METHOD);
				PropertyInfo plat = new PropertyInfo();
				plat.setName("latitude");
				plat.setValue(latlong.latitude);
				plat.setType(double.class);

				PropertyInfo plon = new PropertyInfo();
				plon.setName("longitude");
				plon.setValue(latlong.longitude);
				plon.setType(double.class);

				request.addProperty(plat);
				request.addProperty(plon);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				// dotNet makes ksoap2 write the request in the form .NET services expect.
				// MarshalDouble is registered so the double properties can be serialised.
				envelope.dotNet = true;

				new MarshalDouble().register(envelope);
				// Waits up to 90000 ms for the service.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL_ADDRESS,
						90000);

				androidHttpTransport.call(Constants.ADDRESS_NULL_ACTION, envelope);
				// A SOAP fault leaves result null, which is reported as maintenance; otherwise the
				// first property of the response body is taken as the address.
				if (!(envelope.bodyIn instanceof SoapFault)) {
					// Response
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					result = resultsRequestSOAP.getProperty(0).toString();
					
					Log.d("WS", String.valueOf(resultsRequestSOAP));
					
				}
				
				if (result != null) {
					serviceResponse.setResponseMessage(result);
					serviceResponse.setHavingException(false);
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse.setResponseMessage("The server is under maintenance. Please try again.");

				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building, sending or reading replaces the response with a
				// generic error.
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);

				serviceResponse.setResponseMessage("Error Found!");

			}

			return serviceResponse;

		}

		/**
		 * On success the selected marker's window is reopened, and the adapter set in onTaskFinish
		 * shows its title with this address. A failure is only printed.
		 */
		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			super.onPostExecute(serviceResponse);
			if (serviceResponse != null) {

				if (!serviceResponse.isHavingException()) {

					String result = serviceResponse.getResponseMessage();
					System.out.println("RESULT " + result);
					// The address is shown in the clicked marker's window.
					address = result;
					selectedMarker.showInfoWindow();
					
				} else {
					System.out.println("RESULT "
							+ serviceResponse.getResponseMessage());

				}

			}
		}


	}
}
