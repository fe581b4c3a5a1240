/*
 * Drives the app's main tab screen under Robolectric against the box from BoxSetup, whose state
 * each test edits through box.state() and box.save() before or while the screen reads it. The
 * helpers build TabMainActivity, wait until the box's first replies show on screen, and read
 * labels and visibility by view id. The tests cover tab switching and the two-press exit, the
 * panels for SIM, external network and no network, joining the box's Wi-Fi, SocketUtil's handling
 * of null values and refused connects, and the authorisation request flow. Several tests reset the
 * static TabMainActivity.isAuth first, because it outlives each activity.
 */
package cn.cyvavia.s2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;

import org.apache.mina.core.session.IoSession;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.activity.fileexplore.FileFragment;
import cn.cyvavia.s2_android.activity.more.AboutActivity;
import cn.cyvavia.s2_android.activity.more.UnauthorizedActivity;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;

/** A1 start and tabs, A2 home status, A3 authorisation, A11 mall and social pages. */
public class HomeTest extends BoxSetup {

	/**
	 * Kept so that a test can call pause().resume() on the same activity, which makes the home
	 * page ask the box again.
	 */
	private ActivityController<TabMainActivity> controller;

	private TabMainActivity home() throws Exception {
		controller = Robolectric.buildActivity(TabMainActivity.class).setup().visible();
		final TabMainActivity a = controller.get();
		// A non-empty device count is the sign that the box has answered. That is why home() only
		// works while a box answers, and why notConnectedToABoxUntilItsWifiJoins builds the
		// activity itself.
		waitFor(() -> text(a, R.id.shebei).length() > 0);
		return a;
	}

