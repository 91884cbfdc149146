/*
 * Holds the fields of the login and request-service calls, which Jackson writes under the private
 * field names because each field carries @JsonProperty. The request is only built through its
 * setters, and nothing in the class reads it back.
 */
package com.evtelin.mantra.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Payload of the login and request-service calls, written by Jackson under the field names as
 * they are spelt here.
 */
public class LoginRequest {

	@JsonProperty private String AppVersion;
	@JsonProperty private String UserName;
	@JsonProperty private String Password;
	@JsonProperty private String IMEI;
	@JsonProperty private String PhoneModel;
	@JsonProperty private String RegID;
	/**
	 * Spelt DeviceID here, and 0 when no setter is called.
	 */
	@JsonProperty private int DeviceID;
	/**
	 * Defaults to 0 when setRequestFor is never called.
	 */
	@JsonProperty private int RequestFor;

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
	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}
	public void setRequestFor(int requestFor) {
		RequestFor = requestFor;
	}
}
