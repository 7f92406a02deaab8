/*
 * Checks Server, Request and the worker thread against an HttpServer started on a free loopback
 * port before each test and stopped after it. The handler records every posted body, picks the
 * action out of it and answers by it: "slow" waits 3 s, "garbage" sends text that is not JSON,
 * "array" sends status 207 with array data, "missing" gets HTTP 500, and any other action gets
 * status 200 with an object. Every request is built on one shared callback that appends it to done
 * when it completes, and awaitDone holds the test until the expected count has arrived.
 */
package com.taldetor.android.api.service;

import static com.taldetor.android.api.controller.Outcome.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.taldetor.android.api.controller.RequestCompletionCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The request layer's rules: one request at a time in order, cancelling, failures, and the wire
 * form and bodies, against a small server of the test's own that answers by the posted action.
 */
@RunWith(host.HostRunner.class)
public class SdkServerTest {
	private HttpServer http;
	/**
	 * Bodies in the order the server received them; the handler runs on pool threads, so adds are
	 * synchronized on the list.
	 */
	private final List<String> posted = new ArrayList<String>();
	private final List<Request> done = new ArrayList<Request>();
	/**
	 * Shared by every request that request() builds; cancelled and failed requests arrive here
	 * too, since those tests still await three completions.
	 */
	private final RequestCompletionCallback callback = new RequestCompletionCallback() {
		@Override
		public void onRequestCompleted(Request req) {
			done.add(req);
		}

		@Override
		public void setRequest(Request req) {
		}
	};

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 means
		// the system default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			String body = server.GameServer.read(ex.getRequestBody());
			synchronized (posted) {
				posted.add(body);
			}
			// If the pattern finds no action, replaceAll leaves the whole body, which matches no
			// branch, so the default object answer goes out.
			String action = body.replaceAll(".*\"action\":\"([a-z]+)\".*", "$1");
			String answer = "{\"status\":200,\"data\":{\"x\":\"y\"}}";
			// Three seconds is longer than the 2500 ms bound in the cancel test, so that test
			// passes only if cancelling does not wait for this answer.
			if (action.equals("slow")) {
				sleep(3000);
			} else if (action.equals("garbage")) {
				answer = "not json";
			} else if (action.equals("array")) {
				answer = "{\"status\":207,\"data\":[{\"a\":1},2]}";
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// The "missing" action keeps the normal body but gets HTTP 500, which must fail the
			// request even though the body would parse.
			ex.sendResponseHeaders(action.equals("missing") ? 500 : 200, bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		});
		// a thread per exchange, so the slow answer holds up no other request
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	@After
	public void stopServer() {
		http.stop(0);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private URL url() throws IOException {
		return new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/");
	}

	private Server server() throws IOException {
		return new Server(url());
	}

	private Request request(final String action, final RequestMethod method) {
		return new Request(callback) {
			@Override
			public String getAction() {
				return action;
			}

			@Override
			public RequestMethod getRequestMethod() {
				return method;
			}
		};
	}

	private void awaitDone(int count) {
		idleUntil(() -> done.size() >= count);
		assertEquals(count, done.size());
	}

	@Test
	public void requestsRunOneAtATimeInOrderAndCarryTheirWireForm() throws Exception {
		Server server = server();
		Request first = request("object", RequestMethod.POST);
		Request second = request("array", RequestMethod.GET);
		Request third = request("object", RequestMethod.GET);
		server.handleRequest(first);
		server.handleRequest(second);
		server.handleRequest(third);
		// The first request starts at once inside handleRequest while the later ones wait in the
		// queue.
		assertEquals(Request.State.EXECUTING, first.getState());
		assertEquals(Request.State.ENQUEUED, second.getState());
		assertEquals(Request.State.ENQUEUED, third.getState());

		awaitDone(3);
		assertSame(first, done.get(0));
		assertSame(second, done.get(1));
		assertSame(third, done.get(2));
		// Only one request runs at a time, so the bodies arrive in submit order and index 0 holds
		// the first request's.
		JSONObject sent = new JSONObject(posted.get(0));
		assertEquals(first.getRequestId(), sent.getInt("id"));
		assertEquals("POST", sent.getString("method"));
		assertEquals("GET", new JSONObject(posted.get(1)).getString("method"));
		assertTrue(sent.has("data") && sent.has("ext"));

		// the "data" part of the answer is the body, an object or an array
		Response object = first.getResponse();
		assertEquals(200, object.getResponseCode());
		assertFalse(object.isResponseJsonArray());
		assertEquals("y", object.getResponseAsJsonObject().getString("x"));
		// The 207 comes from the body's status field; the HTTP status for this answer was 200.
		Response array = second.getResponse();
		assertEquals(207, array.getResponseCode());
		assertTrue(array.isResponseJsonArray());
		assertEquals(1, array.getResponseAsJsonArray().getJSONObject(0).getInt("a"));
	}

	@Test
	public void cancelledRequestsEndCancelledAndQueuedOnesAreNeverSent() throws Exception {
		Server server = server();
		Request running = request("slow", RequestMethod.GET);
		Request queued = request("object", RequestMethod.GET);
		Request after = request("object", RequestMethod.GET);
		server.handleRequest(running);
		server.handleRequest(queued);
		server.handleRequest(after);
		// The queued request is cancelled before it can start, the running one while the server
		// still sleeps on its answer.
		server.cancelRequest(queued);
		long start = System.currentTimeMillis();
		server.cancelRequest(running);

		awaitDone(3);
		assertTrue(System.currentTimeMillis() - start < 2500);
		assertEquals(Request.State.CANCELLED, running.getState());
		assertEquals(Request.State.CANCELLED, queued.getState());
		assertEquals(Request.State.COMPLETED, after.getState());
		for (String body : posted) {
			// The trailing comma keeps an id such as 1 from matching a longer one such as 12.
			assertFalse(body.contains("\"id\":" + queued.getRequestId() + ","));
		}
	}

	@Test
	public void wakeUpEndsTheWaitingWorker() throws Exception {
		ServerThread worker = new ServerThread(new Handler(Looper.getMainLooper()));
		worker.setHttpProcessor(new HttpProcessor(url(), worker));
		worker.start();
		// The pause gives the worker time to reach its wait before wakeUp is called; the waker is
		// a daemon, so a hung call cannot keep the JVM alive.
		Thread.sleep(100);
		Thread waker = new Thread(worker::wakeUp);
		waker.setDaemon(true);
		waker.start();
		waker.join(5000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void failedRequestsCarryTheirException() throws Exception {
		Server server = server();
		Request garbage = request("garbage", RequestMethod.GET);
		Request missing = request("missing", RequestMethod.GET);
		server.handleRequest(garbage);
		server.handleRequest(missing);
		int port;
		// The socket is closed at once, so nothing listens on this port and connecting to it fails
		// with an IOException.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Request down = request("object", RequestMethod.GET);
		// A second Server on the dead port; awaitDone counts its request together with the two on
		// the live server.
		new Server(new URL("http://127.0.0.1:" + port + "/")).handleRequest(down);

		awaitDone(3);
		assertEquals(Request.State.FAILED, garbage.getState());
		assertTrue(garbage.getException() instanceof JSONException);
		assertEquals(Request.State.FAILED, missing.getState());
		assertTrue(missing.getException() instanceof RequestFailedException);
		assertEquals(Request.State.FAILED, down.getState());
		assertTrue(down.getException() instanceof IOException);
	}
}
