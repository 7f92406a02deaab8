package com.taldetor.android.api.service;

/**
 * A request that ended without a usable answer.
 */
public class RequestFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public RequestFailedException(String message) {
        super(message);
    }
}
