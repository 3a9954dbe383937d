// Stand-in for xUtils 2's RequestParams: query-string and form-body parameters for HttpUtils.send.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
	private final StringBuilder query = new StringBuilder();
	private final StringBuilder body = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		append(query, name, value);
	}

	public void addBodyParameter(String name, String value) {
		append(body, name, value);
	}

	/** name=value pairs joined by '&', URL-encoded. */
	public String getQueryString() {
		return query.toString();
	}

	/** The form-encoded (application/x-www-form-urlencoded) body. */
	public String getBody() {
		return body.toString();
	}

	private static void append(StringBuilder sb, String name, String value) {
		try {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
