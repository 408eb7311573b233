/*
 * Lets the main screen tell this panel it was opened.
 */
package com.brirovel.client.kkia.rightpanel;

public interface mainToRightFragmentListener {

	public void rightmenuOpened();
}
