/*
 * Holds one request's action, payload, extra JSON, attached object and outcome, together with a
 * unique id and its lifecycle state. The outcome setters also move the state and clear the other
 * outcome field. Because of this, response and exception are never both non-null. Whether illegal
 * moves are checked is fixed when the request is constructed.
 */
package com.taldetor.android.api.service;

import com.taldetor.android.api.controller.RequestCompletionCallback;
import com.taldetor.android.api.controller.Taldetor;

import org.json.JSONObject;

/**
 * One request moving from IDLE to ENQUEUED to EXECUTING, then to COMPLETED, FAILED or CANCELLED.
 * Illegal transitions throw AssertionError only when Taldetor assertions are enabled; otherwise
 * any transition is accepted.
 */
public class Request {
	/**
	 * This counter is shared by every Request, so the first id handed out is 1 and each new
	 * request gets the next one.
	 */
	private static int requestIdCounter = 0;

	public static int generateRequestId() {
		return ++requestIdCounter;
	}

	private String action;
	private JSONObject data;
	private Exception exception;
	private JSONObject ext;
	private final RequestCompletionCallback completionCallback;
	private final int requestId = generateRequestId();
	private State requestState;
	private RequestMethod requestMethod;
	/**
	 * The flag is read once at construction, so later changes to Taldetor's setting do not affect
	 * an existing request.
	 */
	private boolean assertionEnabled = Taldetor.isAssertionEnabled();
	private Object object;

	private Response response;

	public static enum State {
		CANCELLED, COMPLETED, ENQUEUED, EXECUTING, FAILED, IDLE
	};

	public Request(RequestCompletionCallback callback) {

		completionCallback = callback;
		requestState = State.IDLE;
		requestMethod = RequestMethod.GET;
	}

	/**
	 * This throws IllegalStateException when the request was built with a null callback.
	 */
	public RequestCompletionCallback getRequestCallback() {
		if (this.completionCallback == null)
			throw new IllegalStateException();
		else
			return completionCallback;
	}

	public String getAction() {
		return action;
	}

	public JSONObject getData() {
		return data;
	}

	public Exception getException() {
		return exception;
	}

	public JSONObject getExt() {
		return ext;
	}

	public int getRequestId() {
		return requestId;
	}

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

	public Response getResponse() {
		return response;
	}

	public synchronized State getState() {
		return requestState;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * Returns true for any of the three end states, whether the request succeeded, failed or was
	 * cancelled.
	 */
	public boolean isDone() {
		State state = this.getState();
		return state == State.COMPLETED || state == State.CANCELLED
				|| state == State.FAILED;
	}

	/**
	 * Unlike setStateCanceled, this also drops any response or exception already stored.
	 */
	public void doCancel() {

		if (assertionEnabled) {
			if (this.requestState != State.EXECUTING
					&& this.requestState != State.ENQUEUED)
				throw new AssertionError();
		}
		this.requestState = State.CANCELLED;
		this.response = null;
		this.exception = null;
	}

	public void setResponse(Response newResponse) {
		if (assertionEnabled)
			if (requestState != State.EXECUTING)
				throw new AssertionError();

		requestState = State.COMPLETED;
		response = newResponse;
		exception = null;

	}

	public void setException(Exception newException) {
		if (assertionEnabled)
			if (this.requestState != State.EXECUTING)
				throw new AssertionError();

		this.requestState = State.FAILED;
		response = null;
		exception = newException;
	}

	public void setStateEnqueued() {

		if (assertionEnabled)
			if (this.requestState != State.IDLE)
				throw new AssertionError();

		this.requestState = State.ENQUEUED;
	}

	public void setStateCanceled() {
		if (assertionEnabled)
			if (this.requestState != State.EXECUTING
					&& this.requestState != State.ENQUEUED)
				throw new AssertionError();
	
		this.requestState = State.CANCELLED;

	}

	/**
	 * A request may go straight from IDLE to EXECUTING without being enqueued.
	 */
	public void setStateExecuting() {
		if (assertionEnabled)
			if (this.requestState != State.IDLE
					&& this.requestState != State.ENQUEUED)
				throw new AssertionError();

		this.requestState = State.EXECUTING;
	}

	public void setExt(JSONObject json) {
		ext = json;
	}

	public void setObject(Object obj) {
		object= obj;
	}
}
