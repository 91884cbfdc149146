/*
 * Lists the stored push notifications in a ListView. onCreateView gets a write handle from the
 * PersistenceManager singleton and calls setdata. setdata reads the notification details table,
 * copies the message, content, alert type and time columns of each row into a Notification_Model,
 * and hands the list to NotificationListAdapter. When no rows come back it shows a "No Data!"
 * toast instead.
 */
package com.evtelin.mantra;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.evtelin.mantra.model.Notification_Model;
import com.evtelin.mantra.utills.Constants;

import java.util.ArrayList;

public class FragmentAllNotification extends Fragment {

	private ListView notilv;
	private ArrayList<Notification_Model> totalResult;
	private Cursor cursor;
	PersistenceManager manager;
	SQLiteDatabase sqLiteDatabase;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.notification_list, container,
				false);
		notilv=(ListView) rootview.findViewById(R.id.notification_listview);
		// setdata depends on manager and sqLiteDatabase, so both must be set before the call
		// below.
		manager = PersistenceManager.getInstance(context);
		sqLiteDatabase = manager.getWriteHandle();
		setdata();
		return rootview;
	}

	private void setdata() {
		try {

			cursor = manager.readValues(sqLiteDatabase,
					Constants.GCMDetails_Table, null, null, null, null, null,
					null);
			cursor.moveToFirst();
			// Column indexes are looked up once and reused for every row.
			int m_mstToUser = cursor
					.getColumnIndex(Constants.Clm_msgtouser);
			int m_contentToUSer = cursor
					.getColumnIndex(Constants.Clm_contentToUser);
			int m_alertToUser = cursor.getColumnIndex(Constants.Clm_alertToUser);
			int m_currenttime = cursor.getColumnIndex(Constants.Clm_currenttime);
			if (cursor != null && cursor.getCount() > 0) {
				totalResult = new ArrayList<Notification_Model>();
				// The do/while counts on moveToFirst having placed the cursor on the first row; it
				// ends when moveToNext finds no further row.
				do {

					Notification_Model nmodel = new Notification_Model();

					nmodel.setMessage(cursor.getString(m_mstToUser));
					nmodel.setContent(cursor.getString(m_contentToUSer));
					nmodel.setAlertType(cursor.getString(m_alertToUser));
					nmodel.setCurrenttime(cursor.getString(m_currenttime));
					System.out.println("DATA "+cursor.getString(m_alertToUser)+" \n "+cursor.getString(m_contentToUSer));
					totalResult.add(nmodel);

				} while (cursor.moveToNext());
			}
			// totalResult stays null when the table is empty, so this check covers that case too
			// and falls through to the toast.
			if(totalResult != null && totalResult.size() != 0)
			{
				System.out.println("SIZE "+totalResult.size());
				NotificationListAdapter adapter = new NotificationListAdapter(
						context, totalResult);
			notilv.setAdapter(adapter);

			Log.d(cursor.getCount() + "", "Count");
			}
			else
			{
				Toast.makeText(context, "No Data!", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any failure while reading is only logged; the list keeps whatever adapter it had.
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception; the database
			// handle is left open.
			if (cursor != null) cursor.close();
		}

	}

}
