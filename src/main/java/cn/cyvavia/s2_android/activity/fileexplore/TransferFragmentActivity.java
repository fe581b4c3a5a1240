/*
 * A transfer list screen with upload and download lists as ViewPager pages, or only the download
 * list when a "from" extra is present. mSelectListener always points at the fragment of the page
 * shown, and the title-bar and bottom-bar buttons send it select codes. The activity registers
 * itself with each fragment as the tool listener, so show, isShow and selectNum let the fragments
 * open edit mode and report selection counts. setSelectedFragment lets a fragment take back
 * presses first. Delete checks the database for live transfers to choose the wording of its
 * confirm dialog.
 */
package cn.cyvavia.s2_android.activity.fileexplore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BackHandledInterface;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
import cn.cyvavia.s2_android.activity.more.UnauthorizedActivity;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.tool.inter.ToolListener;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;
import cn.cyvavia.s2_android.view.SelectNumInterface;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the upload and download lists in a ViewPager. With any "from" extra, such as "UnConnect" or
 * "Unauthorized", it shows only the downloaded list, without tabs.
 */
public class TransferFragmentActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, ToolListener, BackHandledInterface,
		SelectNumInterface {
	@ViewInject(R.id.viewPager_transfer)
	private ViewPager mViewPager;
	/**
	 * List index equals page index. With no "from", page 0 is upload and page 1 is download;
	 * otherwise the only page, 0, is download.
	 */
	private List<Fragment> mFragments;

	@ViewInject(R.id.shangchuan_line)
	private View mShangChuanLine;

	@ViewInject(R.id.xiazai_line)
	private View mXiaZaiLine;
	@ViewInject(R.id.tab_shangchuan)
	private TextView mShangChuanTextView;
	@ViewInject(R.id.tab_xiazai)
	private TextView mXiaZaiTextView;
	@ViewInject(R.id.title_left)
	private ImageView mTitleImgCancle;
	@ViewInject(R.id.tab)
	private LinearLayout mTabLin;

	@ViewInject(R.id.title_center)
	private TextView mTitleTextView;
	@ViewInject(R.id.title_cancle)
	private TextView mTitleTextCancle;
	@ViewInject(R.id.cancle)
	private TextView mCancle;
	@ViewInject(R.id.top_tool_cancle)
	private RelativeLayout mToolRela;
	@ViewInject(R.id.top)
	private RelativeLayout mTopRela;
	@ViewInject(R.id.select_count)
	private TextView selectCount;

	@ViewInject(R.id.bottom_delete)
	private LinearLayout mBottomLinear;

	@ViewInject(R.id.quanxuan)
	private TextView mSelectAll;

	/**
	 * Number of select-all presses since edit mode was last closed. Its parity chooses between
	 * selecting all and reversing.
	 */
	private int count;
	private boolean isShow;
	/**
	 * Stays null until a fragment is assigned. Both onPageSelected and onCreate run after
	 * initDatas has built the fragments.
	 */
	private BoxFileExplorerActivity.SelectListener mSelectListener;
	private DownLoadFragment downFragment;

	/**
	 * Set by fragments through setSelectedFragment, and may be null when no fragment has
	 * registered.
	 */
	private LazyFragment mBackHandedFragment;
	private String from;
	private UpLoadFragment uploadFragment;
	private DbUtils mDbUtils;

	@Override
	public void setSelectedFragment(LazyFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// The fragment gets the back press first. Only when none is registered, or it does not
		// consume the press, does the activity finish, opening UnauthorizedActivity first when
		// "from" is "Unauthorized".
		if (mBackHandedFragment == null
				|| !mBackHandedFragment.onBackPressed()) {
			if ("Unauthorized".equals(from)) {
				startActivity(new Intent(TransferFragmentActivity.this,
						UnauthorizedActivity.class));
			}
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_transfer);
		ViewUtils.inject(this);
		from = getIntent().getStringExtra("from");
		MobclickAgent.onEvent(this, "transfer_activity");
		// This runs before initDatas, so only the tab styling takes effect. onCreate sets
		// mSelectListener again, to the page shown, once the fragments exist.
		setXiaZaiSelect(false);
		initDatas();
		// Opened after initDatas. Only delete uses it.
		mDbUtils = DbUtils.create(this);
		if (from != null) {
			mTitleTextView.setText("已下载");
			mTabLin.setVisibility(View.GONE);
			mSelectListener = downFragment;
			mXiaZaiLine.setVisibility(View.GONE);
			mShangChuanLine.setVisibility(View.GONE);
			mTitleTextCancle.setText("关闭");
			mTitleTextCancle.setVisibility(View.VISIBLE);
			mTitleImgCancle.setVisibility(View.GONE);
			setRegist(false);
			isProgressDialogNeedShow = false;
		} else {
			// The current item is 1 only when the "download" extra moved the pager in initDatas.
			mSelectListener = mViewPager.getCurrentItem() == 1 ? downFragment : uploadFragment;
			mTitleTextView.setText("传输列表");
			mShangChuanLine.setVisibility(View.VISIBLE);
			mXiaZaiLine.setVisibility(View.VISIBLE);
			mTabLin.setVisibility(View.VISIBLE);
			mTitleTextCancle.setVisibility(View.GONE);
			mTitleImgCancle.setVisibility(View.VISIBLE);
		}
	}

	private void initDatas() {
		mFragments = new ArrayList<Fragment>();
		if (from == null) {
			uploadFragment = new UpLoadFragment();
			mFragments.add(uploadFragment);
			uploadFragment.setToolListener(this);
		}
		downFragment = new DownLoadFragment();
		mFragments.add(downFragment);
		downFragment.setToolListener(this);

		FragmentPagerAdapter mViewpagerAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {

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
		if (from == null) {
			// A limit of 2 keeps both pages alive in tab mode, and the single-list mode needs only
			// 1.
			mViewPager.setOffscreenPageLimit(2);
		} else {
			mViewPager.setOffscreenPageLimit(1);
		}
		mViewPager.setOnPageChangeListener(this);

		// With the "download" extra set, the screen opens on the download tab and points the
		// listener at downFragment.
		if (getIntent().getBooleanExtra("download", false)) {
			mViewPager.setCurrentItem(1);
			setXiaZaiSelect(true);
		}
	}

	/**
	 * Points the listener at one fragment and styles the matching tab text and underline as
	 * selected. Callers that also need the page to change must move the pager themselves.
	 */
	private void setXiaZaiSelect(boolean xiazai) {
		if (xiazai) {
			mSelectListener = downFragment;
			mXiaZaiTextView.setSelected(true);
			mXiaZaiLine.setSelected(true);
			mShangChuanTextView.setSelected(false);
			mShangChuanLine.setSelected(false);
		} else {
			mSelectListener = uploadFragment;
			mXiaZaiTextView.setSelected(false);
			mXiaZaiLine.setSelected(false);
			mShangChuanLine.setSelected(true);
			mShangChuanTextView.setSelected(true);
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

	/**
	 * SELECT_CANCLE is also sent on page change. The other codes passed to select() here are
	 * SELECT_ALL and SELECT_REVERSE from select-all and SELECT_DELETE from confirmed delete.
	 */
	@OnClick(R.id.cancle)
	private void cancle(View view) {
		mSelectListener.select(BoxFileExplorerActivity.SELECT_CANCLE);
	}

	@OnClick(R.id.quanxuan)
	private void quanxuan(View view) {
		// Even presses send SELECT_ALL and odd presses send SELECT_REVERSE. showToolLinear(false)
		// resets count to 0, so the next press after leaving edit mode selects all.
		if (count % 2 == 0) {
			mSelectListener.select(BoxFileExplorerActivity.SELECT_ALL);
			mSelectAll.setText("全不选");
		} else {
			mSelectListener.select(BoxFileExplorerActivity.SELECT_REVERSE);
			mSelectAll.setText("全选");
		}
		count++;
	}

	@OnClick(R.id.delete)
	private void delete(View view) {
		List<UploadBean> beans = null;
		try {
			// Rows with isLiveing true are transfers still in progress. On a database error beans
			// stays null and the plain wording is used.
			beans = mDbUtils.findAll(Selector.from(UploadBean.class).where(
					"isLiveing", "=", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		final GeneralDialog generalDialog = new GeneralDialog(this);
		generalDialog.setTitle("提示");
		if (beans != null && beans.size() > 0) {
			generalDialog.setContent("有正在传输的文件，请确认是否删除？");
		} else {
			generalDialog.setContent("是否删除所选记录？");
		}
		generalDialog.setYes("确定");
		generalDialog.setNo("取消");
		generalDialog.setShowPosition(Gravity.CENTER);
		generalDialog.setDialogMargin(50, 0, 50, 0);
		generalDialog
				.setClickListener(new BaseDialog.ButtonClickListener() {

					@Override
					public void okClick() {
						// After the delete, show(false) leaves edit mode, which also resets the
						// select-all toggle.
						mSelectListener.select(BoxFileExplorerActivity.SELECT_DELETE);
						show(false);
						generalDialog.dismiss();
					}

					@Override
					public void cancleClick() {
						generalDialog.dismiss();
					}
				});
		generalDialog.show();
	}

	@Override
	public void show(boolean show) {
		showToolLinear(show);
		isShow = show;
	}

	@Override
	public boolean isShow() {
		return isShow;
	}

	private void showToolLinear(boolean show) {
		// Edit mode swaps the top bar for the cancel toolbar and shows the bottom delete bar.
		// Leaving edit mode restores the top bar and resets count and the select-all label.
		if (show) {
			mBottomLinear.setVisibility(View.VISIBLE);
			mToolRela.setVisibility(View.VISIBLE);
			mTopRela.setVisibility(View.GONE);
		} else {
			mBottomLinear.setVisibility(View.GONE);
			mToolRela.setVisibility(View.GONE);
			mTopRela.setVisibility(View.VISIBLE);
			count = 0;
			mSelectAll.setText("全选");
		}
	}

	@OnClick(R.id.title_left)
	private void fin(View view) {
		finish();
	}

	@OnClick(R.id.title_cancle)
	private void closeTitle(View view) {
		// This title button is visible only in the single-list mode, where it replaces the back
		// image.
		if ("Unauthorized".equals(from)) {
			startActivity(new Intent(TransferFragmentActivity.this,
					UnauthorizedActivity.class));
		}
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Any selection on the page being left is cancelled with SELECT_CANCLE before the listener
		// switches to the new page.
		if (mSelectListener != null) {
			mSelectListener.select(BoxFileExplorerActivity.SELECT_CANCLE);
		}
		if (position == 0) {
			setXiaZaiSelect(false);
		} else {
			setXiaZaiSelect(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	@OnClick({ R.id.tab_shangchuan, R.id.tab_xiazai })
	private void onClick(View view) {
		// setXiaZaiSelect runs before setCurrentItem. So when the page changes, the SELECT_CANCLE
		// from onPageSelected reaches the fragment of the page being opened.
		boolean xiazai = false;
		int currentPage = 0;
		if (view.getId() == R.id.tab_xiazai) {
			xiazai = true;
			currentPage = 1;
		}
		setXiaZaiSelect(xiazai);
		mViewPager.setCurrentItem(currentPage);
	}

	@Override
	public void selectNum(int num) {
		// For example, 4 selected shows "已选中4个文件".
		selectCount.setText("已选中" + num + "个文件");
	}

}
