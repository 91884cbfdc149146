/*
 * Records the latest reported state of a device: latitude and longitude, speed, heading, total
 * distance, a timestamp string, status and ignition codes, a temperature and two AC fields. Each
 * value is a public field that its getter and setter read and write directly, so the field and its
 * accessors always agree.
 */
package com.evtelin.mantra.model;

public class LastLocation {
	
	public double Latitude;
	public double Longitude;
	public double SpeedKPH;
	public double TotalDistance;
	/**
	 * Kept as a String; nothing here parses it, so its format is whatever the setter or direct
	 * assignment supplies.
	 */
	public String DateTime;
	public int Status;
	public int Ignition;
	/**
	 * ACStatus is a boolean and ACStatus1 is an int; they are separate fields, and neither setter
	 * changes the other.
	 */
	public boolean ACStatus;
	public double Temp1;
	public double Heading;
	public int ACStatus1;

	public int getACStatus1() {
		return ACStatus1;
	}
	public void setACStatus1(int ACStatus1) {
		this.ACStatus1 = ACStatus1;
	}
	public double getTemp1() {
		return Temp1;
	}
	public void setTemp1(double temp1) {
		Temp1 = temp1;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public int getIgnition() {
		return Ignition;
	}
	public void setIgnition(int ignition) {
		Ignition = ignition;
	}
	public String getDateTime() {
		return DateTime;
	}
	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	public double getHeading() {
		return Heading;
	}
	public void setHeading(double heading) {
		Heading = heading;
	}
	public double getSpeedKPH() {
		return SpeedKPH;
	}
	public void setSpeedKPH(double speedKPH) {
		SpeedKPH = speedKPH;
	}
	/**
	 * The boolean getter uses the is prefix rather than get, unlike the accessors of every other
	 * field here.
	 */
	public boolean isACStatus() {
		return ACStatus;
	}
	public void setACStatus(boolean aCStatus) {
		ACStatus = aCStatus;
	}

	public double getTotalDistance() {
		return TotalDistance;
	}
	public void setTotalDistance(double totalDistance) {
		this.TotalDistance = totalDistance;
	}
}
