/*
 * Hosts two pager pages, shared files and shared links, under one title bar that switches between
 * a normal mode and a multi-select mode. Tab buttons, page changes and title-bar actions all send
 * select codes to mSelectListener, which the tab handlers and setShareSelect keep pointed at the
 * current page. The fragments call back through ToolListener (show, isShow) to switch the bar and
 * through SelectNumInterface (selectNum) to update the selected count. Back presses go first to
 * mBackHandedFragment, and onActivityResult reloads the page whose child activity returned.
 */
package cn.cyvavia.s2_android.activity.sharefile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BackHandledInterface;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
import cn.cyvavia.s2_android.activity.fileexplore.BoxFileExplorerActivity;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.inter.ToolListener;
import cn.cyvavia.s2_android.view.NoScrollViewPager;
import cn.cyvavia.s2_android.view.SelectNumInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShareFileFragmentActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,ToolListener,BackHandledInterface,SelectNumInterface
{
	@ViewInject(R.id.title_left)
	private ImageView leftImg;
	@ViewInject(R.id.cancel_text)
	private TextView cancelText;
	@ViewInject(R.id.choose_text)
	private TextView chooseText;
	@ViewInject(R.id.title_text)
	private TextView titleText;
	@ViewInject(R.id.share_lin)
	private LinearLayout shareBtnLin;
	@ViewInject(R.id.share_file_viewPager)
	private NoScrollViewPager mViewPager;
	@ViewInject(R.id.share_file_btn)
	private Button shareFileBtn;
	@ViewInject(R.id.share_http_btn)
	private Button shareHttpBtn;
	@ViewInject(R.id.no_sdcard_rel)
	private RelativeLayout mNoSDcard;
	
	/**
	 * Order matters: index 0 is the file page and index 1 is the link page, matching
	 * setCurrentItem and onPageSelected.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private LazyFragment mBackHandedFragment;
	private FragmentPagerAdapter mAdapter;

	private ShareFileFragment shareFileFragment;
	private ShareHttpFragment shareHttpFragment;
	private boolean isShow;
	/**
	 * Receiver of select codes; it must follow the visible page, otherwise select-all or delete
	 * would act on the hidden page.
	 */
	private BoxFileExplorerActivity.SelectListener mSelectListener;

	@Override
	public void onBackPressed() {
		// The current fragment gets the first chance at the back press; the activity finishes only
		// when none is set or the fragment returns false.
		if (mBackHandedFragment == null
				|| !mBackHandedFragment.onBackPressed()) {
			finish();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_file);
		ViewUtils.inject(this);
		init();
		// This runs after ViewUtils.inject because titleText is only bound by injection; it shows
		// a zero count from the start.
		selectNum(0);
	}

	private void init() {
		shareFileFragment = new ShareFileFragment();
		shareHttpFragment = new ShareHttpFragment();
        shareFileFragment.setToolListener(this);
        shareHttpFragment.setToolListener(this);

        // Both start on the file page because the pager opens at item 0.
        mSelectListener = shareFileFragment;
        mBackHandedFragment = shareFileFragment;
        
        mFragments.add(shareFileFragment);
        mFragments.add(shareHttpFragment);
		
        FragmentPagerAdapter mViewpagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mViewpagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		
		// A flag of 0 shows the no-SD-card overlay; ShareHttpFragment.loadLinks also skips its
		// request in that case.
		if (NewMainFragment.IS_HAVE_SDCARD == 0) {
			mNoSDcard.setVisibility(View.VISIBLE);
		}else {
			mNoSDcard.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void setSelectedFragment(LazyFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}

	// select codes: 2 select all, 3 deselect all, 4 leave selection, 6 delete
	@OnClick(R.id.cancel_btn)
	private void cancle(View view){
		mSelectListener.select(4);
	}
	
	@OnClick(R.id.delete_btn)
	private void delete(View view){
		
		// Code 6 is sent before show(false), whose hideTitle then sends code 4, so the page still
		// has its selection state when the delete arrives.
		mSelectListener.select(6);
		show(false);
	}

	/**
	 * Puts the label back to "choose" so the next tap re-enters selection from the start, then
	 * tells the current page to leave selection with code 4.
	 */
	private void hideTitle() {
		cancelText.setVisibility(View.GONE);
		leftImg.setVisibility(View.VISIBLE);
		chooseText.setText(getString(R.string.choose));
		chooseText.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
		shareBtnLin.setVisibility(View.VISIBLE);
		mSelectListener.select(4);
	}
	
	private void showTitle() {
		leftImg.setVisibility(View.GONE);
		cancelText.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		shareBtnLin.setVisibility(View.GONE);
		chooseText.setVisibility(View.VISIBLE);
		// Set here as well as in show because chooseTextClick calls showTitle directly.
		isShow = true;
	}
	
	@Override
	public void show(boolean show) {
		isShow = show;
		if (show) {
			showTitle();
		}else {
			hideTitle();
		}
	}
	@Override
	public boolean isShow() {
		return isShow;
	}
	
	@OnClick(R.id.back_img)
	private void fin(View view) {
		if (mBackHandedFragment == null
				|| !mBackHandedFragment.onBackPressed()) {
			finish();
		}
	}
	
	@OnClick(R.id.cancel_text)
	private void cancelText(View view) {
		hideTitle();
	}
	

	@OnClick(R.id.share_file_btn)
	private void shareFileClick(View view) {
		// The disabled button marks the current tab, and the other is re-enabled.
		view.setEnabled(false);
		shareHttpBtn.setEnabled(true);
		mViewPager.setCurrentItem(0);
		mSelectListener = shareFileFragment;
	}
	
	@OnClick(R.id.share_http_btn)
	private void shareHttpClick(View view) {
		view.setEnabled(false);
		shareFileBtn.setEnabled(true);
		mViewPager.setCurrentItem(1);
		mSelectListener = shareHttpFragment;
	}
	
	@OnClick(R.id.choose_text)
	private void chooseTextClick(TextView view) {
		if (view.getText().equals(getString(R.string.choose))) {
			view.setText(getString(R.string.all_choose));
			showTitle();
		}else if (view.getText().equals(getString(R.string.all_choose))) {
			view.setText(getString(R.string.cancel_all_choose));
			mSelectListener.select(2); 
		}else if (view.getText().equals(getString(R.string.cancel_all_choose))) {
			view.setText(getString(R.string.all_choose));
			mSelectListener.select(3); 
		}
	}
	
	/**
	 * Performs the same switch as the tab clicks, for page changes that come from the pager.
	 */
	private void setShareSelect(boolean isLinkPage) {
		if (isLinkPage) {
			mSelectListener = shareHttpFragment;
			shareFileBtn.setEnabled(true);
			shareHttpBtn.setEnabled(false);
		} else {
			mSelectListener = shareFileFragment;
			shareFileBtn.setEnabled(false);
			shareHttpBtn.setEnabled(true);
		}
	}
	@Override
	public void selectNum(int num) {
		String countFormat = getResources().getString(R.string.choose_num);
		// choose_num takes one integer; for example, num 3 is formatted into that resource's
		// pattern.
		String countText = String.format(countFormat, num);
		titleText.setText(countText);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Sent before setShareSelect, while mSelectListener still points at the page being left,
		// so that page exits selection mode.
		mSelectListener.select(4);
		if (position == 0) {
			setShareSelect(false);
		} else {
			setShareSelect(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == 0) {
			if (data != null) {
				shareFileFragment.getImagerData(data);
			}else {
				shareFileFragment.lazyLoad();
			}
		}

		if (requestCode == 2 && resultCode == 2) {
			shareFileFragment.lazyLoad();

		}

		if (requestCode == 1 && resultCode == 1) {
			shareHttpFragment.lazyLoad();
		}
	}
	
}
