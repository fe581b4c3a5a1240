/*
 * Builds and posts status-bar notifications. Both senders pick the screen a tap opens by whether
 * msg contains the notice_message string: a message screen if it does, the transfer screen if not.
 * sendNotice posts plain text under ids that rotate through the shared counter num.
 * sendS2InfoNotice uses a custom layout under one fixed id.
 */
package cn.cyvavia.s2_android.tool;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.fileexplore.TransferFragmentActivity;
import cn.cyvavia.s2_android.activity.message.MessageActivity;
import cn.cyvavia.s2_android.activity.message.MessageDetailActivity;
import cn.cyvavia.s2_android.bean.MessageBean;

public class NoticeUtil {

	public static void sendNotice(Context mContext, String msg) {
		NotificationManager notifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 点击notification 跳转的页面
		Intent resultIntent;
		// This branch sends the static messagebean as the "bean" extra, so a caller must set
		// messagebean before calling; otherwise the extra holds whatever was stored last.
		if (msg.contains(mContext.getString(R.string.notice_message))) {
			resultIntent = new Intent(mContext, MessageDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", messagebean);
			resultIntent.putExtras(bundle);
		}else{
			resultIntent = new Intent(mContext, TransferFragmentActivity.class);
		}
		// The pending intent below uses request code 0 with FLAG_UPDATE_CURRENT. An existing one
		// for the same target is reused with its extras replaced, so earlier message notices also
		// open with the newest bean.
		resultIntent
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// PendingIntent 浮动意图（定义一个相似的事件处理的滞后状态，可以包含在intent中，在未来的某个时间运行）
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_launcher);

		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(
				mContext)
				.setLargeIcon(bm)
				.setSmallIcon(R.drawable.ic_launcher)
				// 小icon
				.setContentTitle(mContext.getString(R.string.app_name))
				// 通知的标题
				.setContentText(msg)
				// 通知的内容
				.setWhen(System.currentTimeMillis()) // 显示时间
				.setTicker(msg) // 设置提示语，有点相信息，先出现，
				.setAutoCancel(true)
				// 用户点击自动清除
				.setContentIntent(resultPendingIntent);
		// num goes up before use and wraps to 0 once it passes 10. The ids run 1 to 10, then 0,
		// then 1 again: eleven ids, so the twelfth notice replaces the first.
		num++;
		if (num > 10) {
			num = 0;
		}
		notifyManager.notify(num, notifyBuilder.build());
	}

	/**
	 * Shared by every sendNotice call for the rotating notification id.
	 */
	private static int num = 0;
	/**
	 * Read by sendNotice as the "bean" extra for message notices.
	 */
	public static MessageBean messagebean;
	public static void sendS2InfoNotice(Context mContext, String msg) {
		NotificationManager notifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// msg shows only as the ticker; nothing in the notice_info_view layout is filled in here.
		RemoteViews view = new RemoteViews(mContext.getPackageName(),
				R.layout.notice_info_view);
		// 点击notification 跳转的页面
		Intent resultIntent;
		if (msg.contains(mContext.getString(R.string.notice_message))) {
			resultIntent = new Intent(mContext, MessageActivity.class);
		}else{
			resultIntent = new Intent(mContext, TransferFragmentActivity.class);	
		}
		resultIntent
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// PendingIntent 浮动意图（定义一个相似的事件处理的滞后状态，可以包含在intent中，在未来的某个时间运行）
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_launcher);

		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(
				mContext)
				.setLargeIcon(bm)
				.setSmallIcon(R.drawable.ic_launcher)
				// 小icon
				.setContent(view)
				.setWhen(System.currentTimeMillis()) // 显示时间
				.setTicker(msg) // 设置提示语，有点相信息，先出现，
				.setAutoCancel(true)
				// 用户点击自动清除
				.setContentIntent(resultPendingIntent);
		// The fixed id makes each call replace the previous info notice rather than add another.
		notifyManager.notify(R.drawable.icon_apk, notifyBuilder.build());

	}

	/**
	 * Zero counts are left out and both zero gives "". Otherwise the success text and the fail
	 * text are joined by two spaces.
	 */
	public static String getNoticeLoadMessage(Context context, int successNum,
			int failNum) {
		String noticeString = "";
		if (successNum != 0) {
			String gInfo = context.getResources().getString(
					R.string.notice_load_success);
			noticeString = String.format(gInfo, successNum);
		}
		if (failNum != 0) {
			String gInfo = context.getResources().getString(
					R.string.notice_load_fail);
			String gNoticeString = String.format(gInfo, failNum);
			if (successNum != 0) {
				noticeString = noticeString + "  " + gNoticeString;
			} else {
				noticeString = gNoticeString;
			}
		}
		return noticeString;
	}

}
