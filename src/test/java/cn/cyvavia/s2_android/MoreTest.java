package cn.cyvavia.s2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;

import cn.cyvavia.s2_android.activity.more.MoreFragment;
import cn.cyvavia.s2_android.tool.AbSharedUtil;

public class MoreTest extends BoxSetup {
	private TabMainActivity tab;

	/** Starts the app as a person does, waits for the box's answer to g_authorize, taps the More tab. */
	private View openMore() throws Exception {
		tab = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		waitFor(() -> TabMainActivity.isAuth);
		tab.findViewById(R.id.gengduo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabmain_viewPager + ":3").getView();
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps yes (true) or no on the dialog shown last and gives its texts. */
	private static String answer(boolean yes) {
		Dialog d = ShadowDialog.getLatestDialog();
		String t = texts(d.getWindow().getDecorView());
		click(d.getWindow().getDecorView(), yes ? R.id.btn_right : R.id.btn_left);
		return t;
	}

	private void wifi(String bssid) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setMacAddress(PHONE_MAC);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** The texts the status-bar notification 1000 shows, or null when none is posted. */
	private String notification() {
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
		return n == null ? null : texts(n.contentView.apply(context, new FrameLayout(context)));
	}

	@Test
	public void morePageShowsOnlineDevicesAndCacheSize() throws Exception {
		try (FileOutputStream o = new FileOutputStream(new File(context.getCacheDir(), "thumb.jpg"))) {
			o.write(new byte[1536]);
		}
		final View more = openMore();
		int online = 0;
		for (Object d : box.state().getJSONArray("devices"))
			online += "1".equals(((JSONObject) d).getString("is_online")) ? 1 : 0;
		final String n = "" + online;
		waitFor(() -> texts(more).contains(n + "\n"));
		String t = texts(more);
		assertTrue(t, t.contains("已连接设备\n" + n + "\n") && t.contains("清除缓存\n1.50KB") && t.contains("重启设备"));

		// E3: clearing the cache asks first, then empties the cache folder
		click(more, R.id.relative_qingchu);
		assertTrue(answer(true).contains("移除"));
		assertEquals(0, context.getCacheDir().list().length);
		assertTrue(texts(more).contains("清除缓存\n0.0Byte"));
	}

	@Test
	public void notConnectedHidesTheBoxRowsAndTheNotificationSaysSoUntilTheBoxComes() throws Exception {
		wifi("00:11:22:33:44:55");
		Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				1, 0, true, NetworkInfo.State.CONNECTED));
		context.sendStickyBroadcast(joined);
		View more = openMore();
		String t = texts(more);
		assertFalse(t, t.contains("重启设备") || t.contains("清除缓存") || t.contains("修改WiFi名称和密码"));
		assertTrue(t, t.contains("通知栏显示状态") && t.contains("检查更新") && t.contains("关于"));

		click(more, R.id.notification_switcher);
		assertTrue(notification(), notification().contains("未连接"));

		// the phone joins the box: the receiver replays SSID, battery and data into the notification
		pointWifiAtBox(context);
		context.sendBroadcast(joined);
		waitFor(() -> notification().contains("Box-5G2A") && notification().contains("80%"));
	}

	@Test
	public void notificationSwitchPostsSsidBatteryAndDataAndCancels() throws Exception {
		View more = openMore();
		waitFor(() -> "80%".equals(AbSharedUtil.getString(context, "notification_battery"))
				&& AbSharedUtil.getString(context, "notification_flow") != null);
		click(more, R.id.notification_switcher);
		String t = notification();
		assertTrue(t, t.startsWith("Box-5G2A\n80%\n电量\n" + AbSharedUtil.getString(context, "notification_flow") + "\n流量"));
		assertTrue(more.findViewById(R.id.notification_switcher).isSelected());

		click(more, R.id.notification_switcher);
		assertNull(notification());
		assertFalse(AbSharedUtil.getBoolean(context, MoreFragment.NOTIFICATION_SWITCHER, true));
	}

	@Test
	public void backupSwitchesTurnOnAtOnceAndOffOnlyAfterConfirm() throws Exception {
		View more = openMore();
		View photo = more.findViewById(R.id.iv_backup_phone_on_off), video = more.findViewById(R.id.iv_backup_video_on_off);
		click(more, R.id.iv_backup_phone_on_off);
		click(more, R.id.iv_backup_video_on_off);
		assertTrue(photo.isSelected() && video.isSelected() && AbSharedUtil.getBoolean(context, MoreFragment.VIDEO_BACKUP, false));

		click(more, R.id.iv_backup_phone_on_off);
		assertTrue(answer(false).contains("关闭后将不再自动备份照片"));
		assertTrue(photo.isSelected() && AbSharedUtil.getBoolean(context, MoreFragment.IMG_BACKUP, false));
		click(more, R.id.iv_backup_phone_on_off);
		answer(true);
		click(more, R.id.iv_backup_video_on_off);
		assertTrue(answer(true).contains("关闭后将不再自动备份视频"));
		assertFalse(photo.isSelected() || video.isSelected() || AbSharedUtil.getBoolean(context, MoreFragment.IMG_BACKUP, true));
	}

	@Test
	public void rebootAndShutDownTheBoxAfterConfirm() throws Exception {
		View more = openMore();
		click(more, R.id.shutdown_box);
		assertTrue(answer(false).contains("请确认是否进行关机"));
		click(more, R.id.reboot_box);
		assertTrue(answer(true).contains("请确认是否进行重启"));
		waitFor(() -> "restart".equals(box.state().getString("power")));
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("正在重启中"));
		click(more, R.id.shutdown_box);
		answer(true);
		waitFor(() -> "shutdown".equals(box.state().getString("power")));
		waitFor(() -> "正在关机".equals(ShadowToast.getTextOfLatestToast()));
	}
}
