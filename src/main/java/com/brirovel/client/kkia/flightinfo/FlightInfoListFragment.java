/*
 * Shows one airport's current flight list and lets the user filter it by typing. When the view is
 * created, the fragment shows a progress dialog, builds a getCurrentFlightList SOAP envelope from
 * its city, domint and deparr arguments, and posts it. The response is entity-decoded and handed
 * to XmlParser. The parsed flights then fill the list through FlightinfoListAdapter. The search
 * box stays disabled until parsing finishes, and it always filters over that full parsed list.
 */
package com.brirovel.client.kkia.flightinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brirovel.client.kkia.R;
import com.brirovel.client.kkia.RiyadhManager;

import java.util.ArrayList;

public class FlightInfoListFragment extends Fragment implements
		onXmlPostFinishedListener, onXmlParserFinishedListener {

	String city;
	String domint;
	String deparr;
	public ProgressDialog directAlert;
	private ListView flightslistview;
	private EditText inputSearch;
	Activity mActivity;

	/**
	 * Passes the three values in the argument bundle so onCreate can read them back, including
	 * when the fragment is recreated.
	 */
	public static final FlightInfoListFragment newInstance(String city,
			String domint, String deparr) {
		FlightInfoListFragment f = new FlightInfoListFragment();
		Bundle bdl = new Bundle();
		bdl.putString("city", city);
		bdl.putString("domint", domint);
		bdl.putString("deparr", deparr);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments each value falls back to "". A bundle that lacks a key still yields
		// null from getString.
		city = getArguments() != null ? getArguments().getString("city") : "";
		domint = getArguments() != null ? getArguments().getString("domint")
				: "";
		deparr = getArguments() != null ? getArguments().getString("deparr")
				: "";

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainview = inflater.inflate(R.layout.fragment_flightinfolist,
				container, false);

		LinearLayout ll = (LinearLayout) mainview
				.findViewById(R.id.flightinfolistlayout);
		ll.setBackgroundColor(Color.TRANSPARENT);

		SharedPreferences prefs1 = getActivity().getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);
		// The stored "language" setting must exist: equals is called on it below. "EN" selects
		// English text, and any other value selects Arabic.
		String language = prefs1.getString("language", null);
		flightslistview = (ListView) mainview.findViewById(R.id.flightslistview);

		inputSearch = (EditText) mainview.findViewById(R.id.inputSearch);

		if (language.equals("EN")) {
			directAlert = ProgressDialog.show(getActivity(), "",
					"Please wait, Loading...", true, true);
			inputSearch.setHint("Find city, airline, flight no");
		} else {
			directAlert = ProgressDialog.show(getActivity(), "",
					"يرجى الانتظار, تحميل...", true, true);
			inputSearch.setHint("رحلة  - مدينة");
		}
		// Typing is blocked until onXmlParseFinished has a list to filter.
		inputSearch.setEnabled(false);
		directAlert.show();

		// Left empty, so the request carries an empty airlineIataCode element.
		String airlineIataCode = "";

		String xmlbody1 = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:ser=\"http://services.ws.fi.tav.aero\"><soapenv:Header/><soapenv:Body><ser:getCurrentFlightList><code>";
		String xmlbody2 = "</code><flightType>";
		String xmlbody3 = "</flightType><flightLeg>";
		String xmlbody4 = "</flightLeg><airlineIataCode>";
		String xmlbody5 = "</airlineIataCode></ser:getCurrentFlightList></soapenv:Body></soapenv:Envelope>";

		// The values fill the envelope in this order: city as code, domint as flightType, deparr
		// as flightLeg, then the empty airline code.
		String xmlbody = xmlbody1 + city + xmlbody2 + domint + xmlbody3 + deparr
				+ xmlbody4 + airlineIataCode + xmlbody5;

		XmlPosterToSoapService xmlposter;
		xmlposter = new XmlPosterToSoapService();
		// The "getflightinfo" tag travels with the request. The response is handled in this
		// fragment's onXmlPostFinished.
		xmlposter.setonPostingFinishedListener(this,
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xmlbody,
				"getflightinfo", RiyadhManager.SOAP_FLIGHT_URL_CALL);
		xmlposter.execute();

		return mainview;
	}

	@Override
	public void onXmlPostFinished(String responseBody, String fromwhere) {
		// if responseBody not empty then begin parsing xml, or if it is empty
		// skip parsing.
		if (!responseBody.equals("")) {
			// The response carries the inner XML entity-encoded. Decoding &lt; and &gt; turns it
			// back into markup, and three Turkish capitals are restored, so XmlParser gets
			// parsable text. Other entities are left as they are.
			String parsethis = responseBody.replace("&lt;", "<")
					.replace("&#x130;", "İ").replace("&#x15e;", "Ş")
					.replace("&#x11e;", "Ğ").replace("&gt;", ">");
			XmlParser xmlparser = new XmlParser();
			xmlparser.setonParsingFinishedListener(this, parsethis, "flightinfo");
			xmlparser.execute();

		} else {
			// An empty response only closes the dialog, so the list stays empty and the search box
			// stays disabled.
			if (directAlert != null) {
				if (directAlert.isShowing()) {
					directAlert.dismiss();
				}
			}
		}
	}

	@Override
	public void onXmlParseFinished(ArrayList<Flight> returnedarray, String fromwhere) {

		// The adapter copies the list into its own list and needs the activity through setContext
		// before it draws rows.
		FlightinfoListAdapter adapter = new FlightinfoListAdapter(
				returnedarray, city, domint, deparr);
		adapter.setContext(mActivity);
		flightslistview.setAdapter(adapter);
		flightslistview.setCacheColorHint(Color.TRANSPARENT);

		// Enabling Search Filter
		flightslistview.setTextFilterEnabled(true);

		// Enable edit text
		inputSearch.setEnabled(true);

		// Dismiss progress dialog
		if (directAlert != null) {
			if (directAlert.isShowing()) {
				directAlert.dismiss();
			}
		}
		// Each keystroke filters this full result, not the previous filtered list, so deleting
		// characters widens the matches again.
		final ArrayList<Flight> allFlights = returnedarray;
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// When user changed the Text
				ArrayList<Flight> tempArrayList = new ArrayList<Flight>();
				// A flight matches when the query appears, ignoring case, in any of six texts. The
				// first is IATA code plus number joined: for code "AB" and number "123", the text
				// is "ab123", so the query "b12" matches it. The others are the airline name and
				// the origin and destination in both languages.
				for (Flight c : allFlights) {

					String flightnumber = c.getAirlineIata()
							+ c.getFlightNumber();
					if (flightnumber.toLowerCase().contains(
							cs.toString().toLowerCase())
							|| c.getAirlineName()
									.toLowerCase()
									.contains(cs.toString().toLowerCase())
							|| c.getOriginTr()
									.toLowerCase()
									.contains(cs.toString().toLowerCase())
							|| c.getOriginEn()
									.toLowerCase()
									.contains(cs.toString().toLowerCase())
							|| c.getDestinationTr()
									.toLowerCase()
									.contains(cs.toString().toLowerCase())
							|| c.getDestinationEn()
									.toLowerCase()
									.contains(cs.toString().toLowerCase())) {
						tempArrayList.add(c);
					}
				}
				// A new adapter replaces the old one on each change. An empty query is contained
				// in every string, so it shows all flights.
				FlightinfoListAdapter adapter = new FlightinfoListAdapter(
						tempArrayList, city, domint, deparr);
				adapter.setContext(mActivity);
				flightslistview.setAdapter(adapter);
				flightslistview.setCacheColorHint(Color.TRANSPARENT);
				// Enabling Search Filter
				flightslistview.setTextFilterEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}
}
