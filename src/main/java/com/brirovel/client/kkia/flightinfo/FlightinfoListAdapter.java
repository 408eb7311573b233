/*
 * Draws one list row per Flight and lets a tap register a flight alert. getView picks the Arabic
 * or English row layout from the stored language. It fills in the time, the check-in/gate or belt
 * text, the airline logo, the place, the flight number, and a remark colored by status. A tap on
 * an alertable flight copies its values into the p_ fields and asks for confirmation. On "yes" the
 * adapter posts a FlightTrack SOAP request carrying the GCM registration id. A "getflightalert"
 * response then saves the p_ values in the "Notification" preferences and confirms to the user.
 * setContext must run before any row is drawn, because it sets the static activity and inflater
 * shared by all instances.
 */
package com.brirovel.client.kkia.flightinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.brirovel.client.kkia.MainActivity;
import com.brirovel.client.kkia.R;
import com.brirovel.client.kkia.RiyadhManager;

import java.util.ArrayList;

public class FlightinfoListAdapter extends BaseAdapter implements
		onXmlPostFinishedListener {

	private static Activity activity;
	private static LayoutInflater inflater = null;

	private ArrayList<Flight> data = new ArrayList<Flight>();
	private static final String TAG = "FlightinfoListAdapter";

	String code;
	String domint;
	String deparr;

	/**
	 * Created in setContext and used by getView to load each row's airline logo.
	 */
	private ImageLoader imageLoader;
	/**
	 * These p_ fields hold the tapped flight from addNotification until the alert response is
	 * saved. A second tap before that response overwrites them.
	 */
	String p_code;
	String p_airlineIata;
	String p_flightNumber;

	String p_flightType;
	String p_flightNo;
	String p_destination;
	String p_flightLeg;
	String p_stad;
	String p_status;
	String p_airlineName,p_origin;
	String p_checkin,p_gate,p_imagelink,p_carousel;
	String p_fullFlightLeg;


	String stad,etad;

	LinearLayout ll_background;
	TextView tv_stad, tv_etad, tv_destinations, tv_flightno, tv_carousel,
			tv_remark;
	ImageView image;

	public Animation blinkingAnimation;
	/**
	 * This animation has no duration. Starting it on a recycled row replaces any running blink, so
	 * a row reused for a calm status stops flashing.
	 */
	public Animation staticAnimation;

	public FlightinfoListAdapter(ArrayList<Flight> d, String code,
			String domint, String deparr) {
		// Copies the elements so later changes to the caller's list do not change this adapter.
		for (int i = 0; i < d.size(); i++) {
			data.add(d.get(i));
		}
		this.code = code;
		this.domint = domint;
		this.deparr = deparr;

		blinkingAnimation = new AlphaAnimation(0, 1); // Change alpha from
														// invisible
														// to fully visible
		blinkingAnimation.setDuration(600); // duration - 600 ms
		blinkingAnimation.setStartOffset(20); // start animation after
												// 20 ms
		blinkingAnimation.setRepeatMode(Animation.REVERSE); // repeat
															// animation
															// back and
															// forth
		blinkingAnimation.setRepeatCount(Animation.INFINITE); // repeat
																// animation
																// indefinitely

		staticAnimation = new AlphaAnimation(0, 1);
	}

	public void setContext(Activity e) {
		activity = e;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = null;

		// The language is checked only when a row is inflated. A recycled convertView keeps the
		// layout it was built with.
		if (convertView == null) {
			if (getLanguage().equals("ARB")) {
				row = inflater.inflate(R.layout.flightinfolistrow_ar, null);
			} else {
				row = inflater.inflate(R.layout.flightinfolistrow, null);
			}
		} else {
			row = convertView;
		}

		ll_background = (LinearLayout) row.findViewById(R.id.ll_background);
		// Rows alternate shades: positions 0, 2, 4 are dark grey and 1, 3, 5 are darker.
		if (position % 2 == 0) {
			ll_background.setBackgroundColor(Color.parseColor("#2a2a2a"));
		} else {
			ll_background.setBackgroundColor(Color.parseColor("#1e1e1e"));
		}

		tv_stad = (TextView) row.findViewById(R.id.tv_stad);
		stad = data.get(position).stad;
		// Keeps the characters from index 11 to the end. A 16-character value leaves its last 5. A
		// value shorter than 11 characters throws.
		stad = stad.substring(11, stad.length());
		tv_stad.setText(stad);

		String carouseltext = "";
		// Departures show check-in and gate: English puts check-in first, Arabic puts gate first.
		// For example, English with check-in "5" and an empty gate gives " CHK-IN: 5". Other legs
		// show only the belt.
		if (this.deparr.equals("DEP")) {
			if (getLanguage().equals("EN")) {
				if (data.get(position).checkin != null
						&& !data.get(position).checkin.equals("")) {
					carouseltext = " CHK-IN: " + data.get(position).checkin;
				}
				if (data.get(position).gate != null
						&& !data.get(position).gate.equals("")) {
					carouseltext = carouseltext + " GATE: "
							+ data.get(position).gate;
				}
			} else {
				if (data.get(position).gate != null
						&& !data.get(position).gate.equals("")) {
					carouseltext = " بوابة: " + data.get(position).gate;
				}
				if (data.get(position).checkin != null
						&& !data.get(position).checkin.equals("")) {
					carouseltext = carouseltext + " إجراءات السفر: "
							+ data.get(position).checkin;
				}
			}
		} else {
			if (data.get(position).carousel != null
					&& !data.get(position).carousel.equals("")) {
				if (getLanguage().equals("EN")) {
					carouseltext = "BELT:" + data.get(position).carousel;
				} else {
					carouseltext = "أمتعة:" + data.get(position).carousel;
				}
			}
		}
		tv_carousel = (TextView) row.findViewById(R.id.tv_carousel);
		tv_carousel.setText(carouseltext);

		// Setting all values in listview

		// 1.
		this.image = (ImageView) row.findViewById(R.id.iv_image);
		imageLoader.DisplayImage(RiyadhManager.RIYADH_SERVER_URL + "/airlines/"
				+ data.get(position).airlineImage, image);
		// Sets the logo to a quarter of the screen width, so a 1080-pixel screen gives 270 pixels.
		image.getLayoutParams().width = activity.getResources()
				.getDisplayMetrics().widthPixels / 4;

		// 2.
		tv_destinations = (TextView) row.findViewById(R.id.tv_destinations);
		// Departures show the destination and other legs show the origin. Any language other than
		// "EN" uses the Tr variant.
		if (this.deparr.equals("DEP")) {
			if (getLanguage().equals("EN")) {
				tv_destinations.setText(data.get(position).destinationEn);
			} else {
				tv_destinations.setText(data.get(position).destinationTr);
			}

		} else {
			if (getLanguage().equals("EN")) {
				tv_destinations.setText(data.get(position).originEn);
			} else {
				tv_destinations.setText(data.get(position).originTr);
			}

		}

		// 3.
		tv_flightno = (TextView) row.findViewById(R.id.tv_flightno);
		tv_flightno.setText(data.get(position).airlineIata
				+ data.get(position).flightNumber);

		// 4.
		tv_remark = (TextView) row.findViewById(R.id.tv_remark);
		String remark = "";
		// In Arabic the translated remark is preferred, and the English one fills in when it is
		// empty. Every other language uses the English remark.
		if (getLanguage().equals("ARB")) {
			if (data.get(position).remarkTr.length() > 0)
				remark = data.get(position).remarkTr;
			if (remark.length() == 0)
				remark = data.get(position).remarkEn;
		} else {
			remark = data.get(position).remarkEn;
		}
		tv_remark.setText(remark);
		// The color is chosen from the English remark, whatever language is shown. LANDED,
		// BOARDING and LAST CALL blink in red.
		if (data.get(position).remarkEn.equals("LANDED")
				|| data.get(position).remarkEn.equals("BOARDING")
				|| data.get(position).remarkEn.equals("LAST CALL")) {
			tv_remark.setTextColor(Color.parseColor("#FF0000"));
			tv_remark.startAnimation(blinkingAnimation);
		} else if (data.get(position).remarkEn.equals("ON TIME")) {
			tv_remark.setTextColor(Color.parseColor("#FFA500"));
			tv_remark.startAnimation(staticAnimation);
		} else if (data.get(position).remarkEn.equals("DEPARTED")) {
			tv_remark.setTextColor(Color.parseColor("#00FFFF"));
			tv_remark.startAnimation(staticAnimation);
		} else {
			tv_remark.setTextColor(Color.parseColor("#FFFFFF"));
			tv_remark.startAnimation(staticAnimation);
		}

		// The listener is set again on every bind, so a recycled row acts on its current position.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNotification(code, domint, deparr, data.get(position).airlineIata + data.get(position).flightNumber,
						data.get(position).airlineIata,data.get(position).flightNumber,
						data.get(position).remarkEn, data.get(position).stad,
						data.get(position).destinationEn, data.get(position).airlineName,
						data.get(position).originEn,data.get(position).checkin,
						data.get(position).gate,data.get(position).airlineImage,
						data.get(position).carousel);
			}
		});

		return row;
	}

	/**
	 * DEPARTED, LANDED and CANCELLED flights only get an information dialog, and nothing is stored
	 * or sent for them. Other flights are copied into the p_ fields and need a confirmation before
	 * the request is posted.
	 */
	private void addNotification(String code, String domint, String deparr,
								 String flightNo, String airlineIata, String flightNumber,
								 String status, String stad, String destination, String airlineName, String origin,
								 String checkin, String gate, String imagelink,String carousel) {

		// current language
		SharedPreferences prefs1 = activity.getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		String language = prefs1.getString("language", null);
		String messageText = "";
		String yesstr = "";
		String nostr = "";
		AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
		if ("DEPARTED".equals(status) || "LANDED".equals(status)
				|| "CANCELLED".equals(status)) {

			if (language.equals("EN")) {
				messageText = "You can not add an alert for this flight.";
				yesstr = "OK";
			} else {
				messageText = "لا يمكنك إضافة تنبيه لهذه الرحلة.";
				yesstr = "حسنا";
			}
			alertbox.setMessage(messageText);
			alertbox.setNeutralButton(yesstr, null);
			alertbox.show();
		} else {

			if (language.equals("EN")) {
				messageText = "An alert will be added for this flight. " + flightNo;
			} else {
				messageText = flightNo + " سيتم إضافة تنبيه لهذه الرحلة.";
			}
			p_code = code;
			p_airlineIata= airlineIata;

			p_flightNumber = flightNumber;
			p_flightType = domint;
			p_flightNo = flightNo;
			p_destination = destination;
			p_flightLeg = deparr;
			p_stad = stad;
			p_status = status;
			p_airlineName = airlineName;
			p_origin = origin;
			p_checkin = checkin;
			p_gate = gate;
			p_imagelink = imagelink;
			p_carousel = carousel;

			if (language.equals("EN")) {
				yesstr = "Yes";
				nostr = "No";
			} else {
				yesstr = "إضافة";
				nostr = "إلغاء";
			}

			alertbox.setMessage(messageText);
			alertbox.setPositiveButton(yesstr, new DialogInterface.OnClickListener() {
				// register the flight alert with the service
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String regid = GCMRegistrar.getRegistrationId(activity);
					// Any leg other than "DEP" is sent as ARRIVAL.
					if (p_flightLeg.equals("DEP")) {
						p_fullFlightLeg = "DEPARTURE";
					} else {
						p_fullFlightLeg = "ARRIVAL";
					}

					String xmlbody1 = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
							+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><FlightTrack xmlns=\"http://tempuri.org/\">"
							+ "<RemarkEnStr>";
					String xmlbody2 = "</RemarkEnStr><AirlineIataCodeStr>";
					String xmlbody3 = "</AirlineIataCodeStr><CodeStr>";
					String xmlbody4 = "</CodeStr><FlightLegStr>";
					String xmlbody5 = "</FlightLegStr><FlightTypeStr>";
					String xmlbody6 = "</FlightTypeStr><DeviceTokenStr>";
					String xmlbody7 = "</DeviceTokenStr><FlightNumberStr>";
					String xmlbody8 = "</FlightNumberStr><DeviceTypeStr>android</DeviceTypeStr><OriginStr>";
					String xmlbody9 = "</OriginStr><DestinationStr>";
					String xmlbody10 = "</DestinationStr><CurrentStrLon></CurrentStrLon><CurrentStrLat></CurrentStrLat></FlightTrack></soap:Body></soap:Envelope>";

					// The status is sent as RemarkEnStr.
					String xmlbody = xmlbody1 + p_status + xmlbody2+ p_airlineIata + xmlbody3 + p_code + xmlbody4
							+ p_fullFlightLeg + xmlbody5 + p_flightType + xmlbody6 + regid + xmlbody7
							+ p_flightNumber	+ xmlbody8 + p_origin + xmlbody9 + p_destination + xmlbody10;

					XmlPosterToSoapService xmlposter;
					xmlposter = new XmlPosterToSoapService();
					// The "getflightalert" tag lets onXmlPostFinished below tell this response
					// apart and save the alert.
					xmlposter.setonPostingFinishedListener(FlightinfoListAdapter.this,
							"<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xmlbody,
							"getflightalert",
							RiyadhManager.RIYADH_SERVER_URL + "/riyadhWebService/WebServiceMobileRiyadh.asmx?op=FlightTrack");
					xmlposter.execute();
				}
			});

			alertbox.setNegativeButton(nostr, null);
			alertbox.show();
		}

	}

	@Override
	public void onXmlPostFinished(String responseBody, String fromwhere) {

		// Only responses tagged "getflightalert" are acted on. The save and the dialog do not
		// depend on what the response says.
		if (fromwhere.equals("getflightalert")) {
			responseBody.split("~~");

			String messagetemp = "";
			String translationstr = "";
			SharedPreferences prefs1 = activity.getSharedPreferences("Settings",
					Context.MODE_PRIVATE);
			String language = prefs1.getString("language", null);
			if (language.equals("EN")) {
				messagetemp = "Alert added";
				translationstr = "Flight Alert";
			} else {
				messagetemp = "وأضاف في حالة تأهب";
				translationstr = "طيران تنبيه";
			}

			// store the details of the alerted flight
			SharedPreferences.Editor prefs = activity
					.getSharedPreferences("Notification", Context.MODE_PRIVATE).edit();

			prefs.putString("hasnotification", "yes");
			prefs.putString("airportid", p_code);
			prefs.putString("flighttype", p_flightType);
			prefs.putString("flightNumber", p_flightNumber);
			prefs.putString("flightno", p_flightNo);
			prefs.putString("city", p_destination);

			prefs.putString("flightleg", p_flightLeg);
			prefs.putString("stad", p_stad);
			prefs.putString("status", p_status);
			prefs.putString("airlineIata", p_airlineIata);

			prefs.putString("airportname", p_airlineName);
			prefs.putString("tocity", p_origin);
			prefs.putString("checkin", p_checkin);
			prefs.putString("gate", p_gate);

			prefs.putString("imagelink", p_imagelink);
			prefs.putString("carousel", p_carousel);
			prefs.commit();

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(messagetemp)
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.setTitle(translationstr);

			// Showing a dialog on an activity that is finishing can fail, so the confirmation is
			// skipped in that case.
			if (!activity.isFinishing()) {
				alert.show();
			}
			// Asks MainActivity to rebuild its options menu now that the notification preferences
			// have changed.
			MainActivity.getInstance().invalidateOptionsMenu();
		}
	}

	/**
	 * Returns null when no language is stored. Callers call equals on the result, so the setting
	 * must exist.
	 */
	public String getLanguage() {
		SharedPreferences prefs1 = activity.getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		String language = prefs1.getString("language", null);
		return language;
	}

}
