/*
 * Pairs a ResultStatus with a single Result, each a public field with a getter and setter; unlike
 * the other response wrappers it carries no Appver.
 */
package com.evtelin.mantra.model;

public class LoginResponseWrapper {
	
	
	public ResultStatus ResultStatus;
	public Result Result;
	
	
	public ResultStatus getResultStatus() {
		return ResultStatus;
	}
	public void setResultStatus(ResultStatus resultStatus) {
		this.ResultStatus = resultStatus;
	}
	public Result getResult() {
		return Result;
	}
	public void setResult(Result result) {
		this.Result = result;
	}
	
	

}
