/*
 * Hosts a two-page pager, images at index 0 and videos at index 1, over the local media lists, and
 * runs a selection mode for uploading them. Tapping the header's right text, or an adapter
 * callback to isSelected, swaps the title bar for an upload bar and turns on select icons. The
 * back key, either cancel control or a finished upload swaps them back. The static isShow flag
 * records whether selection mode is on, and most page access goes through mFragments by index,
 * cast as LocalImageFragment at 0 and LocalVideoFragment at 1. A "refresh" broadcast, and each
 * resume after the first, redraw the pages' upload states.
 */
package cn.cyvavia.s2_android.activity.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.adapter.LocalImageFragmentAdapter;
import cn.cyvavia.s2_android.adapter.LocalVideoFragmentAdapter;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.mina.MediaClient;
import cn.cyvavia.s2_android.view.SelectNumInterface;
import cn.cyvavia.s2_android.view.inter.ImageUploadClickListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LocalImageActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, LocalImageFragmentAdapter.ImageSelectListener,
		LocalVideoFragmentAdapter.VideoSelectListener,
		SelectNumInterface {

	private FragmentPagerAdapter mAdapter;
	/**
	 * True only until the first onResume finishes, so the resume that follows onCreate does not
	 * try to refresh pages that have not loaded yet.
	 */
	boolean isCreate = true;
	/**
	 * Static, so the adapters can reach the pages. initDatas empties it, then adds the image page
	 * first and the video page second.
	 */
	public static List<Fragment> mFragments = new ArrayList<Fragment>();
	private Context mContext;
	/**
	 * Picks which of the two title texts the center title shows. Only onClick toggles it, and
	 * nothing else here reads it.
	 */
	private boolean isLocal = true;
	@ViewInject(R.id.iv_arrows)
	private ImageView mArrowsImg;
	@ViewInject(R.id.image_down_rela)
	private RelativeLayout uploadRela;
	@ViewInject(R.id.title_center)
	private TextView mTitleView;
	@ViewInject(R.id.select_num)
	private TextView selectNum;
	@ViewInject(R.id.layout_image)
	private LinearLayout mLayout;
	@ViewInject(R.id.xiazai_line)
	private View mImageLine;
	@ViewInject(R.id.shangchuan_line)
	private View mVideoLine;
	@ViewInject(R.id.image_text)
	private TextView mImageTextView;
	@ViewInject(R.id.video_text)
	private TextView mVideoTextView;
	@ViewInject(R.id.image_viewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.title_right_text)
	private TextView mRightTextView;

	private int[] clickCount = new int[2];

	LocalImageFragment imgFragment;
	LocalVideoFragment mLocalVideoFragment;
	MediaClient mMediaClient;
	/**
	 * Static; true while selection mode is on. onKeyDown reads it to decide whether back leaves
	 * selection mode or goes to the default handling.
	 */
	public static boolean isShow;
	
	@ViewInject(R.id.title_rela)
	private RelativeLayout titleRela;
	@ViewInject(R.id.title_left_text)
	private TextView titleCancelText;
	@ViewInject(R.id.title_left)
	private ImageView titleLeftImg;
	@ViewInject(R.id.title_right_img)
	private ImageView titleRightImg;
	@ViewInject(R.id.line)
	private LinearLayout lineLayout;
	
	
	/**
	 * Kept in the same order as mFragments: index 0 is the image page and 1 is the video page.
	 */
	private List<ImageUploadClickListener> mImageUploadClickListener = new ArrayList<ImageUploadClickListener>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		this.mContext = this;
		ViewUtils.inject(this);
		// One client per activity instance; mediaUpload hands the picked items to it.
		mMediaClient = new MediaClient(mContext);
		mRightTextView.setVisibility(View.VISIBLE);
		mRightTextView.setText("选择");
		// initDatas touches the injected views, so it must run after ViewUtils.inject.
		initDatas();

		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		IntentFilter intentFilter = new IntentFilter("refresh");
		this.registerReceiver(myBroadcastReceiver, intentFilter);

	}

	// 广播接收
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the visible page is refreshed; index 0 is the image page and any other index is
			// treated as the video page.
			if(mViewPager.getCurrentItem() == 0){
				((LocalImageFragment) mFragments.get(0)).refreshView();
			}else{
				((LocalVideoFragment) mFragments.get(1)).refreshView();
			}
			
		}
	};

	private void initDatas() {
		mArrowsImg.setImageResource(R.drawable.image_arrows_up);
		uploadRela.setVisibility(View.GONE);
		imgFragment = new LocalImageFragment();
		// The list is static and outlives the activity, so without this clear a second launch
		// would give the pager four pages instead of two.
		mFragments.clear();
		mFragments.add(imgFragment);
		mLocalVideoFragment = new LocalVideoFragment();
		mFragments.add(mLocalVideoFragment);
		mImageUploadClickListener.add(imgFragment);
		mImageUploadClickListener.add(mLocalVideoFragment);
		// The adapter reads mFragments on each call, so its count is 2 once the two adds above
		// have run.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};

		// Enters selection mode from the header's right text: shows the upload bar, hides the
		// title bar, and turns select icons on for the visible page only.
		this.mRightTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShow = true;
				uploadRela.setVisibility(View.VISIBLE);
				titleRela.setVisibility(View.GONE);
				if(mViewPager.getCurrentItem() == 0){
					((LocalImageFragment)mFragments.get(0)).showSelectIcon(true);
				}else if(mViewPager.getCurrentItem() == 1){
					((LocalVideoFragment)mFragments.get(1)).showSelectIcon(true);
				}
			}
		});
		mViewPager.setAdapter(mAdapter);
		// With only two pages, this keeps both fragments alive, so neither is destroyed while the
		// other is shown and the casts on either index reach a live page.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(this);

	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mImageLine.setSelected(true);
		
		// A page that has not loaded its list yet has nothing to refresh.
		if (!isCreate) {
			if (((LocalImageFragment) mFragments.get(0)).getData() != null) {
				((LocalImageFragment) mFragments.get(0)).refreshView();
			}
			if (((LocalVideoFragment) mFragments.get(1)).getData() != null) {
				((LocalVideoFragment) mFragments.get(1)).refreshView();
			}
		}
		isCreate = false;
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(myBroadcastReceiver);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back in selection mode is consumed here. It restores the normal header, resets the
		// counter text to zero and turns off the select icons. Any other key, or back outside
		// selection mode, goes to the default handling.
		if (isShow && keyCode == KeyEvent.KEYCODE_BACK) {
			isShow = false;
			selectNum.setText("已选中0个媒体文件");
			uploadRela.setVisibility(View.GONE);
			titleRela.setVisibility(View.VISIBLE);
			titleCancelText.setVisibility(View.GONE);
			titleCancelText.setText("取消");
			titleLeftImg.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);
			titleRightImg.setVisibility(View.GONE);
			titleRightImg.setImageResource(R.drawable.image_upload_icon);
			mRightTextView.setVisibility(View.VISIBLE);

			// Both pages are cleared, but only when their list is loaded and non-empty, because
			// showSelectIcon loops over the list and a null list would throw.
			if(((LocalImageFragment)mFragments.get(0)).getData() != null && ((LocalImageFragment)mFragments.get(0)).getData().size() != 0){
				((LocalImageFragment)mFragments.get(0)).showSelectIcon(false);
			}
			if(((LocalVideoFragment)mFragments.get(1)).getData() != null && ((LocalVideoFragment)mFragments.get(1)).getData().size() != 0){
				((LocalVideoFragment)mFragments.get(1)).showSelectIcon(false);
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	};

	/**
	 * 设置备份圆圈显示
	 */
	private void setCircle() {

		if (AbSharedUtil.getBoolean(mContext, "img_backup", false)) {
			((LocalImageFragment) mFragments.get(0)).refreshView();
		}
		if (AbSharedUtil
				.getBoolean(mContext, "video_backup", false)) {
			((LocalVideoFragment) mFragments.get(1)).refreshView();
		}

	}

	/**
	 * ViewPager操作
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Position 0 styles the image tab and underline; any other position styles the video tab.
		if (position == 0) {
			setTabTextState(true);
			mImageLine.setSelected(true);
			mVideoLine.setSelected(false);
		} else {
			setTabTextState(false);
			mImageLine.setSelected(false);
			mVideoLine.setSelected(true);
		}
	}

	private void setTabTextState(boolean isImage) {
		if (isImage) {
			mImageTextView.setTextColor(getResources().getColor(
					R.color.blue_bg));
			mVideoTextView.setTextColor(getResources().getColor(
					R.color.grey_text));
		} else {
			mImageTextView.setTextColor(getResources().getColor(
					R.color.grey_text));
			mVideoTextView.setTextColor(getResources().getColor(
					R.color.blue_bg));
		}
	}

	@OnClick({ R.id.video_text, R.id.image_text })
	private void tabClick(View v) {
		switch (v.getId()) {
		case R.id.image_text:
			setTabTextState(true);
			// Passing false jumps without the swipe animation; onPageSelected still runs when the
			// page actually changes, and it moves the underline.
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.video_text:
			setTabTextState(false);
			mViewPager.setCurrentItem(1, false);
			break;

		default:
			break;
		}
	}

	private void setData() {

	}

	@OnClick(R.id.title_left)
	private void back(View view) {
		this.finish();
	}

	@OnClick(R.id.title_left_text)
	private void cancel(View view) {
		selectNum.setText("已选中0个媒体文件");
		isShow = false;
		uploadRela.setVisibility(View.GONE);
		titleRela.setVisibility(View.VISIBLE);
		titleCancelText.setVisibility(View.GONE);
		titleCancelText.setText("取消");
		titleLeftImg.setVisibility(View.VISIBLE);
		titleRightImg.setVisibility(View.GONE);
		mLayout.setVisibility(View.VISIBLE);
		lineLayout.setVisibility(View.VISIBLE);
		titleRightImg.setImageResource(R.drawable.image_upload_icon);
		mRightTextView.setVisibility(View.VISIBLE);
		if(mViewPager.getCurrentItem() == 0 ){
			((LocalImageFragment) mFragments.get(0)).showSelectIcon(false);
		}else if(mViewPager.getCurrentItem() == 1){
			((LocalVideoFragment) mFragments.get(1)).showSelectIcon(false);
		}
		
	}

	@OnClick(R.id.title_center)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_center:
			// Only the title text and arrow drawable change; the pager and its lists stay as they
			// are.
			if (isLocal) {
				mTitleView.setText("手机相册");
				mArrowsImg.setBackgroundResource(R.drawable.image_arrows_up);
				isLocal = false;

			} else {
				mTitleView.setText("手由宝相册");
				mArrowsImg.setBackgroundResource(R.drawable.image_arrows_down);
				isLocal = true;
			}
			break;

		default:
			break;
		}
	}

	private void selectPath(View view) {
		this.finish();
	}

	/**
	 * 取消选择，或上传选中的图片和视频
	 */
	@OnClick({ R.id.image_cancle_text, R.id.image_download_btn })
	private void click(View view) {
		List<MediaBean> imgs = null;
		List<MediaBean> videos = null;
		switch (view.getId()) {
		case R.id.image_cancle_text:
			// Same header reset as the back key, with both pages cleared when their list is loaded
			// and non-empty.
			isShow = false;
			uploadRela.setVisibility(View.GONE);
			titleRela.setVisibility(View.VISIBLE);
			titleCancelText.setVisibility(View.GONE);
			titleCancelText.setText("取消");
			titleLeftImg.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);
			titleRightImg.setVisibility(View.GONE);
			titleRightImg.setImageResource(R.drawable.image_upload_icon);
			mRightTextView.setVisibility(View.VISIBLE);
			if(((LocalImageFragment)mFragments.get(0)).getData() != null && ((LocalImageFragment)mFragments.get(0)).getData().size() != 0){
				((LocalImageFragment)mFragments.get(0)).showSelectIcon(false);
			}
			if(((LocalVideoFragment)mFragments.get(1)).getData() != null && ((LocalVideoFragment)mFragments.get(1)).getData().size() != 0){
				((LocalVideoFragment)mFragments.get(1)).showSelectIcon(false);
			}
			break;
		case R.id.image_download_btn:
			// An item counts as picked when its selected state is 2, and one pick in either list
			// is enough. Example: no image picked and one video picked gives hasSelect true, and
			// both lists then go to mediaUpload.
			boolean hasSelect = false;
			imgs = ((LocalImageFragment) mFragments.get(0)).getData();
			videos = ((LocalVideoFragment) mFragments.get(1)).getData();
			if (imgs != null) {
				for (MediaBean img : imgs) {
					if (img.getSelected() == 2) {
						hasSelect = true;
					}
				}
			}
			if (videos != null) {
				for (MediaBean video : videos) {
					if (video.getSelected() == 2) {
						hasSelect = true;
					}
				}
			}
			// With no picks, the toast shows and selection mode stays on, because this break skips
			// the reset below.
			if (!hasSelect) {
				AbToastUtil.showToast(mContext, "未选中照片或视频");
				break;
			}
			// Images are sent first, then videos; each call sends only the picks from its own
			// list.
			mediaUpload(imgs, true);
			mediaUpload(videos, false);
			isShow = false;
			uploadRela.setVisibility(View.GONE);
			titleRela.setVisibility(View.VISIBLE);
			titleCancelText.setVisibility(View.GONE);
			mLayout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);
			titleCancelText.setText("取消");
			titleLeftImg.setVisibility(View.VISIBLE);
			titleRightImg.setVisibility(View.GONE);
			titleRightImg.setImageResource(R.drawable.image_upload_icon);
			mRightTextView.setVisibility(View.VISIBLE);

			// Here only the visible page's select icons are turned off.
			if (mViewPager.getCurrentItem() == 0) {
				((LocalImageFragment) mFragments.get(0)).showSelectIcon(false);
			} else if (mViewPager.getCurrentItem() == 1) {
				((LocalVideoFragment) mFragments.get(1)).showSelectIcon(false);
			}

			break;

		default:
			break;
		}
	}

	@OnClick({ R.id.title_right_text })
	private void clickRight(View view) {

		if (NewMainFragment.imgs != null || NewMainFragment.videos != null) {
			int nowPage = this.mViewPager.getCurrentItem();
			if (nowPage == 0 && clickCount[0] % 2 == 0) {
				this.mImageUploadClickListener.get(0).showSelectIcon(true);
				clickCount[0]++;
			} else if (nowPage == 0 && clickCount[0] % 2 != 0) {
				this.mImageUploadClickListener.get(0).showSelectIcon(false);
				clickCount[0]++;
			} else if (nowPage == 1 && clickCount[1] % 2 == 0) {
				this.mImageUploadClickListener.get(1).showSelectIcon(true);
				clickCount[1]++;
			} else if (nowPage == 1 && clickCount[1] % 2 != 0) {
				this.mImageUploadClickListener.get(1).showSelectIcon(false);
				clickCount[1]++;
			}

		}

	}

	/**
	 * Collects the items whose selected state is 2 and sets their upload state to 1. It passes
	 * them to MediaClient.sendMedia, then redraws the matching page. A null list is skipped, but a
	 * list with no picks still results in sendMedia being called with an empty list.
	 */
	private void mediaUpload(List<MediaBean> list, boolean isImage) {
		if (list != null) {
			List<MediaBean> beans = new ArrayList<MediaBean>();
			for (int i = 0; i < list.size(); i++) {
				MediaBean mediaBean = list.get(i);

				if (mediaBean.getSelected() == 2) {
					mediaBean.setUploadState(1);
					beans.add(mediaBean);
				}
			}
			mMediaClient.sendMedia(beans);
			if (isImage) {
				((LocalImageFragment) mFragments.get(0)).refresh();
			} else {
				((LocalVideoFragment) mFragments.get(1)).refresh();
			}

		}

	}

	/**
	 * Adapter callback. True switches to the selection header: the tabs, underline row and right
	 * text are hidden, and the cancel text and upload icon are shown. False changes nothing.
	 */
	@Override
	public void isSelected(boolean selected) {
		if(selected){
			isShow = true;
			uploadRela.setVisibility(View.VISIBLE);
			titleRela.setVisibility(View.GONE);
			mLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
			titleCancelText.setVisibility(View.VISIBLE);
			titleCancelText.setText("取消");
			titleLeftImg.setVisibility(View.GONE);
			titleRightImg.setVisibility(View.VISIBLE);
			titleRightImg.setImageResource(R.drawable.image_upload_icon);
			mRightTextView.setVisibility(View.GONE);

			
		}
	}

	/**
	 * Adapter callback with the current pick count, written straight into the counter text.
	 */
	@Override
	public void selectNum(int num) {
		selectNum.setText("已选中" + num + "个媒体文件");
	}

}
