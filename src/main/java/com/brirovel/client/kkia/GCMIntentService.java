/*
 * Receives GCM push messages and turns them into system notifications. onMessage reads the
 * FlightAlert and ReadableMessage extras and passes them to both MainActivity.displayMessage and
 * generateNotification. Deleted-message callbacks pass a fixed text with an empty state.
 * generateNotification saves the state under "status" in the "Notification" preferences and posts
 * a notification whose tap opens MainActivity with CallType.NOTIFICATION and the message bundle.
 */
package com.brirovel.client.kkia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		// GCM sender id
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.e(TAG, "Device registered");
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.e(TAG, "Device unregistered");
		// When the device is not registered on the server, this callback only logs.
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.e(TAG, "Received message");
		
		String alertMessage = intent.getStringExtra("FlightAlert");
		String readableMessage = intent.getStringExtra("ReadableMessage");
		// notifies user
		MainActivity.displayMessage(context, alertMessage, readableMessage);
		generateNotification(context, alertMessage, readableMessage);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.e(TAG, "Received deleted messages notification");
		String message = "From GCM: you got message!";
		// With an empty state, generateNotification returns before posting, so this callback shows
		// nothing.
		String flightState = "";
		
		// notifies user
		
		generateNotification(context, message, flightState);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.e(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.e(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	* Issues a notification to inform the user that server has sent a
	* message.
	*/
	public static void generateNotification(Context context, String message, String flightState) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = "Skyport App"; // application name

		Bundle bundle = new Bundle();
		// The alert text and the readable flight state, as onMessage received them.
		bundle.putString("alertMessage", message);
		bundle.putString("readableMessage", flightState);
		
		// With a null or empty state, nothing is saved and no notification is posted.
		if(flightState == null || flightState.length() <= 0) return;
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("Notification", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("status", flightState);
		// commit writes the state synchronously before the notification is built.
		editor.commit();
		
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("CallType", MainActivity.CallType.NOTIFICATION);
		notificationIntent.putExtra("MessageReceived", bundle);
		
		// NEW_TASK is required when an activity is started from a service context. CLEAR_TOP
		// brings an existing MainActivity forward and clears the activities above it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT replaces the earlier pending intent with request code 0, so a tap
		// delivers the newest message's extras.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when).setContentTitle(title).setContentText(message).setContentIntent(intent).build();
		// AUTO_CANCEL removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Use default vibration
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// Vibrate if vibrate is enabled
		long[] vibrate = { 1000 };
		notification.vibrate = vibrate;
		// The fixed id 0 makes each new notification replace the one before.
		notificationManager.notify(0, notification);

	}
}
