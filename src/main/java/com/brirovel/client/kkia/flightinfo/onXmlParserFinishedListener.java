/*
 * Callback receiving the parsed flight list and the caller tag.
 */
package com.brirovel.client.kkia.flightinfo;

import java.util.ArrayList;

public interface onXmlParserFinishedListener {
	 
    public void onXmlParseFinished(ArrayList<Flight> records, String fromwhere);
}
