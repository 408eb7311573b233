package com.brirovel.client.kkia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AirportServer;

/**
 * Base of the tests: the airport stand-in on 127.0.0.1, and the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected AirportServer server;

	@Before
	public void startStandIn() throws Exception {
		server = AirportServer.start(0);
		RiyadhManager.RIYADH_SERVER_URL = server.url();
		RiyadhManager.SOAP_FLIGHT_URL_CALL = server.flightServiceUrl();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** Starts the app at its launcher against the stand-in, until the splash has stored the menu and the pages. */
	protected static void startUp() throws InterruptedException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runUntil(() -> splash.isFinishing());
	}

	/** Builds MainActivity as the animated splash starts it. */
	protected static MainActivity startMain() throws InterruptedException {
		startUp();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper and the clock, as a device would, until the condition holds (10 s at most). */
	protected static void runUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		do {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		} while (!condition.getAsBoolean());
	}
}
