package com.belrerel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Lets the app's and the SDK's worker threads run in real time while the main looper handles what
 * they post, until a condition holds.
 */
public final class Waits {
	private Waits() {
	}

	public static void until(BooleanSupplier condition) throws InterruptedException {
		until(condition, 10000);
	}

	public static void until(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Main-looper work is run before each check, because the worker threads post their
			// results there.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop.
				fail("condition not met within " + timeoutMillis + " ms");
			}
			// Polls every 50 ms in real time, so workers can progress between checks.
			Thread.sleep(50);
		}
	}

	/**
	 * Ends the worker threads of the given class that screens of an earlier test left running, so
	 * their last messages do not reach the next test's screens.
	 */
	public static void interruptAll(String threadClassName) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matches the exact class name only. interrupt() ends only threads that check for it.
			if (thread.getClass().getName().equals(threadClassName)) {
				thread.interrupt();
			}
		}
	}
}
