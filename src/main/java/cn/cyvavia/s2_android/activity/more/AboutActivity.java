/*
 * Reads the app's own PackageInfo once in onCreate and fills two labels through formatted string
 * resources.
 */
package cn.cyvavia.s2_android.activity.more;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 关于：版本号、更新时间（均取自已安装的包）和版权信息。
 */
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.tv_about_version)
	private TextView mVersion;
	@ViewInject(R.id.tv_about_updata_time)
	private TextView mUpdateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// about_version and about_updata_time are format strings, and the value passed fills
			// them.
			mVersion.setText(getString(R.string.about_version, info.versionName));
			// lastUpdateTime is in milliseconds, and SimpleDateFormat renders it in the device's
			// default time zone.
			mUpdateTime.setText(getString(R.string.about_updata_time,
					new SimpleDateFormat("yyyy-MM-dd").format(new Date(info.lastUpdateTime))));
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, both labels keep their layout text.
			e.printStackTrace();
		}
	}

	@OnClick(R.id.title_left)
	private void back(View view) {
		finish();
	}
}
