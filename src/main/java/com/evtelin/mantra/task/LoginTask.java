/*
 * Sends a login request to the SOAP service off the UI thread and hands the outcome to the
 * starting screen. doInBackground checks connectivity, posts params[0] as the "argument" property
 * and wraps either the reply text or an error message in a ServiceResponse, catching every
 * exception inside its try block. onPostExecute then runs on the UI thread, closes the dialog held
 * in MainActivity and passes the response to the context, which must implement
 * OnTaskFinishListener or the cast fails.
 */
package com.evtelin.mantra.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.evtelin.mantra.MainActivity;
import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.OnTaskFinishListener;
import com.evtelin.mantra.utills.VTSUtills;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginTask extends AsyncTask<String, Void, ServiceResponse> {
    private Context context = null;

    public static SharedPreferences volumePref ;

     public LoginTask(Context context) {
        this.context = context;
    }

     @Override
     protected void onPreExecute() {
         super.onPreExecute();
     }

     @Override
     protected ServiceResponse doInBackground(String... params) {
         ServiceResponse serviceResponse   = new ServiceResponse();
         SoapObject soapObject = null;
         String result = null;
         // Only the first value is sent; callers must pass at least one string, because this
         // indexing happens before the try block.
         String argument = params[0];

         try {
             if(VTSUtills.isNetworkAvailable(context)) {
                 SoapObject request = new SoapObject(Constants.NAMESPACE, Constants.LOGIN_METHOD);
                 request.addProperty("argument", argument);
                 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                         SoapEnvelope.VER11);

                 envelope.setOutputSoapObject(request);
                 // Makes ksoap2 encode the request in the style ASP.NET services expect; the other
                 // SOAP tasks set the same flag.
                 envelope.dotNet = true;

                 // The second argument is a 45000 ms timeout for the HTTP call.
                 HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL,45000);

                 androidHttpTransport.call(Constants.LOGIN_ACTION, envelope);

                 // A SOAP fault leaves result null, which falls through to the server-problem
                 // message below.
                 if (!(envelope.bodyIn instanceof SoapFault)) {

                     soapObject = (SoapObject) envelope.bodyIn;
                     Log.d("WS", String.valueOf(soapObject));
                     // The message is the string form of the whole body object, not a single
                     // property as RegisterTask takes.
                     result = String.valueOf(soapObject);

                 }

                 if (result != null) {
                     serviceResponse.setResponseMessage(result);
                     serviceResponse.setHavingException(false);
                 } else {
                     serviceResponse.setHavingException(true);
                     serviceResponse.setResponseMessage("There is a problem on server.Please try again.");
                 }
             }else {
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

         // This task never creates the dialog, so MainActivity must have shown it before execute;
         // the task only closes it.
         MainActivity.progressDialog.dismiss();

         if (result != null) {
             ((OnTaskFinishListener) context).onTaskFinish(result);
         }
     }

}
