/*
 * Initializes the Juhe SDK with the application context when the application process starts.
 */
package com.tool;

import android.app.Application;

import com.thinkland.sdk.android.JuheSDKInitializer;

public class MyApplicationJuHe extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		JuheSDKInitializer.initialize(getApplicationContext());
	}
}
