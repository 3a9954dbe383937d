// Stand-in for the Juhe data SDK's JuheSDKInitializer: remembers the application context;
// JuheData refuses requests until this has run.
package com.thinkland.sdk.android;

import android.content.Context;

public class JuheSDKInitializer {
	static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
