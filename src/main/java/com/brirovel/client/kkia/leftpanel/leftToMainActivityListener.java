/*
 * Callbacks through which the left panel notifies its host; the panel shown calls only
 * mainitemClicked, subitemClicked and languageChanged.
 */
package com.brirovel.client.kkia.leftpanel;

import java.util.HashMap;

public interface leftToMainActivityListener 
{
	public void mainitemClicked(LeftPanelGroupItem item);
	public void subitemClicked(LeftPanelGroupItem item, LeftPanelChildItem subitem);
	public void languageChanged();
	public void gotoFlightTrackMapFragment(HashMap<String, String> map);
	public void openAugmentedDetail(String augmentedjsonurl);
	public void airportChanged();
}
