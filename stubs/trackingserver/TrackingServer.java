// Stands in for the tracking web service behind Constants.URL (SOAP), its address service behind
// Constants.URL_ADDRESS (SOAP ReverseGeocoding) and the JSON reverse geocoder behind
// Constants.REVERSE_GEOCODE_URL, none of which can be reached here. Listens on 127.0.0.1 only.
package trackingserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves, from the data file (system property trackingserver.data, by default
 * stubs/trackingserver/data.json under the working directory):
 * POST /m_app/service.asmx and /Y_G/service.asmx (SOAP 1.1, namespace http://tempuri.org/),
 * GET /geocode/json?latlng=LAT,LNG and GET /img/PICTURE (the accounts' pictures).
 */
public class TrackingServer {
    public static final String APP = "/m_app/service.asmx";
    public static final String ADDRESS = "/Y_G/service.asmx";
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final int MAX_REQUEST = 1 << 16;

    private final HttpServer http;
    private final File dir;
    private final Tracking tracking;

    private TrackingServer(int port, File data) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        dir = data.getAbsoluteFile().getParentFile();
        tracking = new Tracking(data, "http://127.0.0.1:" + http.getAddress().getPort());
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on that port of 127.0.0.1 (0 = any free port). */
    public static TrackingServer start(int port) throws IOException {
        return new TrackingServer(port, new File(System.getProperty("trackingserver.data", "stubs/trackingserver/data.json")));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }

    public void stop() {
        http.stop(0);
    }

    /** Points the app's Constants at this server; it must run before Constants is loaded. */
    public void pointApp() {
        System.setProperty("mantra.url", url(APP));
        System.setProperty("mantra.url_address", url(ADDRESS));
        System.setProperty("mantra.reverse_geocode_url", url("/geocode/json?latlng=%1$s,%2$s"));
    }

    /** Starts the server on the port of the first argument or of property trackingserver.port. */
    public static void main(String[] args) throws IOException {
        TrackingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("trackingserver.port", 0));
        System.out.println("Tracking server at " + server.url(APP));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath(), method = exchange.getRequestMethod();
            if ("POST".equals(method) && (APP.equals(path) || ADDRESS.equals(path))) {
                soap(exchange, ADDRESS.equals(path));
            } else if ("GET".equals(method) && "/geocode/json".equals(path)) {
                geocode(exchange);
            } else if ("GET".equals(method) && path.startsWith("/img/") && tracking.isPicture(path.substring(5))) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(dir, path.substring(5)).toPath()));
            } else {
                send(exchange, 404, "text/plain", ("No " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The body's first element names the method and its children are the arguments. */
    private void soap(HttpExchange exchange, boolean addressService) throws IOException {
        String reply;
        String method = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element envelope = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(read(exchange.getRequestBody()))).getDocumentElement();
            Element call = child(child(envelope, "Body"), null);
            method = call.getLocalName();
            Map<String, String> args = new LinkedHashMap<String, String>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    args.put(n.getLocalName(), n.getTextContent());
                }
            }
            reply = addressService ? ("ReverseGeocoding".equals(method) ? tracking.address(args) : null)
                    : tracking.call(method, args);
            if (reply == null) {
                fault(exchange, "soap:Client", "Unknown method " + method);
                return;
            }
        } catch (Exception e) {
            fault(exchange, "soap:Server", (method == null ? "" : method + ": ") + e);
            return;
        }
        send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + SOAP + "\"><soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                + escape(reply) + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private void fault(HttpExchange exchange, String code, String message) throws IOException {
        send(exchange, 500, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + SOAP + "\"><soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
    }

    private void geocode(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String[] latlng = query == null ? new String[0] : query.replaceFirst("^(.*&)?latlng=", "").split("[,&]");
        try {
            String json = tracking.geocode(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json; charset=utf-8",
                    "{\"status\":\"INVALID_REQUEST\",\"results\":[]}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            if (out.size() > MAX_REQUEST) {
                throw new IOException("request larger than " + MAX_REQUEST + " bytes");
            }
        }
        return out.toByteArray();
    }

    /** The first child element with that local name (any, when null). */
    private static Element child(Element parent, String name) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no " + (name == null ? "method" : name) + " element in the SOAP request");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
