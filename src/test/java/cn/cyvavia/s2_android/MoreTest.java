/*
 * Exercises the More tab and the screens it opens, with the full app running against the simulated
 * box. openMore resets static login and Wi-Fi state, starts TabMainActivity, waits for
 * authorisation and returns the view of the pager's fourth page. Helpers click and then idle the
 * main looper, answer the latest dialog, fake the phone's Wi-Fi connection, and read notification
 * 1000 from its remote view. Update tests route plain HTTP through a local server via the
 * http.proxy system properties and always clear them in finally. The scan test feeds synthetic
 * NV21 camera frames into the capture screen.
 */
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import box.UpdateServer;

import cn.cyvavia.s2_android.activity.ServiceActivity;
import cn.cyvavia.s2_android.activity.more.AboutActivity;
import cn.cyvavia.s2_android.activity.more.ModifyPassActivity;
import cn.cyvavia.s2_android.activity.more.MoreFragment;
import cn.cyvavia.s2_android.activity.more.SaoMaActivity;
import cn.cyvavia.s2_android.activity.more.SaoMaNewActivity;
import cn.cyvavia.s2_android.bean.UpdateData;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.tool.CheckUpdateCallBack;
import cn.cyvavia.s2_android.tool.UpdateUtil;
import cn.cyvavia.s2_android.tool.zxing.activity.CaptureActivity;

public class MoreTest extends BoxSetup {
	/**
	 * Set by openMore; tests read the activities it started from here.
	 */
	private TabMainActivity tab;

