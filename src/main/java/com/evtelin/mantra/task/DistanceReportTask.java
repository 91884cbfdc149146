/*
 * Runs a SOAP distance-report request off the main thread while a progress dialog is shown.
 * onPreExecute opens the dialog; doInBackground builds the request from five string parameters,
 * calls the service and packs either the first reply property or an error message into a
 * ServiceResponse; onPostExecute closes the dialog and passes that response to the Context, which
 * must implement OnTaskFinishListener. The dialog field is set in the first step and used in the
 * last, so the task has to be started through execute for onPreExecute to run first.
 */
package com.evtelin.mantra.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.OnTaskFinishListener;
import com.evtelin.mantra.utills.VTSUtills;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DistanceReportTask extends AsyncTask<String, Void, ServiceResponse> {

	private Context context = null;
	private ProgressDialog progressDialog = null;

	public DistanceReportTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, "Loading", "Please Wait...");
	}

	@Override
	protected ServiceResponse doInBackground(String... params) {
		ServiceResponse serviceResponse = new ServiceResponse();
		String result = null;
		// Expects params in this order: account ID, device ID, from time, to time, user ID; these
		// reads sit outside the try block, so too few params throw instead of becoming an error
		// response.
		String accountid = params[0];
		String deviceid = params[1];
		String fro = params[2];
		String to = params[3];
		String uuserid = params[4];

		System.out.println("history tracking task " + accountid + " DDD " + deviceid + " FROM " + fro + " TO " + to);

		try {
			if (VTSUtills.isNetworkAvailable(context)) {
				SoapObject soap = new SoapObject(Constants.NAMESPACE, Constants.DISTANCE_REPORT_METHOD);
				PropertyInfo propertyaccountID = new PropertyInfo();
				propertyaccountID.setName("accountID");
				propertyaccountID.setValue(accountid);
				propertyaccountID.setType(String.class);
				PropertyInfo propertypass = new PropertyInfo();
				propertypass.setName("deviceID");
				// deviceID is sent as an int; a non-numeric device ID makes parseInt throw
				// NumberFormatException, which the catch turns into the generic error response.
				propertypass.setValue(Integer.parseInt(deviceid));
				propertypass.setType(int.class);
				PropertyInfo fromT = new PropertyInfo();
				fromT.setName("fromT");
				fromT.setValue(fro);
				fromT.setType(String.class);

				PropertyInfo toT = new PropertyInfo();
				toT.setName("toT");
				toT.setValue(to);
				toT.setType(String.class);

				PropertyInfo userid = new PropertyInfo();
				userid.setName("UserID");
				userid.setValue(uuserid);
				userid.setType(String.class);

				// Properties are added in this order, which is the order they appear in the
				// request body.
				soap.addProperty(propertyaccountID);
				soap.addProperty(propertypass);
				soap.addProperty(fromT);
				soap.addProperty(toT);
				soap.addProperty(userid);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(soap);
				// dotNet mode makes ksoap2 encode the request in the form .NET web services
				// expect.
				envelope.dotNet = true;
				// Timeout is 60 * 1000 = 60000 ms, i.e. 60 seconds, shorter than the 90 seconds
				// the other SOAP tasks allow.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL, 60 * 1000);

				androidHttpTransport.call(Constants.DISTANCE_REPORT_ACTION, envelope);
				// A SoapFault reply leaves result null, which falls through to the maintenance
				// message below rather than throwing.
				if (!(envelope.bodyIn instanceof SoapFault)) {
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					// Only the first property of the reply body is kept, turned into text, and
					// handed to the listener unparsed as the response message.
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
			} else {
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Internet is not available. Please check you internet connection.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A fresh response replaces any partly filled one, so the listener sees only the error
			// flag and the generic message.
			serviceResponse = new ServiceResponse();
			serviceResponse.setHavingException(true);
			serviceResponse.setResponseMessage("Error Found!");
		}
		return serviceResponse;
	}

	@Override
	protected void onPostExecute(ServiceResponse result) {
		super.onPostExecute(result);
		// The dialog is dismissed before the callback, so the listener runs with it already
		// closed.
		progressDialog.dismiss();
		// The Context is cast to OnTaskFinishListener here; a Context that does not implement it
		// causes ClassCastException.
		if (result != null) {
			((OnTaskFinishListener) context).onTaskFinish(result);
		}
	}

}
