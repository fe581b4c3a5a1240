/*
 * Stores itself in a static field when the process starts; getInstance and getBitMapUtils rely on
 * onCreate having run first.
 */
package cn.cyvavia.s2_android.application;

import android.app.Application;

import com.lidroid.xutils.BitmapUtils;

/**
 * Keeps the running application so tools without a Context of their own can reach it.
 */
public class MyApplication extends Application {
	private static MyApplication mInstance;
	private BitmapUtils mBitmapUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	/** One image loader shared by the thumbnail views, made on first use. */
	public static BitmapUtils getBitMapUtils() {
		if (mInstance.mBitmapUtils == null) {
			// The loader is built with the application object, so it holds no activity.
			mInstance.mBitmapUtils = new BitmapUtils(mInstance);
		}
		return mInstance.mBitmapUtils;
	}
}
