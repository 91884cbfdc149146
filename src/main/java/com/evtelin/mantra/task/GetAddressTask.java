/*
 * Fetches a reply by HTTP GET from a URL passed as the only parameter, showing a progress dialog
 * meanwhile, and reports back to the Context, which must implement OnTaskFinishListener. Instead
 * of building the response itself as the SOAP tasks do, it asks ConnectionManager to fetch the URL
 * with GeoCoingResultWrapper as the target type.
 */
package com.evtelin.mantra.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.evtelin.mantra.model.GeoCoingResultWrapper;
import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.utills.ConnectionManager;
import com.evtelin.mantra.utills.OnTaskFinishListener;

public class GetAddressTask extends AsyncTask<String, Void, ServiceResponse> {

	private Context context=null;
	private ProgressDialog progressDialog=null;


	public GetAddressTask(Context context){
		this.context=context;
	}

	@Override
	protected void onPreExecute() {	

		progressDialog=ProgressDialog.show(context, "Finding address","Please Wait...");
	}

	@Override
	protected ServiceResponse doInBackground(String...params) {
		// Stays null if getInstance or callServiceViaGet throws, a case onPostExecute handles.
		ServiceResponse serviceResponse=null;
		try{

			String serverUrl=params[0];

			System.out.println("GeoAddress "+serverUrl);
			ConnectionManager connectionManager=ConnectionManager.getInstance(context);
			serviceResponse=connectionManager.callServiceViaGet(serverUrl, GeoCoingResultWrapper.class);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return serviceResponse;
	}

	@Override
	protected void onPostExecute(ServiceResponse serviceResponse) {

		progressDialog.dismiss();
		// A successful response goes straight to the listener; every other outcome is delivered
		// too, flagged as an exception, so the caller is notified either way.
		if(serviceResponse!=null&&!serviceResponse.isHavingException()){
			((OnTaskFinishListener)context).onTaskFinish(serviceResponse);
		}
		else{
			// The request failed before any response was created
			if(serviceResponse==null){
				serviceResponse=new ServiceResponse();
			}
			// Sets the flag even when it is already true, so the listener can rely on
			// isHavingException alone.
			serviceResponse.setHavingException(true);
			((OnTaskFinishListener)context).onTaskFinish(serviceResponse);
		}
	}

}
