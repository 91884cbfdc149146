/*
 * Serves as one record type with device fields (serial number, ID, SIM number, display name,
 * device type, last location), address fields (formatted address, address components, geometry,
 * types) and user fields (name, ID, mobile number, email, validity). Most fields are public and
 * also have accessors; addressComponents, geometry and types are private and reachable only
 * through theirs. Fields never set keep their defaults: null for objects, 0 for ints, empty lists
 * for the two initialised lists, and a fixed name for UserName.
 */
package com.evtelin.mantra.model;

import java.util.ArrayList;
import java.util.List;

public class Result {
	
	
	public int DeviceSno;
	/**
	 * An int rather than a boolean, read and written through getIsMobile and setIsMobile.
	 */
	public int isMobile;
	public String DeviceID;
	public String SimPhoneNo;
	public String DisplayName;
	/**
	 * DeviceType is an Integer, so it may be null and unboxing it into an int would throw
	 * NullPointerException; DeviceSno and VehicleType are plain ints that default to 0.
	 */
	public Integer DeviceType;
	public LastLocation LastLocation;
	/**
	 * Starts as an empty list, so getAddressComponents is non-null unless null is passed to
	 * setAddressComponents.
	 */
	private List<AddressComponent> addressComponents = new ArrayList<AddressComponent>();

	/**
	 * Spelled with an underscore unlike the other fields; its accessors are getFormattedAddress
	 * and setFormattedAddress.
	 */
	public String formatted_address;
	private Geometry geometry;
	public int VehicleType;
	public String PartnerID;
	/**
	 * Has a fixed non-null default, so getUserName returns that value rather than null until
	 * setUserName replaces it.
	 */
	public String UserName="Jordan Ellis";
	public String userID;
	public String mobileNumber;
	public String emailID;
	/**
	 * Held as a String; no date parsing happens in this class.
	 */
	public String validTill;

	/**
	 * Also starts empty; getTypes returns this same list, so changes made through it change this
	 * object.
	 */
	private List<String> types = new ArrayList<String>();
	public String ImgURL;

	public String getImgURL() {
		return ImgURL;
	}
	public void setImgURL(String ImgURL) {
		this.ImgURL = ImgURL;
	}
	public String getFormattedAddress() {
		return formatted_address;
	}
	public void setFormattedAddress(String formattedAddress) {
		this.formatted_address = formattedAddress;
	}

	public String getPartnerID() {
		return PartnerID;
	}
	public void setPartnerID(String partnerID) {
		this.PartnerID = partnerID;
	}
	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public List<String> getTypes() {
		return types;
	}

	public void setTypes(List<String> types) {
		this.types = types;
	}
	/**
	 * The accessors spell the name with a lowercase t (getVehicletype, setVehicletype) while the
	 * field is VehicleType.
	 */
	public int getVehicletype() {
		return VehicleType;
	}
	public void setVehicletype(int vehicletype) {
		this.VehicleType = vehicletype;
	}

	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		this.UserName = userName;
	}
	public int getDeviceSno() {
		return DeviceSno;
	}
	public void setDeviceSno(int deviceSno) {
		this.DeviceSno = deviceSno;
	}
	public String getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(String deviceID) {
		this.DeviceID = deviceID;
	}
	
	public String getSimPhoneNo() {
		return SimPhoneNo;
	}
	public void setSimPhoneNo(String simPhoneNo) {
		this.SimPhoneNo = simPhoneNo;
	}
	public String getDisplayName() {
		return DisplayName;
	}
	public void setDisplayName(String displayName) {
		this.DisplayName = displayName;
	}
	public Integer getDeviceType() {
		return DeviceType;
	}
	public void setDeviceType(Integer deviceType) {
		this.DeviceType = deviceType;
	}
	public LastLocation getLastLocation() {
		return LastLocation;
	}
	public void setLastLocation(LastLocation lastLocation) {
		this.LastLocation = lastLocation;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getEmailID() {
		return emailID;
	}
	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}
	public int getIsMobile() {
		return isMobile;
	}
	public void setIsMobile(int isMobile) {
		this.isMobile = isMobile;
	}
	public String getValidTill() {
		return validTill;
	}
	public void setValidTill(String validTill) {
		this.validTill = validTill;
	}

	public List<AddressComponent> getAddressComponents() {
		return addressComponents;
	}

	public void setAddressComponents(List<AddressComponent> addressComponents) {
		this.addressComponents = addressComponents;
	}

}
