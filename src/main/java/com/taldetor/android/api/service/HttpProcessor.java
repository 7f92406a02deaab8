/*
 * The server code first sets a method, then asks for a post manager, which keeps that method. The
 * manager's prepare builds the JSON before executeRequestUsingPostManagerData posts it. Cancel may
 * run on another thread during a post. The manager's synchronized methods share its cancelled flag
 * and open connection, so a cancelled post ends with no call to the observer.
 */
package com.taldetor.android.api.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.taldetor.android.util.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one request at a time as JSON {"id", "action", "method", "data", "ext"} to the server URL
 * and hands the answer's status, headers and "data" part (as text) to its observer.
 */
class HttpProcessor {
    /**
     * In milliseconds: up to 10 s to connect and 30 s to wait for data.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private final URL url;
    private final TaldetorConnectionObserver observer;
    /**
     * Volatile so a method set on one thread is seen by the thread that creates the next manager.
     */
    private volatile RequestMethod requestMethod = RequestMethod.GET;

    HttpProcessor(URL url, TaldetorConnectionObserver observer) {
        this.url = url;
        this.observer = observer;
    }

    /**
     * The method the next prepared request is sent with.
     */
    void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    HttpPostManager createHttpPostManager() {
        // The manager keeps the method it was created with, so a later setRequestMethod does not
        // change a request already prepared.
        return new HttpPostManager(requestMethod);
    }

    /**
     * Posts the prepared request; returns without calling back when the post was cancelled.
     */
    void executeRequestUsingPostManagerData(HttpPostManager manager) throws Exception {
        // What is posted is the JSON the observer's validate returns; prepare must have run first.
        JSONObject json = observer.validate(this, manager.json);
        HttpURLConnection connection = manager.open(url);
        if (connection == null) {
            // Null means the manager was cancelled before any connection was opened.
            return;
        }
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            byte[] bytes = json.toString().getBytes("UTF-8");
            // The body length is known, so it is sent with a Content-Length instead of being
            // buffered.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            // A cancel made before the connection was open could not close it.
            if (manager.isCancelled()) {
                return;
            }

            int httpStatus = connection.getResponseCode();
            if (httpStatus != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails the request; the answer body is not read.
                throw new RequestFailedException("Server answered HTTP " + httpStatus);
            }
            JSONObject answer = new JSONObject(read(connection.getInputStream()));
            // A missing "status" throws a JSONException, which reaches the caller as a failure.
            int status = answer.getInt("status");
            Object data = answer.opt("data");
            // A missing or JSON-null "data" gives a null body of length 0;
            // {"status":0,"data":{"a":1}} gives the body {"a":1}, length 7 characters.
            String body = (data == null || data == JSONObject.NULL) ? null : data.toString();
            observer.onReceived(this, status, connection.getHeaderFields(), body,
                    body == null ? 0 : body.length());
        } catch (IOException e) {
            // A cancel disconnects the connection mid-read; the resulting IOException is dropped
            // so nothing is reported for a cancelled post.
            if (manager.isCancelled()) {
                return;
            }
            throw e;
        } finally {
            // Runs on every path after the connection was opened, including the early return after
            // a cancel.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        NetUtils.copy(in, buffer);
        in.close();
        return buffer.toString("UTF-8");
    }

    /**
     * Holds one request's JSON until it is posted; cancel aborts the post.
     */
    static class HttpPostManager {
        private final RequestMethod requestMethod;
        private JSONObject json;
        private HttpURLConnection connection;
        private boolean cancelled;

        HttpPostManager(RequestMethod requestMethod) {
            this.requestMethod = requestMethod;
        }

        void prepare(int requestId, String action, JSONObject data, JSONObject ext) {
            try {
                json = new JSONObject();
                json.put("id", requestId);
                json.put("action", action);
                json.put("method", requestMethod.name());
                // Null data or ext are sent as {} so the server always gets both keys.
                json.put("data", data == null ? new JSONObject() : data);
                json.put("ext", ext == null ? new JSONObject() : ext);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Shares the lock with cancel: either cancel sees this connection and closes it, or this
         * sees the flag and opens nothing.
         */
        synchronized HttpURLConnection open(URL url) throws IOException {
            if (cancelled) {
                return null;
            }
            connection = (HttpURLConnection) url.openConnection();
            return connection;
        }

        synchronized boolean isCancelled() {
            return cancelled;
        }

        synchronized void cancel() {
            cancelled = true;
            // A cancel before open only sets the flag; open then returns null.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
