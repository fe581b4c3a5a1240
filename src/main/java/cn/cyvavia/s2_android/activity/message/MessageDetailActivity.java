/*
 * Shows a single message in full and lets the user delete it. onCreate reads the MessageBean
 * passed under "bean", sets the title right away and requests the full detail over SocketUtil. The
 * first entry of the response is stored in mBean, and mHandler then displays its decoded detail.
 * The title-bar delete asks for confirmation in a GeneralDialog, sends o_message_delete with this
 * message's id and closes the screen through mHandler on success. Messages of type 2 also show a
 * recharge button that opens SaoMaActivity.
 */
package cn.cyvavia.s2_android.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.activity.more.SaoMaActivity;
import cn.cyvavia.s2_android.bean.MessageBean;
import cn.cyvavia.s2_android.bean.MessageDetailBean;
import cn.cyvavia.s2_android.bean.MessageDetailReturnData;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.mina.core.session.IoSession;

public class MessageDetailActivity extends BaseActivity {

	@ViewInject(R.id.title_center)
	private TextView title; // 标题
	@ViewInject(R.id.message_detail_text)
	private TextView messageDetailText; // 消息详情
	@ViewInject(R.id.title_right_text)
	private TextView rightText;
	@ViewInject(R.id.recharge_button)
	private Button rechargeButton;

	private MessageDetailBean mBean;
	private Context mContext;

	@OnClick(R.id.title_left)
	private void fin(View view) {
		finish();
	}

	@OnClick(R.id.recharge_button)
	private void recharge(View view) { // 立即充值按钮添加点击事件
		startActivity(new Intent(this, SaoMaActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		ViewUtils.inject(this);
		mContext = this;

		rightText.setVisibility(View.VISIBLE);
		rightText.setText("删除");


		// MessageActivity puts this extra under "bean" when a row is tapped outside selection
		// mode.
		mMessageBean = (MessageBean) getIntent().getSerializableExtra("bean");
		// The request is sent before the title is set; the detail text arrives later through
		// mHandler.
		getData("" + mMessageBean.getMessage_id());

		try {
			title.setText(URLDecoder.decode(mMessageBean.getTitle(), "utf-8")); // 设置标题
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Nothing else changes this button's visibility; for other types it keeps whatever the
		// layout sets.
		if (mMessageBean.getType() == 2) {
			rechargeButton.setVisibility(View.VISIBLE);
		}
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

	/**
	 * what=0 fills in the detail text from mBean after the fetch has stored it. what=1 follows a
	 * successful delete: it shows a toast and then closes the screen through fin, which ignores
	 * its view argument.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					messageDetailText.setText(URLDecoder.decode(mBean.getDetail(), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				AbToastUtil.showToast(mContext, "删除成功");
				fin(new View(mContext));
				break;

			}
		}

	};

	private void getData(String msgID) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "g_message_detail");
		map.put("message_id", msgID);
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
			@Override
			public void success(IoSession session, Object message, String key) {
				if ("g_message_detail".equals(key)) {
					String msg=message.toString();
					MessageDetailReturnData messageDetails = JsonUtil.getBeanData(msg, MessageDetailReturnData.class);
					if (messageDetails != null) {
						// Only the first entry of the returned data list is used.
						mBean = messageDetails.getData().get(0);
						mHandler.sendEmptyMessage(0);
					}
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

	/**
	 * Set once in onCreate from the intent and read again by the delete confirmation to get the
	 * id.
	 */
	private MessageBean mMessageBean;

	@OnClick(R.id.title_right_text)
	private void delete(View view) {
		final GeneralDialog dialog = new GeneralDialog(mContext);
		// 设置dialog 属性
		dialog.setDialogMargin(50, 0, 50, 0);
		dialog.setShowPosition(Gravity.CENTER);
		dialog.setTitle("确认删除消息 ?");
		dialog.setYes("确认");
		dialog.setNo("取消");
		// The dialog is dismissed as soon as the request is sent, without waiting for a reply.
		// Only a success response with the matching key leads to what=1.
		dialog.setClickListener(new BaseDialog.ButtonClickListener() {
			@Override
			public void okClick() {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("key", "o_message_delete");
				// A single id is sent here, while the list screen sends a comma-joined string
				// under the same key.
				map.put("message_id",mMessageBean.getMessage_id());
				map.put("device", WiFiUtil.getWifiMAC(mContext));
				SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
					@Override
					public void success(IoSession session, Object message, String key) {
						if ("o_message_delete".equals(key)) {
							mHandler.sendEmptyMessage(1);
						}
					}
					@Override
					public void failure(IoSession session, Object message, String code) {
						System.out.println();
					}
					@Override
					public void exceptionCaught(IoSession session, Throwable cause) {
						System.out.println();
					}
				});
				dialog.dismiss();
			}
			@Override
			public void cancleClick() {
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

}
