package com.evtelin.mantra.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The status block of every service reply, under the JSON keys StatusCode and StatusMessage.
 */
public class ResultStatus {

	private int StatusCode;
	private String StatusMessage;

	@JsonProperty("StatusCode")
	public int getStatusCode() {
		return StatusCode;
	}
	public void setStatusCode(int statusCode) {
		StatusCode = statusCode;
	}
	@JsonProperty("StatusMessage")
	public String getStatusMessage() {
		return StatusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		StatusMessage = statusMessage;
	}
}
