/*
 * Exercises the device, blacklist and data plan screens and the home tiles against the running
 * box. Most tests start at the tab home, tap a tile and build the activity that tap asked for.
 * Static helpers find tab pages, check and build started activities, render list rows and read
 * toasts and row icons. box.state() and box.handle set up or check what the box holds.
 */
package cn.cyvavia.s2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.cyvavia.s2_android.activity.DeviceDetailActivity;
import cn.cyvavia.s2_android.activity.flowsetting.FlowSettingActivity;
import cn.cyvavia.s2_android.activity.more.BlackListActivity;
import cn.cyvavia.s2_android.activity.more.ConnectDeviceActivity;
import cn.cyvavia.s2_android.bean.DevicesInfoBean;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.view.wheel.WheelView;

/** Connected devices, blacklist, data plan, the home tiles and the older home screen (MainActivity). */
public class DevicesTest extends BoxSetup {
	/**
	 * A device the box lists as connected in its starting state; the tests look it up there and
	 * later in the blacklist.
	 */
	static final String MACBOOK = "a4:5e:60:11:22:33";

	static TabMainActivity home() throws Exception {
		final TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		// Both the auth flag and the 80 on the home page show that the box has answered.
		waitFor(() -> TabMainActivity.isAuth && texts(page(a, 0)).contains("80"));
		return a;
	}

	/** The view of the tab page i (0 home, 3 more). */
	static View page(TabMainActivity a, int i) {
		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, which is how
		// the page fragments are found here.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabmain_viewPager + ":" + i).getView();
	}

	static Intent started(Activity from, Class<?> c) {
		// getNextStartedActivity also removes the record, so each call checks the next start in
		// order; the intent is returned so that activity can be built.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T open(Activity from, Class<T> c) {
		return Robolectric.buildActivity(c, started(from, c)).setup().visible().get();
	}

