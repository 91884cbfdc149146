/*
 * Requests the device list over SOAP in the background, with a progress dialog open from
 * onPreExecute until onPostExecute. doInBackground sends one string argument and turns the first
 * property of the reply into the response message, or sets the error flag and a message when the
 * network check fails, the reply is a fault or an exception occurs. onPostExecute closes the
 * dialog and hands the ServiceResponse to the Context, which must implement OnTaskFinishListener.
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetDeviceTask extends AsyncTask<String, Void, ServiceResponse> {

    private Context context = null;
    private ProgressDialog progressDialog = null;

    public GetDeviceTask(Context context) {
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
        // Only the first parameter is read and sent unchanged; with no parameters this line throws
        // outside the try block, so no error response is built.
        String newdata = params[0];

        System.out.println("device list task " + newdata);

        try {
            if (VTSUtills.isNetworkAvailable(context)) {
                SoapObject soap = new SoapObject(Constants.NAMESPACE, Constants.GET_DEVICE_LIST);
                // Sent as a single property named argument; the service receives the string
                // exactly as passed.
                soap.addProperty("argument", newdata);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(soap);
                // dotNet mode makes ksoap2 encode the request as .NET web services expect.
                envelope.dotNet = true;
                // Timeout is 90 * 1000 = 90000 ms, longer than the 60 seconds the distance report
                // allows.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL, 90 * 1000);

                androidHttpTransport.call(Constants.GET_DEVICE_ACTION, envelope);
                // A fault reply is skipped here, leaving result null so the maintenance branch
                // below reports it.
                if (!(envelope.bodyIn instanceof SoapFault)) {
                    SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                    // Only the first property of the reply body is used, as text, and passed on
                    // without parsing.
                    result = resultsRequestSOAP.getProperty(0).toString();
                    Log.d("WS", String.valueOf(resultsRequestSOAP));

                }

                // result is null only when the reply was a SoapFault, so the else branch gives the
                // user a server-side message.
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
            // A new response replaces the one built so far, so only the error flag and generic
            // message reach the listener.
            serviceResponse = new ServiceResponse();
            serviceResponse.setHavingException(true);
            serviceResponse.setResponseMessage("Error Found!");
        }
        return serviceResponse;
    }

    @Override
    protected void onPostExecute(ServiceResponse result) {
        super.onPostExecute(result);
        // Dismissing first means the listener runs with the dialog closed.
        progressDialog.dismiss();
        // The cast here requires the Context to implement OnTaskFinishListener, otherwise
        // ClassCastException is thrown.
        if (result != null) {
            ((OnTaskFinishListener) context).onTaskFinish(result);
        }
    }

}
