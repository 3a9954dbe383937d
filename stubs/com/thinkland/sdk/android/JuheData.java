// Stand-in for the Juhe data SDK's JuheData: sends a request to a Juhe API URL with
// HttpURLConnection on a background thread (GET: parameters in the query string; POST: form body)
// and calls back on the main thread: onSuccess(status, body) or onFailure(status, message, error),
// then onFinish(). Status 0 means no HTTP reply was had.
package com.thinkland.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JuheData {

	public static void executeWithAPI(Context context, int apiId, final String url, final String method,
			Parameters params, final DataCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		if (JuheSDKInitializer.appContext == null) {
			deliver(handler, callBack, 0, null, new IllegalStateException("JuheSDKInitializer.initialize was not called"));
			return;
		}
		final String query = params == null ? "" : params.encode();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				try {
					boolean post = "POST".equalsIgnoreCase(method);
					HttpURLConnection conn = (HttpURLConnection) new URL(
							post || query.length() == 0 ? url : url + "?" + query).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (post) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					if (in != null) {
						for (int n; (n = in.read(buf)) != -1;) bytes.write(buf, 0, n);
						in.close();
					}
					conn.disconnect();
					String body = bytes.toString("UTF-8");
					deliver(handler, callBack, status, body, status < 300 ? null : new Exception("HTTP " + status));
				} catch (Exception e) {
					deliver(handler, callBack, status, e.toString(), e);
				}
			}
		}).start();
	}

	private static void deliver(Handler handler, final DataCallBack callBack, final int status,
			final String body, final Throwable error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) callBack.onSuccess(status, body);
				else callBack.onFailure(status, body != null ? body : error.toString(), error);
				callBack.onFinish();
			}
		});
	}
}
