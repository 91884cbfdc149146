/*
 * Performs HTTP GET calls and turns each outcome into a ServiceResponse, with user-facing messages
 * taken from string resources. A call first checks connectivity, runs the request on a new client
 * with a 45-second connection timeout, lets readServerResponse sort the status code, and only for
 * HTTP 200 maps the body with Jackson into the caller's class, stored as the response object. One
 * shared instance is kept, holding the Context first passed to getInstance, and every message
 * lookup goes through that Context.
 */
package com.evtelin.mantra.utills;

import android.content.Context;

import com.evtelin.mantra.R;
import com.evtelin.mantra.model.ServiceResponse;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ConnectionManager {

    /**
     * Created lazily by getInstance and never reset, so it lives as long as the class stays
     * loaded.
     */
    private static ConnectionManager instance = null;
    private Context context = null;

    private ConnectionManager(Context _context) {
        this.context = _context;
    }

    public static synchronized ConnectionManager getInstance(Context _context) {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                // Only the first caller's context is stored; later calls return the same object
                // and ignore their argument.
                if (instance == null) instance = new ConnectionManager(_context);
            }
        }
        return instance;
    }
    
    /**
     * Return http connection parameters
     */
    private HttpParams getConnectionParams() {
        HttpParams params = new BasicHttpParams();
        // Sets only the connect timeout; the socket read timeout stays at the client default.
        HttpConnectionParams.setConnectionTimeout(params, 45000);
        return params;
    }
   
    private ServiceResponse readServerResponse(HttpResponse response) {
        ServiceResponse serviceResponse = null;
        if (response != null) {
            int responseCode = response.getStatusLine().getStatusCode();
            // HTTP_OK yields null rather than a response; both GET methods use null as the signal
            // to read and map the body.
            if (Constants.HTTP_OK == responseCode) {
                // null tells the caller to parse the response body
            } else if (Constants.HTTP_SESSION_TIMEOUT == responseCode) {
                // Status 403 is reported as an expired session rather than a general server error.
                serviceResponse = createServiceResponse(true, R.string.server_session_error, null);
            } else {
                serviceResponse = createServiceResponse(true, R.string.server_response_error, null);
            }
        } else {
            serviceResponse = createServiceResponse(true, R.string.server_response_error, null);
        }
        return serviceResponse;
    }
    
    public ServiceResponse callServiceViaGet(String url, Class<?> mapperClass, Header httpHeader) {
        ServiceResponse serviceResponse = null;
        try {
            if(VTSUtills.isNetworkAvailable(context)) {
                DefaultHttpClient httpclient = getHttpclient();
                HttpGet httpget = new HttpGet(url);
                // Adds the single supplied header to the request before it is sent.
                httpget.setHeader(httpHeader);
                HttpResponse response = httpclient.execute(httpget);
                serviceResponse = readServerResponse(response);
                if (serviceResponse == null) {
                    // Reached only for status 200; the content stream goes straight to the mapper.
                    InputStream in = response.getEntity().getContent();
                    serviceResponse = parseServiceResponse(in, mapperClass);
                }
            } else {
                serviceResponse = createServiceResponse(true, R.string.no_internet_found, null);
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException is caught before IOException because it is a subclass; both
            // give the same connection-error message, and runtime exceptions are not caught here.
            serviceResponse = createServiceResponse(true, R.string.error_connection, null);
        } catch (IOException e) {
            serviceResponse = createServiceResponse(true, R.string.error_connection, null);
        }
        return serviceResponse;
    }

    public ServiceResponse callServiceViaGet(String url, Class<?> mapperClass) {
        ServiceResponse serviceResponse = null;
        try {
            if(VTSUtills.isNetworkAvailable(context)) {
                DefaultHttpClient httpclient = getHttpclient();
                HttpGet httpget = new HttpGet(url);
                // Applies the same 45000 ms that getConnectionParams already set, so this overload
                // differs from the one above only in sending no header.
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 45000);
                HttpResponse response = httpclient.execute(httpget);
                serviceResponse = readServerResponse(response);
                if (serviceResponse == null) {
                    InputStream in = response.getEntity().getContent();
                    serviceResponse = parseServiceResponse(in, mapperClass);
                }
            } else {
                serviceResponse = createServiceResponse(true, R.string.no_internet_found, null);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            serviceResponse = createServiceResponse(true, R.string.error_connection, null);
        } catch (IOException e) {
            e.printStackTrace();
            serviceResponse = createServiceResponse(true, R.string.error_connection, null);
        }
        return serviceResponse;
    }
    
    private ServiceResponse parseServiceResponse(InputStream in, Class<?> mapperClass) {
        ServiceResponse serviceResponse = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets the reply carry fields mapperClass
            // doesn't declare; an extra "version" key, for example, is skipped instead of failing
            // the mapping.
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            Object responseObj = mapper.readValue(in, mapperClass);
            // On success the mapped object travels in responseObject, and the message is the
            // successful_response string.
            serviceResponse = createServiceResponse(false, R.string.successful_response, responseObj);
        } catch (JsonParseException e) {
            e.printStackTrace();
            serviceResponse = createServiceResponse(true, R.string.error_parsing_response, null);
        } catch (JsonMappingException e) {
            e.printStackTrace();
            serviceResponse = createServiceResponse(true, R.string.error_parsing_response, null);
        } catch (IOException e) {
            e.printStackTrace();
            serviceResponse = createServiceResponse(true, R.string.error_parsing_response, null);
        } catch (Exception e) {
            e.printStackTrace();
            serviceResponse = createServiceResponse(true, R.string.error_parsing_response, null);
        }
        return serviceResponse;
    }
    
    private ServiceResponse createServiceResponse(boolean hasException, int messageId, Object bean) {
        ServiceResponse serviceResponse = new ServiceResponse();
        serviceResponse.setHavingException(hasException);
        // The resource id is resolved through the stored Context, so that Context must still be
        // able to load resources when a response is built.
        serviceResponse.setResponseMessage(context.getString(messageId));
        serviceResponse.setResponseObject(bean);
        return serviceResponse;
    }
    
    public DefaultHttpClient getHttpclient() {
        // A new client for every call; nothing is pooled or reused between calls.
        DefaultHttpClient httpclient = new DefaultHttpClient(getConnectionParams());
        return httpclient;
        
    }
    
}
