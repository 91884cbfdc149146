// Stands in for the tracking web service's side of the work (accounts, vehicles and their tracks,
// named places for the geocoders), which cannot be reached here. TrackingServer speaks the protocols.
package trackingserver;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The service's methods over the data file. Each answers the JSON text that the app parses: a
 * ResultStatus (StatusCode 100 "SUCCESS", 101 for a wrong user name, password or account, 102 for
 * a refused request, with the reason as StatusMessage) and a Result. Registered accounts, sent
 * requests and saved addresses change the data in memory only.
 */
class Tracking {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("MMM-dd-yyyy H:mm:ss", Locale.ENGLISH);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** A named place farther than this is not an address of the point (kilometres). */
    static final double NEAR_KM = 2.0;

    private final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode data;
    private final Map<String, List<JsonNode>> tracks = new HashMap<String, List<JsonNode>>();
    private final String base;

    /** Reads the data file; base is the server's own address, for the pictures' URLs. */
    Tracking(File file, String base) throws IOException {
        this.base = base;
        data = (ObjectNode) mapper.readTree(file);
        for (JsonNode v : data.get("vehicles")) {
            List<JsonNode> points = new ArrayList<JsonNode>();
            for (JsonNode p : v.get("track")) {
                points.add(p);
            }
            points.sort(Comparator.comparing((JsonNode p) -> p.get("t").asText()));
            tracks.put(v.get("id").asText(), points);
            ObjectNode state = (ObjectNode) v;
            state.put("ignition", points.isEmpty() ? 0 : points.get(points.size() - 1).get("ign").asInt());
            state.put("parking", 0);
            state.putArray("requests");
            state.putArray("addresses");
        }
    }

    /** The result text of one method of the main service, or null when it has no such method. */
    String call(String method, Map<String, String> args) throws IOException {
        ObjectNode out = mapper.createObjectNode();
        if ("LOGIN_METHOD".equals(method)) {
            login(argument(args), out);
        } else if ("REGISTER".equals(method)) {
            register(argument(args), out);
        } else if ("GET_DEVICE_LIST".equals(method)) {
            deviceList(argument(args), out);
        } else if ("REQUEST_SERVICE".equals(method)) {
            requestService(argument(args), out);
        } else if ("HISTORY_REPLAY".equals(method)) {
            history(args, out);
        } else if ("GET_DISTANCE_REPORT".equals(method)) {
            distanceReport(args, out);
        } else if ("UPDATE_ADDRESS_MSMQ".equals(method)) {
            updateAddress(args, out);
        } else {
            return null;
        }
        return mapper.writeValueAsString(out);
    }

    private void login(JsonNode arg, ObjectNode out) {
        ObjectNode a = account(text(arg, "UserName"), text(arg, "Password"));
        if (a == null) {
            status(out, 101, "Invalid user name or password");
            return;
        }
        status(out, 100, "SUCCESS");
        ObjectNode r = out.putObject("Result");
        r.put("UserName", a.get("name").asText());
        r.put("userID", a.get("user").asText());
        r.put("PartnerID", a.get("partner").asText());
        r.put("ImgURL", picture(a));
        r.put("emailID", text(a, "email"));
        r.put("mobileNumber", text(a, "mobile"));
        r.put("Features", a.get("features"));
    }

    /** A new account joins the fleet named by MemberID, with that fleet's features and picture. */
    private void register(JsonNode arg, ObjectNode out) {
        String user = text(arg, "UserName"), password = text(arg, "Password"), member = text(arg, "MemberID");
        out.put("Result", user);
        ObjectNode fleet = null;
        for (JsonNode a : data.get("accounts")) {
            if (fleet == null && a.get("partner").asText().equals(member)) {
                fleet = (ObjectNode) a;
            }
        }
        if (user.isEmpty() || password.isEmpty()) {
            status(out, 102, "User name and password are required");
        } else if (account(user, null) != null) {
            status(out, 102, "User name is already taken");
        } else if (fleet == null) {
            status(out, 102, "Unknown member ID " + member);
        } else {
            ObjectNode a = ((ArrayNode) data.get("accounts")).addObject();
            a.put("user", user);
            a.put("password", password);
            a.put("name", user);
            a.put("partner", member);
            a.put("picture", fleet.get("picture").asText());
            a.put("email", text(arg, "EmailID"));
            a.put("mobile", text(arg, "MobileNumber"));
            a.put("features", fleet.get("features"));
            status(out, 100, "SUCCESS");
        }
    }

