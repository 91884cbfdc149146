package com.evtelin.mantra.utills;

import android.content.Context;

public class Online {

    /**
     * True when a network connection is up (the map and report screens check it first).
     */
    public static boolean isOnline(Context context) {
        return VTSUtills.isNetworkAvailable(context);
    }
}
