package cn.cyvavia.s2_android.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Measures and clears the app's caches: the internal cache folder and, when external storage is
 * mounted, the external one.
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/** Clears the files the app keeps in its own files folder. */
	public static void cleanApplicationData(Context context) {
		deleteDir(context.getFilesDir());
	}

	// deletes what dir holds; dir itself stays
	private static void deleteDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
				f.delete();
			}
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file == null ? null : file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	/** 0 gives "0.0Byte", 1536 gives "1.50KB". */
	private static String getFormatSize(double size) {
		if (size < 1024) {
			return size + "Byte";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		int i = -1;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return String.format("%.2f%s", size, units[i]);
	}
}