    /** The account's vehicles (or the one of Deviceid) with the latest point of each. */
    private void deviceList(JsonNode arg, ObjectNode out) {
        ObjectNode a = account(text(arg, "UserName"), text(arg, "Password"));
        int one = arg.path("Deviceid").asInt();
        ArrayNode list = out.putArray("Result");
        out.put("AppVer", data.path("appVersion").asInt());
        out.put("Add", text(data, "notice"));
        out.put("ImgURL", a == null ? "" : picture(a));
        // IsLR 1 logs the app out: so it does when the saved user name or password no longer holds.
        out.put("IsLR", a == null ? 1 : a.get("features").path("IsLR").asInt());
        if (a == null) {
            status(out, 101, "Invalid user name or password.");
            return;
        }
        for (JsonNode v : data.get("vehicles")) {
            if (owns(a.get("partner").asText(), v) && (one == 0 || v.get("id").asInt() == one)) {
                vehicle(list.addObject(), v);
            }
        }
        if (one != 0 && list.size() == 0) {
            status(out, 102, "Vehicle " + one + " is not on this account.");
        } else {
            status(out, 100, "SUCCESS");
        }
    }

    private void vehicle(ObjectNode r, JsonNode v) {
        List<JsonNode> points = tracks.get(v.get("id").asText());
        r.put("DeviceSno", v.get("sno").asInt());
        r.put("DeviceID", v.get("id").asText());
        r.put("DisplayName", v.get("name").asText());
        r.put("DeviceType", v.get("deviceType").asInt());
        r.put("VehicleType", v.get("type").asInt());
        r.put("SimPhoneNo", text(v, "sim"));
        r.put("PartnerID", v.get("partner").asText());
        if (points.isEmpty()) {
            return;
        }
        JsonNode p = points.get(points.size() - 1);
        ObjectNode l = r.putObject("LastLocation");
        l.put("Latitude", p.get("lat").asDouble());
        l.put("Longitude", p.get("lng").asDouble());
        l.put("SpeedKPH", p.get("sp").asDouble());
        l.put("Heading", p.get("hd").asDouble());
        l.put("TotalDistance", round(stats(points)[0]));
        l.put("DateTime", p.get("t").asText());
        l.put("Status", p.get("st").asInt());
        l.put("Ignition", v.get("ignition").asInt());
        l.put("ACStatus", p.get("ac").asInt() == 1);
        l.put("ACStatus1", p.get("ac").asInt());
        l.put("Temp1", p.get("temp").asDouble());
    }

    /** Records an ignition (101 on, 100 off) or parking (103 on, 104 off) request on the vehicle. */
    private void requestService(JsonNode arg, ObjectNode out) {
        ObjectNode a = account(text(arg, "UserName"), text(arg, "Password"));
        int request = arg.path("RequestFor").asInt();
        String name = request == 100 ? "Ignition OFF" : request == 101 ? "Ignition ON"
                : request == 103 ? "Parking ON" : request == 104 ? "Parking OFF" : null;
        ObjectNode v = find(arg.path("DeviceID").asText());
        if (a == null) {
            status(out, 101, "Invalid user name or password");
            out.put("Result", "Invalid user name or password");
        } else if (v == null || !owns(a.get("partner").asText(), v) || name == null) {
            status(out, 102, "FAILED");
            out.put("Result", name == null ? "Unknown request " + request
                    : "Vehicle " + arg.path("DeviceID").asText() + " is not on this account");
        } else {
            String field = request <= 101 ? "ignition" : "parking";
            int wanted = request == 101 || request == 103 ? 1 : 0;
            status(out, 100, "SUCCESS");
            if (v.get(field).asInt() == wanted) {
                out.put("Result", v.get("name").asText() + " already has " + name);
            } else {
                v.put(field, wanted);
                ((ArrayNode) v.get("requests")).add(LocalDateTime.now().format(TIME) + " " + name + " by " + a.get("user").asText());
                out.put("Result", name + " request sent to " + v.get("name").asText());
            }
        }
    }