	static View row(ListView lv, int i) {
		// A null convert view makes the adapter build a fresh row, so the row can be read without
		// laying out the list.
		return lv.getAdapter().getView(i, null, lv);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static int icon(View row) {
		// The resource id the row's icon drawable was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void connectedDevicesListThisPhoneFirstAndBlockOne() throws Exception {
		TabMainActivity home = home();
		// the home page reads the box's Wi-Fi mode (password) into this flag
		waitFor(() -> NewMainFragment.isPassword);
		page(home, 3).findViewById(R.id.relative_lianjie).performClick();
		ConnectDeviceActivity a = open(home, ConnectDeviceActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.device_listview);
		waitFor(() -> lv.getAdapter() != null);
		// the offline Pixel is left out; this phone comes first, without a block button
		assertEquals(2, lv.getAdapter().getCount());
		View me = row(lv, 0), mac = row(lv, 1);
		assertTrue(texts(me).startsWith("本机\n"));
		assertFalse(texts(me).contains("拉黑"));
		assertEquals(R.drawable.icon_other, icon(me));
		assertTrue(texts(mac).startsWith("MacBook\n") && texts(mac).endsWith("连接\n拉黑\n"));
		assertEquals(R.drawable.icon_apple, icon(mac));

		// Opening a row passes its device bean as the bean extra of the detail screen.
		lv.performItemClick(mac, 1, 1);
		assertEquals("MacBook", ((DevicesInfoBean) started(a, DeviceDetailActivity.class).getSerializableExtra("bean")).getDevice_name());
		// The title's right text opens the blacklist.
		a.findViewById(R.id.title_right_text).performClick();
		started(a, BlackListActivity.class);

		// the box refuses a device it no longer lists: the row stays and the failure shows
		Object gone = box.state().getJSONArray("devices").stream()
				.filter(d -> MACBOOK.equals(((com.alibaba.fastjson.JSONObject) d).getString("mac"))).findFirst().get();
		// The box's devices array holds fastjson objects keyed by mac; removing the MacBook makes
		// the block request below fail.
		box.state().getJSONArray("devices").remove(gone);
		// The MacBook row's block button sends the request to the box.
		mac.findViewById(R.id.device_btn).performClick();
		waitFor(() -> "连接失败".equals(toast()));
		assertEquals(2, lv.getAdapter().getCount());
		box.state().getJSONArray("devices").add(gone);
		mac.findViewById(R.id.device_btn).performClick();
		// Once the device is back, the block succeeds and its row leaves the list.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("踢出成功!", toast());
		assertEquals(MACBOOK, box.state().getJSONArray("blacklist").getJSONObject(0).getString("mac"));
	}

	@Test
	public void deviceDetailShowsTheDeviceAndBlocksIt() throws Exception {
		// the box has seen this phone, and is in password mode as the home page last read it
		box.handle(JSON.parseObject("{\"key\":\"g_authorize\",\"device\":\"02-00-00-aa-bb-cc\"}"), "127.0.0.1");
		NewMainFragment.isPassword = true;
		ConnectDeviceActivity list = Robolectric.buildActivity(ConnectDeviceActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.device_listview);
		waitFor(() -> lv.getAdapter() != null);
		// this phone's own detail offers no block
		lv.performItemClick(row(lv, 0), 0, 0);
		DeviceDetailActivity me = open(list, DeviceDetailActivity.class);
		assertEquals(View.GONE, me.findViewById(R.id.add_to_blacklist).getVisibility());

		// Row 1 is the MacBook, after this phone.
		lv.performItemClick(row(lv, 1), 1, 1);
		DeviceDetailActivity d = open(list, DeviceDetailActivity.class);
		String t = texts(d.getWindow().getDecorView());
		// The detail lists the name, MAC, IP and last connection in that order.
		assertTrue(t, t.contains("MacBook\nMAC地址\n" + MACBOOK + "\nIP地址\n192.168.43.101\n最近连接\n"));
		assertTrue(t.endsWith("拉黑\n"));
		d.findViewById(R.id.add_to_blacklist).performClick();
		// A successful block closes the detail screen.
		waitFor(() -> d.isFinishing());
		assertEquals(MACBOOK, box.state().getJSONArray("blacklist").getJSONObject(0).getString("mac"));
	}

	@Test
	public void blacklistAllowsADeviceBack() throws Exception {
		// Calling box.handle with a request object changes box state without going through the
		// app; here the MacBook starts out blocked.
		box.handle(JSON.parseObject("{\"key\":\"o_wifi_add_black\",\"mac\":\"" + MACBOOK + "\"}"), "127.0.0.1");
		BlackListActivity a = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		View r = row(lv, 0);
		// The row shows the name, how the device connected and when it was blocked, then the allow
		// button.
		assertTrue(texts(r), texts(r).matches("MacBook\n通过密码连接,[-0-9 :]+被拉黑\n允许上网\n"));
		assertEquals(R.drawable.icon_apple, icon(r));
		assertEquals("移出黑名单", ((android.widget.TextView) a.findViewById(R.id.blacklist_msg)).getText().toString());

		r.findViewById(R.id.device_btn).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertEquals("允许上网成功", toast());
		// With the list empty the screen shows its explanation of what blocking does.
		assertTrue(texts(a.getWindow().getDecorView()).contains("加入黑名单后，该设备将无法连接"));
		assertTrue(box.state().getJSONArray("blacklist").isEmpty());
		// Allowing a device puts it back among the box's devices.
		assertTrue(box.state().getJSONArray("devices").toString().contains(MACBOOK));
	}

	@Test
	public void dataPlanShowsFiguresAndSetsMonitoringWarnAndBillingDay() throws Exception {
		TabMainActivity home = home();
		page(home, 0).findViewById(R.id.liuliang).performClick();
		final FlowSettingActivity a = open(home, FlowSettingActivity.class);
		final View decor = a.getWindow().getDecorView();
		// Waits until the billing day has been filled in from the box's reply.
		waitFor(() -> texts(decor).contains("1号"));
		// The figures come from the box's plan: total, used, remaining-data warning and billing
		// day.
		assertTrue(texts(decor), texts(decor).contains("套餐总流量\n2048MB\n已用流量\n512MB\n剩余流量提醒\n1800MB\n结算日\n1号\n"));

		// the remaining-data dialog refuses an empty figure, then keeps one
		a.findViewById(R.id.shengyu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals("流量不能为空", toast());
		a.findViewById(R.id.shengyu).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("500");
		// A valid figure shows in its row at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertTrue(texts(decor).contains("剩余流量提醒\n500MB\n"));

		// monitoring off hides the remaining-data row
		a.findViewById(R.id.switch_btn).performClick();
		waitFor(() -> a.findViewById(R.id.relative_shengyu).getVisibility() == View.GONE);
		// The switch sends monitoring 0 to the box.
		assertEquals(0, box.state().getIntValue("monitoring"));

		// billing day: drag the wheel up 14 rows, from the 1st to the 15th
		a.findViewById(R.id.relative_jiesuan).performClick();
		// The wheel opens on the box's current billing day, 1.
		WheelView wv = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv);
		assertEquals(1, wv.getCurrentItem());
		// One wheel row: WheelView's 40 dp item height in pixels.
		float row = 40 * a.getResources().getDisplayMetrics().density;
		// DOWN at 14 rows and MOVE to 0 give an offset of -14 rows, so step -14 takes the item
		// from 1 to 15.
		wv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 14 * row, 0));
		wv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		// UP only drops the leftover offset; the item stays at 15.
		wv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// sure_text confirms and sends the day to the box.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
		waitFor(() -> texts(decor).contains("15号"));
		assertEquals("设置成功", toast());
		assertEquals(15, box.state().getIntValue("account_day"));
		// the wheel opens again on the day just set
		a.findViewById(R.id.relative_jiesuan).performClick();
		assertEquals(15, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv)).getCurrentItem());
	}

	@Test
	public void dataPlanSwitchWithoutTheFiguresIsIgnored() throws Exception {
		// With the box stopped, the plan figures never arrive.
		box.stop();
		FlowSettingActivity a = Robolectric.buildActivity(FlowSettingActivity.class).setup().visible().get();
		a.findViewById(R.id.switch_btn).performClick();
		// Tapping the switch before any figures leaves the screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void homeTilesOpenTheirScreens() throws Exception {
		final TabMainActivity home = home();
		final View p = page(home, 0);
		// the unread message count sits on the message tile
		waitFor(() -> texts((View) p.findViewById(R.id.message).getParent()).endsWith("1\n")
				&& NewMainFragment.getDevicesInfoReturnData() != null);
		// Device info being set means the device list has arrived too. Each tile id is paired with
		// the class name, under the app package, of the activity its tap starts.
		Object[][] tiles = { { R.id.file, "activity.fileexplore.FileFragment" }, { R.id.gongxiang, "fragment.GongXiangFragment" },
				{ R.id.button_share_wifi, "activity.ShareWiFiActivity" }, { R.id.tongbu, "activity.contactbackup.ContactBackUpActivity" },
				{ R.id.message, "activity.message.MessageActivity" }, { R.id.liuliang, "activity.flowsetting.FlowSettingActivity" } };
		for (Object[] t : tiles) {
			p.findViewById((Integer) t[0]).performClick();
			// Each getNextStartedActivity call removes the record, so every tile's start is
			// checked on its own.
			assertEquals("cn.cyvavia.s2_android." + t[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void tilesAskForTheBoxWhenNotConnected() throws Exception {
		// A connection to a different access point, with no box SSID, makes the app treat the box
		// as absent.
		WifiInfo other = ShadowWifiInfo.newInstance();
		shadowOf(other).setBSSID("11:22:33:44:55:66");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
		TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		page(home, 0).findViewById(R.id.message).performClick();
		assertEquals("请连接手由宝进行操作", toast());
		// The tap only warns; nothing is started.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void emptyWifiPasswordWarnsAndOpensThePasswordScreen() throws Exception {
		// An empty Wi-Fi password on the box makes the home page show its warning dialog once it
		// has loaded.
		box.state().put("password", "");
		box.save();
		TabMainActivity home = home();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前密码为空"));
		// btn_right leads to the password screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		started(home, cn.cyvavia.s2_android.activity.more.ModifyPassActivity.class);
	}

	@Test
	public void olderHomeFromTheConnectedNotification() throws Exception {
		// With the notification switch on, the home page posts notification 1000, whose content
		// intent opens MainActivity.
		AbSharedUtil.putBoolean(context, "notification_switcher", true);
		home();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// getSavedIntent gives the intent held inside the notification's PendingIntent.
		Intent i = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
		final MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().visible().get();
		final View decor = m.getWindow().getDecorView();
		// The older home lists SSID, remaining data, speed, battery, free storage and device count
		// in that order; remaining data is 2048 - 512 = 1536 MB.
		waitFor(() -> texts(decor).startsWith("Box-5G2A\n剩余流量\n1536MB\n当前网速\n20KB/s\n80%\n电量\n32.0G\n可用容量\n2台\n连接设备\n相册"));
		Object[][] tiles = { { R.id.xiangce, "activity.image.LocalImageActivity" }, { R.id.tongbu, "activity.contactbackup.ContactBackUpActivity" },
				{ R.id.wenjian, "activity.fileexplore.FileFragment" }, { R.id.click_more, "TabMainActivity" },
				{ R.id.button_share_wifi, "activity.ShareWiFiActivity" } };
		for (Object[] t : tiles) {
			m.findViewById((Integer) t[0]).performClick();
			assertEquals("cn.cyvavia.s2_android." + t[1], shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void olderHomeShowsLowDataInTheWarningColour() throws Exception {
		// << 20 turns MB into bytes: 50 MB left and 1998 MB used keep the 2048 MB total.
		box.state().put("data_left", 50L << 20);
		box.state().put("data_used", (2048L - 50) << 20);
		box.save();
		final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final TextView left = (TextView) m.findViewById(R.id.left_data);
		waitFor(() -> "50MB".equals(left.getText().toString()));
		// At 50 MB left the figure takes the flow_low colour.
		assertEquals(m.getResources().getColor(R.color.flow_low), left.getCurrentTextColor());
	}
}
