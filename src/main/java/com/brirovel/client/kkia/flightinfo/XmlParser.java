/*
 * Runs off the UI thread to turn an XML string of flight records into a list of Flight objects and
 * hands that list to a listener on the UI thread. The caller first calls
 * setonParsingFinishedListener with the listener, the XML text and a caller tag, then executes the
 * task. doInBackground encodes the string as UTF-8 and feeds it to parse, which walks pull-parser
 * events and fills the public list, and onPostExecute passes that list and the tag back. parse
 * keeps the flight being built and the latest text in fields shared across events, while ParseXml
 * reads the same stored string with a DOM parser and also fills list.
 */
package com.brirovel.client.kkia.flightinfo;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser extends AsyncTask<URL, Integer, Long>{
	
	private static final String TAG = "XmlParser";
	/**
	 * Flight currently being built; created at each flight start tag, it receives every recognised
	 * child value until the matching end tag appends it to list.
	 */
	private Flight flightitem;
	/**
	 * Text of the most recent TEXT event, reset to empty at every start and end tag so each field
	 * gets only the text directly inside its own element.
	 */
	private String text;
	private onXmlParserFinishedListener xmlparserfinishedlistener;
	private String xmlString;
	/**
	 * Caller-supplied tag passed back unchanged to the listener, so one listener can tell which
	 * request a result belongs to.
	 */
	private String fromwhere;

	
	/**
	 * Result of the last parse; parse and ParseXml each replace it with a new list at their start,
	 * so read it only after the finished callback.
	 */
	public ArrayList<Flight> list = null;
		
	public XmlParser() {

	}
	
    /**
     * Must be called before execute, since doInBackground reads xmlString and onPostExecute calls
     * the stored listener.
     */
    public void setonParsingFinishedListener(onXmlParserFinishedListener xmlparserfinishedlistener, String responseBody, String fromwhere) {
    	
    	this.xmlparserfinishedlistener = xmlparserfinishedlistener;
    	this.xmlString = responseBody;
        this.fromwhere = fromwhere;
    }

	/**
	 * Reads its input from xmlString rather than the URL arguments, converting it to UTF-8 bytes
	 * for the pull parser, and returns null.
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
	 * Walks the pull-parser events once: a flight start tag begins a new Flight, each text event
	 * is remembered, and an end tag copies that text into the field named by the tag or, for
	 * flight, appends the finished Flight to list. Tag names match case-insensitively, unknown
	 * tags are ignored and a repeated tag overwrites the earlier value. For
	 * <flight><gate>A1</gate></flight>: start flight creates the Flight, start gate clears text,
	 * the text event sets it to A1, end gate stores gate=A1, and end flight adds the Flight,
	 * giving a list of one.
	 */
	public void parse(InputStream is) {
		list = new ArrayList<Flight>();
        try {

		         XmlPullParserFactory pullParserFactory;
		         pullParserFactory = XmlPullParserFactory.newInstance();
		         // With namespace awareness getName returns the local name, so prefixed tags still
		         // match the plain names below.
		         pullParserFactory.setNamespaceAware(true);
		         XmlPullParser parser = pullParserFactory.newPullParser();
		         // A null encoding lets the parser work out the encoding from the XML declaration
		         // or the bytes themselves.
		         parser.setInput(is, null);
		         int eventType = parser.getEventType();

		         while (eventType != XmlPullParser.END_DOCUMENT){
		             // getName is null for text events, but it is only read in the tag cases.
		             String tagname = parser.getName();
		             switch (eventType){
		             case XmlPullParser.START_TAG:
		                  if(tagname.equalsIgnoreCase("flight")){
		                      flightitem = new Flight();
		                  }
		                  // An empty element has no TEXT event, so the whitespace before it is dropped.
		                  text="";
		                  break;
		             case XmlPullParser.TEXT:
		                  text = parser.getText();
		                  break;
		             case XmlPullParser.END_TAG:
		                 if(tagname.equalsIgnoreCase("flight")){
		                     // add flight object to list
		                     list.add(flightitem);
		                 }else if(tagname.equalsIgnoreCase("airlineIata")){
		                     flightitem.airlineIata = text;
		                 }else if (tagname.equalsIgnoreCase("airlineImage")){
		                     flightitem.airlineImage = text;
		                 }else if (tagname.equalsIgnoreCase("airlineName")){
		                     flightitem.airlineName = text;
		                 }else if (tagname.equalsIgnoreCase("flightNumber")){
		                     flightitem.flightNumber = text;
		                 }else if (tagname.equalsIgnoreCase("stad")){
		                     flightitem.stad = text;
		                 }else if (tagname.equalsIgnoreCase("carousel")){
		                     flightitem.carousel = text;
		                 }else if (tagname.equalsIgnoreCase("originAr")){
		                     // The originAr element is stored in the originTr field; destinationAr
		                     // and remarkAr below map to their Tr fields the same way.
		                     flightitem.originTr = text;
		                 }else if (tagname.equalsIgnoreCase("originEn")){
		                     flightitem.originEn = text;
		                 }else if (tagname.equalsIgnoreCase("destinationEn")){
		                     flightitem.destinationEn = text;
		                 }else if (tagname.equalsIgnoreCase("destinationAr")){
		                     flightitem.destinationTr = text;
		                 }else if (tagname.equalsIgnoreCase("remarkAr")){
		                     flightitem.remarkTr = text;
		                 }else if (tagname.equalsIgnoreCase("remarkEn")){
		                     flightitem.remarkEn = text;
		                 }else if (tagname.equalsIgnoreCase("checkin")){
		                     flightitem.checkin = text;
		                 }else if (tagname.equalsIgnoreCase("gate")){
		                     flightitem.gate = text;
		                 }
		                  // Cleared so a later end tag with no text event of its own in between
		                  // does not reuse this element's value.
		                  text="";
		                  break;

		              default:
		                  break;
		             }
		             // A malformed document makes this throw XmlPullParserException, which ends
		             // parsing and leaves the flights added so far in list.
		             eventType = parser.next();
		         }
		     } catch (XmlPullParserException e) {
		         e.printStackTrace();
		     } catch (IOException e) {
		         e.printStackTrace();
		     }
    }

	
	/**
	 * DOM-based parse of xmlString: it loads the whole document, then for each flight element
	 * reads the first descendant of each named field. A field is set only when that element's
	 * first child has non-empty text. checkin and gate are not read here.
	 */
	private void ParseXml(){

	     list = new ArrayList<Flight>();
	     try {
	    	 
	    	 InputSource inSource = new InputSource(new StringReader(xmlString));

	         DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
	         DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
	         Document document = dBuilder.parse(inSource);
	         // Normalising merges adjacent text nodes, so each field's first child holds its full
	         // text.
	         document.getDocumentElement().normalize();

	         NodeList nodeListFlight = document.getElementsByTagName("flight");

	         for( int i = 0; i < nodeListFlight.getLength(); i++ ) {
	             try{
	                 Flight flightitem = new Flight();
	                 Node node = nodeListFlight.item(i);
	                 Element elementMain = (Element) node;

	                 NodeList nodeList1 = elementMain.getElementsByTagName("airlineIata");
	                 Element element1 = (Element) nodeList1.item(0);
	                 // For an empty element getChildNodes().item(0) is null, so this check throws
	                 // and the catch below drops the whole flight instead of leaving just this
	                 // field unset. Each field check below behaves the same way.
	                 if(element1.getChildNodes() == null || element1.getChildNodes().equals("") || element1.getChildNodes().item(0).getNodeValue().equals("") || element1.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                      flightitem.airlineIata = element1.getChildNodes().item(0).getNodeValue();
	                 }


	                 NodeList nodeList2 = elementMain.getElementsByTagName("airlineImage");
	                 Element element2 = (Element) nodeList2.item(0);
	                 if(element2.getChildNodes() == null || element2.getChildNodes().equals("") || element2.getChildNodes().item(0).getNodeValue().equals("") || element2.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                      flightitem.airlineImage = element2.getChildNodes().item(0).getNodeValue();
	                 }

	                 NodeList nodeList3 = elementMain.getElementsByTagName("airlineName");
	                 Element element3 = (Element) nodeList3.item(0);
	                 if(element3.getChildNodes() == null || element3.getChildNodes().equals("") || element3.getChildNodes().item(0).getNodeValue().equals("") || element3.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                      flightitem.airlineName = element3.getChildNodes().item(0).getNodeValue();
	                 }

	                 NodeList nodeList4 = elementMain.getElementsByTagName("flightNumber");
	                 Element element4 = (Element) nodeList4.item(0);
	                 if(element4.getChildNodes() == null || element4.getChildNodes().equals("") || element4.getChildNodes().item(0).getNodeValue().equals("") || element4.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                      flightitem.flightNumber = element4.getChildNodes().item(0).getNodeValue();
	                 }

	                 NodeList nodeList5 = elementMain.getElementsByTagName("stad");
	                 Element element5 = (Element) nodeList5.item(0);
	                 if(element5.getChildNodes() == null || element5.getChildNodes().equals("") || element5.getChildNodes().item(0).getNodeValue().equals("") || element5.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                      flightitem.stad = element5.getChildNodes().item(0).getNodeValue();
	                 }

	                 NodeList nodeList6 = elementMain.getElementsByTagName("carousel");
	                 Element element6 = (Element) nodeList6.item(0);
	                 if(element6.getChildNodes() == null || element6.getChildNodes().equals("") || element6.getChildNodes().item(0).getNodeValue().equals("") || element6.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                      flightitem.carousel = element6.getChildNodes().item(0).getNodeValue();
	                 }

	                 // origin is looked up in the whole document rather than in elementMain, so
	                 // the i-th origin is paired with the i-th flight by position. For example, if
	                 // the second flight had no origin, it would be given the third flight's. The
	                 // destination and remark lookups below pair the same way.
	                 NodeList origin = document.getElementsByTagName("origin");
	                 Node xOrg = origin.item(i);
	                 Element eOrg = (Element) xOrg;

	                 Node aOrgTr = eOrg.getElementsByTagName("originTr").item(0);
	                 if(aOrgTr.getChildNodes() == null || aOrgTr.getChildNodes().equals("") || aOrgTr.getChildNodes().item(0).getNodeValue().equals("") || aOrgTr.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                      flightitem.originTr = aOrgTr.getFirstChild().getNodeValue();
	                 }

	                 NodeList origin2 = document.getElementsByTagName("origin");
	                 Node xOrg2 = origin2.item(i);
	                 Element eOrg2 = (Element) xOrg2;

	                 Node aOrgEn = eOrg2.getElementsByTagName("originEn").item(0);
	                 if(aOrgEn.getChildNodes() == null || aOrgEn.getChildNodes().equals("") || aOrgEn.getChildNodes().item(0).getNodeValue().equals("") || aOrgEn.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                     flightitem.originEn = aOrgEn.getFirstChild().getNodeValue();
	                 }


	                 NodeList destination = document.getElementsByTagName("destination");
	                 Node xDestination = destination.item(i);
	                 Element eDestination = (Element) xDestination;

	                 Node aDestTr = eDestination.getElementsByTagName("destinationTr").item(0);
	                 if(aDestTr.getChildNodes() == null || aDestTr.getChildNodes().equals("") || aDestTr.getChildNodes().item(0).getNodeValue().equals("") || aDestTr.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                     flightitem.destinationTr = aDestTr.getFirstChild().getNodeValue();
	                 }

	                 NodeList destination2 = document.getElementsByTagName("destination");
	                 Node xDestination2 = destination2.item(i);
	                 Element eDestination2 = (Element) xDestination2;

	                 Node aDestEn = eDestination2.getElementsByTagName("destinationEn").item(0);
	                 if(aDestEn.getChildNodes() == null || aDestEn.getChildNodes().equals("") || aDestEn.getChildNodes().item(0).getNodeValue().equals("") || aDestEn.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                     flightitem.destinationEn = aDestEn.getFirstChild().getNodeValue();
	                 }



	                 NodeList remark = document.getElementsByTagName("remark");
	                 Node xRemark = remark.item(i);
	                 Element eRemark = (Element) xRemark;

	                 Node aRemarkEn = eRemark.getElementsByTagName("remarkEn").item(0);
	                 if(aRemarkEn.getChildNodes() == null || aRemarkEn.getChildNodes().equals("") || aRemarkEn.getChildNodes().item(0).getNodeValue().equals("") || aRemarkEn.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                     flightitem.remarkEn = aRemarkEn.getFirstChild().getNodeValue();
	                 }

	                 NodeList remark2 = document.getElementsByTagName("remark");
	                 Node xRemark2 = remark2.item(i);
	                 Element eRemark2 = (Element) xRemark2;

	                 Node aRemarkTr = eRemark2.getElementsByTagName("remarkTr").item(0);
	                 if(aRemarkTr.getChildNodes() == null || aRemarkTr.getChildNodes().equals("") || aRemarkTr.getChildNodes().item(0).getNodeValue().equals("") || aRemarkTr.getChildNodes().item(0).getNodeValue().equals(null) ){

	                 }else{
	                     flightitem.remarkTr = aRemarkTr.getFirstChild().getNodeValue();
	                 }


	                 // Reached only when every lookup above succeeded, so list holds just the
	                 // flights whose lookups all went through.
	                 list.add(flightitem);

	             }catch (Exception e) {
	                    // flights with missing elements are skipped
	             }
	        }

	     } catch (ParserConfigurationException pce) {
	         pce.printStackTrace();

	     }  catch (SAXException se) {
	         se.printStackTrace();
	     } catch (IOException ie) {
	         ie.printStackTrace();
	     }

	}
	
    /**
     * Runs on the UI thread after doInBackground and hands list, which may be empty or only partly
     * filled after a parse error, to the listener together with the caller's tag.
     */
    @Override
    protected void onPostExecute(Long result) {
       	xmlparserfinishedlistener.onXmlParseFinished(list, fromwhere);

    }

}
