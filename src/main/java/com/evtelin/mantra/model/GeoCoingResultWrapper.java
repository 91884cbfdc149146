package com.evtelin.mantra.model;

import java.util.ArrayList;

/**
 * A reverse geocoder reply: its status (OK, ZERO_RESULTS, OVER_QUERY_LIMIT...) and its results,
 * whose formatted_address carries the address.
 */
public class GeoCoingResultWrapper {

	public String status;
	public ArrayList<Result> results;

	public String getStatus() {
		return status;
	}
	public ArrayList<Result> getResults() {
		return results;
	}
}