    /** The vehicle's points between fromT and toT, with their speeds, distance and minutes. */
    private void history(Map<String, String> args, ObjectNode out) {
        ObjectNode v = find(arg(args, "deviceID"));
        LocalDateTime from = time(arg(args, "fromT"), false), to = time(arg(args, "toT"), true);
        if (v == null || !owns(arg(args, "accountID"), v)) {
            status(out, 101, "Vehicle " + arg(args, "deviceID") + " is not on this account.");
            return;
        }
        List<JsonNode> points = between(v, from, to);
        double[] s = stats(points);
        status(out, 100, "SUCCESS");
        ObjectNode r = out.putObject("Result");
        r.put("ve", v.get("name").asText());
        r.put("ms", s[4]);
        r.put("as", round(s[5]));
        r.put("ds", round(s[0]));
        r.put("rd", round(s[1]));
        r.put("id", round(s[2]));
        r.put("sd", round(s[3]));
        ArrayNode rp = r.putArray("rp");
        for (JsonNode p : points) {
            ObjectNode d = rp.addObject();
            d.put("lt", p.get("lat").asDouble());
            d.put("ln", p.get("lng").asDouble());
            d.put("hd", p.get("hd").asDouble());
            d.put("st", p.get("st").asInt());
            d.put("sp", p.get("sp").asDouble());
            d.put("dt", p.get("t").asText());
        }
    }

    /** The distance of each of the account's vehicles (deviceID -1) or of one, over whole days. */
    private void distanceReport(Map<String, String> args, ObjectNode out) {
        String partner = arg(args, "accountID");
        int one = Integer.parseInt(arg(args, "deviceID").trim());
        LocalDateTime from = time(arg(args, "fromT"), false), to = time(arg(args, "toT"), true);
        ObjectNode a = account(arg(args, "UserID"), null);
        if (a == null || !a.get("partner").asText().equals(partner)) {
            status(out, 101, "User " + arg(args, "UserID") + " is not on account " + partner + ".");
            return;
        }
        String days = from.toLocalDate().equals(to.toLocalDate()) ? from.format(DAY)
                : from.format(DAY) + " to " + to.format(DAY);
        ArrayNode rows = out.putArray("Result");
        for (JsonNode v : data.get("vehicles")) {
            if (owns(partner, v) && (one == -1 || v.get("id").asInt() == one)) {
                ObjectNode row = rows.addObject();
                row.put("PartnerID", partner);
                row.put("DeviceID", v.get("id").asText());
                row.put("VehicleNo", v.get("name").asText());
                row.put("Distance", (int) Math.round(stats(between(v, from, to))[0]));
                row.put("Duration", days);
            }
        }
        if (rows.size() == 0) {
            status(out, 102, "Vehicle " + one + " is not on this account.");
        } else {
            status(out, 100, "SUCCESS");
        }
    }

    /** Keeps the address that the app looked up for a point of the vehicle (by serial or id). */
    private void updateAddress(Map<String, String> args, ObjectNode out) {
        String device = arg(args, "deviceSno").trim();
        ObjectNode v = find(device);
        if (v == null) {
            status(out, 102, "Unknown vehicle " + device);
            out.put("Result", "Unknown vehicle " + device);
            return;
        }
        ObjectNode saved = ((ArrayNode) v.get("addresses")).addObject();
        saved.put("lat", Double.parseDouble(arg(args, "latitude")));
        saved.put("lng", Double.parseDouble(arg(args, "longitude")));
        saved.put("t", arg(args, "timestamp"));
        saved.put("address", arg(args, "address"));
        status(out, 100, "SUCCESS");
        out.put("Result", "Address saved for " + v.get("name").asText() + " at " + arg(args, "timestamp"));
    }

    /** ReverseGeocoding's text: the nearest named place, or how far the point is from it. */
    String address(Map<String, String> args) {
        List<JsonNode> places = places(Double.parseDouble(arg(args, "latitude")), Double.parseDouble(arg(args, "longitude")));
        if (places.isEmpty()) {
            return "Unknown place";
        }
        double d = places.get(0).get("km").asDouble();
        String name = places.get(0).get("name").asText();
        return d <= NEAR_KM ? name : String.format(Locale.ENGLISH, "%.1f km from %s", d, name);
    }

