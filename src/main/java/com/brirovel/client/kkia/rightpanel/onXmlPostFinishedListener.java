/*
 * Callback for a finished post; fromwhere tells which request it answers.
 */
package com.brirovel.client.kkia.rightpanel;

public interface onXmlPostFinishedListener {
    public void onXmlPostFinished(String response,String fromwhere);
}
