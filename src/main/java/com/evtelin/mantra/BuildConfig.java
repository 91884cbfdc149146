package com.evtelin.mantra;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
