/*
 * Carries one distance entry: partner ID, device ID, vehicle number, a whole-number distance and a
 * duration, with getters and setters over the public fields.
 */
package com.evtelin.mantra.model;

public class DistanceGetWrapper {

	public String PartnerID;
	public int Distance;
	public String DeviceID;
	public String VehicleNo;
	/**
	 * Duration is held as a String while Distance is an int, so any parsing of the duration is up
	 * to the caller.
	 */
	public String Duration;

	public String getPartnerID() {
		return PartnerID;
	}
	public void setPartnerID(String partnerID) {
		PartnerID = partnerID;
	}
	public int getDistance() {
		return Distance;
	}
	public void setDistance(int distance) {
		Distance = distance;
	}
	public String getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}
	public String getVehicleNo() {
		return VehicleNo;
	}
	public void setVehicleNo(String vehicleNo) {
		VehicleNo = vehicleNo;
	}
	public String getDuration() {
		return Duration;
	}
	public void setDuration(String duration) {
		Duration = duration;
	}
}
