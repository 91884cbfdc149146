package com.evtelin.mantra.model;

import java.util.Map;

/**
 * The geometry of a geocoder result: location holds lat and lng.
 */
public class Geometry {

	public Map<String, Double> location;
	public String location_type;
}
