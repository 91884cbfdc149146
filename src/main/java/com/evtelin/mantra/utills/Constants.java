/*
 * Shared static values for the app's networking and storage: the SOAP namespace, method names with
 * their action strings, service addresses, HTTP status codes, status codes, and key strings for
 * intent extras, preferences and table columns. Most fields are public static but not final, so
 * any code can reassign them. The derived actions are computed once when the class loads, from
 * whatever NAMESPACE and the method names hold at that moment. Each SOAP task pairs a method name
 * with its action, e.g. LoginTask uses LOGIN_METHOD with LOGIN_ACTION.
 */
package com.evtelin.mantra.utills;

public class Constants {

    // Web service method names

    public static String NAMESPACE       = "http://tempuri.org/";
    /**
     * Each method name becomes the element name of a SOAP request and must keep matching its
     * action string, which is NAMESPACE followed by the same name.
     */
    public static String LOGIN_METHOD    = "LOGIN_METHOD";
    public static String REGISTER_METHOD = "REGISTER";
    public static String HISTORY_REPLAY_METHOD     = "HISTORY_REPLAY";
    public static String UPDATE_ADDRESS_METHOD = "UPDATE_ADDRESS_MSMQ";
    public static String REQUEST_SERVICE_METHOD = "REQUEST_SERVICE";
    public static String DISTANCE_REPORT_METHOD = "GET_DISTANCE_REPORT";
    public static String ADDRESS_NULL_METHOD = "ReverseGeocoding";


    /**
     * Read from the system property once when the class loads, falling back to the built-in
     * address; each SOAP task in the task package posts to this address.
     */
    public static String URL        =    System.getProperty("mantra.url", "http://203.0.113.48/m_app/service.asmx?wsdl");
    /**
     * A second service address with its own override property, also resolved once at class load.
     */
    public static String URL_ADDRESS          = System.getProperty("mantra.url_address", "http://203.0.113.48/Y_G/service.asmx");

    public static String  SERVER_SUCCESS    = "SUCCESS";
    /**
     * SERVER_SUCCESS holds the same text that RegisterTask compares its status message against.
     */
    public static int     SERVER_SUCCESS_CODE = 100;

    public static int     IGNITION_STATUS_OFF = 100;    
    /**
     * Event codes run from 100 to 105, with 102 not assigned here.
     */
    public static int     IGNITION_STATUS_ON = 101;
    public static int     PARKING_STATUS_ON = 103;  
    public static int     PARKING_STATUS_OFF = 104;
    public static int     MSG_TO_USER = 105;

    // Web service - action
    public static String LOGIN_ACTION    = "http://tempuri.org/LOGIN_METHOD";
    /**
     * These actions are written out in full rather than built from NAMESPACE, so changing
     * NAMESPACE does not update them the way it updates the derived actions further down.
     */
    public static String REGISTER_ACTION = "http://tempuri.org/REGISTER";
    public static String UPDATE_ADDRESS_ACTION = "http://tempuri.org/UPDATE_ADDRESS_MSMQ";
    public static String GET_REQUEST_SERVICE_ACTION = "http://tempuri.org/REQUEST_SERVICE";

    public static String GET_DEVICE_LIST = "GET_DEVICE_LIST";
    /**
     * Method name and action for the device list, kept side by side so the pair stays in step.
     */
    public static String GET_DEVICE_ACTION = "http://tempuri.org/GET_DEVICE_LIST";


    /**
     * HTTP connection related
     */
    public static final int    HTTP_OK                      = 200;
    /**
     * ConnectionManager checks these: 200 means the body is mapped, 403 is shown as a session
     * error, and any other code as a server error.
     */
    public static final int    HTTP_SESSION_TIMEOUT         = 403;

    /**
     * Built by concatenation at class load, e.g. NAMESPACE plus HISTORY_REPLAY_METHOD; reassigning
     * either part later does not change this value.
     */
    public static String HISTORY_REPLAY_ACTION     = NAMESPACE + HISTORY_REPLAY_METHOD;
    public static String DISTANCE_REPORT_ACTION = NAMESPACE + DISTANCE_REPORT_METHOD;
    public static String ADDRESS_NULL_ACTION = NAMESPACE + ADDRESS_NULL_METHOD;

    // app version
    public static String DEFAULT_APP_VERSION ="1";

    /**
     * Template with two positional placeholders, %1$s and %2$s, meant for String.format; going by
     * its latlng parameter the first is latitude and the second longitude. It can be replaced
     * through its own system property.
     */
    public static String REVERSE_GEOCODE_URL = System.getProperty("mantra.reverse_geocode_url", "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$s,%2$s&sensor=true");
    /** Google Cloud Messaging sender ID */
     public static String SENDERID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent's extras keys
     */
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Intent action for broadcasting a message to display, with EXTRA_MESSAGE as the key of the
     * extra carrying its text.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

    public static final String              DATABASE_NAME               = "vts11_db";
    public static final int                 DATABASE_VERSION            = 1;

    // postprepared data
    public static String              USERNAME               = "user_name";
    /**
     * Key names for posted account and device values; PASSWORD holds a key name, not a password.
     */
    public static String              PASSWORD               = "password";

