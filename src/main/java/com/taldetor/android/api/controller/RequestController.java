package com.taldetor.android.api.controller;

import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestFailedException;
import com.taldetor.android.api.service.Response;

/**
 * Base of the controllers: sends one request at a time through the session's server and, once it
 * is done, lets the subclass read the response and tells the observer. A controller that needs
 * authentication first authenticates the session when it isn't.
 */
public abstract class RequestController {
	private final Taldetor session;
	private final RequestControllerObserver requestControllerObserver;
	private final RequestCompletionCallback requestCompletionCallback = new RequestControllerCompletionCallback();
	private Request request;
	private Exception exception;

	RequestController(Taldetor session, RequestControllerObserver observer) {
		this.session = session;
		this.requestControllerObserver = observer;
	}

	abstract boolean needAuthentication();

	/**
	 * Reads the response of a completed request; true when it was handled, false (or an exception)
	 * makes the observer's requestControllerDidFail run.
	 */
	abstract boolean onRequestCompleted(Request request, Response response) throws Exception;

	/**
	 * Cancels the request still running and forgets the last failure.
	 */
	void reset() {
		if (request != null && !request.isDone()) {
			session.getServer().cancelRequest(request);
		}
		request = null;
		exception = null;
	}

	/**
	 * Sends the request, after authenticating the session when this controller needs it.
	 */
	void execute(final Request pRequest) {
		request = pRequest;
		if (needAuthentication() && !session.isAuthenticated()) {
			SessionRequestController sessionController = new SessionRequestController(session,
					new RequestControllerObserver() {
						@Override
						public void requestControllerDidReceiveResponse(RequestController controller) {
							if (request == pRequest) {
								session.getServer().handleRequest(pRequest);
							}
						}

						@Override
						public void requestControllerDidFail(RequestController controller, Exception error) {
							session.setState(Taldetor.State.FAILED);
							if (request == pRequest) {
								request = null;
								onRequestFailed(error);
							}
						}
					});
			sessionController.authenticate();
		} else {
			session.getServer().handleRequest(pRequest);
		}
	}

	public Taldetor getSession() {
		return session;
	}

	User getSessionUser() {
		return session.getUser();
	}

	App getGame() {
		return session.getApp();
	}

	RequestCompletionCallback getRequestCompletionCallback() {
		return requestCompletionCallback;
	}

	RequestControllerObserver getRequestControllerObserver() {
		return requestControllerObserver;
	}

	static void setException(RequestController controller, Exception exception) {
		controller.exception = exception;
	}

	void onRequestFailed(Exception error) {
		exception = error;
		requestControllerObserver.requestControllerDidFail(this, error);
	}

	void invokeDidReceiveResponse() {
		requestControllerObserver.requestControllerDidReceiveResponse(this);
	}

	/**
	 * Gets each request of this controller once it is done, on the main thread.
	 */
	private final class RequestControllerCompletionCallback implements RequestCompletionCallback {
		@Override
		public void onRequestCompleted(Request req) {
			// A request replaced by reset() or a later execute() is no longer reported.
			if (req != request) {
				return;
			}
			request = null;
			switch (req.getState()) {
			case COMPLETED:
				boolean handled;
				try {
					handled = RequestController.this.onRequestCompleted(req, req.getResponse());
				} catch (Exception e) {
					onRequestFailed(e);
					break;
				}
				if (handled) {
					exception = null;
					invokeDidReceiveResponse();
				} else {
					onRequestFailed(new RequestFailedException("Response not handled, status "
							+ req.getResponse().getResponseCode()));
				}
				break;
			case FAILED:
				onRequestFailed(req.getException());
				break;
			default:
				onRequestFailed(new RequestFailedException("Request cancelled"));
				break;
			}
		}

		@Override
		public void setRequest(Request req) {
			request = req;
		}
	}
}
