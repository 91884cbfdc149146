package com.evtelin.mantra.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Payload of the device list call, written by Jackson under the field names as they are spelt
 * here. Deviceid stays 0 (all vehicles) unless one vehicle is asked for.
 */
public class GetDeviceRequest {

	@JsonProperty private String AppVersion;
	@JsonProperty private String UserName;
	@JsonProperty private String Password;
	@JsonProperty private String IMEI;
	@JsonProperty private String PhoneModel;
	@JsonProperty private String RegID;
	@JsonProperty private int Deviceid;

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
	public void setPhoneModel(String phoneModel) {
		PhoneModel = phoneModel;
	}
	public void setRegID(String regID) {
		RegID = regID;
	}
	public void setDeviceid(int deviceid) {
		Deviceid = deviceid;
	}
}
