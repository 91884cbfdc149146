package com.evtelin.mantra.model;

/**
 * One stored push alert: date holds the message, time its content, money its alert type and
 * currenttime when it arrived (the names are the GCMDetails columns' slots as the lists fill them).
 */
public class Notification_Model {

	private String date;
	private String time;
	private String money;
	private String currenttime;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getCurrenttime() {
		return currenttime;
	}
	public void setCurrenttime(String currenttime) {
		this.currenttime = currenttime;
	}
}
