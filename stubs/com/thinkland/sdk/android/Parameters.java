// Stand-in for the Juhe data SDK's Parameters: name/value pairs of a JuheData request.
package com.thinkland.sdk.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Parameters {
	private final StringBuilder encoded = new StringBuilder();

	public void add(String name, String value) {
		try {
			if (encoded.length() > 0) encoded.append('&');
			encoded.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The pairs URL-encoded, joined by '&'. */
	String encode() {
		return encoded.toString();
	}
}
