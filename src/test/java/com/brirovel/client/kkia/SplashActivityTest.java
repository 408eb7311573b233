package com.brirovel.client.kkia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends StandInTest {

	@Test
	public void onlineStartLoadsMenuAndPagesThenOpensSplash() throws Exception {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		runUntil(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CurveImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Airport Guide", RiyadhManager.getMenuList().get(1).getName());
		assertNotNull(RiyadhManager.getCurrentPage("about"));
		System.out.println(server.requests());
	}
}
