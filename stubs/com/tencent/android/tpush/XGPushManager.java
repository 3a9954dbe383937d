// Stand-in for the XG push SDK's XGPushManager: registerPush binds this device to an account
// (kept in SharedPreferences "xg_push", key "account") and reports success on the main thread;
// unregisterPush forgets it. Messages are delivered as the broadcast XGPushBaseReceiver handles.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

	/**
	 * Nothing reaches the push service here, so registration always reports success; the SDK's
	 * registration can report failure.
	 */
	public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
		context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("account", account).commit();
		if (callback == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(account, 0);
			}
		});
	}

	public static void unregisterPush(Context context) {
		context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().remove("account").commit();
	}
}
