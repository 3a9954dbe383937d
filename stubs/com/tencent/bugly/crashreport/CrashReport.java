// Stand-in for Bugly's CrashReport (crash reporting service): initCrashReport does nothing but
// remember that it was called and with which app id; no crash handler, no threads, no uploads.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	static String appId;

	/**
	 * isDebug is ignored here; Bugly uses it to turn on debug mode.
	 */
	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		CrashReport.appId = appId;
	}
}
