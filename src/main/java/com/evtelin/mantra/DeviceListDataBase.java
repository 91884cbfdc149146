/*
 * Loads every stored location row for one device id, taken from the starting intent, and lists
 * them with Adapter_LastLocation. onCreate queries the location table through PersistenceManager
 * and turns each cursor row into a Result holding one LastLocation, collected in totalResult. That
 * same list backs both the adapter and onItemClick, so a clicked position indexes the row shown,
 * and the click opens MapView with that row's values as intent extras.
 */
package com.evtelin.mantra;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtelin.mantra.model.LastLocation;
import com.evtelin.mantra.model.Result;
import com.evtelin.mantra.utills.Constants;

import java.util.ArrayList;

public class DeviceListDataBase extends Activity implements AdapterView.OnItemClickListener 

{
	
	ListView list;
	
	PersistenceManager manager;
	SQLiteDatabase sqLiteDatabase;
	Cursor cursor;
	/**
	 * Filled in onCreate and read again by onItemClick, so the two must see the same list in the
	 * same order.
	 */
	ArrayList<Result> totalResult;
	String deviceId=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Set before anything can throw, so the finally block's null check has a defined value
		// even when the query fails.
		cursor = null;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicelistdatabase);
		list=(ListView)findViewById(R.id.device_list_database_id);
		list.setOnItemClickListener(this);
		
		manager = PersistenceManager.getInstance(getApplicationContext());
		sqLiteDatabase = manager.getWriteHandle();
		Intent intent = getIntent();
		 // The id serves both as the query argument and, parsed as an integer, as an extra for
		 // MapView.
		 deviceId =intent.getStringExtra(Constants.DEVICEID);
		
		try {

			// The "?" placeholder binds deviceId as an argument, so only rows whose device column
			// equals it are returned.
			cursor = manager.readValues(sqLiteDatabase,
					Constants.LocationDetails_Table, null, Constants.DeviceId_Column+" = ?", new String[] { deviceId}, null,
					null, null);
			// Positions the cursor on row one so the do-while reads it before advancing. The
			// column indexes below are looked up once and reused for every row.
			cursor.moveToFirst();

			int m_deviceIdx = cursor.getColumnIndex(Constants.DeviceId_Column);
			int m_devicetypeIdx = cursor.getColumnIndex(Constants.DeviceType_Column);
			int m_latitudeIdx = cursor.getColumnIndex(Constants.Latitude_Column);
			int m_longitudeIdx = cursor.getColumnIndex(Constants.Longitude_Column);
			int m_dateTimeIdx = cursor.getColumnIndex(Constants.DateTime_Column);
			int m_displayName = cursor.getColumnIndex(Constants.DisplayName_Column);

			int m_heading = cursor.getColumnIndex(Constants.Heading_Column);
			int m_speedKPH = cursor.getColumnIndex(Constants.SpeedKPH_Column);
			int m_ACStatus = cursor.getColumnIndex(Constants.ACStatus_Column);
			int m_totalDistance = cursor.getColumnIndex(Constants.TotalDistance_Column);
			int m_Ignition = cursor.getColumnIndex(Constants.Ignition_Column);
			int m_Status = cursor.getColumnIndex(Constants.Status_Column);
			int m_vehicleType = cursor.getColumnIndex(Constants.Vehicle_type);
			int m_acstatus1=cursor.getColumnIndex(Constants.ACSTATUS1);
			int m_temperature=cursor.getColumnIndex(Constants.TEMPERATURE);
 
			// With zero rows, totalResult stays null and no Result is built.
			if (cursor != null && cursor.getCount() > 0) {
				totalResult=new ArrayList<Result>();
				// The body handles the current row first; the loop ends when moveToNext returns
				// false after the last row.
				do {
					Result result = new Result();
					LastLocation loc = new LastLocation();
					// Concatenating with "" turns a null id into the text "null" rather than null.
					result.setDeviceID("" + cursor.getString(m_deviceIdx));
					// Numeric columns are stored as text and parsed here. A null or non-numeric
					// value throws, control jumps to the catch, and the adapter below is never
					// set, so the list stays empty.
					result.setDeviceType(Integer.parseInt((cursor.getString(m_devicetypeIdx))));
					result.setDisplayName((cursor.getString(m_displayName)));
					result.setVehicletype(Integer.parseInt(cursor.getString(m_vehicleType)));
					loc.setLatitude(Double.parseDouble((cursor.getString(m_latitudeIdx))));
					loc.setLongitude(Double.parseDouble(cursor.getString(m_longitudeIdx)));
					loc.setDateTime(cursor.getString(m_dateTimeIdx));
					// A null heading becomes the text "null", which parseDouble rejects, so it
					// ends the load the same way.
					loc.setHeading(Double.parseDouble(""+ cursor.getString(m_heading)));
					// Null speed, AC status, distance and ignition fall back to "12" before
					// parsing. That gives speed 12.0, distance 12.0 and ignition 12, while AC
					// status becomes false because parseBoolean is true only for "true".
					loc.setSpeedKPH(Double.parseDouble((cursor.getString(m_speedKPH)) == null ? "12"
									: cursor.getString(m_speedKPH)));
					loc.setACStatus(Boolean.parseBoolean((cursor.getString(m_ACStatus)) == null ? "12" 
									: cursor.getString(m_ACStatus)));
					loc.setTotalDistance(Double.parseDouble((cursor.getString(m_totalDistance)) == null ? "12"
									: cursor.getString(m_totalDistance)));
					loc.setIgnition(Integer.parseInt(cursor.getString(m_Ignition) == null ? "12"
									: cursor.getString(m_Ignition)));
					loc.setStatus(cursor.getInt(m_Status));

					loc.setACStatus1(Integer.parseInt(cursor.getString(m_acstatus1)));
					loc.setTemp1(Double.parseDouble(cursor.getString(m_temperature)));
					
					// Each Result gets exactly one LastLocation, built from its own row.
					result.setLastLocation(loc);
					totalResult.add(result);
				} while (cursor.moveToNext());
			}

			
			// Rows appear in cursor order, matching totalResult's indexes used in onItemClick.
			Adapter_LastLocation adapter=new Adapter_LastLocation(getApplicationContext(),
					totalResult);
			list.setAdapter(adapter);
			
			// The row count is logged as the tag while the cursor is still open.
			Log.d(""+cursor.getCount(), "Count");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing here is fine because every needed value has already been copied into Result
			// objects.
			if (cursor != null) cursor.close();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		
		Intent mapView = new Intent(getApplicationContext(), MapView.class);
		// The position indexes totalResult directly because the adapter shows that list unchanged.
		mapView.putExtra(Constants.DISPLAY_NAME, "" + totalResult.get(position).getDisplayName());
		
		// Most values are sent as strings via "" + value, so MapView has to read them with
		// getStringExtra; for example, latitude 12.5 arrives as "12.5".
		mapView.putExtra(Constants.LATITUDE, "" + totalResult.get(position).getLastLocation().getLatitude());
		mapView.putExtra(Constants.LONGITUDE, "" + totalResult.get(position).getLastLocation().getLongitude());
		mapView.putExtra(Constants.DATETIME, "" + totalResult.get(position).getLastLocation().getDateTime());
		mapView.putExtra(Constants.HEADING, "" + totalResult.get(position).getLastLocation().getHeading());
		mapView.putExtra(Constants.SPEED, "" + totalResult.get(position).getLastLocation().getSpeedKPH());
		mapView.putExtra(Constants.DISTANCE, "" + totalResult.get(position).getLastLocation().getTotalDistance());
		mapView.putExtra(Constants.IGNITION, "" + totalResult.get(position).getLastLocation().getIgnition());
		// Status, ACSTATUS1 and temperature keep their numeric types instead of being turned into
		// strings.
		mapView.putExtra(Constants.STATUS, totalResult.get(position).getLastLocation().getStatus());
		// The string id is sent as an Integer, so "42" arrives as 42.
		mapView.putExtra("device_id", Integer.valueOf(deviceId));
		mapView.putExtra(Constants.ACSTATUS1, totalResult.get(position).getLastLocation().getACStatus1());
		mapView.putExtra(Constants.TEMPERATURE,totalResult.get(position).getLastLocation().getTemp1());
		
		startActivity(mapView);
		
	}

}
