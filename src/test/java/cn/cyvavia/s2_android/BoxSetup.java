package cn.cyvavia.s2_android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import android.provider.ContactsContract;

import box.BoxServer;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import host.PhoneContactsProvider;

/** Starts the box stand-in on loopback, points the simulated phone's Wi-Fi at it and gives the host its contacts provider. */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxSetup {
	public static final String PHONE_MAC = "02:00:00:aa:bb:cc";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected BoxServer box;
	protected Context context;
	protected PhoneContactsProvider phone;

	@Before
	public void startBox() throws Exception {
		context = RuntimeEnvironment.getApplication();
		box = new BoxServer(tmp.newFolder("storage"), 0);
		box.state().getJSONArray("authorized").add(PHONE_MAC.replace(":", "-"));
		box.save();
		box.start();
		pointWifiAtBox(context);
		phone = Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
		// Each test starts the app afresh: the statics that an earlier test left set are put back.
		TabMainActivity.isAuth = false;
		NewMainFragment.isAuth = true;
		NewMainFragment.hasSDCard = true;
		NewMainFragment.isPassword = true;
	}

	@After
	public void stopBox() {
		box.stop();
	}

	public static void pointWifiAtBox(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f;
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("dc:ec:06:12:34:56");
		shadowOf(info).setMacAddress(PHONE_MAC);
		shadowOf(info).setSSID("\"Box-5G2A\"");
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Runs the main looper until the condition holds (the app's replies arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every visible text under the view, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
