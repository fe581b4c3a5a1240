// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each request runs over HttpURLConnection on its own thread; the callback's methods are posted to
 * the main Looper. No cache, no retries.
 */
public class HttpUtils {
	private int timeout = 15000;

	/**
	 * The expiry is ignored, while xUtils keeps GET responses in a memory cache for this long.
	 */
	public void configCurrentHttpCacheExpiry(long expiry) {
		// nothing is cached here
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * The count is ignored, while xUtils retries a failed request up to count times.
	 */
	public void configRequestRetryCount(int count) {
		// requests are never retried here
	}

	/**
	 * Returns nothing, so a request cannot be cancelled, unlike xUtils, which returns an
	 * HttpHandler for that.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		start(method.name(), url, null, null, callBack);
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		start(method.name(), params.toUrl(url), params.getBody(), null, callBack);
	}

	/** Writes the body of a GET of url to the file target, reporting progress. */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		start("GET", url, null, new File(target), callBack);
	}

	@SuppressWarnings("unchecked")
	private void start(final String method, final String url, final String body, final File target,
			RequestCallBack<?> cb) {
		final RequestCallBack<Object> callBack = (RequestCallBack<Object>) cb;
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		// Each request gets a new thread, with no limit on how many run at once, where xUtils runs
		// requests on a thread pool.
		new Thread() {
			public void run() {
				try {
					final Object result = load(method, url, body, target, callBack, main);
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<Object>(result));
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e),
									String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}

	private Object load(String method, String url, String body, File target, final RequestCallBack<Object> callBack,
			Handler main) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream o = c.getOutputStream();
			o.write(body.getBytes("UTF-8"));
			o.close();
		}
		int code = c.getResponseCode();
		if (code >= 300) {
			String msg = code + " " + c.getResponseMessage();
			c.disconnect();
			throw new HttpException(msg);
		}
		final long total = c.getContentLengthLong();
		InputStream in = c.getInputStream();
		OutputStream out;
		if (target == null) {
			out = new ByteArrayOutputStream();
		} else {
			target.getParentFile().mkdirs();
			out = new FileOutputStream(target);
		}
		try {
			byte[] buf = new byte[8192];
			long current = 0;
			long last = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				// progress goes out at most every 200 ms, and when the last byte of a known length arrives
				long now = System.currentTimeMillis();
				if (now - last >= 200 || current == total) {
					last = now;
					final long done = current;
					main.post(new Runnable() {
						public void run() {
							callBack.onLoading(total, done, false);
						}
					});
				}
			}
		} finally {
			in.close();
			out.close();
			c.disconnect();
		}
		return target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : target;
	}
}
