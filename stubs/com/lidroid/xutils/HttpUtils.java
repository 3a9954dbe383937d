// Stand-in for xUtils 2's HttpUtils: sends a GET or POST (form body) with HttpURLConnection on a
// background thread and calls back on the main thread. GET replies are reused while younger than
// the configured cache expiry. The address goes out in ASCII form (non-ASCII characters
// percent-encoded as UTF-8, URI#toASCIIString); one that isn't a valid URI fails through onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
	private static final Map<String, Object[]> getCache = new HashMap<String, Object[]>(); // url -> {expires, body}
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long cacheExpiry;

	public void configCurrentHttpCacheExpiry(long millis) {
		cacheExpiry = millis;
	}

	/**
	 * Returns nothing here, unlike xUtils, whose send returns an HttpHandler that can cancel the
	 * request; this stub also takes only String callbacks.
	 */
	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, new RequestParams(), callBack);
	}

	public void send(final HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		String query = params.getQueryString();
		final String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		final long expiry = cacheExpiry;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String body = method == HttpMethod.GET ? cached(fullUrl) : null;
					if (body == null) body = request(method, fullUrl, params.getBody());
					if (method == HttpMethod.GET && expiry > 0) {
						synchronized (getCache) {
							getCache.put(fullUrl, new Object[] { System.currentTimeMillis() + expiry, body });
						}
					}
					final String result = body;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					});
				} catch (Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e
							: new HttpException(e.toString(), e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static String cached(String url) {
		synchronized (getCache) {
			Object[] entry = getCache.get(url);
			return entry != null && (Long) entry[0] > System.currentTimeMillis() ? (String) entry[1] : null;
		}
	}

	private static String request(HttpMethod method, String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) throw new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) bytes.write(buf, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
