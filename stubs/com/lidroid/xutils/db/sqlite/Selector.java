// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A query on the table of one bean class: where/and conditions, each value a ? parameter. */
public class Selector {
	private final Class<?> type;
	private String where = "";
	private final List<String> args = new ArrayList<String>();
	private String orderBy = "";

	private Selector(Class<?> type) {
		this.type = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Selector where(String column, String op, Object value) {
		where = " WHERE " + column + " " + op + " ?";
		args.clear();
		args.add(toArg(value));
		return this;
	}

	public Selector and(String column, String op, Object value) {
		where += " AND " + column + " " + op + " ?";
		args.add(toArg(value));
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = " ORDER BY " + column + (desc ? " DESC" : "");
		return this;
	}

	public Class<?> getType() {
		return type;
	}

	/** The SQL after "SELECT * FROM table". */
	public String getClause() {
		return where + orderBy;
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	/** Booleans are stored as 1 and 0. */
	public static String toArg(Object value) {
		return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
	}
}
