// Stands in for the ksoap2 library's org.ksoap2.transport.HttpTransportSE (not served by any registry here).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Posts a SOAP 1.1 envelope over HTTP and parses the reply into envelope.bodyIn. */
public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequestData();
        envelope.bodyIn = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The action is sent wrapped in quotes here, unlike ksoap2, which sends the string as
            // given and sends "" for a null action.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status == HttpURLConnection.HTTP_OK
                    ? connection.getInputStream() : connection.getErrorStream();
            if (status != HttpURLConnection.HTTP_OK) {
                // A failed call is a fault only if the body says so.
                IOException failure = new IOException("HTTP request failed, HTTP status: " + status);
                if (in == null) {
                    throw failure;
                }
                try {
                    envelope.parseResponse(in);
                } catch (IOException e) {
                    throw failure;
                }
                if (!(envelope.bodyIn instanceof SoapFault)) {
                    throw failure;
                }
            } else {
                envelope.parseResponse(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
