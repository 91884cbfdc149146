/*
 * Shows one vehicle from its intent extras as a single marker, drawn in the map type chosen in
 * settings. The marker's title is built from the status, speed, ignition, AC, temperature and
 * distance extras, and its icon is picked by vehicle type and status. A tap on the marker starts a
 * reverse geocode. If that finds nothing, GetAddressViaSoap asks the SOAP service for the address
 * instead. showAddress then puts the address in the info window and sends it back with
 * UpdateAddressTask, whose reply lands in onTaskFinish again. The last tapped marker (p1) and the
 * address are the state these steps share.
 */
package com.evtelin.mantra;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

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
import com.evtelin.mantra.model.GeoCoingResultWrapper;
import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.task.GetAddressTask;
import com.evtelin.mantra.task.MarshalDouble;
import com.evtelin.mantra.task.UpdateAddressTask;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.OnTaskFinishListener;
import com.evtelin.mantra.utills.VTSUtills;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One vehicle on the map, from the extras FragmentHome and DeviceListDataBase put. Tapping its
 * marker looks the address up, shows it in the info window and saves it with UpdateAddressTask.
 */
public class MapView extends FragmentActivity implements OnTaskFinishListener {
	/**
	 * Set once in onCreate; onDestroy clears its markers.
	 */
	private GoogleMap googleMap = null;
	/**
	 * marker is the vehicle's own marker; p1 is the last tapped one, which showAddress and the
	 * SOAP fallback act on.
	 */
	Marker marker, p1;
	/**
	 * Stays null until a lookup finishes, and the info window is only opened after showAddress has
	 * set it.
	 */
	String address = null;
	/**
	 * Kept as the original extra strings, so UpdateAddressTask receives the same text the screen
	 * was opened with.
	 */
	String latitude, longitude, dateTime;
	int deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		Intent intent = getIntent();
		latitude = intent.getStringExtra(Constants.LATITUDE);
		longitude = intent.getStringExtra(Constants.LONGITUDE);
		dateTime = intent.getStringExtra(Constants.DATETIME);
		// A missing extra gives 0, and that 0 is what gets sent with the saved address.
		deviceId = intent.getIntExtra("device_id", 0);
		int status = intent.getIntExtra(Constants.STATUS, 0);
		// 3000.0 marks a missing temperature reading
		double temperature = intent.getDoubleExtra(Constants.TEMPERATURE, 3000.0);

		// Status codes run STOP (21), IN_MOTION (22), IDLING (23), NOTWORKING (24); any other
		// code is shown as not working.
		int s = status - Constants.STOP;
		// For example, status 22 gives s = 1, which means "Motion" and the second icon, while
		// status 0 gives -21 and falls back to 3.
		if (s < 0 || s > 3) {
			s = 3;
		}
		String[] statusText = { "Stop", "Motion", "Idling", "Not Working" };

