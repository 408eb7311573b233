package com.brirovel.client.kkia;

import android.app.Application;

/**
 * The application; RiyadhManager reads its preferences through it.
 */
public class RiyadhApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		RiyadhManager.setRiyadhApplication(this);
	}
}
