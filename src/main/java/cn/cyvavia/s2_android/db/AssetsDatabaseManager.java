package cn.cyvavia.s2_android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Opens read-only databases shipped in assets: the first use copies the file into the app's
 * databases folder, later uses reuse the open database.
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager mInstance;
	private final Context mContext;
	private final HashMap<String, SQLiteDatabase> mDatabases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized AssetsDatabaseManager getManager(Context context) {
		if (mInstance == null) {
			mInstance = new AssetsDatabaseManager(context);
		}
		return mInstance;
	}

	public synchronized SQLiteDatabase getDatabase(String name) throws Exception {
		SQLiteDatabase db = mDatabases.get(name);
		if (db == null) {
			File file = mContext.getDatabasePath(name);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = mContext.getAssets().open(name);
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			}
			db = SQLiteDatabase.openDatabase(file.getPath(), null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			mDatabases.put(name, db);
		}
		return db;
	}
}
