/*
 * Posts a stored XML string to a stored URL as a UTF-8 text/xml request body in the background and
 * gives the response text to a listener on the UI thread. setonPostingFinishedListener must be
 * called before execute. doInBackground runs postXmltoSoapService and drops its boolean result,
 * and onPostExecute passes responseBody and the caller tag on.
 */
package com.brirovel.client.kkia.flightinfo;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class XmlPosterToSoapService extends AsyncTask<URL, Integer, Long> {
	
	private static final String TAG = "XmlPosterToSoapService";
	/**
	 * Stays empty if the request fails, so the listener then receives an empty string.
	 */
	private String responseBody = "";
	private onXmlPostFinishedListener xmlpostfinishedlistener;

	private String xmlwillsent;
	private String fromwhere;
	private String url;

	public void setonPostingFinishedListener(onXmlPostFinishedListener xmlpostfinishedlistener, String xmlwillsent, String fromwhere, String url) {
		this.xmlpostfinishedlistener = xmlpostfinishedlistener;
		this.xmlwillsent = xmlwillsent;
		this.fromwhere = fromwhere;
		this.url = url;
} 

	public boolean postXmltoSoapService() {
	 // returns false if there is a problem
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		boolean returnvalue = false;
		
		try {
			StringEntity entity = new StringEntity(xmlwillsent, "UTF-8");
			entity.setContentType("text/xml");
			httppost.setEntity(entity);

			HttpResponse res = httpclient.execute(httppost);
			// The body is read whatever the HTTP status code, so error responses reach the
			// listener too.
			responseBody = EntityUtils.toString(res.getEntity(), "UTF-8");
			
			returnvalue = true;
			
		} catch (ClientProtocolException e) {
			returnvalue = false;
			e.printStackTrace();
		} catch (IOException e) {
			returnvalue = false;
			e.printStackTrace();
		}
		
		return returnvalue;
	}
	
	
	@Override
	protected Long doInBackground(URL... arg0) {
		postXmltoSoapService();
		return null;
	}
	
    @Override
    protected void onPostExecute(Long result) {
    	xmlpostfinishedlistener.onXmlPostFinished(responseBody, fromwhere);
    }

	
}
