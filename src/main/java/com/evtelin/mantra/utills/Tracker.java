package com.evtelin.mantra.utills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

/**
 * The phone's own position: the last fix known to the GPS provider, else to the network provider.
 */
public class Tracker {

    private final Context context;
    private Location location;

    public Tracker(Context context) {
        this.context = context;
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER }) {
            try {
                if (location == null && manager.isProviderEnabled(provider)) {
                    location = manager.getLastKnownLocation(provider);
                }
            } catch (SecurityException e) {
                Log.w("Tracker", "no location permission: " + e.getMessage());
            }
        }
    }

    /** True when an enabled provider knows where the phone is. */
    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /** Offers the location settings, where the user can turn GPS or network location on. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("Location is not available. Do you want to open the location settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
