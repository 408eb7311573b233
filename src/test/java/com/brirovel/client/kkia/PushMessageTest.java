/*
 * Drives the GCM intent service with push intents shaped like those GCM delivers, and checks what
 * follows. A message with readable text starts MainActivity with that text, stores it in the
 * Notification preferences and posts an auto-cancelling notification whose tap opens MainActivity
 * with both the alert and the readable text. A message without text, and a deleted-messages
 * notice, store nothing and post nothing.
 */
package com.brirovel.client.kkia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushMessageTest extends StandInTest {

	private static void deliver(Intent intent) {
		// Runs onCreate and then hands the intent to onHandleIntent on the test thread, so its
		// effects can be checked once this returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private static Intent message(String readableMessage) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("FlightAlert", "SV101 BOARDING");
		intent.putExtra("ReadableMessage", readableMessage);
		return intent;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void messageRestartsMainAndPostsTheNotification() throws Exception {
		startMain();
		Application app = RuntimeEnvironment.getApplication();
		// Drains the activities started during start-up, so the next one read below is the start
		// caused by the message.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		deliver(message("Your flight SV101 is boarding"));
		// The do-while in runUntil idles the main looper at least once even for a condition that
		// is already true, which lets work the service posted run.
		runUntil(() -> true);

		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(MainActivity.CallType.NOTIFICATION, restart.getSerializableExtra("CallType"));
		assertEquals("Your flight SV101 is boarding", restart.getBundleExtra("MessageReceived").getString("readableMessage"));

		assertEquals("Your flight SV101 is boarding", app.getSharedPreferences("Notification", 0).getString("status", null));
		Notification notification = shadowOf(notifications()).getNotification(0);
		assertEquals("Skyport App", shadowOf(notification).getContentTitle().toString());
		assertEquals("SV101 BOARDING", shadowOf(notification).getContentText().toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("SV101 BOARDING", open.getBundleExtra("MessageReceived").getString("alertMessage"));
		assertEquals("Your flight SV101 is boarding", open.getBundleExtra("MessageReceived").getString("readableMessage"));
	}

	@Test
	public void messageWithoutTextAndDeletedNoticePostNothing() throws Exception {
		deliver(message(null));
		Intent deleted = new Intent("com.google.android.c2dm.intent.RECEIVE");
		deleted.putExtra("message_type", "deleted_messages");
		// The count is a string extra, which the base class parses into 3 for onDeletedMessages.
		deleted.putExtra("total_deleted", "3");
		deliver(deleted);
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("Notification", 0).getString("status", null));
		assertEquals(0, shadowOf(notifications()).size());
	}
}
