/*
 * Closes on the title's left button and has no other behavior; everything shown comes from the
 * layout.
 */
package cn.cyvavia.s2_android.activity;

import android.os.Bundle;
import android.view.View;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 客服：客服电话和客服 QQ，文字都在 activity_service 布局里。
 */
public class ServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		// Injection binds the @OnClick handler below; without it the back button would do nothing.
		ViewUtils.inject(this);
	}

	@OnClick(R.id.title_left)
	private void back(View view) {
		finish();
	}
}
