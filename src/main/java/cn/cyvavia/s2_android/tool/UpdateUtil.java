/*
 * Checks a server for a newer build, offers or forces the download, shows progress in a
 * notification and hands a verified APK to the system installer. checkUpdate posts fixed params
 * through FinalClient and passes the parsed UpdateData to the caller, who then calls
 * showUpdateDialog with an Update. That method downloads at once when the update is forced, or
 * after the user agrees. During the download, onLoading posts fractions to mHandler, which updates
 * the one notification built in the constructor. On success the file is installed only if its
 * package name and signature set match the running app.
 */
package cn.cyvavia.s2_android.tool;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;

import cn.cyvavia.s2_android.FinalClient;
import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.bean.Update;
import cn.cyvavia.s2_android.bean.UpdateData;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class UpdateUtil {
	private Context mContext;
	private static final int SET_PROCESS = 1;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Fixed id, so each progress update replaces the same notification instead of adding a new
	 * one.
	 */
	private int NOTIFY_ID = 546;
	Resources mResources;

	public UpdateUtil(Context mContext) {
		this.mContext = mContext;
		mResources = mContext.getResources();
		// Runs in the constructor so mBuilder and mNotificationManager exist before any progress
		// message reaches mHandler.
		initNotification();
	}

	private void initNotification() {
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(mContext);
		mBuilder.setContentTitle(mResources.getString(R.string.app_name))
				.setContentText("正在下载")
				.setSmallIcon(R.drawable.ic_launcher);

	}

	/**
	 * 获取当前客户端版本信息
	 */
	public static int getVerCode(Context context) {
		// Returned unchanged when the named package is not installed.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					"cn.cyvavia.s2_android", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	public  void showUpdateDialog(final Update upData,
			final Context context) {

		// Forced updates skip the dialog; otherwise nothing downloads until the user taps the
		// confirm button.
		if (upData.isForce()) {
			downloadUpdate(upData.getUrl(), context);
		} else {
			final GeneralDialog dialog = new GeneralDialog(context);
			dialog.setTitle("更新提示");
			dialog.setContent("最新版本" + upData.getVersion() + "\n" + upData.getDesc());
			dialog.setYes("更新");
			dialog.setNo("取消");

			dialog.setClickListener(new BaseDialog.ButtonClickListener() {

				@Override
				public void okClick() {
					dialog.dismiss();
					downloadUpdate(upData.getUrl(), context);
				}

				@Override
				public void cancleClick() {
					dialog.dismiss();
				}
			});
			dialog.setDialogMargin(40, 0, 40, 0);
			dialog.setShowPosition(Gravity.CENTER);
			dialog.show();
		}
		
		
		
	}
	
	
	private void downloadUpdate(String url,final Context context) {
		HttpUtils httpUtils = new HttpUtils();
		// A fixed path in the app's own files folder, which no other app can write. The same path is
		// checked after the download and then opened for install.
		final String path = context.getFilesDir().getPath() + "/s2_android.apk";
		httpUtils.download(url, path, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				AbToastUtil.showToast(context, "开始下载更新");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Bundle bundle = new Bundle();
				// Fraction received, e.g. 512 of 2048 bytes gives 0.25; a total of 0 gives
				// Infinity, or NaN when current is also 0.
				double process = (current * 1.0 / total);
				bundle.putDouble("process", process);
				// Posted to mHandler, which updates the notification on its own looper thread.
				Message message = new Message();
				message.what = SET_PROCESS;
				message.setData(bundle);
				mHandler.sendMessage(message);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// A file that fails the check is deleted, so it is never offered for install.
				if (!isSignedAsInstalledApp(context, path)) {
					new File(path).delete();
					AbToastUtil.showToast(context, "下载失败,请重试!");
					return;
				}
				AbToastUtil.showToast(context, "下载成功!");
				// The installer runs as another app: it may read the checked file, but not change it.
				new File(path).setReadable(true, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + path),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AbToastUtil.showToast(context, "下载失败,请重试!");
			}
		});
	}

	/**
	 * True only when the archive parses, carries at least one signature, declares this app's
	 * package name and has exactly the same signature set as the installed app; the set comparison
	 * ignores order and duplicates.
	 */
	private static boolean isSignedAsInstalledApp(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// Treated as no match.
			return false;
		}
	}

	public void checkUpdate(final CheckUpdateCallBack back) {
		back.onStart();

		HashMap<String, String> urlMap = new HashMap<String, String>();
		urlMap.put("os", "android");
		urlMap.put("app_name", "showboom_android");
		String url = "http://api.example/3/upgrade/app/update.json";

		FinalClient.with(mContext, url).setParams(urlMap)
				.callback(new FinalClient.HttpSendResult() {

					@Override
					public void onSuccess(String content) {
						// An empty body or an HTML page counts as failure; onFinish is called
						// after either outcome.
						if (TextUtils.isEmpty(content) || content.contains("<!DOCTYPE html>")) {
							back.onFailure();
							back.onFinish();
						} else {
							// fastjson maps the JSON fields onto UpdateData before it is handed to
							// the caller.
							UpdateData upData = JSONObject.parseObject(content,
									UpdateData.class);
							back.onSuccess(upData);
							back.onFinish();
						}
					}

					@Override
					public void onFail(String msg) {
						back.onFailure();
						back.onFinish();
					}
				}).send();
	}

	private android.os.Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_PROCESS:
				Bundle bundle = msg.getData();
				double process = bundle.getDouble("process");

				// Example: 0.257 becomes 25 and updates the bar. At 1.0 or above, and also for
				// Infinity, which casts to Integer.MAX_VALUE, the text switches to done and
				// setProgress(0, 0, false) removes the bar.
				int intProcess = (int) (process * 100);
				if (intProcess < 100) {
					mBuilder.setProgress(100, intProcess, false);
					mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
				} else {
					mBuilder.setContentText("下载完成").setProgress(0, 0, false);
					mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
				}
				break;
			}
		}
	};
}
