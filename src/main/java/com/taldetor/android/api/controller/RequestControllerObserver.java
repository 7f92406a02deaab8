/*
 * Callback contract a request controller uses to report either a finished response or a failure.
 */
package com.taldetor.android.api.controller;

public interface RequestControllerObserver {
    
    void requestControllerDidReceiveResponse(RequestController requestController);
    void requestControllerDidFail(RequestController requestController, Exception error);
}
