/*
 * A side panel that shows the one flight the user is tracking, which is kept in the "Notification"
 * shared preferences, or a hint when no flight is tracked. The panel's three buttons each post a
 * SOAP request. Delete removes the alert on the server and then clears the stored flight. Refresh
 * fetches the flight again, parses the reply into a Flight, writes it back to the same preferences
 * and redraws the panel. Share sends a one-line text of the flight. The "Settings" language value
 * picks between English and Arabic strings throughout.
 */
package com.brirovel.client.kkia.rightpanel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.brirovel.client.kkia.MainActivity;
import com.brirovel.client.kkia.R;
import com.brirovel.client.kkia.RiyadhManager;
import com.brirovel.client.kkia.flightinfo.Flight;
import com.brirovel.client.kkia.flightinfo.ImageLoader;
import com.brirovel.client.kkia.flightinfo.XmlParserForUpdateFlight;
import com.brirovel.client.kkia.flightinfo.XmlPosterToSoapService;
import com.brirovel.client.kkia.flightinfo.onXmlParserForUpdateFinishedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Gets SOAP post results and parsed flights through its callbacks, and the main screen calls
 * rightmenuOpened whenever the panel opens.
 */
public class RightPanelFragment extends Fragment  implements
		mainToRightFragmentListener,com.brirovel.client.kkia.flightinfo.onXmlPostFinishedListener,onXmlParserForUpdateFinishedListener{
	
	/**
	 * Stays null when the fragment is built with the no-argument constructor.
	 */
	public rightToMainActivityListener righttomainactivityListener;
    public static String TAG="RightPanelFragment";
    TextView tv_noflight,tv_airlineName,tv_stad,tv_origin,tv_checkinlabel,tv_checkin,tv_gatelabel,tv_terminallabel,
    tv_terminal,tv_gate,tv_remark,tv_destination,tv_airlinecode,tv_shareflight;
    Button deletebutton;
    RelativeLayout itemslayout;
    LinearLayout noflightlayout;
    ImageView iv_refresh,iv_share,iv_airlineimage;
    /**
     * Created by the refresh button and dismissed when parsing finishes, so it spans the whole
     * fetch-and-parse round trip.
     */
    public ProgressDialog directAlert;
    /**
     * Holds the tracked flight's keys; it is set in onCreateView, so the click handlers need the
     * view to have been created first.
     */
    public SharedPreferences notificationPrefs;
    /**
     * Filled from preferences by setFlightMenu each time the flight view is drawn; they are not
     * kept up to date in between.
     */
    String airportid,flighttype,flightno,destination,flightleg,stad,status,airlineName,origin,checkin,gate,imagelink,carousel;
    private ImageLoader imageLoader;
    
	/**
	 * Android uses this public no-argument constructor when it re-creates a fragment, and in that
	 * case no listener is set.
	 */
	public RightPanelFragment() {
	}

	public RightPanelFragment(rightToMainActivityListener righttomainactivityListener) {
		this.righttomainactivityListener=righttomainactivityListener;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
	    // Every view reference below is looked up once here, and the other methods depend on these
	    // fields being non-null.
	    View mainview = inflater.inflate(R.layout.fragment_rightpanel, container, false);
	    FrameLayout rightpanellayout=(FrameLayout) mainview.findViewById(R.id.rightpanellayout);
	    rightpanellayout.setBackgroundColor(Color.parseColor("#232323"));
	    itemslayout=(RelativeLayout) mainview.findViewById(R.id.itemslayout);
	    noflightlayout=(LinearLayout) mainview.findViewById(R.id.noflightlayout);
	    
	    iv_airlineimage=(ImageView) mainview.findViewById(R.id.iv_airlineimage);
	    iv_share=(ImageView) mainview.findViewById(R.id.iv_share);
	    tv_shareflight=(TextView) mainview.findViewById(R.id.tv_shareflight);
        iv_refresh=(ImageView) mainview.findViewById(R.id.iv_refresh);
        tv_airlineName=(TextView) mainview.findViewById(R.id.tv_airlineName);
        tv_stad=(TextView) mainview.findViewById(R.id.tv_stad);
        tv_origin=(TextView) mainview.findViewById(R.id.tv_origin);
        tv_checkinlabel=(TextView) mainview.findViewById(R.id.tv_checkinlabel);
        tv_checkin=(TextView) mainview.findViewById(R.id.tv_checkin);
        tv_gatelabel=(TextView) mainview.findViewById(R.id.tv_gatelabel);
        tv_terminallabel=(TextView) mainview.findViewById(R.id.tv_terminallabel);
        tv_terminal=(TextView) mainview.findViewById(R.id.tv_terminal);
        tv_gate=(TextView) mainview.findViewById(R.id.tv_gate);
        tv_remark=(TextView) mainview.findViewById(R.id.tv_remark);
        
        tv_noflight=(TextView) mainview.findViewById(R.id.tv_noflight);
        tv_destination=(TextView) mainview.findViewById(R.id.tv_destination);
        tv_airlinecode=(TextView) mainview.findViewById(R.id.tv_airlinecode);
        deletebutton = (Button) mainview.findViewById(R.id.deletebutton);	
        // Every handler below reads the tracked flight from this file.
        notificationPrefs=getActivity().getSharedPreferences("Notification", Context.MODE_PRIVATE);
        
         
		// The server reply is handled in onXmlPostFinished under the "deleteflightalert" tag, and
		// local data is cleared only there.
		deletebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   	//...call the SOAP service to delete the flight alert
				    String regid=GCMRegistrar.getRegistrationId(getActivity());
				   	// The stored "flightno" is the airline code and flight number joined, as
				   	// written by onXmlParseFinished; the device registration id identifies which
				   	// subscription to drop.
				   	String xml="<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
								   "<soap:Body>"+
									   "<FlightTrackDelete xmlns=\"http://tempuri.org/\">"+
										   "<AirlineIataCodeStr>"+notificationPrefs.getString("airlineIata", null)+"</AirlineIataCodeStr>"+
										   "<DeviceTokenStr>"+regid+"</DeviceTokenStr>"+
										   "<FlightNumberStr>"+notificationPrefs.getString("flightno", null)+"</FlightNumberStr>"+
									   "</FlightTrackDelete>"+
								   "</soap:Body>"+
							   "</soap:Envelope>";
				   	
				   	XmlPosterToSoapService xmlposter=new XmlPosterToSoapService();
			    	xmlposter.setonPostingFinishedListener(RightPanelFragment.this, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+xml, "deleteflightalert",RiyadhManager.RIYADH_SERVER_URL + "/riyadhWebService/WebServiceMobileRiyadh.asmx?op=FlightTrackDelete");
			    	xmlposter.execute();
			}
		});
		
		
		// Starts the refresh chain: post, then onXmlPostFinished, then the parser, then
		// onXmlParseFinished, which redraws the panel and closes the dialog.
		iv_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//...call the SOAP service to refresh the flight alert
				
				String lang=getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("language", null);
				
				
				// The two true arguments make the dialog indeterminate and let the user cancel it.
				if(lang.equals("EN"))
				directAlert = ProgressDialog.show(getActivity(), "", "Please wait, Loading...", true, true);
				else
    			directAlert = ProgressDialog.show(getActivity(), "", "يرجى الانتظار, تحميل...", true, true);
    			directAlert.show();
				
			GCMRegistrar.getRegistrationId(getActivity());
				
			Calendar c = Calendar.getInstance(); 
			SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			
			// The search window runs from the start of today to the end of tomorrow, which covers
			// two calendar days in the dd.MM.yyyy HH:mm form.
			String today=df.format(c.getTime())+" 00:00";
			
			// Calendar.add rolls the month and year over, so the last day of a month moves on to
			// the first day of the next.
			c.add(Calendar.DATE, 1);
			
			String tomorrow=df.format(c.getTime())+" 23:59";
			
	      	// The flight number here comes from "flightNumber", which holds the number alone,
	      	// while the airline code is sent in its own element.
	      	String xml="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://services.ws.fi.tav.aero\">"+
				   "<soapenv:Header/>"+
				   "<soapenv:Body>"+
				      "<ser:getList>"+
				         "<code>"+notificationPrefs.getString("airportid", null)+"</code>"+
				         "<flightType>"+notificationPrefs.getString("flighttype", null)+"</flightType>"+
				         "<flightLeg>"+notificationPrefs.getString("flightleg", null)+"</flightLeg>"+
				         "<airlineIataCode>"+notificationPrefs.getString("airlineIata", null)+"</airlineIataCode>"+
				         "<flightNumber>"+notificationPrefs.getString("flightNumber", null)+"</flightNumber>"+
				         "<minStad>"+today+"</minStad>"+
				         "<maxStad>"+tomorrow+"</maxStad>"+
				      "</ser:getList>"+
				   "</soapenv:Body>"+
				"</soapenv:Envelope>";
					      

			    	XmlPosterToSoapService xmlposter=new XmlPosterToSoapService();
			    	xmlposter.setonPostingFinishedListener(RightPanelFragment.this, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+xml, "getflightalert",RiyadhManager.SOAP_FLIGHT_URL_CALL);
			    	xmlposter.execute();
		
				
			}
		});
		
		// Builds a plain-text share message from the stored flight and lets the user pick the app
		// that receives it.
		iv_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notificationPrefs=getActivity().getSharedPreferences("Notification", Context.MODE_PRIVATE);
					
				// The text takes the form "<airline> <flight code> - <scheduled time> - <origin>
				// to <destination>", using the keys that setFlightMenu also reads.
				String shareBody = notificationPrefs.getString("airportname", null)+" "+notificationPrefs.getString("flightno", null)+" - "+notificationPrefs.getString("stad", null)
						+" - "+notificationPrefs.getString("tocity", null)+" to "+notificationPrefs.getString("city", null);
			
            	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            	sharingIntent.setType("text/plain");
            	sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            	startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_flight)));
			
				
				
			}
		});
		
		
		return mainview;

	}
	
	
	/**
	 * Shows the flight view only when "hasnotification" is exactly "yes"; a missing key or any
	 * other value shows the hint.
	 */
	@Override
	public void rightmenuOpened() {

		
		String hasnotification=getActivity().getSharedPreferences("Notification", Context.MODE_PRIVATE).getString("hasnotification", null);
        
		if(hasnotification!=null){
			if(hasnotification.equals("yes"))
				setFlightMenu();
			else
				setnoflightMenu();
		}
		else
			setnoflightMenu();
		
		
	}
	

	/**
	 * Hides the flight details and shows the hint telling the user how to add an alert.
	 */
	public void setnoflightMenu() {
		itemslayout.setVisibility(View.GONE);
		noflightlayout.setVisibility(View.VISIBLE);
		
		String lang=getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("language", null);
		if(lang.equals("EN"))
		tv_noflight.setText("You can add Flight Alert by choosing your flight from Main Menu Flight Info section.");
		else
		tv_noflight.setText("يمكنك إضافة رقم رحلتك أو جهة للتنبيه الطيران");	
		
	}

	/**
	 * Copies the stored flight into fields and views. The value of "flightleg" decides whether the
	 * second value is a check-in counter ("DEP") or a baggage belt (anything else).
	 */
	public void setFlightMenu() {
		SharedPreferences not_prefs=getActivity().getSharedPreferences("Notification", Context.MODE_PRIVATE);
	
		itemslayout.setVisibility(View.VISIBLE);
		noflightlayout.setVisibility(View.GONE);
		
		airportid=not_prefs.getString("airportid", null);
		flighttype=not_prefs.getString("flighttype", null);
		flightno=not_prefs.getString("flightno", null);
		destination=not_prefs.getString("city", null);
		 
		flightleg=not_prefs.getString("flightleg", null);
		stad=not_prefs.getString("stad", null);
		status=not_prefs.getString("status", null);
		airlineName=not_prefs.getString("airportname", null);
		origin=not_prefs.getString("tocity", null);
		checkin=not_prefs.getString("checkin", null);
		gate=not_prefs.getString("gate", null);
		imagelink=not_prefs.getString("imagelink", null);
		carousel=not_prefs.getString("carousel", null);
		 String lang=getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("language", null);
		
		 if(lang.equals("EN"))
		 {
		if(flightleg.equals("DEP"))
			tv_checkinlabel.setText("Check-in");
		else
			tv_checkinlabel.setText("Belt");
		
		tv_terminallabel.setText("Terminal");
		tv_gatelabel.setText("Gate");
		tv_shareflight.setText("Share Flight");
		deletebutton.setText("Delete");
		 }else
		 {
   			if(flightleg.equals("DEP"))
   				tv_checkinlabel.setText("إجراءات السفر");
   			else
   				tv_checkinlabel.setText("أمتعة");
   			
   			tv_terminallabel.setText("الصالة");
   			tv_gatelabel.setText("بوابة");
   			tv_shareflight.setText("مشاركة");
   			deletebutton.setText("حذف");
   			
		 }
		 
		 // values are stored as "<terminal>-<counter or belt>"
		 if(flightleg.equals("DEP"))
		 {
			 // Both values show "--" unless the stored value is non-empty and contains a dash.
			 String terminaldata="--";
			 String checkindata="--";
			 
			 if(checkin!=null && checkin.length()>0)
			 {
			 
			 
			  if(checkin.contains("-"))
			  {
		     // For example "T1-12" splits into terminal "T1", and removing "T1-" leaves "12" for
		     // the counter.
		     String[] terminals=checkin.split("-");
		     terminaldata=terminals[0];
		     checkindata=checkin.replaceAll(terminaldata+"-", "");
				  
			  }
			 }
			 tv_terminal.setText(terminaldata);
			 tv_checkin.setText(checkindata);
		 }
		 else{
			 String terminaldata="--";
			 String beltdata="--";
			 
			 // Arrivals parse the carousel value the same way, so "T2-5" shows terminal "T2" and
			 // belt "5" in the same two views.
			 if(carousel!=null && carousel.length()>0)
			 {
			 if(carousel.contains("-")){
			     String[] carousels=carousel.split("-");
				 terminaldata=carousels[0];
				 beltdata=carousel.replaceAll(terminaldata+"-", "");
			 }
			 }
			 tv_terminal.setText(terminaldata);
			 tv_checkin.setText(beltdata);
		  }
		 
		 // Airline logos are loaded from the server's airlines folder by the stored image name.
		 imageLoader=new ImageLoader(getActivity().getApplicationContext());
		 imageLoader.DisplayImage(RiyadhManager.RIYADH_SERVER_URL + "/airlines/"+imagelink, iv_airlineimage);
		 Log.e("airport image", RiyadhManager.RIYADH_SERVER_URL + "/airlines/"+imagelink);
		 tv_airlineName.setText(airlineName);
		 tv_stad.setText(stad);
		 tv_origin.setText(origin);
		 
		
		 
		 // Both a null and an empty gate display as "--".
		 if(gate==null)
			 gate="--";
		 else if(gate.equals(""))
			 gate="--";
		 
		 tv_gate.setText(gate);
		 
		 tv_remark.setText(status);
		 
		 tv_destination.setText(destination);
		 
		 tv_airlinecode.setText(flightno);
		 getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("airport", null);		
		
	}



	/**
	 * The tag passed when posting tells which request this reply answers; replies with other tags
	 * are ignored.
	 */
	@Override
	public void onXmlPostFinished(String response, String fromwhere) {
		if(fromwhere.equals("getflightalert")){
			
			XmlParserForUpdateFlight parser=new XmlParserForUpdateFlight();
			// Turns &lt; and &gt; back into brackets so the embedded flight XML parses, and
			// replaces three numeric character references with their letters.
			parser.setonParsingFinishedListener(this, response.replace("&lt;", "<").replace("&#x130;", "İ").replace("&#x15e;","Ş").replace("&#x11e;","Ğ").replace("&gt;",">"), "flightinfo");
			parser.execute();
		}
		
		else if(fromwhere.equals("deleteflightalert")){
			//after delete clear pref data
			SharedPreferences not_pref=getActivity().getSharedPreferences("Notification", Context.MODE_PRIVATE);
			// Sets "hasnotification" to "no" so that rightmenuOpened shows the hint, and empties
			// the displayed flight fields.
			SharedPreferences.Editor edit=not_pref.edit();
			edit.putString("hasnotification", "no");
			edit.putString("airportid", "");
			edit.putString("flighttype", "");
			edit.putString("flightno", "");
			edit.putString("city", "");
			
			edit.putString("flightleg", "");
			edit.putString("stad", "");
			edit.putString("status", "");
			edit.putString("airportname", "");
			edit.putString("tocity", "");
			edit.putString("checkin", "");
			edit.putString("gate", "");
			edit.putString("imagelink", "");
			edit.putString("carousel", "");
			edit.commit();	
			setnoflightMenu();
			// Rebuilds the activity's options menu so that it reflects that no flight is tracked
			// now.
			MainActivity.getInstance().invalidateOptionsMenu();
			String alerttext;
			String lang=getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("language", null);
			if(lang.equals("EN"))
				alerttext="Flight Alert Deleted.";
			else
				alerttext="تم حذف بيان الرحلة";
			Toast.makeText(getActivity().getApplicationContext(), alerttext, Toast.LENGTH_LONG).show();
		
		}
	}
	@Override
	public void onXmlParseFinished(Flight thisFlight, String fromwhere) {
		// A parse counts as successful only with a non-null flight that has a non-empty airline
		// code; otherwise an error toast is shown and the stored flight stays as it was.
		if(thisFlight!=null && thisFlight.airlineIata.length()>0){
			
			SharedPreferences not_pref=getActivity().getSharedPreferences("Notification", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=not_pref.edit();
            edit.putString("hasnotification", "yes");
            // The airport id is always stored as "RUH", whatever it was before.
            edit.putString("airportid", "RUH");
            
            edit.putString("airportname", thisFlight.getAirlineName());
            edit.putString("stad", thisFlight.stad);
            edit.putString("imagelink", thisFlight.airlineImage);
            edit.putString("gate", thisFlight.gate);
            
            edit.putString("status", thisFlight.remarkEn);
            // "flightno" joins airline code and number, for example "SV" and "1020" give "SV1020".
            // Display and delete use it, while refresh reads "flightNumber".
            edit.putString("flightno", thisFlight.getAirlineIata()+thisFlight.getFlightNumber());
            edit.putString("airlineIata", thisFlight.getAirlineIata());
            edit.putString("flightNumber", thisFlight.getFlightNumber());

            edit.putString("city", thisFlight.destinationEn);
            edit.putString("tocity", thisFlight.originEn);
            edit.putString("checkin", thisFlight.checkin);
            edit.putString("carousel", thisFlight.carousel);
            edit.commit();
            
            // Redraws from the values just committed, so the panel and the preferences match.
            setFlightMenu();
	}
 else

			Toast.makeText(getActivity(), getString(R.string.update_error), Toast.LENGTH_LONG).show();		
		
		// Runs on both the success and the error path, which closes the dialog opened by refresh.
		directAlert.dismiss();
	}


	
	
}
