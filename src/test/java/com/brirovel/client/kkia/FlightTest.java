/*
 * Drives the flight lists and flight alerts of MainActivity against the local server's flight
 * data. openFlights taps a left-menu sub-item and waits until the list has an adapter.
 * flightNumbers and row build fresh rows through the adapter's getView rather than reading
 * on-screen children, so rows out of sight are checked too. addAlert runs the whole add path and
 * returns once the Notification preferences mark an alert; the right-panel tests start from there.
 */
package com.brirovel.client.kkia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovel.client.kkia.flightinfo.FlightInfoListFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FlightTest extends StandInTest {

	private static ListView openFlights(MainActivity main, String subItem) throws InterruptedException {
		tapSubItem(main, subItem);
		ListView list = (ListView) main.findViewById(R.id.flightslistview);
		runUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static String field(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> flightNumbers(ListView list) {
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			numbers.add(field(list.getAdapter().getView(i, null, list), R.id.tv_flightno));
		}
		return numbers;
	}

	/**
	 * Fails the test with an AssertionError when no row carries that flight number.
	 */
	private static View row(ListView list, String flightNo) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (field(row, R.id.tv_flightno).equals(flightNo)) {
				return row;
			}
		}
		throw new AssertionError("no flight " + flightNo);
	}

	/**
	 * Searches inside the right panel only, since list rows use the same ids, tv_remark among
	 * them.
	 */
	private static String panel(MainActivity main, int id) {
		return field(main.findViewById(R.id.rightpanellayout), id);
	}

	/** Adds an alert for the flight from its row, as the user confirms it. */
	private MainActivity addAlert(String subItem, String flightNo) throws InterruptedException {
		MainActivity main = startMain();
		ListView list = openFlights(main, subItem);
		row(list, flightNo).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirm text is a fixed sentence with the flight number appended.
		assertEquals("An alert will be added for this flight. " + flightNo, shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting on the stored flag ties the return to the end of the add rather than to the
		// button press.
		runUntil(() -> "yes".equals(prefs("Notification").getString("hasnotification", null)));
		return main;
	}

	/**
	 * The remark colour follows the remark: ON TIME is orange #FFA500, EK816's remark is red with
	 * an animation that repeats forever, SV115's is cyan and XY361's white. The carousel field
	 * joins check-in and gate behind a leading space, and the logo is fetched from
	 * /airlines/SV.png for SV101.
	 */
	@Test
	public void departuresListTimeCityRemarkCheckInAndLogo() throws Exception {
		MainActivity main = startMain();
		ListView list = openFlights(main, "International Departures");
		assertTrue(centre(main) instanceof FlightInfoListFragment);
		assertEquals("[SV101, EK816, SV115, XY361]", flightNumbers(list).toString());
		View row = row(list, "SV101");
		assertEquals("08:30", field(row, R.id.tv_stad));
		assertEquals("Dubai", field(row, R.id.tv_destinations));
		assertEquals(" CHK-IN: T1-12 GATE: A3", field(row, R.id.tv_carousel));
		TextView remark = (TextView) row.findViewById(R.id.tv_remark);
		assertEquals("ON TIME", remark.getText().toString());
		assertEquals(Color.parseColor("#FFA500"), remark.getCurrentTextColor());
		TextView boarding = (TextView) row(list, "EK816").findViewById(R.id.tv_remark);
		assertEquals(Color.parseColor("#FF0000"), boarding.getCurrentTextColor());
		assertEquals(Animation.INFINITE, boarding.getAnimation().getRepeatCount());
		assertEquals(Color.parseColor("#00FFFF"), ((TextView) row(list, "SV115").findViewById(R.id.tv_remark)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) row(list, "XY361").findViewById(R.id.tv_remark)).getCurrentTextColor());
		ImageView logo = (ImageView) row.findViewById(R.id.iv_image);
		runUntil(() -> logo.getDrawable() != null);
		assertTrue(server.requests().contains("GET /airlines/SV.png"));
	}

	/**
	 * In Arabic the arrivals show the origin city in Arabic in the destination column and the belt
	 * behind أمتعة:, and XY362 has an empty belt field. XY361's departure remark shows the English
	 * DELAYED.
	 */
	@Test
	public void arrivalsInArabicShowOriginBeltAndRemarkFallback() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.arButton).performClick();
		ListView list = openFlights(main, "الوصول الدولي");
		assertEquals("[EK817, SV116, XY362]", flightNumbers(list).toString());
		View row = row(list, "EK817");
		assertEquals("دبي", field(row, R.id.tv_destinations));
		assertEquals("أمتعة:T2-3", field(row, R.id.tv_carousel));
		assertEquals("هبطت", field(row, R.id.tv_remark));
		assertEquals("", field(row(list, "XY362"), R.id.tv_carousel));

		ListView departures = openFlights(main, "المغادرة الدولية");
		assertEquals("DELAYED", field(row(departures, "XY361"), R.id.tv_remark));
	}

	/**
	 * With the server stopped the request fails: the loading dialog closes, no adapter is set and
	 * the search field stays disabled.
	 */
	@Test
	public void emptyAnswerOnlyClosesTheLoadingDialog() throws Exception {
		MainActivity main = startMain();
		server.stop();
		tapSubItem(main, "Domestic Departures");
		FlightInfoListFragment fragment = (FlightInfoListFragment) centre(main);
		runUntil(() -> !fragment.directAlert.isShowing());
		assertNull(((ListView) main.findViewById(R.id.flightslistview)).getAdapter());
		assertFalse(main.findViewById(R.id.inputSearch).isEnabled());
	}

	/**
	 * The filter matches the city in any case (DUBAI), the airline name (emirates) and part of a
	 * flight number (v11 within SV115); an empty filter brings all four back.
	 */
	@Test
	public void filterByCityAirlineOrFlightNumber() throws Exception {
		MainActivity main = startMain();
		ListView list = openFlights(main, "International Departures");
		EditText input = (EditText) main.findViewById(R.id.inputSearch);
		input.setText("DUBAI");
		assertEquals("[SV101, EK816]", flightNumbers(list).toString());
		input.setText("emirates");
		assertEquals("[EK816]", flightNumbers(list).toString());
		input.setText("v11");
		assertEquals("[SV115]", flightNumbers(list).toString());
		input.setText("");
		assertEquals("[SV101, EK816, SV115, XY361]", flightNumbers(list).toString());
	}

	/**
	 * After the add the server holds an alert ending in |SV101, flightleg is DEP and the menu
	 * title reads Departure Alert. The right panel shows the flight; the check-in value T1-12 seen
	 * in the list is split at the dash into terminal T1 and counter 12.
	 */
	@Test
	public void alertIsAddedStoredAndShownInTheRightPanel() throws Exception {
		MainActivity main = addAlert("International Departures", "SV101");
		assertTrue(server.alerts().contains("|SV101"));
		assertEquals("DEP", prefs("Notification").getString("flightleg", null));
		assertEquals("Alert added", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		runUntil(() -> true);
		assertTrue(screen(main).contains("Departure Alert"));

		shadowOf(main).clickMenuItem(R.id.actionmenuitem);
		runUntil(() -> true);
		assertTrue(main.findViewById(R.id.itemslayout).isShown());
		assertEquals("Saudia", panel(main, R.id.tv_airlineName));
		assertEquals("SV101", panel(main, R.id.tv_airlinecode));
		assertEquals("Riyadh", panel(main, R.id.tv_origin));
		assertEquals("Dubai", panel(main, R.id.tv_destination));
		assertEquals("Check-in", panel(main, R.id.tv_checkinlabel));
		assertEquals("T1", panel(main, R.id.tv_terminal));
		assertEquals("12", panel(main, R.id.tv_checkin));
		assertEquals("A3", panel(main, R.id.tv_gate));
		assertEquals("ON TIME", panel(main, R.id.tv_remark));
	}

	/**
	 * For an arrival the label reads Belt, terminal T5 and belt 4 fill the same two fields, and
	 * the gate shows --.
	 */
	@Test
	public void arrivalAlertShowsBeltSplitAndNoGate() throws Exception {
		MainActivity main = addAlert("Domestic Arrivals", "XY114");
		assertTrue(screen(main).contains("Arrival Alert"));
		shadowOf(main).clickMenuItem(R.id.actionmenuitem);
		runUntil(() -> true);
		assertEquals("Belt", panel(main, R.id.tv_checkinlabel));
		assertEquals("T5", panel(main, R.id.tv_terminal));
		assertEquals("4", panel(main, R.id.tv_checkin));
		assertEquals("--", panel(main, R.id.tv_gate));
	}

	/**
	 * SV115 is refused: the dialog says no alert can be added, no POST reaches the flight web
	 * service and hasnotification stays unset.
	 */
	@Test
	public void finishedFlightGetsNoAlert() throws Exception {
		MainActivity main = startMain();
		ListView list = openFlights(main, "International Departures");
		row(list, "SV115").performClick();
		assertEquals("You can not add an alert for this flight.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		runUntil(() -> true);
		assertFalse(server.requests().contains("POST /riyadhWebService/WebServiceMobileRiyadh.asmx"));
		assertNull(prefs("Notification").getString("hasnotification", null));
	}

	/**
	 * Refresh re-reads the flight from the server: the new gate and remark show in the panel and
	 * the remark is stored as status. Once the server no longer has the flight, the update_error
	 * toast appears and the stored gate keeps its last value, A7.
	 */
	@Test
	public void refreshShowsTheServersCurrentDataOrTheUpdateError() throws Exception {
		MainActivity main = addAlert("International Departures", "SV101");
		shadowOf(main).clickMenuItem(R.id.actionmenuitem);
		server.flight("SV", "101").put("gate", "A7");
		server.flight("SV", "101").put("remarkEn", "BOARDING");
		main.findViewById(R.id.iv_refresh).performClick();
		runUntil(() -> panel(main, R.id.tv_gate).equals("A7"));
		assertEquals("BOARDING", panel(main, R.id.tv_remark));
		assertEquals("BOARDING", prefs("Notification").getString("status", null));

		server.removeFlight("SV", "101");
		main.findViewById(R.id.iv_refresh).performClick();
		runUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
		assertEquals("A7", prefs("Notification").getString("gate", null));
	}

	/**
	 * Delete shows a toast, removes the server's alert, sets hasnotification to no, shows the
	 * no-flight note and returns the menu title to Flight Alert.
	 */
	@Test
	public void deleteRemovesTheAlert() throws Exception {
		MainActivity main = addAlert("International Departures", "SV101");
		shadowOf(main).clickMenuItem(R.id.actionmenuitem);
		main.findViewById(R.id.deletebutton).performClick();
		runUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Flight Alert Deleted.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.alerts().isEmpty());
		assertEquals("no", prefs("Notification").getString("hasnotification", null));
		assertTrue(main.findViewById(R.id.tv_noflight).isShown());
		runUntil(() -> true);
		assertTrue(screen(main).contains("Flight Alert"));
	}

	/**
	 * Share goes through a chooser wrapping an ACTION_SEND whose text is airline, flight number,
	 * stored time and route, joined as Saudia SV101 - time - Riyadh to Dubai.
	 */
	@Test
	public void shareSendsTheFlightAsText() throws Exception {
		MainActivity main = addAlert("International Departures", "SV101");
		shadowOf(main).clickMenuItem(R.id.actionmenuitem);
		main.findViewById(R.id.iv_share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Saudia SV101 - " + prefs("Notification").getString("stad", null) + " - Riyadh to Dubai",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
