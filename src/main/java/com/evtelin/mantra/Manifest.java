/*
 * Constants holding the full names of the app's two custom permissions, C2D_MESSAGE and
 * MAPS_RECEIVE.
 */
package com.evtelin.mantra;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evtelin.mantra.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.evtelin.mantra.permission.MAPS_RECEIVE";
    }
}
