/*
 * Bundles a ResultStatus, a list of Result entries and an Appver number; each is a public field
 * that its getter and setter also read and write.
 */
package com.evtelin.mantra.model;

import java.util.ArrayList;

public class DeviceListResponseWrapper {
	
	
	public ResultStatus ResultStatus;
	/**
	 * Starts as an empty list rather than null, so getResult returns a list unless null is set.
	 */
	public ArrayList<Result> Result=new ArrayList<>();
	public int Appver;
	
	
	public ResultStatus getResultStatus() {
		return ResultStatus;
	}
	public void setResultStatus(ResultStatus resultStatus) {
		this.ResultStatus = resultStatus;
	}
	public ArrayList<Result> getResult() {
		return Result;
	}
	public void setResult(ArrayList<Result> result) {
		this.Result = result;
	}
	public int getAppver() {
		return Appver;
	}
	public void setAppver(int appver) {
		Appver = appver;
	}

}
