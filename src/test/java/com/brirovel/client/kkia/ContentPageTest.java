/*
 * Exercises the content side of MainActivity against the local AirportServer: cached static pages
 * and their refresh, the fetch of uncached pages, and search over tagged menu sub-items. It also
 * covers the web view and gate dialogs and RiyadhManager's per-language page store. Each test
 * starts the main screen, acts through real views, then reads the screen, the server's recorded
 * requests or RiyadhManager. emptyPageCache is how a test forces the next page to be fetched
 * rather than read locally.
 */
package com.brirovel.client.kkia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ContentPageTest extends StandInTest {

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * getLastLoadData gives the HTML string last handed to loadData, not a URL.
	 */
	private static String webData(WebView webView) {
		return shadowOf(webView).getLastLoadData().data;
	}

	/**
	 * Saves one empty page list for each of en and ar, so the next page tapped is missing locally
	 * and must come from the server.
	 */
	private static void emptyPageCache() {
		LanguagePage en = new LanguagePage();
		en.setLanguage("en");
		en.setPage(new ArrayList<Page>());
		LanguagePage ar = new LanguagePage();
		ar.setLanguage("ar");
		ar.setPage(new ArrayList<Page>());
		RiyadhManager.saveAllData(new ArrayList<LanguagePage>(Arrays.asList(en, ar)));
	}

	/**
	 * The cached title and HTML must be on screen right after the tap. A request then follows that
	 * carries the file name and the cached version 1, and it leaves the title as it was while the
	 * server's page is unchanged.
	 */
	@Test
	public void cachedPageShowsAtOnceThenItsNewerVersion() throws Exception {
		MainActivity main = startMain();
		tapSubItem(main, "About the Airport");
		assertTrue(centre(main) instanceof StaticPageWebViewFragment);
		assertEquals("About the Airport", text(main, R.id.titleTextView));
		assertEquals("<h2>Welcome</h2><p>The airport serves Riyadh with four passenger terminals.</p>",
				webData((WebView) main.findViewById(R.id.descriptionWebView)));
		runUntil(() -> server.requests().contains("POST /riyadhcms/api/StaticPages/GetDataForAndroid/aboutEN/1"));
		runUntil(() -> true);
		assertEquals("About the Airport", text(main, R.id.titleTextView));

		ListView list = (ListView) main.findViewById(R.id.layout_listview);
		// Position 0 is the cover header image; waiting for its drawable lets the header download
		// finish before the server's page is changed.
		runUntil(() -> ((ImageView) list.getAdapter().getView(0, null, list)).getDrawable() != null);

		// The server now holds a newer copy, so the second tap ends with the new title and HTML
		// shown and version 2 stored under about.
		server.updatePage("aboutEN", "About KKIA", "<p>Four terminals and a new one.</p>");
		tapSubItem(main, "About the Airport");
		runUntil(() -> text(main, R.id.titleTextView).equals("About KKIA"));
		assertEquals("<p>Four terminals and a new one.</p>", webData((WebView) main.findViewById(R.id.descriptionWebView)));
		assertEquals(2, RiyadhManager.getCurrentPage("about").getVersionNumber());
	}

	/**
	 * AsyncTasks are parked on a paused executor, so the About fetch finishes only after Parking
	 * is on screen. Its result must not replace Parking, yet the newer page is still stored as
	 * version 2.
	 */
	@Test
	public void newerVersionArrivingAfterThePageWasLeftIsDropped() throws Exception {
		MainActivity main = startMain();
		server.updatePage("aboutEN", "About KKIA", "<p>Four terminals and a new one.</p>");
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		tapSubItem(main, "About the Airport");
		tapSubItem(main, "Parking");
		// Only now does the held background work run, after both taps.
		background.runAll();
		runUntil(() -> true);
		assertEquals("Parking", text(main, R.id.titleTextView));
		assertEquals(2, RiyadhManager.getCurrentPage("about").getVersionNumber());
	}

	/**
	 * Recreating the activity while a static page shows must leave a CenterPanelFragment in the
	 * centre, and later taps must still open pages.
	 */
	@Test
	public void rebuiltActivityWithAPageShowingKeepsWorking() throws Exception {
		startUp();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		tapSubItem(controller.get(), "About the Airport");
		controller.recreate();
		runUntil(() -> true);
		MainActivity main = controller.get();
		assertTrue(centre(main) instanceof CenterPanelFragment);
		tapSubItem(main, "Parking");
		assertEquals("Parking", text(main, R.id.titleTextView));
	}

	/**
	 * With the cache emptied, the loading dialog with the R.string.loading text shows at once and
	 * is closed once the fetched page is on screen; that page is stored with version 1.
	 */
	@Test
	public void uncachedPageIsFetchedWithTheLoadingDialog() throws Exception {
		MainActivity main = startMain();
		emptyPageCache();
		tapSubItem(main, "Parking");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(ShadowDialog.getShownDialogs().contains(loading));
		assertEquals(main.getString(R.string.loading), ((TextView) loading.findViewById(R.id.customprogressbarTextView)).getText().toString());
		// titleTextView exists only once the fetched page's layout is in place, hence the null
		// check before reading it.
		runUntil(() -> main.findViewById(R.id.titleTextView) != null && text(main, R.id.titleTextView).equals("Parking"));
		assertFalse(loading.isShowing());
		assertEquals(1, RiyadhManager.getCurrentPage("parking").getVersionNumber());
	}

	/**
	 * After arButton the menu lists Arabic sub-item names, and the page opened is the Arabic one.
	 */
	@Test
	public void arabicShowsTheArabicPage() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.arButton).performClick();
		tapSubItem(main, "عن المطار");
		assertEquals("عن المطار", text(main, R.id.titleTextView));
	}

	/**
	 * onEditorAction with IME_ACTION_SEARCH is what the keyboard's search key sends to the field.
	 */
	private static void search(MainActivity main, String key) throws InterruptedException {
		EditText searchET = (EditText) main.findViewById(R.id.searchET);
		searchET.setText(key);
		searchET.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		runUntil(() -> true);
	}

	/**
	 * PARK in capitals still finds the Parking sub-item; its single row shows the group name, the
	 * sub-item name and the group's icon. Tapping it with the cache emptied fetches the page into
	 * the popup, and close empties the popup's web view.
	 */
	@Test
	public void searchListsTaggedSubItemsAndOpensThePopup() throws Exception {
		MainActivity main = startMain();
		search(main, "PARK");
		ListView results = (ListView) main.findViewById(R.id.searchresultlist);
		assertTrue(results.isShown());
		assertEquals("[Airport Guide, Parking]", screen(results, new ArrayList<String>()).toString());
		assertTrue(((ImageView) results.getChildAt(0).findViewById(R.id.leftimage)).getDrawable() != null);
		assertFalse(main.findViewById(R.id.nocontentTV).isShown());

		emptyPageCache();
		results.getChildAt(0).performClick();
		CenterPanelFragment centre = (CenterPanelFragment) centre(main);
		runUntil(() -> centre.popupDialog.isShowing());
		WebView description = (WebView) centre.popupDialog.findViewById(R.id.descriptionWebView);
		assertEquals("<p>Short stay parking is in front of every terminal.</p>", webData(description));
		centre.popupDialog.findViewById(R.id.closeButton).performClick();
		assertFalse(centre.popupDialog.isShowing());
		// Closing reloads the description with empty data, so the last page's HTML is no longer
		// held there.
		assertEquals("", webData(description));
	}

	/**
	 * A stored airport with no stored language must still search, and the names listed are the
	 * English ones.
	 */
	@Test
	public void searchWithAStoredAirportButNoLanguageListsEnglishNames() throws Exception {
		prefs("Settings").edit().putString("airport", "Riyadh").commit();
		MainActivity main = startMain();
		search(main, "PARK");
		assertEquals("[Airport Guide, Parking]", screen(main.findViewById(R.id.searchresultlist), new ArrayList<String>()).toString());
	}

	/**
	 * An empty key leaves the no-content note hidden; a key without a match shows the note and
	 * hides the result list.
	 */
	@Test
	public void searchWithoutMatchSaysSoAndEmptySearchDoesNothing() throws Exception {
		MainActivity main = startMain();
		search(main, "");
		assertFalse(main.findViewById(R.id.nocontentTV).isShown());
		search(main, "lounge");
		assertTrue(main.findViewById(R.id.nocontentTV).isShown());
		assertEquals("No Content Found.", text(main, R.id.nocontentTV));
		assertFalse(main.findViewById(R.id.searchresultlist).isShown());
	}

	/**
	 * openAugmentedDetail puts a CenterWebViewFragment in the centre that has loaded the given
	 * URL. infobuttonClicked builds the gate dialog, whose title prefix follows the stored
	 * language: GATE by default, KAPI once the language is ARB.
	 */
	@Test
	public void webPageAndGateDialogHandlers() throws Exception {
		MainActivity main = startMain();
		main.openAugmentedDetail(server.url() + "/images/header_phone.png");
		runUntil(() -> true);
		assertTrue(centre(main) instanceof CenterWebViewFragment);
		// The WebView is reached as child 0 of the fragment's view, the view
		// CenterWebViewFragment.onCreateView returned.
		assertEquals(server.url() + "/images/header_phone.png", shadowOf((WebView) ((android.view.ViewGroup) centre(main).getView()).getChildAt(0)).getLastLoadedUrl());

		main.infobuttonClicked("A3", server.url() + "/gates/A3");
		android.app.AlertDialog gate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("GATE A3", shadowOf(gate).getTitle().toString());
		assertEquals("Close", gate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		gate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runUntil(() -> true);
		assertFalse(gate.isShowing());

		prefs("Settings").edit().putString("language", "ARB").commit();
		main.infobuttonClicked("B7", server.url() + "/gates/B7");
		assertEquals("KAPI B7", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	/**
	 * getCurrentPage looks in the stored language's list, so with ARB about resolves to aboutAR
	 * and lounge to nothing. updatePageData replaces aboutAR by file name and appends loungeAR,
	 * and after switching back to EN neither change shows.
	 */
	@Test
	public void pagesAreKeptPerLanguageAndReplacedByFileName() throws Exception {
		startMain();
		RiyadhManager.setRiyadhActivity(Robolectric.buildActivity(SplashActivity.class).get());
		prefs("Settings").edit().putString("language", "ARB").commit();
		assertEquals("aboutAR", RiyadhManager.getCurrentPage("about").getFileName());
		assertNull(RiyadhManager.getCurrentPage("lounge"));

		Page newer = new Page();
		newer.setFileName("aboutAR");
		newer.setTitle("جديد");
		newer.setVersionNumber(5);
		RiyadhManager.updatePageData(newer);
		assertEquals("جديد", RiyadhManager.getCurrentPage("about").getTitle());
		Page added = new Page();
		added.setFileName("loungeAR");
		added.setVersionNumber(1);
		RiyadhManager.updatePageData(added);
		assertEquals(1, RiyadhManager.getCurrentPage("lounge").getVersionNumber());

		prefs("Settings").edit().putString("language", "EN").commit();
		assertEquals("About the Airport", RiyadhManager.getCurrentPage("about").getTitle());
		assertNull(RiyadhManager.getCurrentPage("lounge"));
	}
}