	static String text(TabMainActivity a, int id) {
		// The cast assumes that id is a TextView; any other view throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(TabMainActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The home page's status panel, once the box's replies have settled (the ring animates for 2 s). */
	private TabMainActivity settled(final int panel) throws Exception {
		final TabMainActivity a = home();
		// The panel becoming visible only means the replies have arrived. The extra 3 s of
		// main-looper time outlasts the 2 s ring animation, so the figures read afterwards are
		// final.
		waitFor(() -> shown(a, panel));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return a;
	}

	private void set(String key, Object value) throws Exception {
		// Saving after every put stores each change before the next request the screen makes.
		box.state().put(key, value);
		box.save();
	}

	/** Whether a code-5 reply has gone out as the com.s2_android.checkunauthorized broadcast. */
	private boolean toldUnauthorised() {
		// Scans every broadcast the application sent during the test, not only the latest one, so
		// a code-5 reply sent earlier still counts.
		for (Intent b : shadowOf((Application) context).getBroadcastIntents())
			if ("com.s2_android.checkunauthorized".equals(b.getAction()))
				return true;
		return false;
	}

	private Intent tap(TabMainActivity a, int id) {
		// The search stays inside the view pager, so only the current pages' tiles are found.
		// Idling runs the click's posted work before the started activity is read, and that
		// activity is null when the tap started nothing.
		a.findViewById(R.id.tabmain_viewPager).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void tabTapsSwitchPagesAndBackTwiceExits() throws Exception {
		TabMainActivity a = home();
		View bar = a.findViewById(R.id.bottom_main);
		// Tapping tabs[i] should land on page (i + 1) % 4: wenjian goes to page 1, fenxiang to 2,
		// gengduo to 3, and shouye wraps round to 0. The same index picks the label and the page
		// title in the two arrays that follow.
		int[] tabs = { R.id.wenjian, R.id.fenxiang, R.id.gengduo, R.id.shouye };
		int[] labels = { R.id.wenjian_text, R.id.fenxiang_text, R.id.gengduo_text, R.id.shouye_text };
		String[] pages = { "商城", "社区", null, "手由宝" }; // More is another issue's page
		int blue = a.getResources().getColor(R.color.blue_text);
		for (int i = 0; i < tabs.length; i++) {
			bar.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			int page = (i + 1) % 4;
			assertEquals(page, a.getViewPager().getCurrentItem());
			for (int l = 0; l < labels.length; l++) {
				// Only the label of the tab just tapped may be blue; every other label must not
				// be.
				assertEquals(l == i, ((TextView) bar.findViewById(labels[l])).getCurrentTextColor() == blue);
			}
			// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
			// The fragment's left edge equal to the pager's scroll offset shows that this page is
			// the one in view.
			View shown = a.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.tabmain_viewPager + ":" + page).getView();
			assertEquals(a.getViewPager().getScrollX(), shown.getLeft());
			assertTrue(pages[i] == null || texts(shown).startsWith(pages[i]));
		}

		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// After 2100 ms the first press has lapsed. The next press only shows the toast again, and
		// the press straight after it finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void homeShowsTheBoxFiguresAndRefreshesOnResume() throws Exception {
		TabMainActivity a = settled(R.id.layout_flow);
		assertEquals("中国移动4G:", text(a, R.id.ssid_text));
		assertEquals("20.0KB/s", text(a, R.id.nowSpeed));
		assertEquals("80", text(a, R.id.dianliang));
		assertEquals("32.0", text(a, R.id.rongliang));
		assertEquals("2", text(a, R.id.shebei));
		assertEquals("剩余流量", text(a, R.id.traffic_notice));
		// The figure is split between a value label and a unit label, so the two are joined before
		// comparing.
		assertEquals("1.5GB", text(a, R.id.liuliang111) + text(a, R.id.mb_text));

		// low battery, the other device back online, 3 GB filled, 1 GB of the plan used: seen when the home page comes back
		set("battery", 5);
		set("used_data", 1L << 30);
		// Putting the second device online raises the count from 2 to 3.
		box.state().getJSONArray("devices").getJSONObject(1).put("is_online", "1");
		box.save();
		RandomAccessFile big = new RandomAccessFile(new File(box.storage(), "big.bin"), "rw");
		// 3L << 30 bytes is 3 GiB, which is why the capacity figure is expected to drop from 32.0
		// to 29.0.
		big.setLength(3L << 30);
		big.close();
		// Pausing and resuming the same activity makes the home page fetch everything again.
		controller.pause().resume();
		waitFor(() -> "5".equals(text(a, R.id.dianliang)) && "29.0".equals(text(a, R.id.rongliang))
				&& "3".equals(text(a, R.id.shebei)));
		FilesTest.until(() -> "1.0GB".equals(text(a, R.id.liuliang111) + text(a, R.id.mb_text)));
		assertTrue(shown(a, R.id.speed_layout));
		assertFalse(shown(a, R.id.unconnected_box_layout));
	}

	@Test
	public void usedDataWhenMonitoringIsOff() throws Exception {
		set("monitoring", 0);
		TabMainActivity a = settled(R.id.layout_flow);
		// Turning monitoring off swaps the notice label. The wait and the second 3 s idle let that
		// reply and the ring settle before the figure is read.
		waitFor(() -> "已用流量".equals(text(a, R.id.traffic_notice)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("512MB", text(a, R.id.liuliang111) + text(a, R.id.mb_text));
	}

	@Test
	public void panelsForNoSimExternalNetworkAndNoNetwork() throws Exception {
		set("have_sim", "0");
		TabMainActivity a = settled(R.id.layout_no_sim_layout);
		assertEquals("无SIM卡:", text(a, R.id.ssid_text));
		assertFalse(shown(a, R.id.layout_flow) || shown(a, R.id.speed_layout));

		set("network_way", "1");
		// Each settled call builds a new activity, so a is rebound to the screen that read the
		// latest state.
		a = settled(R.id.layout_wifi);
		assertEquals("外接WiFi:", text(a, R.id.ssid_text));
		assertTrue(shown(a, R.id.speed_layout));
		assertFalse(shown(a, R.id.layout_no_sim_layout) || shown(a, R.id.layout_flow));

		set("network_way", "0");
		a = settled(R.id.layout_no_network_layout);
		assertFalse(shown(a, R.id.layout_wifi) || shown(a, R.id.layout_get_flow));
	}

	@Test
	public void notConnectedToABoxUntilItsWifiJoins() throws Exception {
		WifiManager wifi = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
		// Any BSSID other than the box's makes the app treat the phone as off the box, so home(),
		// which waits for box replies, cannot be used here.
		shadowOf(wifi.getConnectionInfo()).setBSSID("00:11:22:33:44:55");
		TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(AboutActivity.class).setup();
		// Both static flags, BaseActivity's and BaseFragmentActivity's, must stay false while the
		// phone is on a foreign network.
		assertFalse(BaseActivity.isConnectBox || BaseFragmentActivity.isConnectBox);
		assertTrue(shown(a, R.id.unconnected_box_layout));
		assertEquals("未知:", text(a, R.id.ssid_text));
		assertEquals("0", text(a, R.id.dianliang));
		// When unconnected, the file tile starts nothing and only shows a toast.
		assertNull(tap(a, R.id.file));
		assertEquals("请连接手由宝进行操作", ShadowToast.getTextOfLatestToast());

		// the phone joins the box's Wi-Fi (the first delivery stands for the sticky one the system sends)
		pointWifiAtBox(context);
		Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(joined);
		context.sendBroadcast(joined);
		// The battery figure and the data panel both come from the box, so they appear only after
		// the join has been handled.
		waitFor(() -> "80".equals(text(a, R.id.dianliang)) && shown(a, R.id.layout_flow));
		assertTrue(BaseActivity.isConnectBox && BaseFragmentActivity.isConnectBox);
	}

	@Test
	public void speedShowsUnderACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// Germany uses a decimal comma, and the speed text must still end in KB/s under that
		// locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			TabMainActivity a = settled(R.id.layout_flow);
			assertTrue(text(a, R.id.nowSpeed).endsWith("KB/s"));
		} finally {
			// The default locale is global to the JVM, so it is restored even if the assertion
			// fails.
			Locale.setDefault(locale);
		}
	}

	/** A null value is left out (socket_id falls back to "1"); a refused connect reaches exceptionCaught. */
	@Test
	public void socketLeavesOutNullValuesAndReportsAFailedConnect() throws Exception {
		// got[0] holds the key from success or the code from failure, got[1] the throwable and
		// got[2] the session passed to exceptionCaught.
		final Object[] got = new Object[3];
		MessageCallBack back = new MessageCallBack() {
			public void success(IoSession s, Object message, String key) { got[0] = key; }
			public void failure(IoSession s, Object message, String code) { got[0] = code; }
			public void exceptionCaught(IoSession s, Throwable cause) { got[1] = cause; got[2] = s; }
		};
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "g_network_info");
		map.put("socket_id", null);
		SocketUtil.getInstance().sendMessage(map, back);
		// Receiving the g_network_info key back shows that the request went through with its null
		// entry.
		waitFor(() -> "g_network_info".equals(got[0]));

		int port = SocketUtil.port;
		// Port 0 asks for a free port. Closing the socket straight away leaves a port nobody
		// listens on, so the next connect is refused.
		ServerSocket closed = new ServerSocket(0);
		SocketUtil.port = closed.getLocalPort();
		closed.close();
		try {
			SocketUtil.getInstance().sendMessage(map, back);
			waitFor(() -> got[1] != null);
			// No session was ever opened, so exceptionCaught receives null for it.
			assertNull(got[2]);
		} finally {
			// SocketUtil.port is static, so it is restored for the tests that follow.
			SocketUtil.port = port;
		}
	}

