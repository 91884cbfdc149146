package com.evtelin.mantra.model;

/**
 * One point of HistoryGetWrapper.rp: latitude, longitude, heading in degrees, driving status
 * (Constants.IN_MOTION etc.), speed and the date-time text, under the reply's short keys.
 */
public class HistoryDetails {

	public double lt;
	public double ln;
	public double hd;
	public int st;
	public double sp;
	public String dt;

	public double getLt() {
		return lt;
	}
	public double getLn() {
		return ln;
	}
	public double getHd() {
		return hd;
	}
	public int getSt() {
		return st;
	}
	public double getSp() {
		return sp;
	}
	public String getDt() {
		return dt;
	}
}
