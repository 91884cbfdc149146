package com.evtelin.mantra.model;

/**
 * One stored push alert: its message, its content, its alert type and currenttime when it arrived
 * (the GCMDetails columns as the lists fill them).
 */
public class Notification_Model {

	private String message;
	private String content;
	private String alertType;
	private String currenttime;

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}
	public String getCurrenttime() {
		return currenttime;
	}
	public void setCurrenttime(String currenttime) {
		this.currenttime = currenttime;
	}
}
