/*
 * Callback receiving the posted request's response text and the caller tag.
 */
package com.brirovel.client.kkia.flightinfo;

public interface onXmlPostFinishedListener {
	 
    public void onXmlPostFinished(String responseBody, String fromwhere);
}
