/*
 * Shows and edits a device's data-usage settings over the shared socket connection. On creation it
 * sends a g_data_setting request, and the first entry of the reply becomes flowSetting, which the
 * switch and billing-day actions later read and patch. Each socket callback checks the reply key,
 * then posts a numbered message to mHandler, which alone touches the views: 1 fills the whole
 * screen, 2 refreshes the monitoring switch and 3 refreshes the billing day. The billing day is
 * also kept in local preferences under "position" so the day picker can reopen on it.
 */
package cn.cyvavia.s2_android.activity.flowsetting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.adapter.NumericWheelAdapter;
import cn.cyvavia.s2_android.bean.FlowSetting;
import cn.cyvavia.s2_android.bean.FlowSettingBean;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.JieSuanSettingDialog;
import cn.cyvavia.s2_android.view.SetLiuLiangDialog;
import cn.cyvavia.s2_android.view.wheel.WheelView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.mina.core.session.IoSession;

/**
 * 流量设置页
 * 
 */
public class FlowSettingActivity extends BaseActivity {
	@ViewInject(R.id.switch_btn)
	private ImageView mSwitchBtn;// 监控开关
	private boolean switchOn;
	@ViewInject(R.id.title_center)
	private TextView mTitle;// 标题
	@ViewInject(R.id.relative_shengyu)
	private RelativeLayout RelaShengYu; // 隐藏余量流量的布局
	@ViewInject(R.id.used_data)
	private TextView usedData;// 已用流量
	@ViewInject(R.id.jiesuan_text)
	private TextView jiesuan;// 结算日
	@ViewInject(R.id.total_data)
	private TextView totalData;// 套餐总流量
	@ViewInject(R.id.shengyu)
	private TextView mShengYu;// 余量
	private Context mContext;
	private FlowSettingBean flowSetting;
	private int position;

