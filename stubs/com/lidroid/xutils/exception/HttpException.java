// Stand-in for xUtils 2's HttpException: why an HttpUtils request failed.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
