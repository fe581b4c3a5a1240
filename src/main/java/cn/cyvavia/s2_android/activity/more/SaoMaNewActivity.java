/*
 * Shows the newer, static scan-to-recharge guide. It sets the title and reports resume and pause
 * to Umeng analytics. Its scan button logs a scan_code event before it opens CaptureActivity.
 */
package cn.cyvavia.s2_android.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.tool.zxing.activity.CaptureActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 新版扫码充值引导页
 */
public class SaoMaNewActivity extends BaseActivity {

	@ViewInject(R.id.title_center)
	private TextView mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saoma_new);
		ViewUtils.inject(this);

		mTitle.setText("扫码充值");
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

	@OnClick(R.id.saoma)
	private void sao(View view) {
		MobclickAgent.onEvent(SaoMaNewActivity.this, "scan_code");
		Intent intent = new Intent(SaoMaNewActivity.this, CaptureActivity.class);
		// This guide does not call finish here, so pressing back in the scanner returns to it.
		startActivity(intent);
	}

	@OnClick(R.id.back_btn)
	private void click(View view) {
		finish();
	}

}
