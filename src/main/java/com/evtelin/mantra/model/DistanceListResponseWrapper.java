/*
 * Pairs a ResultStatus and an Appver number with a list of DistanceGetWrapper entries, each
 * exposed as a public field and through its getter and setter.
 */
package com.evtelin.mantra.model;

import java.util.ArrayList;

public class DistanceListResponseWrapper {
	
	
	public ResultStatus ResultStatus;
	/**
	 * Has no initial value, so getResult returns null until a list is assigned and callers must
	 * check before iterating.
	 */
	public ArrayList<DistanceGetWrapper> Result;
	public int Appver;
	
	
	public ResultStatus getResultStatus() {
		return ResultStatus;
	}
	public void setResultStatus(ResultStatus resultStatus) {
		this.ResultStatus = resultStatus;
	}
	public ArrayList<DistanceGetWrapper> getResult() {
		return Result;
	}
	public void setResult(ArrayList<DistanceGetWrapper> result) {
		this.Result = result;
	}
	public int getAppver() {
		return Appver;
	}
	public void setAppver(int appver) {
		Appver = appver;
	}

}
