/*
 * Callback receiving the single parsed Flight and the caller tag.
 */
package com.brirovel.client.kkia.flightinfo;

public interface onXmlParserForUpdateFinishedListener {
	 
    public void onXmlParseFinished(Flight parsingresult, String fromwhere);
}
