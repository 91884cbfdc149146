/*
 * Registers a user through the SOAP service in the background, showing a modal "Please Wait..."
 * dialog from start to finish. doInBackground sends params[0] as the "argument" property with a
 * 60-second timeout and returns a ServiceResponse holding either the first property of the reply
 * or an error text. onPostExecute closes the dialog, reads that text as JSON to show a success or
 * failure toast, then forwards the response to the context as an OnTaskFinishListener.
 */
package com.evtelin.mantra.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.OnTaskFinishListener;
import com.evtelin.mantra.utills.VTSUtills;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RegisterTask extends AsyncTask<String, Void, ServiceResponse> {
    
   	private Context context = null; 
   	private ProgressDialog progressDialog = null;
    public RegisterTask(Context context) {
    	this.context = context;    	
    }

    @Override
    protected void onPreExecute() {
    	 super.onPreExecute();
    	 // Shown on the UI thread before the background work starts; the field keeps it so
    	 // onPostExecute can dismiss this same instance.
    	 progressDialog = ProgressDialog.show(context, "Loading", "Please Wait...");
    }
    
    @Override
    protected ServiceResponse doInBackground(String... params) {
    	ServiceResponse serviceResponse = new ServiceResponse();    
    	SoapObject soapObject = null;
        String result = null;
    	String requestData = params[0];
    	System.out.println("reg = "+ requestData);
    	try {
            if(VTSUtills.isNetworkAvailable(context))
            {
                SoapObject request = new SoapObject(Constants.NAMESPACE, Constants.REGISTER_METHOD);
                request.addProperty("argument", requestData);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;


                HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL,60000);

                androidHttpTransport.call(Constants.REGISTER_ACTION, envelope);

                if (!(envelope.bodyIn instanceof SoapFault)) {

                    soapObject = (SoapObject) envelope.bodyIn;
                    // Takes only the first child of the reply body; a body with no properties
                    // throws here and is reported as "Error Found" by the catch below.
                    result = soapObject.getProperty(0).toString();
                    Log.d("WS", String.valueOf(soapObject));

                }

                if(result!=null)
                {
                    serviceResponse.setResponseMessage(result);
                    serviceResponse.setHavingException(false);
                }
                else
                {
                    serviceResponse.setHavingException(true);
                    serviceResponse.setResponseMessage("There is a problem on server. Please try again.");
                }
            }
            else
            {
                serviceResponse.setHavingException(true);
                serviceResponse.setResponseMessage("Internet is not available.Please check you internet connection.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A fresh object replaces the partly filled one so no earlier message or flag survives
            // into the error result.
            serviceResponse = new ServiceResponse();
            serviceResponse.setHavingException(true);
            serviceResponse.setResponseMessage("Error Found");
        }
        
        return serviceResponse;
    }

    @Override
    protected void onPostExecute(ServiceResponse result) {
        super.onPostExecute(result);
        
        progressDialog.dismiss();
        
        System.out.println("result = " + result.getResponseMessage());
        try {
			// Expects the message to be JSON like
			// {"Result":"u1","ResultStatus":"{\"StatusMessage\":\"SUCCESS\"}"}, where ResultStatus
			// is itself a JSON string and so is parsed a second time. For an error text such as
			// "Error Found" the parse throws JSONException, no toast appears, and the listener
			// below is still called.
			JSONObject jsonresult = new JSONObject(result.getResponseMessage());
			String resultusername = jsonresult.getString("Result");
            JSONObject jsonstatus	=	new JSONObject(jsonresult.getString("ResultStatus"));
			String resultmessage = jsonstatus.getString("StatusMessage");
			// Exact, case-sensitive match; any other status is shown together with the Result
			// value, e.g. a status "EXISTS" with Result "u1" shows "EXISTS : u1".
			if(resultmessage.equals("SUCCESS"))
			{
				Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();
				
			}
			else
			{
				Toast.makeText(context, resultmessage +" : "+resultusername, Toast.LENGTH_LONG).show();
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        if(result!=null)
        {
        	  ((OnTaskFinishListener)context).onTaskFinish(result);
        }
    }
}
