package com.brirovel.client.kkia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends StandInTest {

	private SplashActivity splash() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private static void assertOpenedCurveImage(SplashActivity splash) throws InterruptedException {
		// The splash finishing marks that it has started the next screen.
		runUntil(() -> splash.isFinishing());
		assertEquals(CurveImageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	private static void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the splash takes the device to be offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	@Test
	public void onlineStartLoadsMenuAndPagesThenOnlyTheMenu() throws Exception {
		assertOpenedCurveImage(splash());
		assertEquals(Arrays.asList("GET /RiyadhWebService/menu.json", "POST /riyadhcms/api/StaticPages/GetAllData"), server.requests());
		assertEquals("Airport Guide", RiyadhManager.getMenuList().get(1).getName());
		assertEquals("About the Airport", RiyadhManager.getCurrentPage("about").getTitle());

		assertOpenedCurveImage(splash());
		// The second start adds one request, the menu GET at index 2, so its pages come from what
		// the first start stored.
		assertEquals(3, server.requests().size());
		assertEquals("GET /RiyadhWebService/menu.json", server.requests().get(2));
	}

	@Test
	public void offlineStartStoresBundledMenuAndWarnsWithoutPages() throws Exception {
		goOffline();
		SplashActivity splash = splash();
		runUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(splash.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		// Entry 1 reads "Airport Information" in the bundled menu and "Airport Guide" on the
		// server, which tells which copy was stored.
		assertEquals("Airport Information", RiyadhManager.getMenuList().get(1).getName());
		assertFalse(RiyadhManager.checkPageExists());
		assertFalse(splash.isFinishing());
		assertEquals(0, server.requests().size());
	}

	@Test
	public void offlineStartWithEverythingCachedGoesStraightOn() throws Exception {
		assertOpenedCurveImage(splash());
		goOffline();
		assertOpenedCurveImage(splash());
		assertEquals("Airport Guide", RiyadhManager.getMenuList().get(1).getName());
		assertEquals(2, server.requests().size());
	}
}
