package cn.cyvavia.s2_android.tool.zxing;

import android.os.Environment;

import java.io.File;

public class SDcardUtil {

	/** The removable card's path from SECONDARY_STORAGE, or "" when the phone reports none. */
	public static String getSDCardPath() {
		String paths = System.getenv("SECONDARY_STORAGE");
		return paths == null ? "" : paths.split(":")[0];
	}

	/** The phone's built-in storage. */
	public static File getBuiltInSDCardPath() {
		return Environment.getExternalStorageDirectory();
	}
}
