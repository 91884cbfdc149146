/*
 * Wraps a ResultStatus, an Appver number and a single HistoryGetWrapper rather than a list, with
 * getters and setters over the public fields.
 */
package com.evtelin.mantra.model;

public class HistoryListResponceWrapper {
	
	
	public ResultStatus ResultStatus;
	/**
	 * Null until assigned; getResult returns this same object.
	 */
	public HistoryGetWrapper Result;
	public int Appver;
	
	
	public ResultStatus getResultStatus() {
		return ResultStatus;
	}
	public void setResultStatus(ResultStatus resultStatus) {
		this.ResultStatus = resultStatus;
	}
	public HistoryGetWrapper getResult() {
		return Result;
	}
	public void setResult(HistoryGetWrapper result) {
		this.Result = result;
	}
	public int getAppver() {
		return Appver;
	}
	public void setAppver(int appver) {
		Appver = appver;
	}

}
