package com.taldetor.android.api.controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Records a request controller's call to its observer, and waits for it on the main looper, where
 * the answers arrive.
 */
public class Outcome implements RequestControllerObserver {
	public volatile Boolean received;
	public volatile Exception error;
	public volatile boolean authenticatedAtAnswer;
	public volatile boolean failedOnMainThread;

	@Override
	public void requestControllerDidReceiveResponse(RequestController controller) {
		authenticatedAtAnswer = controller.getSession().isAuthenticated();
		received = true;
	}

	@Override
	public void requestControllerDidFail(RequestController controller, Exception e) {
		error = e;
		failedOnMainThread = Looper.myLooper() == Looper.getMainLooper();
		received = false;
	}

	/** Runs the main looper until the observer is called; true when the response was received. */
	public boolean await() {
		idleUntil(() -> received != null);
		boolean result = received;
		received = null;
		return result;
	}

	/** Waits for the answer; fails the test when the request failed. */
	public void awaitSuccess() {
		assertTrue("request failed: " + error, await());
	}

	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
