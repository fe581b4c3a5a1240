/*
 * Lets the user edit the Wi-Fi name and password held in NewMainFragment's static fields, checks
 * them, and sends them as an o_wifi_change request through SocketUtil. onCreate fills the fields
 * from NewMainFragment.ssid, password and isPassword and loads a list of names from the name.txt
 * asset. A text watcher keeps the name under a weighted length by truncating it through
 * changTextHandler. The save click runs its input checks in a fixed order, reusing one
 * GeneralDialog for each problem, before calling modifySSIDAndPassword, whose reply becomes a
 * toast through mHandler.
 */
package cn.cyvavia.s2_android.activity.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.UiUtils;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.core.session.IoSession;

public class ModifyPassActivity extends BaseActivity {

	@ViewInject(R.id.title_center)
	private TextView mTitle;

	@ViewInject(R.id.title_right_text)
	private TextView mSave;

	@ViewInject(R.id.wifi_name_edittext)
	private EditText wifiNameEdittext;

	@ViewInject(R.id.wifi_pass_edittext)
	private EditText wifiPassEdittext;

	@ViewInject(R.id.pass_btn)
	private Button passwordBtn;
	
	/**
	 * Lines of the name.txt asset, loaded once in onCreate and used only by randomSSID.
	 */
	private ArrayList<String> list;
	
	private Context mContext;

	@OnClick(R.id.title_left_image)
	private void click(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pass);
		ViewUtils.inject(this);
		mContext = this;

		mTitle.setText("修改WiFi名称和密码");
		mSave.setVisibility(View.VISIBLE);
		mSave.setText("保存");
		// Created once here, since every branch of save reconfigures and reuses this single dialog
		// instance.
		mGeneralDialog = new GeneralDialog(this);
		list = readAsset();
		if (NewMainFragment.ssid != null)
			wifiNameEdittext.setText(NewMainFragment.ssid);
		if (NewMainFragment.password != null)
			wifiPassEdittext.setText(NewMainFragment.password);
		// The random-password button stays hidden in both modes; the enable and colour settings
		// below only set its state.
		passwordBtn.setVisibility(View.GONE);
		// When isPassword is false the password field is locked with a hint, and save skips the
		// length and character check for it.
		if (!NewMainFragment.isPassword) {
			wifiPassEdittext.setEnabled(false);
			passwordBtn.setEnabled(false);
			wifiPassEdittext.setHint("快速连接方式，无需设置密码");
			wifiPassEdittext.setHintTextColor(getResources().getColor(
					R.color.text_black));
			passwordBtn.setBackgroundResource(R.drawable.shape_unenable_btn);
			passwordBtn.setTextColor(getResources().getColor(R.color.gray));
		} else {
			wifiPassEdittext.setEnabled(true);
			wifiPassEdittext.setHint("");
			passwordBtn.setEnabled(true);
			passwordBtn.setTextColor(getResources().getColor(R.color.blue));
		}

		wifiNameEdittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText from changTextHandler, which
				// re-measures the already truncated text.
				setLength();
			}
		});
	}
	
	/**
	 * Reads name.txt line by line; on an IOException the lines read so far are kept, so the list
	 * may be partial or empty.
	 */
	private ArrayList<String> readAsset() {
		ArrayList<String> list = new ArrayList<>();
		try {
			InputStream is = getAssets().open("name.txt");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String lineTxt = null;
			while ((lineTxt = br.readLine()) != null) {
				list.add(lineTxt);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Truncated name computed by setLength and written back later by changTextHandler.
	 */
	private String ssidText;

	// 中文及全角字符按 1.6 计，其余按 1 计，总长超过 16.3 时截断名称
	private void setLength() {

		char data[] = wifiNameEdittext.getText().toString().toCharArray();

		// leng counts the characters that fit under the limit, size is their weighted total.
		int leng = 0;
		float size = 0;
		for (int i = 0; i < data.length; i++) {
			String str = "" + data[i];

			Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
			Pattern p2 = Pattern.compile("[\ufe30-\uffa0]");
			Matcher m = p.matcher(str);
			Matcher m2 = p2.matcher(str);
			if (m.matches() || m2.matches() || "。".equals(str)
					|| "、".equals(str)) {
				size += 1.6F;
			} else {
				size += 1;
			}
			// Example: ten Chinese characters weigh 16.0 and fit, and an eleventh brings 17.6, so
			// leng stays 10. Seventeen ASCII characters reach 17, so the name is cut at 16. Once
			// over the limit, later characters keep adding weight but never raise leng, and the
			// filter tightened to leng blocks further typing.
			if (size > 16.3) {
				changTextHandler.sendEmptyMessage(0);
				wifiNameEdittext
						.setFilters(new InputFilter[] { new LengthFilter(leng) });
				continue;
			} else {
				leng++;
				// While under the limit the cap is a plain 16-character filter, so a name of
				// single-weight characters is also held to 16.
				wifiNameEdittext
						.setFilters(new InputFilter[] { new LengthFilter(16) });
			}
		}
		// Computed before the queued message is handled, so the handler writes this final value
		// and not a partial one.
		ssidText = wifiNameEdittext.getText().toString().substring(0, leng);
	}

	/**
	 * The truncation is posted here, so setText runs after the watcher callback has returned, not
	 * inside it.
	 */
	private Handler changTextHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			wifiNameEdittext.setText(ssidText);
			wifiNameEdittext.setSelection(ssidText.length());
		}
	};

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
	 * Bound to the thread that creates the activity, and the socket callback reports through it so
	 * the toast and finish run there. Message 0 closes the screen after a success toast, and
	 * message 1 keeps it open for a retry.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				AbToastUtil.showToast(ModifyPassActivity.this,
						"修改成功!WiFi热点正在重启，稍后请重新连接网络!");
				ModifyPassActivity.this.finish();
				break;
			case 1:
				AbToastUtil.showToast(ModifyPassActivity.this, "修改失败,请重试!");
				break;
			default:
				break;
			}
		}
	};

	GeneralDialog mGeneralDialog;

	@OnClick(R.id.title_right_text)
	private void save(View v) {

		final String ssid = wifiNameEdittext.getText().toString();
		final String password = wifiPassEdittext.getText().toString();

		// The checks run in this order: an empty, all-space or rejected name first. Next comes an
		// empty password, which may still be sent after confirmation even in password mode. Then,
		// only in password mode, the password must be 8 to 16 letters and digits. Otherwise the
		// request is sent directly.
		if (ssid == null || "".equals(ssid) || ssid.replace(" ", "").isEmpty()
				|| isSSID(ssid)) {
			mGeneralDialog.setNoButtonVisibility(View.GONE);
			mGeneralDialog.setTitle("提示");
			mGeneralDialog.setShowPosition(Gravity.CENTER);
			mGeneralDialog.setDialogMargin(50, 0, 50, 0);
			mGeneralDialog.setContent(getString(R.string.change_ssid_notice));
			mGeneralDialog.setYes("确定");
			mGeneralDialog.setClickListener(new BaseDialog.ButtonClickListener() {
				@Override
				public void okClick() {
					mGeneralDialog.dismiss();
				}

				@Override
				public void cancleClick() {
				}
			});
			mGeneralDialog.show();
		} else if (password.isEmpty()) {
			mGeneralDialog.setNoButtonVisibility(View.VISIBLE);
			mGeneralDialog.setTitle("提示");
			mGeneralDialog.setShowPosition(Gravity.CENTER);
			mGeneralDialog.setDialogMargin(50, 0, 50, 0);
			mGeneralDialog.setContent("密码为空,继续使用可能存在风险");
			mGeneralDialog.setYes("继续设置");
			mGeneralDialog.setNo("取消");
			mGeneralDialog.setClickListener(new BaseDialog.ButtonClickListener() {
				@Override
				public void okClick() {
					mGeneralDialog.dismiss();
					// Same no-change test as the direct path, so confirming an unchanged empty
					// password sends nothing.
					if (ssid.equals(NewMainFragment.ssid) && password.equals(NewMainFragment.password)) {
						AbToastUtil.showToast(mContext, "您未做任何修改!");
						return;
					}
					MobclickAgent.onEvent(mContext, "change_password");
					modifySSIDAndPassword(ssid, password);
				}

				@Override
				public void cancleClick() {
					mGeneralDialog.dismiss();
				}
			});
			// Avoids calling show on the dialog again if it is already visible from an earlier
			// click.
			if (!mGeneralDialog.isShowing()) {
				mGeneralDialog.show();
			}
		} else if (NewMainFragment.isPassword
				&& (password.length() < 8 || password.length() > 16 || !isPwd(password))) {
			mGeneralDialog.setNoButtonVisibility(View.GONE);
			mGeneralDialog.setTitle("提示");
			mGeneralDialog.setShowPosition(Gravity.CENTER);
			mGeneralDialog.setDialogMargin(50, 0, 50, 0);
			mGeneralDialog.setContent(getString(R.string.change_pwd_notice));
			mGeneralDialog.setYes("确定");
			mGeneralDialog.setClickListener(new BaseDialog.ButtonClickListener() {
				@Override
				public void okClick() {
					mGeneralDialog.dismiss();
				}

				@Override
				public void cancleClick() {
				}
			});
			mGeneralDialog.show();
		} else {
			// Compares against the fragment's stored values; if those are null, equals returns
			// false and the request is sent.
			if (ssid.equals(NewMainFragment.ssid)
					&& password.equals(NewMainFragment.password)) {
				AbToastUtil.showToast(mContext, "您未做任何修改!");
				return;
			}
			MobclickAgent.onEvent(mContext, "change_password");
			modifySSIDAndPassword(ssid, password);
		}
	}

	private void modifySSIDAndPassword(String ssid, String password) {
		MobclickAgent.onEvent(mContext, "modify_ssid_password");
		// The key names the command, and the callback also matches it to pick out its reply. The
		// map also carries the new credentials and the MAC address from WiFiUtil.getWifiMAC.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "o_wifi_change");
		map.put("ssid", ssid);
		map.put("password", password);
		map.put("device", WiFiUtil.getWifiMAC(this));
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
			@Override
			public void success(IoSession session, Object obj, String key) {
				String mess = obj.toString();
				// Replies under other keys are ignored. A reply counts as success when its text
				// contains the character 0 anywhere, and as failure otherwise.
				if ("o_wifi_change".equals(key)) {
					int code_begin = mess.indexOf("code");
					int code_end = mess.indexOf(",", code_begin);
					String result = mess.substring(code_begin, code_end);
					if (mess.contains("0")) {
						mHandler.sendEmptyMessage(0);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				}
			}

			@Override
			public void failure(IoSession session, Object obj, String key) {
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {

			}
		});
	}

	/**
	 * Returns true when the text contains any character in the listed ranges, and save then
	 * rejects the name. The surrogate-pair ranges match supplementary code points written as
	 * UTF-16 pairs.
	 */
	private boolean isSSID(String str) {

		String reg = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]";

		Pattern p = Pattern.compile(reg, Pattern.UNICODE_CASE
				| Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * Accepts only non-empty strings of ASCII letters and digits: "abc12345" passes, and
	 * "abc-1234" fails.
	 */
	private boolean isPwd(String str) {
		Pattern p = Pattern.compile("^[0-9a-zA-Z]+$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	@OnClick(R.id.name_btn)
	private void randomSSID(View v) {
		Random random = new Random(System.currentTimeMillis());
		// If the list is empty, nextInt throws IllegalArgumentException. Seeding from the clock
		// gives a different pick on each click.
		int position = random.nextInt(list.size());
		String name = list.get(position);
		wifiNameEdittext.setText(name);
		UiUtils.hideKeyboard(this, v);
	}

	@OnClick(R.id.pass_btn)
	private void randomPassword(View v) {
		wifiPassEdittext.setText(getRandomPassword());
		UiUtils.hideKeyboard(this, v);
	}

	/**
	 * Digits are appended as text, so leading zeros are kept and the result is always eight
	 * characters, e.g. "04718293".
	 */
	private String getRandomPassword() {// 随机生成8位 0 到 9 之间的随机数。
		String pwd = "";
		Random ran = new SecureRandom();
		for (int i = 0; i < 8; i++) {
			pwd = pwd + ran.nextInt(10);
		}
		return pwd;
	}
}
