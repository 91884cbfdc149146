/*
 * Shows the notifications stored for one device and lets the user delete them. onCreate reads the
 * device id and vehicle name from the intent extras and opens a write handle from
 * PersistenceManager. setdata then turns each matching row of the GCM details table into a
 * Notification_Model for NotificationListAdapter. The menu's clear entry asks for confirmation,
 * deletes every row for that device, and closes the screen.
 */
package com.evtelin.mantra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.mantra.model.Notification_Model;
import com.evtelin.mantra.utills.Constants;

import java.util.ArrayList;

public class NotificationList extends Activity {

	private String device_id, vehicle_name;
	ListView notilv;
	private NotificationListAdapter adapter;
	ArrayList<Notification_Model> totalResult;
	PersistenceManager manager;
	SQLiteDatabase sqLiteDatabase;
	String deviceId = null;
	Cursor cursor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);

		notilv = (ListView) findViewById(R.id.notification_listview);
		TextView titlename = (TextView)findViewById(R.id.notification_title);

		final Intent intent = getIntent();
		// The extra keys must match the sender's exactly, including the spelling "vehichle_name".
		// A missing extra gives null, which the title shows as "Notification for null".
		device_id = intent.getStringExtra("deviceId");
		vehicle_name = intent.getStringExtra("vehichle_name");

		System.out.println(" VEHICLE NAME " + vehicle_name);

		titlename.setText("Notification for "+vehicle_name);

		manager = PersistenceManager.getInstance(getApplicationContext());
		sqLiteDatabase = manager.getWriteHandle();

		setdata();

	}

	private void setdata() {
		try {
			// Rows are selected by deviceId through a bound argument, so the id is matched
			// literally rather than spliced into the SQL.
			cursor = manager
					.readValues(
							sqLiteDatabase,
							Constants.GCMDetails_Table,
							null,
							Constants.Clm_deviceId + " = ?",
							new String[] { device_id }, null, null, null);

			// moveToFirst runs before the count check. On an empty cursor it returns false, and
			// the else branch leaves an empty list.
			cursor.moveToFirst();

			// Column indices are looked up once here and reused for every row in the loop.
			final int m_mstToUser = cursor
					.getColumnIndex(Constants.Clm_msgtouser);

			final int m_contentToUSer = cursor
					.getColumnIndex(Constants.Clm_contentToUser);

			final int m_alertToUser = cursor
					.getColumnIndex(Constants.Clm_alertToUser);

			final int m_currenttime = cursor
					.getColumnIndex(Constants.Clm_currenttime);

			if (cursor != null && cursor.getCount() > 0) {
				totalResult = new ArrayList<Notification_Model>();

				// The loop is do-while because moveToFirst already sits on the first row.
				// moveToNext returns false after the last row, which ends the loop.
				do {

					Notification_Model nmodel = new Notification_Model();

					nmodel.setMessage(cursor.getString(m_mstToUser));
					nmodel.setContent(cursor.getString(m_contentToUSer));
					nmodel.setAlertType(cursor.getString(m_alertToUser));
					nmodel.setCurrenttime(cursor.getString(m_currenttime));

					System.out.println("DATA " + cursor.getString(m_alertToUser)+" \n "+cursor.getString(m_contentToUSer));

					totalResult.add(nmodel);
				} while (cursor.moveToNext());
			} else {
				totalResult = new ArrayList<Notification_Model>();
			}

			System.out.println("SIZE " + totalResult.size());
			
			// With no rows, only a "No Data!" toast appears and no adapter is set.
			if (totalResult.size() != 0) {

			adapter = new NotificationListAdapter(
					getApplicationContext(), totalResult);
			notilv.setAdapter(adapter);

			Log.d("" + cursor.getCount(), "Count");
			
			} else {
				Toast.makeText(getApplicationContext(), "No Data!",
						Toast.LENGTH_LONG).show();
	
			}
		} catch (Exception e) {
			// Any failure is only printed. The list holds copied strings, so closing the cursor in
			// finally does not empty the adapter.
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.layout.menu_notification, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.clear_noti_log:
			AlertDialog.Builder adg = new AlertDialog.Builder(
					NotificationList.this);
			adg.setTitle("Clear Log...");
			adg.setMessage("Are you sure you want to Clear this Log?");
			adg.setPositiveButton("YES", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog,
						final int which) {

					// Deletes every notification row for this device, then closes the screen
					// instead of refreshing the list.
					manager = PersistenceManager
							.getInstance(getApplicationContext());
					sqLiteDatabase = manager.getWriteHandle();
					manager.deleteValues(sqLiteDatabase,
							Constants.GCMDetails_Table, Constants.Clm_deviceId
									+ " = ?", new String[] { device_id });
					Toast.makeText(getApplicationContext(), "Log cleared",
							Toast.LENGTH_LONG).show();

					finish();

				}
			});
			adg.setNegativeButton("NO", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					return;
				}
			});
			adg.show();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
