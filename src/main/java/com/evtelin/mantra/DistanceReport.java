/*
 * Shows a per-vehicle distance report for a date range passed in by the launching intent. onCreate
 * reads the partner, device id, from and to dates and the display range from the intent, and the
 * stored user name from the "MyPref" preferences. When the device is online it starts
 * DistanceReportTask with those five values as strings. The task calls back into onTaskFinish,
 * which parses the response into a DistanceListResponseWrapper, copies each row into totalResult
 * for the list adapter, and sums the row distances into the total shown in kilometres.
 */
package com.evtelin.mantra;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.mantra.model.DistanceGetWrapper;
import com.evtelin.mantra.model.DistanceListResponseWrapper;
import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.task.DistanceReportTask;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.OnTaskFinishListener;
import com.evtelin.mantra.utills.Online;
import com.evtelin.mantra.utills.VTSUtills;

import java.util.ArrayList;

public class DistanceReport extends Activity implements OnTaskFinishListener {
	ListView listview;
	private DistanceListResponseWrapper listResponse;
	private String partner, to, from;
	TextView ttkm;

	private SharedPreferences pref;

	/**
	 * Rows handed to DistanceRepAdaptar; filled only in onTaskFinish from the parsed result.
	 */
	private ArrayList<DistanceGetWrapper> totalResult = new ArrayList<DistanceGetWrapper>();
	/**
	 * Running sum of row distances; each onTaskFinish adds to it, so rows with distances 12, 30
	 * and 8 give 50 and the label reads "50 kms".
	 */
	int total_distance = 0;
	private int DeviceId;
	TextView day1;
	private String totaldate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distance_report_result);

		ttkm = (TextView) findViewById(R.id.km1);
		day1 = (TextView) findViewById(R.id.day1);

		listview = (ListView) findViewById(R.id.listview_custom);

		this.pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		String username = this.pref.getString("userNamePreference", null);

		partner = getIntent().getStringExtra("partnerid");
		// Falls back to 0 when the extra is absent; FragmentDistanceReport sends -1 when no
		// vehicle is chosen.
		DeviceId = getIntent().getIntExtra("deviceEid", 0);
		from = getIntent().getStringExtra("fromdate");
		to = getIntent().getStringExtra("todate");
		totaldate = getIntent().getStringExtra("totaldate");
		day1.setText(totaldate);
		if (Online.isOnline(this)) {
			DistanceReportTask hrt = new DistanceReportTask(this);
			// Arguments go in the order partner, device id, from, to, user name; the device id is
			// sent as text, so -1 becomes "-1".
			hrt.execute(partner, String.valueOf(DeviceId), from, to, username);
		} else {
			Toast.makeText(this, "Please Connect to the internet ",
					Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) {
		try {
			// A response that carries an exception is dropped with no message, and the list stays
			// empty.
			if (!serviceResponse.isHavingException()) {
				String result = serviceResponse.getResponseMessage();

				ServiceResponse outputObject = VTSUtills.parseServiceResponse(
						result, DistanceListResponseWrapper.class, this);
				listResponse = (DistanceListResponseWrapper) outputObject
						.getResponseObject();
				// Any status code other than the server success code shows the server's status
				// message with a request to log in again.
				if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
					for (int i = 0; i < listResponse.getResult().size(); i++) {

						total_distance = total_distance
								+ listResponse.getResult().get(i).getDistance();
						// Only vehicle number, distance and duration are copied; other fields of
						// the parsed rows do not reach the list.
						DistanceGetWrapper nmodel = new DistanceGetWrapper();

						nmodel.setVehicleNo(listResponse.getResult().get(i)
								.getVehicleNo());
						nmodel.setDistance(listResponse.getResult().get(i)
								.getDistance());
						nmodel.setDuration(listResponse.getResult().get(i)
								.getDuration());

						totalResult.add(nmodel);
					}
					System.out.println("TOTAL DISTANCE " + total_distance);
					DistanceRepAdaptar adapter = new DistanceRepAdaptar(this,
							totalResult);
					listview.setAdapter(adapter);
					ttkm.setText(String.valueOf(total_distance) + " kms");

				} else {
					VTSUtills.openAlert(this, listResponse.getResultStatus()
							.getStatusMessage() + " Please Log out and login again.");
				}
			}

		} catch (Exception e) {
			// Parse failures and null fields end here, and the user is told.
			e.printStackTrace();
			VTSUtills.openAlert(this, getString(R.string.error_parsing_response));
		}
	}

}
