/*
 * Callback toward the main activity with an airport and flight type.
 */
package com.brirovel.client.kkia.rightpanel;

public interface rightToMainActivityListener {

	  public void infobuttonClicked(String airport,String flighttype);

}
