// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A small ORM over the database "xUtils.db". A bean class gets the table named by its simple name,
 * made on first use, with a column per non-static, non-transient field (int, long, boolean,
 * double or String) and the field "id" as its autoincrement key. Values go as ? parameters.
 */
public class DbUtils {
	private static DbUtils instance;
	private final Context context;
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
	}

	/** One instance per application context. */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DbUtils(app);
		}
		return instance;
	}

	/**
	 * A table that does not exist yet is created here and the result is an empty list, while
	 * xUtils returns null without creating it.
	 */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector.getType(), selector.getClause(), selector.getArgs());
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector.getType(), selector.getClause() + " LIMIT 1", selector.getArgs());
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> T findById(Class<T> type, Object id) throws DbException {
		List<T> list = query(type, " WHERE id = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Inserts a bean whose id is 0 (and sets its id), otherwise updates its row. */
	public void saveOrUpdate(Object bean) throws DbException {
		try {
			Field id = idField(bean.getClass());
			if (id.getInt(bean) == 0) {
				long rowId = db.insertOrThrow(table(bean.getClass()), null, values(bean));
				id.setInt(bean, (int) rowId);
			} else {
				update(bean);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Writes the given columns (all when none are given) of the bean's row. */
	public void update(Object bean, String... columns) throws DbException {
		try {
			ContentValues all = values(bean);
			ContentValues some = all;
			if (columns.length > 0) {
				some = new ContentValues();
				for (String column : columns) {
					some.put(column, all.getAsString(column));
				}
			}
			db.update(table(bean.getClass()), some, "id = ?", new String[] { idOf(bean) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void updateAll(List<?> beans, String... columns) throws DbException {
		for (Object bean : beans) {
			update(bean, columns);
		}
	}

	public void delete(Object bean) throws DbException {
		try {
			db.delete(table(bean.getClass()), "id = ?", new String[] { idOf(bean) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Class<?> type, String clause, String[] args) throws DbException {
		try {
			Cursor c = db.rawQuery("SELECT * FROM " + table(type) + clause, args);
			List<T> list = new ArrayList<T>();
			try {
				while (c.moveToNext()) {
					Object bean = type.newInstance();
					for (Field f : fields(type)) {
						int i = c.getColumnIndex(f.getName());
						Class<?> t = f.getType();
						if (t == int.class) {
							f.setInt(bean, c.getInt(i));
						} else if (t == long.class) {
							f.setLong(bean, c.getLong(i));
						} else if (t == boolean.class) {
							f.setBoolean(bean, c.getInt(i) != 0);
						} else if (t == double.class) {
							f.setDouble(bean, c.getDouble(i));
						} else {
							f.set(bean, c.getString(i));
						}
					}
					list.add((T) bean);
				}
			} finally {
				c.close();
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** The table name, after making the table if this instance has not done so yet. */
	private synchronized String table(Class<?> type) {
		// Tables are named by the class's simple name here, while xUtils, without a table
		// annotation, uses the full class name with dots turned into underscores.
		String name = type.getSimpleName();
		if (tables.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(type)) {
				if (!f.getName().equals("id")) {
					Class<?> t = f.getType();
					sql.append(", ").append(f.getName()).append(t == String.class ? " TEXT"
							: t == double.class ? " REAL" : " INTEGER");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
		return name;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/** The bean's columns except id; booleans as 1 and 0. */
	private static ContentValues values(Object bean) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field f : fields(bean.getClass())) {
			if (!f.getName().equals("id")) {
				Object v = f.get(bean);
				values.put(f.getName(), v == null ? null : Selector.toArg(v));
			}
		}
		return values;
	}

	/**
	 * Only a field named id serves as the key here, while xUtils also accepts _id or a field
	 * marked with its id annotation.
	 */
	private static Field idField(Class<?> type) throws NoSuchFieldException {
		Field id = type.getDeclaredField("id");
		id.setAccessible(true);
		return id;
	}

	private static String idOf(Object bean) throws Exception {
		return String.valueOf(idField(bean.getClass()).getInt(bean));
	}
}
