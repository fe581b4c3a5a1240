// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils.exception;

/**
 * Carries no status code, unlike xUtils, which offers getExceptionCode.
 */
public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