    public static String              REGID               = "reg_id";
    public static String              IMEI               = "imei";
    public static String              PROFILE_PIC               = "profilepic";
    public static String              STATUS               = "status";
    public static String              PHONEMODEL               = "device_model";
    public static String              DEVICEID               = "device_id";
    public static String              APPVERSION               = "app_version";


    // response data
    public static String              LATITUDE               = "latitude";
    /**
     * Field names read from location replies; ACSTATUS1 and TEMPERATURE have the same text as the
     * AcStatus1 and Temperature column names below.
     */
    public static String              LONGITUDE               = "longitude";
    public static String              HEADING               = "heading";
    public static String              DATETIME             = "datetime";
    public static String              SPEED               = "speed";
    public static String              VEHICLE_TYPE               = "vehicletype";
    public static String              DISTANCE              = "distance";
    public static String              DISPLAY_NAME              = "displayName";
    public static String              IGNITION              = "ignition";
    public static String              ACSTATUS1              = "Acstatus1";
    public static String              TEMPERATURE              = "temperature";
    public static String              NAME               = "name";

    //Driving status
    public static int              IN_MOTION               = 22;
    /**
     * Driving states use the codes 21 to 24: STOP 21, IN_MOTION 22, IDLING 23, NOTWORKING 24.
     */
    public static int              IDLING               = 23;
    public static int              NOTWORKING               = 24;
    public static int              STOP               = 21;

    // Preference file
    public static final String USERNAME_PREFERENCE         = "userNamePreference";
    /**
     * These strings are the stored keys, so changing a value, even its spelling, stops reads from
     * finding what was saved under the old text.
     */
    public static final String PASSWORD_PREFERENCE         = "passwordPreferenmce";
    public static final String PARTNER_PREFERENCE          = "partnerPreference";
    public static final String REGID_PREFERNCE             = "regIdPreference";
    public static final String IMEI_PREFERENCE             = "imeiPreference";
    public static final String PHONE_MODEL_PREFERENCE      = "phoneModelPreference";
    public static final String APPVERSION_PREFERENCE       = "appVersionPreference";
    public static final String PROFILEPIC_PREFERENCE       = "profilepicPreference";
    public static final String NAME_PREFERENCE             = "namePreference";
    public static final String REMEMBER_USERNAME_PREFERENCE         = "RememberUserNamePreference";
    public static final String REMEMBER_PASSWORD_PREFERENCE         = "RememberPasswordPreferenmce";
    public static final String REMEMBER_CHECKED   = "CHECKEDPreference";


    //SCREENS SAVE AFTER PAUSE
    public static final String S1_PREFRENCE          = "S1DashboardPreference";
    /**
     * Keys for per-screen state, numbered S1 to S15, plus the ISLR and ISFV flags; as above, the
     * key is the string value, not the field name.
     */
    public static final String S2_PREFRENCE          = "S2LiveTrackPreference";
    public static final String S3_PREFRENCE          = "S3HistoryTrackPreference";
    public static final String S4_PREFRENCE          = "S4ViewAllVehiclePreference";
    public static final String S5_PREFRENCE          = "S5AllActivitiesPreference";
    public static final String S6_PREFRENCE          = "S6UpdatePreference";
    public static final String S7_PREFRENCE          = "S7SettingsPreference";
    public static final String S8_PREFRENCE          = "S8RateAppPreference";
    public static final String S9_PREFRENCE          = "S9LogOutPreference";

    public static final String S10_PREFRENCE          = "S10GotoMapPreference";
    public static final String S11_PREFRENCE          = "S11LastLocationPreference";
    public static final String S12_PREFRENCE          = "S12LastActivitiesPreference";

    public static final String S13_PREFRENCE          = "S13IgnitionPreference";
    public static final String S14_PREFRENCE          = "S14ParkingPreference";
    public static final String S15_PREFRENCE          = "S15DistanceReportPreference";

    public static final String ISLR_PREFRENCE                          = "IsLRPreference";
    public static final String ISFV_PREFRENCE                          = "IsFVPreference";

    public static String LocationDetails_Table = "LocationDetails";
    /**
     * Table and column names for LocationDetails; renaming one after the table exists on a device
     * leaves queries naming a column the stored table lacks.
     */
    public static String Device_Sno = "DeviceSno";
    public static String DeviceId_Column = "DeviceId";
    public static String DisplayName_Column = "DisplayName";
    public static String DeviceType_Column = "DeviceType";
    public static String DateTime_Column = "DateTime";
    public static String Latitude_Column = "Latitude";
    public static String Longitude_Column = "Longitude";
    public static String Heading_Column = "Heading";
    public static String Vehicle_type = "Vehicle_Type";
    public static String SpeedKPH_Column = "SpeedKPH";
    public static String ACStatus_Column = "ACStatus";
    public static String TotalDistance_Column = "TotalDistance";
    public static String Ignition_Column = "Ignition";
    public static String Status_Column = "Status";
    public static String Address_Column = "Address";
    public static String AcStatus1_Column = "Acstatus1";
    public static String Temperature_Column = "temperature";
    
    
    public static String GCMDetails_Table = "GCMDetails";
    /**
     * Table and column names for GCMDetails, under the same rule as the location table above.
     */
    public static String Clm_msgtouser     = "msgToUser";
    public static String Clm_contentToUser = "contentToUser";
    public static String Clm_alertToUser = "alertToUser";
    public static String Clm_currenttime = "currenttime";
    public static String Clm_deviceId = "deviceId";
}
