/*
 * Runs HTTP requests one at a time on a daemon thread and reports each outcome to a Handler.
 * startRequest stores the request, prepares a post manager and notifies the run loop, which
 * executes it through the HttpProcessor, and the onReceived callback marks it finished. Outcomes
 * are posted as code 1 with a Response, 2 for cancellation or 3 with the exception.
 * setHttpProcessor must be called before startRequest.
 */
package com.taldetor.android.api.service;

import android.os.Handler;
import android.os.Message;

import com.taldetor.android.L;
import com.taldetor.android.api.controller.Taldetor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerThread extends Thread implements TaldetorConnectionObserver {
    
    private static int counter = 0;

    private final Handler handler;
    private HttpProcessor httpProcessor;
    /**
     * Set by startRequest and cleared by sendToTarget; run waits only while this is null and
     * sleeping is true.
     */
    private volatile HttpProcessor.HttpPostManager httpPostManager;
    private volatile boolean sleeping;
    private volatile Request request;
    private boolean assertionEnabled = Taldetor.isAssertionEnabled();
    private JSONObject sessionExt = null;
    /**
     * Reset before each execution and set only by onReceived, so run can tell whether a response
     * arrived.
     */
    private boolean finished;
    
    ServerThread(Handler handler) {
        this.handler = handler;
        sleeping = true;
        setName(getClass().getSimpleName() + counter++);
        setDaemon(true);
    }
    
    /**
     * Cancels any running post, interrupts the loop, then blocks in join until run returns, so
     * calling it from this thread itself would never return.
     */
    void wakeUp() {
        synchronized (this) {
            sleeping = false;
            if (httpPostManager != null) {
                httpPostManager.cancel();
            }
            interrupt();
        }
        try {
            join();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void onReceived(HttpProcessor who, Integer statusCode, Object headers, String data, int dataLenght) {
        finished = true;
        Response response = new Response(headers, data, dataLenght, statusCode);
        // Code 1 carries the Response; sendToTarget also frees the slot for the next request.
        sendToTarget(response, 1, null);
    }
    
    @Override
    public void onSuccess(HttpProcessor who, JSONObject jO){
        
    }

    @Override
    public JSONObject validate(HttpProcessor who, JSONObject jsonObject) {
        try {
            if (sessionExt != null) {
                JSONObject ext = jsonObject.getJSONObject("ext");
                JSONArray names = sessionExt.names();
                for (int i = 0, length = names.length(); i < length; i++) {
                    String key = names.getString(i);
                    ext.put(key, sessionExt.get(key));
                }
            }
            return jsonObject;
        } catch (JSONException e) {
            throw new IllegalStateException("Should never happen");
        }
    }
    
    @Override
    public void run() {
        L.d("ServerCommThread", "run(): entering loop");
        while (!interrupted()) {
            
            try {
                synchronized (this) {
                    if (httpPostManager == null && sleeping) {
                        wait();
                    }
                    L.d("ServerCommThread", "run(): Notified! continue loop");
                }
            } catch (InterruptedException e) {
                L.d("ServerCommThread", "run(): interrupted while waiting for request");
                break;
            }

            
            try {
                L.d("ServerCommThread", "run(): got taldetor request to process");
                finished = false;
                httpProcessor.executeRequestUsingPostManagerData(httpPostManager);
                
                // If execution returned without onReceived firing, the AssertionError below
                // reports the request as cancelled with code 2.
                if (!finished) {
                    throw new AssertionError();
                }
            } catch (AssertionError e) {
                L.d("ServerCommThread", "run(): Request processing was interrupted\n" + e);

                // Send a canceled message.
                request.setStateCanceled();
                sendToTarget(null, 2, 
                        new RequestFailedException("Wrong Data from server"));
            } catch (Exception e) {
                e.printStackTrace();
                L.d("ServerCommThread", "run(): publish() failed\n" + e);

                // Send a failed message.
                sendToTarget(null, 3, e);
            }
        }
        L.d("ServerCommThread", "run(): exitting loop");
    }
    
    /**
     * Clears the pending request under the lock before posting, so the handler may start another
     * request without hitting the "not finished" check. Codes other than 1 send the error, which
     * can be null.
     */
    private void sendToTarget(Response response, int what, Exception error) {
        synchronized (this) {
            request = null;
            httpPostManager = null;
        }
        Message message = handler.obtainMessage(what);
        if (what == 1) {            
            message.obj = response;
        } else {
            message.obj = error;
        }
        message.sendToTarget();
    }

    /**
     * Abort any taldetor request that is currently running.
     */
    void abortCurrentRequest() {
        L.d("ServerCommThread", "abortCurrentRequest() called");
        synchronized (this) {
            if (httpPostManager != null) {
                httpPostManager.cancel();
            }
        }
    }

    void setHttpProcessor(HttpProcessor httpProcessor) {
        this.httpProcessor = httpProcessor;
    }

    public void setJson(JSONObject sessionExt) {
        this.sessionExt = sessionExt;
    }

    /**
     * Start some taldetor request processing.
     * 
     * @param taldetorRequest The taldetor request to perform.
     */
    void startRequest(Request taldetorRequest) {
        boolean sendErrorMessage = false;

        // Only one request may be in flight; calling again before its message is posted throws.
        synchronized (this) {
            if (request != null) {
                throw new IllegalStateException("Previous request not finished yet");
            }
            // A request already done is never executed; it is reported as code 2 with a null error
            // after the lock is released.
            if (taldetorRequest.isDone()) {
                sendErrorMessage = true;
            } else {
                
                request = taldetorRequest;
                httpPostManager = httpProcessor.createHttpPostManager();
                httpPostManager.prepare(request.getRequestId(), request.getAction(),
                        request.getData(), request.getExt());
                notify();
            }
        }

        if (sendErrorMessage) {
            L.d("ServerCommThread", "startRequest(): Request was cancelled early");
            sendToTarget(null, 2, null);
        }
    }


}