		// Only the exact values "Satelite" and "Tarran" change the map type; any other value, or
		// none, gives the normal map.
		String display = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("prefmapdisplay", "normal");
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		if (display.equals("Satelite")) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else if (display.equals("Tarran")) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		} else {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}

		// Both extras must be numeric text, since a missing or malformed one makes parseDouble
		// throw and the screen fails to open.
		LatLng position = new LatLng(Double.parseDouble(latitude),
				Double.parseDouble(longitude));
		// The title ends at "Address : " because the info window adapter appends the address
		// itself.
		marker = googleMap.addMarker(new MarkerOptions()
				.position(position)
				.title(intent.getStringExtra(Constants.DISPLAY_NAME)
						+ "\nStatus :" + statusText[s]
						+ "\nSpeed : " + intent.getStringExtra(Constants.SPEED) + " Km/Hr "
						+ "\nDateTime : " + dateTime
						+ "\nIgnition : " + onOff(intent.getStringExtra(Constants.IGNITION))
						+ "\nAC Status : " + onOff("" + intent.getIntExtra(Constants.ACSTATUS1, -1))
						+ "\nTemperature : " + (temperature == 3000.0 ? "Not Available" : "" + temperature)
						+ "\nDistance : " + intent.getStringExtra(Constants.DISTANCE) + " Kms "
						+ "\nAddress : ")
				.snippet(address)
				.icon(BitmapDescriptorFactory.fromResource(icons(intent.getIntExtra(
						Constants.VEHICLE_TYPE, 0))[s])));
		// A bounds holding a single point centres the camera on the vehicle, with 90 pixels of
		// padding.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
				new LatLngBounds.Builder().include(position).build(), 90));

		googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker arg0) {
				// Returning null keeps the default window frame and fills it from getInfoContents.
				return null;
			}

			@Override
			public View getInfoContents(Marker arg0) {
				// The layout is inflated again each time the window is shown, so the text always
				// reflects the current address.
				View v = getLayoutInflater().inflate(R.layout.custom_info, null);
				TextView infoText = (TextView) v.findViewById(R.id.info);
				infoText.setTextColor(Color.BLACK);
				infoText.setText(arg0.getTitle() + " " + address);
				return v;
			}
		});

		// The window opens once the address is known (onTaskFinish), so the click is consumed.
		googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Remembered so showAddress and the SOAP fallback update the tapped marker.
				p1 = arg0;
				// Hides any window already open, so an old address is not on screen while the new
				// lookup runs.
				arg0.hideInfoWindow();
				GetAddressTask task = new GetAddressTask(MapView.this);
				// The tapped marker's latitude and longitude fill the two placeholders in the
				// geocode URL.
				task.execute(String.format(Constants.REVERSE_GEOCODE_URL,
						arg0.getPosition().latitude, arg0.getPosition().longitude));
				return true;
			}
		});
	}

	/** The map icons of a vehicle type in status order, as FragmentAllVehicles picks them. */
	private static int[] icons(int vehicleType) {
		// Only types 1, 2, 4, 5, 8 and 9 have their own icons; any other type, 0 included, gets
		// the car set.
		switch (vehicleType) {
		case 1:
			return new int[] { R.drawable.bus_21_0, R.drawable.bus_22_0, R.drawable.bus_23_0, R.drawable.bus_24_0 };
		case 2:
			return new int[] { R.drawable.truck_21, R.drawable.green_truck, R.drawable.yellow_truck, R.drawable.blue_truck };
		case 4:
			return new int[] { R.drawable.bike_21_0, R.drawable.bike_22_0, R.drawable.bike_23_0, R.drawable.bike_24_0 };
		case 5:
			return new int[] { R.drawable.redman, R.drawable.greenman, R.drawable.yellowman, R.drawable.blueman };
		case 8:
			return new int[] { R.drawable.jcb_small_red, R.drawable.jcb_small_green, R.drawable.jcb_small_orange, R.drawable.jcb_small_blue };
		case 9:
			return new int[] { R.drawable.ambul_small_red, R.drawable.ambul_small_greeen, R.drawable.ambul_small_yellow, R.drawable.ambul_small_blue };
		default:
			return new int[] { R.drawable.red_car, R.drawable.green_car, R.drawable.yellow_car, R.drawable.blue_car };
		}
	}

	/** 0 and 1 are the only known codes; any other value shows "Not Available". */
	private static String onOff(String code) {
		// For example, "1" gives "ON", while null or "-1" gives "Not Available".
		return "0".equals(code) ? "OFF" : "1".equals(code) ? "ON" : "Not Available";
	}

	/**
	 * Answers of GetAddressTask (a GeoCoingResultWrapper) and of UpdateAddressTask (the SOAP
	 * result text) both arrive here.
	 */
	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) {
		// A failure from either task only raises an alert, and p1's window stays hidden.
		if (serviceResponse.isHavingException()) {
			VTSUtills.openAlert(this, serviceResponse.getResponseMessage());
		} else if (serviceResponse.getResponseObject() instanceof GeoCoingResultWrapper) {
			GeoCoingResultWrapper resultWrapper = (GeoCoingResultWrapper) serviceResponse
					.getResponseObject();
			String status = resultWrapper.getStatus();
			// ZERO_RESULTS is the one status that triggers the SOAP fallback, which uses the
			// tapped marker's position.
			if ("ZERO_RESULTS".equals(status)) {
				new GetAddressViaSoap().execute(p1.getPosition());
			} else if ("OVER_QUERY_LIMIT".equals(status) || resultWrapper.getResults() == null
					|| resultWrapper.getResults().isEmpty()) {
				// The window opens with an empty address, and showAddress does not send it for
				// saving.
				showAddress("");
			} else {
				// Only the first result's formatted address is used.
				showAddress(resultWrapper.getResults().get(0).getFormattedAddress());
			}
		} else {
			// This is UpdateAddressTask's reply, and it is only logged.
			System.out.println("UPDATE ADDRESS " + serviceResponse.getResponseMessage());
		}
	}

	/** Shows the address in the marker's window and saves it. */
	private void showAddress(String found) {
		// Set before showInfoWindow, because the adapter reads this field when it builds the
		// window.
		address = found;
		p1.setSnippet(address);
		p1.showInfoWindow();
		// An empty address is shown but not saved.
		if (address.length() > 0) {
			new UpdateAddressTask(this).execute(latitude, longitude, address,
					String.valueOf(deviceId), dateTime);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the markers before the activity's own teardown.
		googleMap.clear();
		super.onDestroy();
	}

	/** SOAP ReverseGeocoding on URL_ADDRESS, for when the geocoder finds nothing. */
	private class GetAddressViaSoap extends AsyncTask<LatLng, Void, ServiceResponse> {

		@Override
		protected ServiceResponse doInBackground(LatLng... latlong) {
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			try {
				SoapObject request = new SoapObject(Constants.NAMESPACE,
						Constants.ADDRESS_NULL_METHOD);
				// These locals share their names with the activity's string fields and hide them
				// inside this method.
				PropertyInfo latitude = new PropertyInfo();
				latitude.setName("latitude");
				latitude.setValue(latlong[0].latitude);
				latitude.setType(double.class);
				PropertyInfo longitude = new PropertyInfo();
				longitude.setName("longitude");
				longitude.setValue(latlong[0].longitude);
				longitude.setType(double.class);
				request.addProperty(latitude);
				request.addProperty(longitude);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				// With dotNet set, ksoap2 writes the request in the form .NET services expect.
				envelope.dotNet = true;
				// Registered so the envelope can write the two double properties.
				new MarshalDouble().register(envelope);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						Constants.URL_ADDRESS, 90000);
				androidHttpTransport.call(Constants.ADDRESS_NULL_ACTION, envelope);
				// A SOAP fault leaves result null, which is reported as an error with the
				// maintenance message.
				if (!(envelope.bodyIn instanceof SoapFault)) {
					// The address is the reply's first property, read as text.
					result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
				}
				serviceResponse.setHavingException(result == null);
				serviceResponse.setResponseMessage(result != null ? result
						: "The server is under maintenance. Please try again.");
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found!");
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			// Runs on the main thread, so it may touch the map and p1 directly.
			if (serviceResponse.isHavingException()) {
				VTSUtills.openAlert(MapView.this, serviceResponse.getResponseMessage());
			} else {
				showAddress(serviceResponse.getResponseMessage());
			}
		}
	}
}