	@Test
	public void unauthorisedTapSendsTheRequestAndApprovalOpensTheScreen() throws Exception {
		box.state().getJSONArray("authorized").clear();
		set("auth_approval", "wait");
		// Reset by hand because the flag is static and may still be true from an earlier test.
		TabMainActivity.isAuth = false;
		TabMainActivity a = home();
		waitFor(() -> toldUnauthorised());
		assertFalse(TabMainActivity.isAuth);
		Intent i = tap(a, R.id.file);
		assertEquals(UnauthorizedActivity.class.getName(), i.getComponent().getClassName());

		final UnauthorizedActivity u = Robolectric.buildActivity(UnauthorizedActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(u.isFinishing());
		u.findViewById(R.id.send_btn).performClick();
		// After one tap the send button is disabled and a progress dialog shows, so a second
		// request cannot be sent while the box decides.
		assertFalse(u.findViewById(R.id.send_btn).isEnabled());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Polled because the request reaches the box only after the click; decideAuth returns more
		// than zero once there is a request to answer.
		waitFor(() -> box.decideAuth(true) > 0);
		waitFor(() -> u.isFinishing());
		// The box records the phone's MAC with dashes instead of colons.
		assertTrue(box.state().getJSONArray("authorized").contains(PHONE_MAC.replace(":", "-")));
		assertEquals(FileFragment.class.getName(), tap(a, R.id.file).getComponent().getClassName());
	}

	@Test
	public void requestScreenClosesWhenTheBoxAlreadyAuthorisedThePhone() throws Exception {
		box.state().getJSONArray("authorized").clear();
		box.save();
		TabMainActivity.isAuth = false;
		TabMainActivity a = home();
		waitFor(() -> toldUnauthorised());
		box.state().getJSONArray("authorized").add(PHONE_MAC.replace(":", "-"));
		box.save();
		// isAuth is still false, so this tap opens the request screen. That screen finds the phone
		// already authorised and closes without starting anything.
		Intent i = tap(a, R.id.gongxiang);
		final UnauthorizedActivity u = Robolectric.buildActivity(UnauthorizedActivity.class, i).setup().get();
		waitFor(() -> u.isFinishing());
		assertNull(shadowOf(u).getNextStartedActivity());
		assertEquals("cn.cyvavia.s2_android.fragment.GongXiangFragment",
				tap(a, R.id.gongxiang).getComponent().getClassName());
	}

	@Test
	public void codeFiveReplyClearsTheAuthorisation() throws Exception {
		TabMainActivity a = home();
		waitFor(() -> TabMainActivity.isAuth);
		box.state().getJSONArray("authorized").clear();
		box.save();
		controller.pause().resume();
		waitFor(() -> toldUnauthorised() && !TabMainActivity.isAuth);
		assertEquals(UnauthorizedActivity.class.getName(), tap(a, R.id.message).getComponent().getClassName());
	}

	@Test
	public void refusedRequestLeavesThePhoneUnauthorised() throws Exception {
		box.state().getJSONArray("authorized").clear();
		set("auth_approval", "wait");
		TabMainActivity.isAuth = false;
		TabMainActivity a = home();
		UnauthorizedActivity u = Robolectric.buildActivity(UnauthorizedActivity.class, tap(a, R.id.message)).setup().get();
		u.findViewById(R.id.send_btn).performClick();
		waitFor(() -> box.decideAuth(false) > 0);
		// The pause gives a late approval the chance to arrive, and the idle runs whatever it
		// posted, before the three flags are checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(u.isFinishing() || TabMainActivity.isAuth || NewMainFragment.isAuth);
		assertTrue(box.state().getJSONArray("authorized").isEmpty());
		u.findViewById(R.id.cancel_btn).performClick();
		assertTrue(u.isFinishing());
	}
}
