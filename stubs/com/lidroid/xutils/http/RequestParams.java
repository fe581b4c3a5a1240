// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Name=value pairs, kept already form-encoded. */
public class RequestParams {
	private final StringBuilder query = new StringBuilder();
	private final StringBuilder body = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		add(query, name, value);
	}

	/**
	 * Only text values are taken, so the body is always form-encoded, while xUtils also accepts
	 * File values and then sends multipart.
	 */
	public void addBodyParameter(String name, String value) {
		add(body, name, value);
	}

	private static void add(StringBuilder sb, String name, String value) {
		if (sb.length() > 0) {
			sb.append('&');
		}
		try {
			sb.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** Query pairs appended to url after "?" (or "&" if it has a query already). */
	public String toUrl(String url) {
		return query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/** The form body, or null when there are no body pairs. */
	public String getBody() {
		return body.length() == 0 ? null : body.toString();
	}
}
