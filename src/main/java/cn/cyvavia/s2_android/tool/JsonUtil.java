package cn.cyvavia.s2_android.tool;

import com.alibaba.fastjson.JSON;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * JSON and URL-code helpers for the box protocol: request values go out URL-encoded once (UTF-8)
 * and reply lines are URL-decoded once before parsing.
 */
public class JsonUtil {

	/** Parses json into clazz; text that does not parse gives null. */
	public static <T> T getBeanData(String json, Class<T> clazz) {
		try {
			return JSON.parseObject(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String stringToUrlCode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	public static String urlCodeToString(String str) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}
}
