/*
 * Holds one String, six double values and a list of HistoryDetails, each read and written through
 * its own getter and setter.
 */
package com.evtelin.mantra.model;

import java.util.ArrayList;

// Field names match the short keys of the service's JSON response.
public class HistoryGetWrapper {

	/**
	 * The fields have no access modifier, so code outside this package can reach them only through
	 * the accessors.
	 */
	String ve;
	double id;
	double ms;
	double as;
	double ds;
	double rd;
	double sd;
    /**
     * Left null until setRp is called, so getRp can return null.
     */
    ArrayList<HistoryDetails> rp;

	public String getVe() {
		return ve;
	}

	public void setVe(String ve) {
		this.ve = ve;
	}

	public double getMs() {
		return ms;
	}
	public void setMs(double ms) {
		this.ms = ms;
	}
	public double getAs() {
		return as;
	}
	public void setAs(double as) {
		this.as = as;
	}
	public double getDs() {
		return ds;
	}
	public void setDs(double ds) {
		this.ds = ds;
	}
	public double getRd() {
		return rd;
	}
	public void setRd(double rd) {
		this.rd = rd;
	}
	public double getId() {
		return id;
	}
	public void setId(double id) {
		this.id = id;
	}
	public double getSd() {
		return sd;
	}
	public void setSd(double sd) {
		this.sd = sd;
	}
	public ArrayList<HistoryDetails> getRp() {
		return rp;
	}
	public void setRp(ArrayList<HistoryDetails> rp) {
		this.rp = rp;
	}
	

}