    /** The JSON geocoder's answer: the named places within NEAR_KM, nearest first. */
    String geocode(double lat, double lng) throws IOException {
        ObjectNode out = mapper.createObjectNode();
        ArrayNode results = mapper.createArrayNode();
        for (JsonNode p : places(lat, lng)) {
            if (p.get("km").asDouble() <= NEAR_KM) {
                results.addObject().put("formatted_address", p.get("name").asText());
            }
        }
        out.put("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        out.put("results", results);
        return mapper.writeValueAsString(out);
    }

    /** The named places, nearest first, each with its distance from the point as "km". */
    private List<JsonNode> places(double lat, double lng) {
        List<JsonNode> places = new ArrayList<JsonNode>();
        for (JsonNode p : data.get("places")) {
            ObjectNode near = mapper.createObjectNode();
            near.put("name", p.get("name").asText());
            near.put("km", km(lat, lng, p.get("lat").asDouble(), p.get("lng").asDouble()));
            places.add(near);
        }
        places.sort(Comparator.comparingDouble((JsonNode p) -> p.get("km").asDouble()));
        return places;
    }

    /** Whether name is the picture of some account (only those are served). */
    boolean isPicture(String name) {
        for (JsonNode a : data.get("accounts")) {
            if (a.get("picture").asText().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private String picture(JsonNode a) {
        return base + "/img/" + a.get("picture").asText();
    }

    /** The account of that user name, and password when one is given. */
    private ObjectNode account(String user, String password) {
        for (JsonNode a : data.get("accounts")) {
            if (a.get("user").asText().equals(user) && (password == null || a.get("password").asText().equals(password))) {
                return (ObjectNode) a;
            }
        }
        return null;
    }

    /** The vehicle of that device id or serial number. */
    private ObjectNode find(String id) {
        for (JsonNode v : data.get("vehicles")) {
            if (v.get("id").asText().equals(id.trim()) || v.get("sno").asText().equals(id.trim())) {
                return (ObjectNode) v;
            }
        }
        return null;
    }

    private static boolean owns(String partner, JsonNode vehicle) {
        return vehicle.get("partner").asText().equals(partner);
    }

    private List<JsonNode> between(JsonNode v, LocalDateTime from, LocalDateTime to) {
        List<JsonNode> points = new ArrayList<JsonNode>();
        for (JsonNode p : tracks.get(v.get("id").asText())) {
            LocalDateTime t = LocalDateTime.parse(p.get("t").asText(), TIME);
            if (!t.isBefore(from) && !t.isAfter(to)) {
                points.add(p);
            }
        }
        return points;
    }

    /**
     * {km, run, idle and stop minutes, max speed, average moving speed} of points in time order;
     * each gap between two points counts for the status (22, 23, 21) of the first.
     */
    static double[] stats(List<JsonNode> points) {
        double[] s = new double[6];
        int moving = 0;
        for (int i = 0; i < points.size(); i++) {
            JsonNode p = points.get(i);
            s[4] = Math.max(s[4], p.get("sp").asDouble());
            if (p.get("st").asInt() == 22) {
                s[5] += p.get("sp").asDouble();
                moving++;
            }
            if (i > 0) {
                JsonNode q = points.get(i - 1);
                s[0] += km(q.get("lat").asDouble(), q.get("lng").asDouble(), p.get("lat").asDouble(), p.get("lng").asDouble());
                double minutes = Duration.between(LocalDateTime.parse(q.get("t").asText(), TIME),
                        LocalDateTime.parse(p.get("t").asText(), TIME)).getSeconds() / 60.0;
                int st = q.get("st").asInt();
                if (st >= 21 && st <= 23) {
                    s[st == 22 ? 1 : st == 23 ? 2 : 3] += minutes;
                }
            }
        }
        s[5] = moving == 0 ? 0 : s[5] / moving;
        return s;
    }

    /** Great-circle distance in kilometres (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** The app's "MMM-dd-yyyy HH:mm:ss", the data's "yyyy-MM-dd HH:mm:ss", or a whole day "yyyy-MM-dd". */
    static LocalDateTime time(String text, boolean endOfDay) {
        String s = text.trim();
        for (DateTimeFormatter f : new DateTimeFormatter[] {APP_TIME, TIME}) {
            try {
                return LocalDateTime.parse(s, f);
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        LocalDate day = LocalDate.parse(s, DAY);
        return endOfDay ? day.atTime(23, 59, 59) : day.atStartOfDay();
    }

    private static double round(double x) {
        return Math.round(x * 100) / 100.0;
    }

    private static void status(ObjectNode out, int code, String message) {
        ObjectNode s = out.putObject("ResultStatus");
        s.put("StatusCode", code);
        s.put("StatusMessage", message);
    }

    private JsonNode argument(Map<String, String> args) throws IOException {
        return mapper.readTree(arg(args, "argument"));
    }

    private static String arg(Map<String, String> args, String name) {
        String value = args.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing argument " + name);
        }
        return value;
    }

    private static String text(JsonNode node, String key) {
        JsonNode v = node == null ? null : node.get(key);
        return v == null || v.isNull() ? "" : v.asText();
    }
}
