/*
 * Runs off the UI thread to read an XML string into a single Flight and deliver it to a listener
 * on the UI thread. setonParsingFinishedListener must supply the listener, the XML text and a
 * caller tag before the task is executed. doInBackground encodes the text as UTF-8 and calls
 * parse, and onPostExecute passes currentFlight and the tag on. parse ignores flight boundaries,
 * so recognised tags anywhere in the document all feed the one Flight.
 */
package com.brirovel.client.kkia.flightinfo;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserForUpdateFlight extends AsyncTask<URL, Integer, Long>{
	
	private static final String TAG = "XmlParser";
	private onXmlParserForUpdateFinishedListener onXmlParserForUpdateFinishedListener;
	private String xmlString;
	/**
	 * Caller tag returned untouched alongside the result.
	 */
	private String fromwhere;


	/**
	 * Result of the last parse, replaced by a fresh Flight at the start of parse; read it only
	 * after the finished callback.
	 */
	public Flight currentFlight = null;
	/**
	 * Latest text seen by the parser; cleared after every end tag.
	 */
	private String text;

		
	public XmlParserForUpdateFlight() {

	}
	
    /**
     * Must be called before execute, because doInBackground and onPostExecute read what it stores.
     */
    public void setonParsingFinishedListener(onXmlParserForUpdateFinishedListener onXmlParserForUpdateFinishedListener, String responseBody, String fromwhere) {
    	
    	this.onXmlParserForUpdateFinishedListener = onXmlParserForUpdateFinishedListener;
    	this.xmlString = responseBody;
        this.fromwhere = fromwhere;
    }


	/**
	 * Reads its input from xmlString rather than the URL arguments and returns null.
	 */
	@Override
	protected Long doInBackground(URL... arg0) {
		InputStream stream = null;
		try {
			stream =  new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		parse(stream);
		

		return null;
	}

	
	/**
	 * Starts from a new Flight, so which fields can be filled depends on the defaults Flight gives
	 * them. A field is set only if it is non-null and of length zero, so a field that starts null
	 * stays null, and the first matching element wins. For example, if gate starts as an empty
	 * string, <gate>A1</gate> followed by <gate>B2</gate> leaves gate as A1.
	 */
	public void parse(InputStream is) {
		currentFlight = new Flight();
         try {
    	
	   XmlPullParserFactory pullParserFactory;
         pullParserFactory = XmlPullParserFactory.newInstance();
         pullParserFactory.setNamespaceAware(true);
         XmlPullParser parser = pullParserFactory.newPullParser();
         parser.setInput(is, null);

         int eventType = parser.getEventType();

         while (eventType != XmlPullParser.END_DOCUMENT){
             String tagname = parser.getName();
             switch (eventType){
             // Start tags fall through to the text case, so text is overwritten with getText for
             // start-tag events as well as for text events.
             case XmlPullParser.START_TAG:
             case XmlPullParser.TEXT:
                  text = parser.getText();
                  break;
             case XmlPullParser.END_TAG:
                	
        	 // only fields that are still empty are filled in
        	 if(tagname.equalsIgnoreCase("airlineIata")){
                     if(currentFlight.airlineIata != null ){
                    	  if(currentFlight.airlineIata.length() == 0){
                    		  currentFlight.airlineIata = text;
                    	  }
                     }
        	 	}else if (tagname.equalsIgnoreCase("airlineImage")){
        	 		if(currentFlight.airlineImage != null ){
                   	  if(currentFlight.airlineImage.length() == 0){
                   		  currentFlight.airlineImage = text;
                   	  }
                    }
                 }else if (tagname.equalsIgnoreCase("airlineName")){
                	 if(currentFlight.airlineName != null ){
                       	  if(currentFlight.airlineName.length() == 0){
                       		  currentFlight.airlineName = text;
                       	  }
                     }
                 }else if (tagname.equalsIgnoreCase("flightNumber")){
                	 if(currentFlight.flightNumber!= null ){
                       	  if(currentFlight.flightNumber.length() == 0){
                       		  currentFlight.flightNumber = text;
                       	  }
                     }
                 }else if (tagname.equalsIgnoreCase("stad")){
                	 if(currentFlight.stad!= null ){
                       	  if(currentFlight.stad.length() == 0){
                       		  currentFlight.stad = text;
                       	  }
                     }
                 }else if (tagname.equalsIgnoreCase("carousel")){
                	 if(currentFlight.carousel!= null ){
                       	  if(currentFlight.carousel.length() == 0){
                       		  currentFlight.carousel = text;
                       	  }
                     }
                 }else if (tagname.equalsIgnoreCase("originAr")){
                	 // originAr fills originTr, and destinationAr and remarkAr below fill their Tr
                	 // fields the same way.
                	 if(currentFlight.originTr != null ){
                       	  if(currentFlight.originTr.length() == 0){
                       		  currentFlight.originTr = text;
                       	  }
                     }
                 }else if (tagname.equalsIgnoreCase("originEn")){
                	 if(currentFlight.originEn != null ){
                       	  if(currentFlight.originEn.length() == 0){
                       		  currentFlight.originEn = text;
                       	  }
                     }
                 }else if (tagname.equalsIgnoreCase("destinationEn")){
                	 if(currentFlight.destinationEn != null ){
                       	  if(currentFlight.destinationEn.length() == 0){
                       		  currentFlight.destinationEn = text;
                       	  }
                     }
                 }else if (tagname.equalsIgnoreCase("destinationAr")){
                	 if(currentFlight.destinationTr != null ){
                       	  if(currentFlight.destinationTr.length() == 0){
                       		  currentFlight.destinationTr = text;
                       	  }
                     }
                 }else if (tagname.equalsIgnoreCase("remarkAr")){
                	 if(currentFlight.remarkTr != null ){
                       	  if(currentFlight.remarkTr.length() == 0){
                       		  currentFlight.remarkTr = text;
                       	  }
                     }
                 }else if (tagname.equalsIgnoreCase("remarkEn")){
                	 if(currentFlight.remarkEn != null ){
                       	  if(currentFlight.remarkEn.length() == 0){
                       		  currentFlight.remarkEn = text;
                       	  }
                     }
                 }else if (tagname.equalsIgnoreCase("checkin")){
                	 if(currentFlight.checkin != null ){
                       	  if(currentFlight.checkin.length() == 0){
                       		  currentFlight.checkin = text;
                       	  }
                     }
                 }else if (tagname.equalsIgnoreCase("gate")){
                	 if(currentFlight.gate != null ){
                       	  if(currentFlight.gate.length() == 0){
                       		  currentFlight.gate= text;
                       	  }
                     }
                 }
                  // Cleared so a later end tag with no text of its own does not pick up this
                  // value.
                  text="";
                  break;

              default:
                  break;
             }
             // A parse error stops the loop; fields filled before it stay in currentFlight, which
             // is still delivered.
             eventType = parser.next();
         }
     } catch (XmlPullParserException e) {
         e.printStackTrace();
     } catch (IOException e) {
         e.printStackTrace();
     }

	}
 

    /**
     * Runs on the UI thread and passes the parsed Flight with the caller's tag to the listener.
     */
    @Override
    protected void onPostExecute(Long result) {
       	onXmlParserForUpdateFinishedListener.onXmlParseFinished(currentFlight, fromwhere);

    }

}
