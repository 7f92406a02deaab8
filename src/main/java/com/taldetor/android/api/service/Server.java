package com.taldetor.android.api.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taldetor.android.api.controller.Taldetor;

import java.net.URL;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests to the server one at a time through a ServerThread and completes each on the
 * main thread, where its RequestCompletionCallback is called.
 */
public class Server {
    private final LinkedList<Request> queue = new LinkedList<Request>();
    private final HttpProcessor httpProcessor;
    private final ServerThread serverThread;
    private Request currentRequest;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            Request request = currentRequest;
            currentRequest = null;
            switch (message.what) {
            case 1:
                request.setResponse((Response) message.obj);
                break;
            case 2:
                request.setStateCanceled();
                break;
            case 3:
                request.setException((Exception) message.obj);
                break;
            }
            request.getRequestCallback().onRequestCompleted(request);
            startNextRequest();
        }
    };

    public Server(URL url) {
        serverThread = new ServerThread(handler);
        httpProcessor = new HttpProcessor(url, serverThread);
        serverThread.setHttpProcessor(httpProcessor);
        serverThread.start();
    }

    /**
     * Queues the request; it is sent once the requests before it are done. A call from another
     * thread (such as a scheduled refresh) is moved to the main thread.
     */
    public void handleRequest(final Request request) {
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleRequest(request);
                }
            });
            return;
        }
        request.setStateEnqueued();
        queue.add(request);
        startNextRequest();
    }

    /**
     * Cancels a queued or running request; its callback still gets it, in state CANCELLED.
     */
    public void cancelRequest(Request request) {
        if (request == currentRequest) {
            serverThread.abortCurrentRequest();
        } else if (queue.contains(request)) {
            request.doCancel();
        }
    }

    private void startNextRequest() {
        if (currentRequest != null || queue.isEmpty()) {
            return;
        }
        currentRequest = queue.removeFirst();
        if (!currentRequest.isDone()) {
            currentRequest.setStateExecuting();
        }
        serverThread.setJson(sessionExt());
        httpProcessor.setRequestMethod(currentRequest.getRequestMethod());
        serverThread.startRequest(currentRequest);
    }

    /**
     * Keys every request's ext carries: the session device's id (none for a server that isn't the
     * session's).
     */
    private JSONObject sessionExt() {
        Taldetor session = Taldetor.getSession();
        if (session == null || session.getServer() != this) {
            return null;
        }
        try {
            return new JSONObject().put("device_id", session.getDevice().getDeviceId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
