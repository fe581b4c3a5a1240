// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * Only GET and POST, while xUtils also lists PUT, DELETE and other methods.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
