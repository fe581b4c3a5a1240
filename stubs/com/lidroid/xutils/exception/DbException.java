// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