	/** Starts the app as a person does, waits for the box's answer to g_authorize, taps the More tab. */
	private View openMore() throws Exception {
		TabMainActivity.isAuth = false; // statics outlive a test: wait for this box's answers
		// ssid and isPassword are statics too. Clearing them lets later waits, such as the one in
		// openModify, see values fetched from this box.
		NewMainFragment.ssid = "";
		NewMainFragment.isPassword = false;
		tab = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		waitFor(() -> TabMainActivity.isAuth);
		tab.findViewById(R.id.gengduo).performClick();
		// Idling lets the pager switch pages and lets the page's fragment create its view before
		// it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
		// position 3 is the More page.
		return tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabmain_viewPager + ":3").getView();
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
		// Every click is followed by idling the main looper, so posted UI work such as showing a
		// dialog has run before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps yes (true) or no on the dialog shown last and gives its texts. */
	private static String answer(boolean yes) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The texts are read before the click, because tapping a button may dismiss the dialog and
		// tear down its views.
		String t = texts(d.getWindow().getDecorView());
		click(d.getWindow().getDecorView(), yes ? R.id.btn_right : R.id.btn_left);
		return t;
	}

	private void wifi(String bssid) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
		// The BSSID decides which network the app believes it is on. The MAC is set to PHONE_MAC
		// so the phone matches its own entry in the box's device list.
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setMacAddress(PHONE_MAC);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** The texts the status-bar notification 1000 shows, or null when none is posted. */
	private String notification() {
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
		// The notification uses a custom contentView, so its texts are read by applying the
		// RemoteViews into a throwaway FrameLayout.
		return n == null ? null : texts(n.contentView.apply(context, new FrameLayout(context)));
	}

	@Test
	public void morePageShowsOnlineDevicesAndCacheSize() throws Exception {
		try (FileOutputStream o = new FileOutputStream(new File(context.getCacheDir(), "thumb.jpg"))) {
			// 1536 bytes is 1536 / 1024 = 1.5 KB, which the page must show as 1.50KB.
			o.write(new byte[1536]);
		}
		final View more = openMore();
		int online = 0;
		// The expected count comes from the box's devices whose is_online is "1", so it follows
		// whatever the fixture lists.
		for (Object d : box.state().getJSONArray("devices"))
			online += "1".equals(((JSONObject) d).getString("is_online")) ? 1 : 0;
		final String n = "" + online;
		// Waits for the count followed by a newline, the form the connected-devices row takes once
		// the box has answered.
		waitFor(() -> texts(more).contains(n + "\n"));
		String t = texts(more);
		assertTrue(t, t.contains("已连接设备\n" + n + "\n") && t.contains("清除缓存\n1.50KB") && t.contains("重启设备"));

		// E3: clearing the cache asks first, then empties the cache folder
		click(more, R.id.relative_qingchu);
		assertTrue(answer(true).contains(context.getString(R.string.more_remove)));
		// Confirming leaves the cache folder with no entries at all, and the size label resets to
		// 0.0Byte.
		assertEquals(0, context.getCacheDir().list().length);
		assertTrue(texts(more).contains("清除缓存\n0.0Byte"));
	}

	@Test
	public void morePageMarkedVisibleBeforeItsViewIsMadeWaits() throws Exception {
		// the pager may mark a page visible before it adds the page's fragment
		new MoreFragment().setUserVisibleHint(true);
		// The fragment is never attached, so it has no view. Idling runs anything it posted, and
		// the test passes as long as nothing throws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notConnectedHidesTheBoxRowsAndTheNotificationSaysSoUntilTheBoxComes() throws Exception {
		// A BSSID that is not the box's, so the app treats the phone as not on the box.
		wifi("00:11:22:33:44:55");
		Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				1, 0, true, NetworkInfo.State.CONNECTED));
		// Sticky, so a receiver the app registers later still gets this CONNECTED state.
		context.sendStickyBroadcast(joined);
		View more = openMore();
		String t = texts(more);
		// Off the box, the page hides the rows that act on the box and keeps only the app-level
		// ones.
		assertFalse(t, t.contains("重启设备") || t.contains("清除缓存") || t.contains("修改WiFi名称和密码"));
		assertTrue(t, t.contains("通知栏显示状态") && t.contains("检查更新") && t.contains("关于"));

		click(more, R.id.notification_switcher);
		// Turning the notification on at this point posts the not-connected text.
		assertTrue(notification(), notification().contains("未连接"));

		// the phone joins the box: the receiver replays SSID, battery and data into the notification
		pointWifiAtBox(context);
		// The same CONNECTED intent is sent again, now that the Wi-Fi info names the box; the
		// receiver then fills the notification with live values.
		context.sendBroadcast(joined);
		waitFor(() -> notification().contains("Box-5G2A") && notification().contains("80%"));
	}

	@Test
	public void notificationSwitchPostsSsidBatteryAndDataAndCancels() throws Exception {
		View more = openMore();
		// The battery and data values are cached in AbSharedUtil preferences as the box answers;
		// waiting for both ensures the notification has data to show.
		waitFor(() -> "80%".equals(AbSharedUtil.getString(context, "notification_battery"))
				&& AbSharedUtil.getString(context, "notification_flow") != null);
		click(more, R.id.notification_switcher);
		String t = notification();
		// Lines run SSID, battery, its label, data, its label. The data value is taken from the
		// same preference rather than hard-coded.
		assertTrue(t, t.startsWith("Box-5G2A\n80%\n电量\n" + AbSharedUtil.getString(context, "notification_flow") + "\n流量"));
		assertTrue(more.findViewById(R.id.notification_switcher).isSelected());

		click(more, R.id.notification_switcher);
		assertNull(notification());
		// The read defaults to true, so the assertion proves false was stored, not merely that the
		// key is missing.
		assertFalse(AbSharedUtil.getBoolean(context, MoreFragment.NOTIFICATION_SWITCHER, true));
	}

	@Test
	public void backupSwitchesTurnOnAtOnceAndOffOnlyAfterConfirm() throws Exception {
		View more = openMore();
		View photo = more.findViewById(R.id.iv_backup_phone_on_off), video = more.findViewById(R.id.iv_backup_video_on_off);
		click(more, R.id.iv_backup_phone_on_off);
		click(more, R.id.iv_backup_video_on_off);
		// Switching on needs no confirmation: one click each selects both icons and stores the
		// preferences at once.
		assertTrue(photo.isSelected() && video.isSelected() && AbSharedUtil.getBoolean(context, MoreFragment.VIDEO_BACKUP, false));

		click(more, R.id.iv_backup_phone_on_off);
		// Switching off asks first. Answering no leaves both the photo icon and its preference on.
		assertTrue(answer(false).contains("关闭后将不再自动备份照片"));
		assertTrue(photo.isSelected() && AbSharedUtil.getBoolean(context, MoreFragment.IMG_BACKUP, false));
		click(more, R.id.iv_backup_phone_on_off);
		answer(true);
		click(more, R.id.iv_backup_video_on_off);
		assertTrue(answer(true).contains("关闭后将不再自动备份视频"));
		// IMG_BACKUP is read with a default of true, so false here means it was written off.
		assertFalse(photo.isSelected() || video.isSelected() || AbSharedUtil.getBoolean(context, MoreFragment.IMG_BACKUP, true));
	}

	@Test
	public void rebootAndShutDownTheBoxAfterConfirm() throws Exception {
		View more = openMore();
		click(more, R.id.shutdown_box);
		assertTrue(answer(false).contains("请确认是否进行关机"));
		// Declining the prompt sends nothing, so power stays unset in the box state.
		assertNull(box.state().getString("power"));
		click(more, R.id.reboot_box);
		assertTrue(answer(true).contains("请确认是否进行重启"));
		waitFor(() -> "restart".equals(box.state().getString("power")));
		// String.valueOf turns a missing toast into "null" instead of throwing while the test
		// polls.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("正在重启中"));
		click(more, R.id.shutdown_box);
		answer(true);
		// Confirming the shutdown makes the box record shutdown, separately from the earlier
		// restart.
		waitFor(() -> "shutdown".equals(box.state().getString("power")));
		waitFor(() -> "正在关机".equals(ShadowToast.getTextOfLatestToast()));
	}

	private <T extends android.app.Activity> T next(android.app.Activity from, Class<T> c) {
		// Takes the next intent the activity started, checks its target class, and builds that
		// activity from the same intent so its extras arrive as in the app.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String screen(android.app.Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private ModifyPassActivity openModify() throws Exception {
		View more = openMore();
		// The Wi-Fi page is opened only once both statics hold this box's values, which the page's
		// fields are then expected to show.
		waitFor(() -> "Box-5G2A".equals(NewMainFragment.ssid) && NewMainFragment.isPassword);
		click(more, R.id.relative_modify);
		return next(tab, ModifyPassActivity.class);
	}

	@Test
	public void changeWifiNameToARandomOneAndThePassword() throws Exception {
		ModifyPassActivity m = openModify();
		EditText name = m.findViewById(R.id.wifi_name_edittext), pass = m.findViewById(R.id.wifi_pass_edittext);
		assertEquals("Box-5G2A", name.getText().toString());
		assertEquals("12345678", pass.getText().toString());
		// name_btn replaces the name with a random one.
		click(m.getWindow().getDecorView(), R.id.name_btn);
		final String random = name.getText().toString();
		BufferedReader r = new BufferedReader(new InputStreamReader(context.getAssets().open("name.txt"), "UTF-8"));
		// The random name must be non-empty and must start some line of the name.txt asset.
		assertTrue(random, r.lines().anyMatch(l -> !random.isEmpty() && l.startsWith(random)));
		pass.setText("abcd1234");
		click(m.getWindow().getDecorView(), R.id.title_right_text);
		waitFor(() -> m.isFinishing());
		// Saving finishes the screen; the box then holds both the new SSID and the new password.
		assertEquals("修改成功!WiFi热点正在重启，稍后请重新连接网络!", ShadowToast.getTextOfLatestToast());
		assertEquals(random, box.state().getString("ssid"));
		assertEquals("abcd1234", box.state().getString("password"));
	}

	@Test
	public void wifiNameAndPasswordRulesLeaveTheBoxUnchanged() throws Exception {
		ModifyPassActivity m = openModify();
		View v = m.getWindow().getDecorView();
		EditText name = m.findViewById(R.id.wifi_name_edittext), pass = m.findViewById(R.id.wifi_pass_edittext);
		name.setText(" ");
		click(v, R.id.title_right_text);
		// A blank name brings up the SSID rule dialog. Answering closes it, and nothing reaches
		// the box.
		assertTrue(answer(true).contains(m.getString(R.string.change_ssid_notice)));
		name.setText("Box-5G2A");
		// abc1234 has seven characters, one fewer than the stored password, and brings up the
		// password rule dialog.
		pass.setText("abc1234");
		click(v, R.id.title_right_text);
		assertTrue(answer(true).contains(m.getString(R.string.change_pwd_notice)));
		pass.setText("12345678");
		click(v, R.id.title_right_text);
		// With both fields back at the box's values, the app sends nothing and only toasts that
		// nothing changed.
		assertEquals("您未做任何修改!", ShadowToast.getTextOfLatestToast());
		// twelve Hangul letters fit the app's length rule but are 36 bytes: the box refuses them
		name.setText("와이파이와이파이와이파이");
		click(v, R.id.title_right_text);
		// The failure toast comes from the box's refusal. The screen stays open and the SSID is
		// unchanged.
		waitFor(() -> "修改失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(m.isFinishing());
		assertEquals("Box-5G2A", box.state().getString("ssid"));
	}

	@Test
	public void checkForUpdateSaysNoneThenDownloadsChecksTheSignerAndInstalls() throws Exception {
		File dir = tmp.newFolder("updates");
		Files.write(new File(dir, "s2_android-1.0.apk").toPath(), new byte[] { 1 });
		Files.write(new File(dir, "s2_android-1.0.apk.properties").toPath(), "version_code=1\nversion=1.0\n".getBytes());
		// Serves APKs from this folder, each with a properties file carrying version_code and
		// version. Port 0 takes any free port, read back through u.port().
		UpdateServer u = new UpdateServer(dir, 0);
		u.start();
		// The standard http.proxyHost and http.proxyPort properties route the app's plain HTTP
		// requests to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + u.port());
		try {
			View more = openMore();
			click(more, R.id.relative_updata);
			// Only version_code 1 is on offer, so the check reports that no update is available.
			waitFor(() -> "暂无可用更新".equals(ShadowToast.getTextOfLatestToast()));

			byte[] apk = new byte[200000];
			Arrays.fill(apk, (byte) 7);
			Files.write(new File(dir, "s2_android-2.0.apk").toPath(), apk);
			// A second APK of 200000 bytes with version_code 2 and a desc line, so the check now
			// offers an update whose dialog shows the version and description.
			Files.write(new File(dir, "s2_android-2.0.apk.properties").toPath(), "version_code=2\nversion=2.0\ndesc=faster\n".getBytes());
			// The download destination; whether it exists and what it holds are checked below.
			final File path = new File(context.getFilesDir(), "s2_android.apk");
			click(more, R.id.relative_updata);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			assertTrue(answer(true).contains("最新版本2.0\nfaster"));
			// a file the package manager cannot read as this app, signed by its signer, is thrown away
			waitFor(() -> "下载失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
			// The rejected download is deleted rather than left in the files folder.
			assertFalse(path.exists());

			PackageManager pm = context.getPackageManager();
			Signature signer = new Signature("3082010a0282010100c0ffee");
			// The installed package and the archive at the download path are given the same
			// signature, so the downloaded file passes as this app signed by its signer.
			shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[] { signer };
			PackageInfo archive = new PackageInfo();
			archive.packageName = context.getPackageName();
			archive.signatures = new Signature[] { signer };
			shadowOf(pm).setPackageArchiveInfo(path.getPath(), archive);
			click(more, R.id.relative_updata);
			waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
			answer(true);
			waitFor(() -> "下载成功!".equals(ShadowToast.getTextOfLatestToast()));
			// After a successful download the app starts an ACTION_VIEW install intent with the
			// file URI and the APK MIME type.
			Intent install = shadowOf(tab).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(Uri.fromFile(path), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The byte-for-byte comparison shows the whole 200000-byte file arrived intact.
			assertTrue(Arrays.equals(apk, Files.readAllBytes(path.toPath())));
		} finally {
			// Cleared even on failure, since system properties outlive the test and would send
			// later requests to a stopped server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			u.stop();
		}
	}

	@Test
	public void aWebPageForTheUpdateCheckEndsTheCheck() throws Exception {
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers 200 with an HTML page instead of update data.
		page.createContext("/", x -> {
			byte[] b = "<!DOCTYPE html><html><body>Sign in</body></html>".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		page.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + page.getAddress().getPort());
		try {
			// An array, so the anonymous callback can append to it.
			final String[] got = { "" };
			new UpdateUtil(context).checkUpdate(new CheckUpdateCallBack() {
				public void onStart() { got[0] += "start "; }
				public void onSuccess(UpdateData data) { got[0] += "success "; }
				public void onFailure() { got[0] += "failure "; }
				public void onFinish() { got[0] += "finish"; }
			});
			waitFor(() -> got[0].endsWith("finish"));
			// The callbacks must run exactly as start, failure, finish, with no success for a
			// response that is not update data.
			assertEquals("start failure finish", got[0]);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			page.stop(0);
		}
	}

	/** A camera preview frame (NV21, 640x480) showing a QR code of text, or nothing. */
	private static byte[] frame(String text) throws Exception {
		// NV21 is width*height luma bytes followed by half as many interleaved chroma bytes:
		// 640*480*3/2 = 460800.
		byte[] f = new byte[640 * 480 * 3 / 2];
		// Chroma 128 is neutral. The luma plane is then refilled with 235, near white.
		Arrays.fill(f, (byte) 128);
		Arrays.fill(f, 0, 640 * 480, (byte) 235);
		if (text != null) {
			// The 300x300 code is drawn dark (luma 16) at offsets x 170 and y 90, which centres
			// it: (640-300)/2 = 170 and (480-300)/2 = 90.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (qr.get(x, y))
						f[(y + 90) * 640 + x + 170] = 16;
		}
		return f;
	}

	@Test
	public void scanToTopUpReadsTheQrCodeAndOpensItsPage() throws Exception {
		View more = openMore();
		click(more, R.id.relative_scan);
		SaoMaNewActivity guide = next(tab, SaoMaNewActivity.class);
		assertTrue(screen(guide).contains("扫码充值"));
		click(guide.getWindow().getDecorView(), R.id.saoma);
		CaptureActivity scan = next(guide, CaptureActivity.class);
		assertFalse(guide.isFinishing());
		SurfaceView preview = scan.findViewById(R.id.preview_view);
		// Robolectric's fake surface never calls back on its own, so surfaceCreated is invoked by
		// hand to let the scanner open its camera.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		// mCamera is read by reflection, since the activity exposes no accessor for it.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		shadowOf(camera).invokePreviewCallback(frame(null));
		// A frame with no code leaves the scanner open.
		assertFalse(scan.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("https://pay.example/topup?card=8"));
		// A frame with a code makes the scanner open the decoded address with ACTION_VIEW, then
		// finish.
		Intent page = shadowOf(scan).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("https://pay.example/topup?card=8"), page.getData());
		assertTrue(scan.isFinishing());

		// the older guide pages through three steps and closes when the scanner opens, stopping its timer
		ActivityController<SaoMaActivity> guide2 = Robolectric.buildActivity(SaoMaActivity.class).setup();
		SaoMaActivity old = guide2.get();
		assertTrue(screen(old).contains("第一步：点击流量球"));
		click(old.getWindow().getDecorView(), R.id.saoma);
		next(old, CaptureActivity.class);
		assertTrue(old.isFinishing());
		guide2.pause().stop().destroy();
		// Destroying the activity must shut down its scheduled executor, read by reflection from
		// mScheduledExecutorService.
		assertTrue(((ExecutorService) ReflectionHelpers.getField(old, "mScheduledExecutorService")).isShutdown());
	}

	@Test
	public void aboutShowsTheVersionAndServiceTheHotline() throws Exception {
		View more = openMore();
		click(more, R.id.relative_about);
		String about = screen(next(tab, AboutActivity.class));
		assertTrue(about, about.contains("版本号：1.0\n更新时间：") && about.contains("Copyright"));
		click(more, R.id.relative_service);
		String service = screen(next(tab, ServiceActivity.class));
		// The hotline is compared with the string resource, so the test follows whatever number is
		// configured.
		assertTrue(service, service.contains("客服电话\n" + context.getString(R.string.phone_number) + "\n客服QQ\n"));
	}
}
