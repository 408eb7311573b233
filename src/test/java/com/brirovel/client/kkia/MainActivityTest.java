/*
 * Covers MainActivity's start-up and shell: default settings on a first run and stored settings
 * kept, the left and right panels, and the action bar items and logo. It also covers the menu
 * title that follows the stored alert, the left menu's expand rules, language switching, social
 * links and the double-back exit. Each test starts from fresh preferences or ones it writes first,
 * then checks views and the Settings and Notification preferences.
 */
package com.brirovel.client.kkia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brirovel.client.kkia.leftpanel.LeftPanelFragment;
import com.brirovel.client.kkia.rightpanel.RightPanelFragment;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends StandInTest {

	/**
	 * With no stored settings the first start writes EN and Istanbul, puts the three panel
	 * fragments in place and leaves the left menu closed.
	 */
	@Test
	public void firstRunWritesDefaultsAndShowsPanelsAndActionBar() throws Exception {
		MainActivity main = startMain();
		assertEquals("EN", prefs("Settings").getString("language", null));
		assertEquals("Istanbul", prefs("Settings").getString("airport", null));
		assertTrue(centre(main) instanceof CenterPanelFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof LeftPanelFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rightmenu_frame) instanceof RightPanelFragment);
		assertTrue(shown(main, R.id.searchET));
		assertFalse(shown(main, R.id.exp_list));
		assertTrue(main.getSupportActionBar().getCustomView().findViewById(R.id.riyadhdisilogoImageView).isShown());
		assertTrue(screen(main).contains("Flight Alert"));
	}

	/**
	 * Stored values win over defaults: the airport stays Riyadh, and ARB shows the Arabic search
	 * hint.
	 */
	@Test
	public void storedSettingsAreKept() throws Exception {
		prefs("Settings").edit().putString("airport", "Riyadh").putString("language", "ARB").commit();
		MainActivity main = startMain();
		assertEquals("Riyadh", prefs("Settings").getString("airport", null));
		assertEquals("بحث", ((EditText) main.findViewById(R.id.searchET)).getHint().toString());
	}

	/**
	 * Home toggles the left menu open and shut; the action item opens the right panel with the
	 * no-flight text; the logo puts a new CenterPanelFragment in the centre, checked by identity.
	 */
	@Test
	public void actionBarTogglesMenusAndLogoResetsCentre() throws Exception {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(android.R.id.home);
		runUntil(() -> true);
		assertTrue(shown(main, R.id.exp_list));
		shadowOf(main).clickMenuItem(android.R.id.home);
		runUntil(() -> true);
		assertFalse(shown(main, R.id.exp_list));

		shadowOf(main).clickMenuItem(R.id.actionmenuitem);
		runUntil(() -> true);
		assertTrue(shown(main, R.id.tv_noflight));
		assertEquals("You can add Flight Alert by choosing your flight from Main Menu Flight Info section.",
				((TextView) main.findViewById(R.id.tv_noflight)).getText().toString());

		Fragment before = centre(main);
		main.getSupportActionBar().getCustomView().findViewById(R.id.riyadhdisilogoImageView).performClick();
		runUntil(() -> true);
		assertTrue(centre(main) instanceof CenterPanelFragment);
		assertNotSame(before, centre(main));
	}

	/**
	 * The title is read from the Notification preferences each time the menu is rebuilt: yes with
	 * DEP gives Departure Alert, yes with ARR Arrival Alert, and no gives Flight Alert.
	 */
	@Test
	public void optionsMenuFollowsTheStoredAlert() throws Exception {
		prefs("Notification").edit().putString("hasnotification", "yes").putString("flightleg", "DEP").commit();
		MainActivity main = startMain();
		assertTrue(screen(main).contains("Departure Alert"));
		prefs("Notification").edit().putString("flightleg", "ARR").commit();
		main.supportInvalidateOptionsMenu();
		runUntil(() -> true);
		assertTrue(screen(main).contains("Arrival Alert"));
		prefs("Notification").edit().putString("hasnotification", "no").commit();
		main.supportInvalidateOptionsMenu();
		runUntil(() -> true);
		assertTrue(screen(main).contains("Flight Alert"));
	}

	/**
	 * Expanding group 2 collapses group 0, so only one group's children are listed at a time.
	 */
	@Test
	public void leftMenuShowsGroupsOneOpenAtATime() throws Exception {
		MainActivity main = startMain();
		main.toggle();
		runUntil(() -> true);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.exp_list);
		assertEquals("[Flight Information, Airport Guide, Social Media]", screen(list, new ArrayList<String>()).toString());
		list.expandGroup(0);
		runUntil(() -> true);
		assertTrue(screen(list, new ArrayList<String>()).contains("Domestic Arrivals"));
		list.expandGroup(2);
		runUntil(() -> true);
		assertFalse(list.isGroupExpanded(0));
		assertEquals("[Flight Information, Airport Guide, Social Media, Facebook, Twitter, Instagram]",
				screen(list, new ArrayList<String>()).toString());
	}

	/**
	 * parseMenuList is called before MainActivity is built and leaves one group whose SubItem
	 * array is empty; expanding that group closes the left menu.
	 */
	@Test
	public void groupWithoutSubItemsClosesTheMenu() throws Exception {
		startUp();
		RiyadhManager.parseMenuList(new JSONObject("{\"mainitems\":{\"mainitem\":[{\"Name\":\"Home\",\"Nametr\":\"الرئيسية\","
				+ "\"icon\":\"menu_pages.png\",\"level\":\"1\",\"SubItems\":{\"SubItem\":[]}}]}}"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.toggle();
		runUntil(() -> true);
		((ExpandableListView) main.findViewById(R.id.exp_list)).expandGroup(0);
		runUntil(() -> true);
		assertFalse(shown(main, R.id.exp_list));
	}

	/**
	 * Switching language stores the new code, closes the menu, changes the search hint and
	 * rebuilds the menu with that language's group names.
	 */
	@Test
	public void languageSwitchRebuildsCentreAndMenu() throws Exception {
		MainActivity main = startMain();
		main.toggle();
		runUntil(() -> true);
		main.findViewById(R.id.arButton).performClick();
		runUntil(() -> true);
		assertEquals("ARB", prefs("Settings").getString("language", null));
		assertFalse(shown(main, R.id.exp_list));
		assertEquals("بحث", ((EditText) main.findViewById(R.id.searchET)).getHint().toString());
		main.toggle();
		runUntil(() -> true);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.exp_list);
		assertEquals("[معلومات الرحلات, دليل المطار, التواصل الاجتماعي]", screen(list, new ArrayList<String>()).toString());

		main.findViewById(R.id.enButton).performClick();
		runUntil(() -> true);
		assertEquals("EN", prefs("Settings").getString("language", null));
		assertEquals("Content Search", ((EditText) main.findViewById(R.id.searchET)).getHint().toString());
	}

	/**
	 * Social sub-items leave the app through ACTION_VIEW intents carrying the page URL.
	 */
	@Test
	public void socialLinksOpenInAView() throws Exception {
		MainActivity main = startMain();
		tapSubItem(main, "Facebook");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.facebook.com/exampleairport", view.getDataString());
		tapSubItem(main, "Instagram");
		assertEquals("https://instagram.com/exampleairport", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/**
	 * The first press only shows the toast. Once 3.1 s of looper time have passed, the window has
	 * lapsed and the next press only warns again, while a press right after that one finishes the
	 * activity.
	 */
	@Test
	public void backTwiceWithinThreeSecondsLeaves() throws Exception {
		MainActivity main = startMain();
		main.onBackPressed();
		assertEquals("Press back again to close application", ShadowToast.getTextOfLatestToast());
		// 3100 ms lies just past the three-second window.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
