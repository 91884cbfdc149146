/*
 * Static helpers used across the app: a connectivity check, a broadcast that hands a GCM message
 * to receivers, device identifiers, Jackson parsing of a server reply into a ServiceResponse, a
 * plain alert and a log dump of the app's database tables. The class holds no state besides its
 * log tag, so the methods can be called in any order. Parse failures come back as a flag and a
 * message inside the ServiceResponse, not as an exception, so callers must check that flag before
 * they use the parsed object.
 */
package com.evtelin.mantra.utills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evtelin.mantra.PersistenceManager;
import com.evtelin.mantra.R;
import com.evtelin.mantra.model.ServiceResponse;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class VTSUtills {

    private static final String TAG = "VTSUtills";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and getActiveNetworkInfo returns null when there is no
        // default network; both cases count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting fails isConnected, so it also reports
        // offline.
        return info != null && info.isConnected();
    }

    /**
     * Tells the registered receivers (MainActivity's) about a GCM event.
     */
    public static void GCMSendBroadCast(Context context, String message) {
        Intent intent = new Intent(Constants.DISPLAY_MESSAGE_ACTION);
        // Receivers read the text under Constants.EXTRA_MESSAGE; any receiver registered for
        // DISPLAY_MESSAGE_ACTION in this process's broadcast scope gets it.
        intent.putExtra(Constants.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /**
     * The phone's IMEI, or its ANDROID_ID where the IMEI may not be read.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without the phone-state permission and can
            // return null on devices with no telephony.
            imei = manager.getDeviceId();
        } catch (SecurityException e) {
            Log.w(TAG, "IMEI not readable: " + e.getMessage());
        }
        // A null here covers both the caught exception and a phone that reports no IMEI, so
        // ANDROID_ID is the single fallback.
        if (imei == null) {
            imei = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    public static String getDeviceName() {
        // The check is case-sensitive and stops the maker's name from appearing twice: with
        // MANUFACTURER "Maker", MODEL "Maker M1" gives "Maker M1" and MODEL "M1" gives "Maker M1".
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            return Build.MODEL;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Parses a JSON reply into mapperClass; on failure havingException is true and the object is
     * null.
     */
    public static ServiceResponse parseServiceResponse(String json, Class<?> mapperClass,
            Context context) {
        ServiceResponse serviceResponse = new ServiceResponse();
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Reply fields that have no matching property in mapperClass are skipped rather than
            // making the whole parse fail.
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            serviceResponse.setResponseObject(mapper.readValue(json, mapperClass));
            serviceResponse.setHavingException(false);
            serviceResponse.setResponseMessage(context.getString(R.string.successful_response));
        } catch (Exception e) {
            e.printStackTrace();
            serviceResponse.setHavingException(true);
            serviceResponse.setResponseMessage(context.getString(R.string.error_parsing_response));
        }
        return serviceResponse;
    }

    /**
     * AlertDialog needs a context that can show a window, so an Activity is expected here rather
     * than the application context.
     */
    public static void openAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Logs each table of the app's database with its row count (called after the location cache
     * is written).
     */
    public static void getTables(Context context) {
        SQLiteDatabase db = PersistenceManager.getInstance(context).getWriteHandle();
        // sqlite_master also lists the tables that SQLite and Android create themselves, such as
        // android_metadata, so those appear in the log too.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            String table = cursor.getString(0);
            // queryNumEntries runs a separate COUNT query for each table name the cursor returns.
            Log.d(TAG, table + ": " + DatabaseUtils.queryNumEntries(db, table) + " rows");
        }
        cursor.close();
    }
}
