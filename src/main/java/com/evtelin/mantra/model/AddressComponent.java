package com.evtelin.mantra.model;

import java.util.List;

/**
 * One part of a geocoded address, as the geocoder names its keys.
 */
public class AddressComponent {

	public String long_name;
	public String short_name;
	public List<String> types;
}