	/**
	 * Posting through this Handler moves view updates out of the socket callbacks onto the UI
	 * thread, where the activity and so this field are created.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Monitoring value 1 means on and shows the remaining-data row; any other value
				// hides it.
				if (1 == flowSetting.getMonitoring()) {
					mSwitchBtn.setImageResource(R.drawable.switch_on);
					RelaShengYu.setVisibility(View.VISIBLE);
				} else {
					mSwitchBtn.setImageResource(R.drawable.switch_off);
					RelaShengYu.setVisibility(View.GONE);
				}
				// Billing day 0 means no billing day is set and is shown as none; any other value,
				// e.g. 15, is shown as that day of the month.
				if (flowSetting.getAccount_day() == 0) {
					jiesuan.setText("无");
				} else {
					jiesuan.setText(flowSetting.getAccount_day() + "号");
				}
				// The box gives bytes, shown in whole MB, e.g. 2097152 shows "2MB".
				usedData.setText(flowSetting.getUsed_data() / 1024 / 1024 + "MB");
				totalData.setText(flowSetting.getTotal_data() / 1024 / 1024 + "MB");
				mShengYu.setText(flowSetting.getWarn_data() / 1024 / 1024 + "MB");
				// Stored locally so jiesuan() can preselect the wheel without another request.
				AbSharedUtil.putInt(mContext, "position",
						flowSetting.getAccount_day());// 保存到本地
				break;
			// Only the switch changed after o_data_monitoring, so the data labels are left as they
			// are.
			case 2:
				if (1 == flowSetting.getMonitoring()) {
					mSwitchBtn.setImageResource(R.drawable.switch_on);
					RelaShengYu.setVisibility(View.VISIBLE);
				} else {
					mSwitchBtn.setImageResource(R.drawable.switch_off);
					RelaShengYu.setVisibility(View.GONE);
				}
				break;
			// Posted by the billing-day reply after flowSetting already holds the new day, so the
			// label and the stored position match what was sent.
			case 3:
				AbToastUtil.showToast(mContext, "设置成功");
				if (flowSetting.getAccount_day() == 0) {
					jiesuan.setText("无");
				} else {
					jiesuan.setText(flowSetting.getAccount_day() + "号");
				}
				AbSharedUtil.putInt(mContext, "position",
						flowSetting.getAccount_day());
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_setting);
		mContext = this;
		ViewUtils.inject(this);
		mTitle.setText(getString(R.string.flow_setting));// 标题

		// The labels keep their layout values until the g_data_setting reply arrives, and
		// flowSetting stays null until then.
		getData();
	}

	/* 请求流量设置数据 */
	private void getData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "g_data_setting");
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
			@Override
			public void success(IoSession session, Object message, String key) {
				// Other keys are ignored here; only this reply is parsed, and only element 0 of
				// its data list is used.
				if (key.equals("g_data_setting")) {// 请求回来的数据
					FlowSetting flow = JsonUtil.getBeanData(
							message.toString(), FlowSetting.class);
					flowSetting = flow.getData().get(0);// 获取List第0位
					mHandler.sendEmptyMessage(1);
				}

			}

			@Override
			public void failure(IoSession session, Object message, String code) {

			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {

			}
		});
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

	/* 流量检测开关 */
	@OnClick(R.id.switch_btn)
	private void clickSwitch(View v) {
		// Before the first g_data_setting reply (or when it failed) the state to flip is unknown.
		if (flowSetting == null) {
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "o_data_monitoring");
		// Sends the opposite of the current state: for 1, 1 - 1 = 0 gives 0; for 0, 0 - 1 = -1
		// gives 1.
		map.put("status", Math.abs(flowSetting.getMonitoring() - 1));
		map.put("device", WiFiUtil.getWifiMAC(mContext));
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
			@Override
			public void success(IoSession session, Object message, String key) {
				if (key.equals("o_data_monitoring")) {// 请求回来的数据
					// The local copy is flipped the same way only after the device confirms, so
					// without a matching reply the switch keeps its old state.
					flowSetting.setMonitoring(Math.abs(flowSetting
							.getMonitoring() - 1));// 静默式修改数据
					mHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void failure(IoSession session, Object message, String code) {
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
			}
		});

	}

	/* 关于余量参数设置 */
	@OnClick(R.id.shengyu)
	private void shengyuClick(View v) {
		// The remaining-data amount is only stored locally and shown on screen; nothing is sent to
		// the device.
		final SetLiuLiangDialog dialog = new SetLiuLiangDialog(mContext);
		dialog.show();
		dialog.setClickListener(new BaseDialog.ButtonClickListener() {
			@Override
			public void okClick() {
				// The dialog closes before the input is checked, so an empty entry shows a toast
				// and the user must tap again.
				dialog.dismiss();
				String s = dialog.getEditTextStr();
				if (TextUtils.isEmpty(s)) {
					AbToastUtil.showToast(mContext, "流量不能为空");
				} else {
					AbSharedUtil.putString(mContext, "shengyu", s + "MB");
					mShengYu.setText(s + "MB");
				}
			}

			@Override
			public void cancleClick() {
				dialog.dismiss();
			}
		});
	}

	/* 返回 */
	@OnClick(R.id.title_left)
	private void fin(View v) {
		finish();
	}

	/* 结算日 滚动条 */
	@OnClick(R.id.relative_jiesuan)
	private void jiesuan(View v) {
		// Reads back the billing day saved by the handler; the wheel item index is used directly
		// as the day.
		position = AbSharedUtil.getInt(mContext, "position");
		final JieSuanSettingDialog dialog = new JieSuanSettingDialog(this);
		final WheelView wv = (WheelView)dialog.findViewById(R.id.wheel_view_wv);
		wv.setViewAdapter(new NumericWheelAdapter(this));
		wv.setCyclic(true);
		wv.setCurrentItem(position);
		dialog.setClickListener(new BaseDialog.ButtonClickListener() {

			@Override
			public void okClick() {
				// Shadows the field; the success callback captures this local, so the day stored
				// locally is the day that was sent.
				final int position = wv.getCurrentItem();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("key", "o_data_account_day");
				map.put("account_day", position);
				map.put("device", WiFiUtil.getWifiMAC(mContext));
				SocketUtil.getInstance().sendMessage(map,
						new MessageCallBack() {

							@Override
							public void success(IoSession session,
									Object message, String key) {
								if (key.equals("o_data_account_day")) {// 请求回来的数据
									flowSetting.setAccount_day(position);// 静默式修改数据
									mHandler.sendEmptyMessage(3);
								}
							}

							@Override
							public void failure(IoSession session,
									Object message, String code) {

							}

							@Override
							public void exceptionCaught(IoSession session,
									Throwable cause) {

							}
						});
				// Closes right after sending, without waiting for the reply.
				dialog.dismiss();
			}

			@Override
			public void cancleClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
