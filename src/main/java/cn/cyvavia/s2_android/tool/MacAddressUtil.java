/*
 * Works with MAC addresses. isConnectBox checks the prefix of the MAC from WiFiUtil.getWifiLYMAC
 * against three fixed values. findLogoByMac finds the vendor name for a MAC in macAddress.db,
 * opened through AssetsDatabaseManager, and turns that name into a logo drawable.
 */
package cn.cyvavia.s2_android.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.db.AssetsDatabaseManager;

public class MacAddressUtil {

	public static boolean isConnectBox(Context context){
		// The prefix is compared exactly as returned, so only lowercase hex with no separators in
		// the first six characters can match.
		String markCut = WiFiUtil.getWifiLYMAC(context).substring(0, 6);
		return "dcec06".equals(markCut) || "deec06".equals(markCut) || "0e1300".equals(markCut);
	}
	/** 获取公司类型icon */
	public int findLogoByMac(String macid, Context context) {
		return findLogo(findFactory(macid, context));
	}

	public int findLogo(String factory) {
		int resid = R.drawable.icon_other;
		if (factory != null) {
			String factoryLowerCase = factory.toLowerCase();
			// The tests run in order and the first substring found wins, so a name containing two
			// of these words gets the earlier icon. Null, empty or unmatched names keep
			// icon_other.
			if (factoryLowerCase.contains("huawei"))
				resid = R.drawable.icon_huawei;
			else if (factoryLowerCase.contains("motorola"))
				resid = R.drawable.icon_motorola;
			else if (factoryLowerCase.contains("lenovo"))
				resid = R.drawable.icon_lenovo;
			else if (factoryLowerCase.contains("nokia"))
				resid = R.drawable.icon_nokia;
			else if (factoryLowerCase.contains("apple"))
				resid = R.drawable.icon_apple;
			else if (factoryLowerCase.contains("samsung"))
				resid = R.drawable.icon_samsung;
			else if (factoryLowerCase.contains("meizu"))
				resid = R.drawable.icon_meizu;
			else if (factoryLowerCase.contains("zte")
					|| factoryLowerCase.contains("zhongxing"))
				resid = R.drawable.icon_zte;
			else if (factoryLowerCase.contains("xiaomi"))
				resid = R.drawable.icon_mi;
			else if (factoryLowerCase.contains("smartisan"))
				resid = R.drawable.icon_smartisan;
			else if (factoryLowerCase.contains("tianyu"))
				resid = R.drawable.icon_ktouch;
			else if (factoryLowerCase.contains("lg"))
				resid = R.drawable.icon_lg;
			else if (factoryLowerCase.contains("酷派"))
				resid = R.drawable.icon_coolpad;
		}
		return resid;
	}

	public String findFactory(String macid, Context context) {
		// Keeps the first eight characters, uppercases them and strips separators, so
		// "dc:ec:06:12:34:56" becomes "DCEC06". That value is then matched exactly against the mac
		// column.
		String mac = macid.substring(0, 8).toUpperCase().trim()
				.replace("-", "").replace(":", "").replace("\"", "");
		String factory = "";
		Cursor cur = null;
		try {
			SQLiteDatabase db = AssetsDatabaseManager.getManager(context)
					.getDatabase("macAddress.db");
			String sql = "select company from MacCompany where mac=?";
			cur = db.rawQuery(sql, new String[] { mac });
			// Returns "" when no row matches or the lookup throws; the cursor is closed in finally
			// either way.
			if (cur.moveToFirst()) {
				factory = cur.getString(0);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return factory;
	}

}
