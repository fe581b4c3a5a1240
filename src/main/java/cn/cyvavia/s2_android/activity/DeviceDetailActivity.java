/*
 * Shows details of one connected terminal and can blacklist or kick it. The DevicesInfoBean comes
 * from the "bean" extra. The button label and visibility depend on NewMainFragment.isPassword and
 * the "isFromList" extra, and init() then hides the button when the device is this phone. The
 * button sends an "o_wifi_add_black" request through the SocketUtil singleton, and a matching
 * reply closes the screen through mHandler.
 */
package cn.cyvavia.s2_android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.bean.DevicesInfoBean;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.TimeUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.mina.core.session.IoSession;

public class DeviceDetailActivity extends BaseActivity {

	private DevicesInfoBean mBean;
	private Context mContext;

	@ViewInject(R.id.title_center)
	private TextView title;
	@ViewInject(R.id.device_name)
	private TextView name;
	@ViewInject(R.id.mac_address)
	private TextView mac;
	@ViewInject(R.id.ip_address)
	private TextView ip;
	@ViewInject(R.id.connect_time)
	private TextView connectTime;
	@ViewInject(R.id.add_to_blacklist)
	private TextView add2BlackButton;

	@OnClick(R.id.title_left)
	private void fin(View view) {
		finish();
	}

	@OnClick(R.id.add_to_blacklist)
	private void addToBlackList(View view) {
		MobclickAgent.onEvent(mContext, "remove_connected_device");
		// The request carries this phone's Wi-Fi MAC as "device" and the target terminal's MAC as
		// "mac".
		HashMap<String, Object> map = new HashMap<>();
		map.put("key", "o_wifi_add_black");
		map.put("device", WiFiUtil.getWifiMAC(mContext));
		map.put("mac", mBean.getMac());
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

			@Override
			public void success(IoSession session, Object message, String key) {
				// Replies for other keys reach the same callback and are ignored. Failures and
				// exceptions leave the screen open.
				if ("o_wifi_add_black".equals(key)) {
					String msg = message.toString();

					// If the reply text lacks "code" or a comma after it, an index is -1 and the
					// substring call throws StringIndexOutOfBoundsException.
					int start = msg.indexOf("code");
					int end = msg.indexOf(",", start);

					msg.substring(start, end);
					// A matching reply whose text contains the character 0 posts message 0 to
					// mHandler, which finishes the activity.
					if (msg.contains("0")) {
						mHandler.sendEmptyMessage(0);
					}
				}
			}

			@Override
			public void failure(IoSession session, Object message, String key) {

			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {

			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail);
		ViewUtils.inject(this);
		// Must be read before init(), which dereferences mBean for every field it shows.
		mBean = (DevicesInfoBean) getIntent().getSerializableExtra("bean");
		isFromList = getIntent().getBooleanExtra("isFromList", false);
		mContext = this;
		// With isPassword the button keeps its default visibility and reads "拉黑". Otherwise it is
		// hidden when opened from the list and shown as "踢出" when not. init() runs afterwards and
		// can still hide it.
		if (NewMainFragment.isPassword) {
			add2BlackButton.setText("拉黑");
		} else {
			if (isFromList) {
				add2BlackButton.setVisibility(View.GONE);

			} else {
				add2BlackButton.setVisibility(View.VISIBLE);
				add2BlackButton.setText("踢出");
			}
		}

		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		title.setText("终端设备详情");
		name.setText(mBean.getDevice_name());
		mac.setText(mBean.getMac());
		ip.setText(mBean.getIp());
		// Dashes in the phone's MAC become colons so it can be compared with the bean's MAC. The
		// comparison is case-sensitive, and on a match the button is hidden so the phone cannot
		// blacklist itself.
		if (mBean.getMac().equals(WiFiUtil.getWifiMAC(mContext).replaceAll("-", ":"))) {
			add2BlackButton.setVisibility(View.GONE);

		} else {
			if (isFromList) {
				

			} else {
				add2BlackButton.setVisibility(View.VISIBLE);
				
			}
		}
		// last_connect_time must be a numeric string, because Long.valueOf throws
		// NumberFormatException otherwise.
		connectTime.setText(TimeUtil.timeToTime(Long.valueOf(mBean.getLast_connect_time())));
	}

	/**
	 * Created during construction on the main thread, so finish() runs there even when the socket
	 * callback fires on another thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				finish();
				break;

			default:
				break;
			}
		}
	};

	private boolean isFromList = false;
}
