package com.brirovel.client.kkia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected static Fragment centre(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_framelayout);
	}

	protected static boolean shown(MainActivity main, int id) {
		return main.findViewById(id).isShown();
	}

	/** The texts of the visible views on screen, action bar included. */
	protected static List<String> screen(View view, List<String> texts) {
		if (view.isShown() && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				screen(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}

	protected static List<String> screen(MainActivity main) {
		return screen(main.getWindow().getDecorView(), new ArrayList<String>());
	}

	/** Taps a sub-item of the left menu, as its row's click does. */
	protected static void tapSubItem(MainActivity main, String name) throws InterruptedException {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.exp_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				if (((TextView) row.findViewById(R.id.country_name)).getText().toString().equals(name)) {
					row.performClick();
					runUntil(() -> true);
					return;
				}
			}
		}
		throw new AssertionError("no sub-item " + name);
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
