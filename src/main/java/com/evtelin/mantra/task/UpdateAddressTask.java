/*
 * Sends a device's position, address and timestamp to the SOAP service as typed properties while a
 * progress dialog is shown. doInBackground parses latitude and longitude into doubles and the
 * device number into an int, builds the request, registers a double marshaller on the envelope and
 * posts it; the first property of the reply becomes the message. Lost connectivity, a SOAP fault,
 * a number that won't parse or any other exception inside the try each end as a ServiceResponse
 * flagged as an exception. onPostExecute dismisses the dialog and passes the response to the
 * context as an OnTaskFinishListener.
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

public class UpdateAddressTask extends AsyncTask<String, Void, ServiceResponse> {

    private Context context = null;
    private ProgressDialog progressDialog = null;


    public UpdateAddressTask(Context context) {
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
        SoapObject soapObject = null;
        String result = null;
        // Five strings are required in this order: latitude, longitude, address, device number,
        // timestamp; they are read before the try, so a shorter array is not turned into an error
        // response.
        String lat = params[0];
        String longi = params[1];
        String aaddress = params[2];
        String deviceId = params[3];
        String datetime  =params[4];
        System.out.println("String lat = params[0]; " + lat +" ;String longi = params[1] "+longi+";String aaddress = params[2] "+ aaddress+";String date = params[2] "+ deviceId + ";String deviceid = params[3] "+ datetime);
        try {
            if (VTSUtills.isNetworkAvailable(context)) {
                SoapObject request = new SoapObject(Constants.NAMESPACE, Constants.UPDATE_ADDRESS_METHOD);

                PropertyInfo latitude1 = new PropertyInfo();
                latitude1.setName("latitude");
                // Double.valueOf throws NumberFormatException on text such as "abc"; the generic
                // catch below turns that into "Error Found".
                latitude1.setValue(Double.valueOf(lat));
                latitude1.setType(double.class);

                PropertyInfo longitude1 = new PropertyInfo();
                longitude1.setName("longitude");
                longitude1.setValue(Double.valueOf(longi));
                longitude1.setType(double.class);

                PropertyInfo addresssetup = new PropertyInfo();
                addresssetup.setName("address");
                addresssetup.setValue(aaddress);
                addresssetup.setType(String.class);

                PropertyInfo deviceId1 = new PropertyInfo();
                deviceId1.setName("deviceSno");
                // Must be a whole number within int range, e.g. "1024"; "1024.0" or a value above
                // 2147483647 fails to parse and ends in the catch.
                deviceId1.setValue(Integer.valueOf(deviceId));
                deviceId1.setType(int.class);


                PropertyInfo date = new PropertyInfo();
                date.setName("timestamp");
                // The timestamp is sent unchanged as text; no format check happens here.
                date.setValue(datetime);
                date.setType(String.class);

                // ksoap2 writes properties in the order they are added, so this sequence is the
                // order they appear in the request.
                request.addProperty(latitude1);
                request.addProperty(longitude1);
                request.addProperty(addresssetup);
                request.addProperty(deviceId1);
                request.addProperty(date);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;

                MarshalDouble md = new MarshalDouble();
                // Registered before call(), because the envelope is serialized inside call() and
                // the double-typed latitude and longitude must be writable then.
                md.register(envelope);

                // No timeout argument is given, unlike the login and register tasks, so
                // HttpTransportSE's default applies.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL);

                androidHttpTransport.call(Constants.UPDATE_ADDRESS_ACTION, envelope);

                if (!(envelope.bodyIn instanceof SoapFault)) {

                    soapObject = (SoapObject) envelope.bodyIn;
                    result = soapObject.getProperty(0).toString();
                    Log.d("UPS", String.valueOf(soapObject));

                }

                if (result != null) {
                    serviceResponse.setResponseMessage(result);
                    serviceResponse.setHavingException(false);
                } else {
                    serviceResponse.setHavingException(true);
                    // Reached when result stayed null, which here means the reply was a SOAP
                    // fault; this task words that case differently from the others.
                    serviceResponse.setResponseMessage("The server is under maintenance. Please try again.");
                }
            } else {
                serviceResponse.setHavingException(true);
                serviceResponse.setResponseMessage("Internet is not available.Please check you internet connection.");
            }
        } catch (Exception e) {
            e.printStackTrace();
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

        if (result != null) {
            ((OnTaskFinishListener) context).onTaskFinish(result);
        }
    }

}
