package cn.cyvavia.s2_android;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
