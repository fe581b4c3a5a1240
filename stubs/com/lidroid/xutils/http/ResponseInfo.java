// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils.http;

/**
 * Carries only the result, while the xUtils class also holds the status code and headers.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
