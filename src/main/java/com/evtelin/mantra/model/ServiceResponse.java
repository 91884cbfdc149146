package com.evtelin.mantra.model;

/**
 * What a task hands back: whether it failed, a message (the raw reply or an error text) and the
 * parsed bean, if any.
 */
public class ServiceResponse {

	private boolean havingException;
	private String responseMessage;
	private Object responseObject;

	public boolean isHavingException() {
		return havingException;
	}
	public void setHavingException(boolean havingException) {
		this.havingException = havingException;
	}
	public String getResponseMessage() {
		return responseMessage;
	}
	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
	public Object getResponseObject() {
		return responseObject;
	}
	public void setResponseObject(Object responseObject) {
		this.responseObject = responseObject;
	}
}
