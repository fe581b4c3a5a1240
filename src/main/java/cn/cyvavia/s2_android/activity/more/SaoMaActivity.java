/*
 * Shows a three-page scan-to-recharge guide in a ViewPager, where each page is a SaoOneFragment
 * built from the same index of pics and words. A single-thread scheduler moves currentItem forward
 * and posts to a main-thread handler, which moves the pager. A user swipe writes the chosen page
 * back into currentItem, so the automatic rotation carries on from there. The scan button hands
 * off to CaptureActivity and closes the guide.
 */
package cn.cyvavia.s2_android.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.tool.zxing.activity.CaptureActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 扫码充值引导页面
 */
public class SaoMaActivity extends BaseFragmentActivity {

	@ViewInject(R.id.saoviewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.title_center)
	private TextView mTitle;

	/**
	 * pics and words are paired by index, and the page count comes from pics alone, so both arrays
	 * must keep the same length.
	 */
	private int[] pics = { R.drawable.sao_first, R.drawable.sao_second, R.drawable.sao_third };
	private String[] words = { "第一步：点击流量球", "第二步：点击充流量", "第三步：打开扫描对准二维码即可进入充值页面" };
	/** 定时任务 */
	private ScheduledExecutorService mScheduledExecutorService;
	/** 当前页 */
	private int currentItem = 0;

	@OnClick(R.id.back_btn)
	private void click(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saoma);
		ViewUtils.inject(this);

		mTitle.setText("扫码充值");

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), pics);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				currentItem = pos;
			}
		});

		// The first step runs after one second.
		mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔4秒钟切换一张图片
		mScheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer would otherwise keep firing and hold this finished guide.
		mScheduledExecutorService.shutdown();
	}

	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (mViewPager) {
				// The index wraps over the three pages, so 0 goes to 1, then 2, then back to 0.
				currentItem = (currentItem + 1) % pics.length;
				// The task runs on the scheduler's thread, so it only posts a message; the pager
				// itself is moved in handler.
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch the ViewPager.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(currentItem);
		};

	};

	@OnClick(R.id.saoma)
	private void sao(View view) {
		Intent intent = new Intent(SaoMaActivity.this, CaptureActivity.class);
		startActivity(intent);
		// The guide closes once the scanner opens, so pressing back from the scanner skips this
		// page.
		finish();
	}

	/**
	 * 引导图片轮播的适配器
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public int[] pics;

		public ImagePagerAdapter(FragmentManager fm, int[] pics) {
			super(fm);
			this.pics = pics;
		}

		@Override
		public int getCount() {
			return pics.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its picture and its caption from the same position.
			return SaoOneFragment.newInstance(pics[position], words[position]);
		}

	}

}
