/*
 * Lists video media held on the remote side of a SocketUtil connection and lets the user page
 * through it, play an item, or, in a multi-select mode, move, download, delete or share the ticked
 * items. getBoxImages sends a paged request whose callback fills mData and posts codes to
 * mHandler, which switches the list and empty-state panels and refreshes the adapter. Each
 * MediaBean's selected flag is the shared selection state: 0 outside select mode, 1 selectable, 2
 * ticked. A long press enters the mode, a tap toggles an item, and the bottom-bar actions read the
 * ticked items before clearSelect resets them. A floating add button slides off screen while the
 * list moves and back after a pause, and expands into three upload shortcuts. While the screen is
 * resumed, a one-second timer polls the local database and flashes a red dot when uploads are
 * live.
 */
package cn.cyvavia.s2_android.activity.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.NewLocalVideoActivity;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.activity.fileexplore.FileFragment;
import cn.cyvavia.s2_android.activity.fileexplore.FileMoveActivity;
import cn.cyvavia.s2_android.activity.fileexplore.LocalFileActivity;
import cn.cyvavia.s2_android.activity.fileexplore.TransferFragmentActivity;
import cn.cyvavia.s2_android.adapter.NewBoxVideoListViewAdapter;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.MediaReturnData;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.TimerUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.tool.download.DownLoadUtil;
import cn.cyvavia.s2_android.view.AbCommonProgressDialog;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;
import cn.cyvavia.s2_android.view.SelectNumInterface;
import cn.cyvavia.s2_android.view.ab.AbPullToRefreshView;
import cn.cyvavia.s2_android.view.imagedisplay.ImagePagerActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

public class NewBoxVideoFragmentActivity extends BaseActivity implements SelectNumInterface {

	/**
	 * Adapter bound to mData itself, so every change to mData only shows after
	 * notifyDataSetChanged.
	 */
	private NewBoxVideoListViewAdapter mAdapter;
	@ViewInject(R.id.fragment_image_listview)
	private ListView videoListView;

	@ViewInject(R.id.file_add_btn)
	private Button mAddBtn;
	@ViewInject(R.id.cancel_text)
	private TextView addBtnText;
	@ViewInject(R.id.bottom_tool)
	private LinearLayout mBottomLayout;// 底部文件操作view

	@ViewInject(R.id.no_img_layout)
	private RelativeLayout noImgLayout;
	@ViewInject(R.id.no_video_layout)
	private RelativeLayout noVideoLayout;
	@ViewInject(R.id.no_sdcard_rel)
	private RelativeLayout mNoSDcardRel;

	private Context mContext;
	private Timer addBtnTimer;

	private DbUtils mDbUtils;

	// 底部文件操作
	@ViewInject(R.id.move_icon)
	private ImageView mMoveImg;// 移动
	@ViewInject(R.id.move_text)
	private TextView mMoveTv;// 移动
	@ViewInject(R.id.delete_icon)
	private ImageView mDeleteImg;// 删除
	@ViewInject(R.id.delete_text)
	private TextView mDeleteTv;// 删除
	@ViewInject(R.id.download_icon)
	private ImageView mDownloadImg;// 下载
	@ViewInject(R.id.download_text)
	private TextView mDownloadTv;// 下载
	@ViewInject(R.id.share_icon)
	private ImageView shareIcon;// 共享
	@ViewInject(R.id.share_text)
	private TextView shareText;

	

	/**
	 * Screen height in pixels, used as the off-screen y target when the add button and upload
	 * buttons slide away.
	 */
	private int height;

	@ViewInject(R.id.title_center)
	private TextView mTitleView;
	@ViewInject(R.id.title_cancle)
	private TextView titleCancel;
	@ViewInject(R.id.title_left)
	private ImageView titleBack;
	@ViewInject(R.id.title_right_text)
	private TextView mRightTextView;

	/**
	 * Set by selectNum: true makes the share action send o_share_file_add, false sends
	 * o_share_file_remove.
	 */
	private boolean share;
	/**
	 * Becomes true after the first fetch, so the blocking progress dialog appears only once and
	 * later refreshes rely on the pull-to-refresh spinners.
	 */
	private boolean isCreat;
	/**
	 * True while multi-select mode is on; it switches item taps from opening media to toggling
	 * selection and turns the right title text into a select-all toggle.
	 */
	private boolean isSelected;
	private boolean isSelectedAll;
	/**
	 * Media category for this screen, set to 2 in onCreate; selectNum, showBottom and mHandler
	 * pick video wording and the no-video panel from it.
	 */
	private int mType;
	private final int SHOW_TOAST = 4;
	private final int SHOW_ADDBTN = 5;
	private final int GET_FAIL = 6;
	/**
	 * Last touch y seen on the list; the delayed show-button message carries a snapshot of it and
	 * only acts if the finger has not moved since.
	 */
	float lvY = 0;
	/**
	 * Next page to request on load-more; a successful refresh of page 1 leaves it at 2.
	 */
	private int pageNum = 1;
	private Handler handler;
	/**
	 * Media URLs in mData order, rebuilt after every response.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	private List<MediaBean> mData = new ArrayList<MediaBean>();
	public static final int STATE_REFRESH = 0;// 下拉刷新
	public static final int STATE_MORE = 1;// 加载更多
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	private AbCommonProgressDialog progressDialog;
	private TimerUtil mTimerUtil;
	private SelectNumInterface mSelectNumInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_new_box_video);
		ViewUtils.inject(this);
		mContext = this;
		mDbUtils = DbUtils.create(mContext);
		// selectNum is reached through this field, so item taps in click report the new count back
		// to this activity.
		mSelectNumInterface = this;
		mRightTextView.setVisibility(View.VISIBLE);
		// The right title text is shared: it opens the transfer list in normal mode and becomes
		// the select-all toggle in select mode.
		mRightTextView.setText("传输列表");
		mType = 2;
		// The bottom actions start disabled and are enabled only when selectNum reports at least
		// one ticked video.
		setBottomEnabled(false);
		mTitleView.setText("视频");
		pageNum = 1;
		mAdapter = new NewBoxVideoListViewAdapter(mContext, mData,
				R.layout.item_listview_new_box_video);
		videoListView.setAdapter(mAdapter);

		videoListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Entering select mode marks every bean 1 (selectable, unticked) and shows
						// the bottom bar with its actions still disabled; a long press while
						// already selecting does nothing.
						if (!isSelected) {
							mRightTextView.setText("全选");
							isSelected = true;
							isSelectedAll = false;
							for (MediaBean bean : mData) {
								bean.setSelected(1);
							}
							mAdapter.notifyDataSetChanged();
							showBottom(true);
							setBottomEnabled(false);
						}
						// Returning true consumes the long press, so no item click fires on the
						// same gesture.
						return true;
					}
				});
		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				click(mData, position);
			}
		});
		handler = new Handler();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;// 获取屏幕实际高度
		// Hides the add button as soon as a touch event arrives at a new y, and schedules its
		// return on finger-up. The ACTION_UP timer is started before the movement check, so it
		// survives only if the up event lands at the same y as the previous event.
		videoListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					startTimerToShowButton();
				}

				if (lvY != event.getY()) {
					hideButton();
					stopTimer();
				}

				lvY = event.getY();

				// Returning false leaves scrolling and item clicks to the ListView.
				return false;
			}
		});

		mAbPullToRefreshView
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						loadMore();
					}
				});
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						refresh();
					}
				});
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		// 开启下拉刷新
		mAbPullToRefreshView.setPullRefreshEnable(true);
		// 开启加载更多
		mAbPullToRefreshView.setLoadMoreEnable(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refetches page 1 on every resume, so changes made on screens opened from here show on
		// return.
		getBoxImages(1, STATE_REFRESH);
		startTimerToShowButton();
		mTimerUtil = new TimerUtil();
		// Posts message 2457 on each one-second tick; mHandler answers with getTransferState.
		// onPause ends this timer through timerOver.
		mTimerUtil.timerDo(false, 0, 0, 1000, new TimerUtil.TimerListener() {

			@Override
			public void timerRun() {
				mHandler.sendEmptyMessage(2457);
			}

			@Override
			public void timerOver() {
			}

			@Override
			public void timerBegin() {
			}
		});
	}

	/**
	 * Requests one page of up to 120 items and returns mData at once, before the reply arrives;
	 * the callback fills mData later. With no SD card reported it shows the no-card panel, keeps
	 * the add button hidden and sends nothing.
	 */
	public List<MediaBean> getBoxImages(int page, int actionType) {
		if (NewMainFragment.IS_HAVE_SDCARD == 0) {
			mNoSDcardRel
					.setVisibility(View.VISIBLE);
			// Blocks showButton from bringing the add button back while the no-card panel is
			// showing.
			isNeedShowBtn = false;
			hideButton();
			return mData;
		}
		mNoSDcardRel
				.setVisibility(View.GONE);
		isNeedShowBtn = true;
		if (!isCreat) {
			showProgressDialog("正在获取数据");
			isCreat = true;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "g_media_info");
		// The request always asks for type 2, whatever mType holds.
		map.put("type", 2);// mType
		map.put("page", page);
		map.put("size", 120);
		map.put("device", WiFiUtil.getWifiMAC(mContext));
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

			@Override
			public void success(IoSession session, Object msg, String tag) {
				if ("g_media_info".equals(tag)) {
					MediaReturnData data = JsonUtil
							.getBeanData(msg.toString(), MediaReturnData.class);
					List<MediaBean> list = data.getData();
					// A non-empty page is appended; a refresh first clears mData and resets
					// pageNum to 1, so a refresh answer ends with pageNum 2. An empty page shows
					// "no more data" for load-more, or clears the list and shows the empty panel
					// for a refresh.
					if (list.size() > 0) {
						if (actionType == STATE_REFRESH) {
							pageNum = 1;
							mData.clear();
						}
						mData.addAll(list);
						pageNum = pageNum + 1;
						mHandler.sendEmptyMessage(1);
					} else {
						if (actionType == STATE_MORE)
							mHandler.sendEmptyMessage(2);
						else if (actionType == STATE_REFRESH) {
							mData.clear();
							mData.removeAll(mData);
							mHandler.sendEmptyMessage(3);
						}
					}
					// The URL list is rebuilt from the whole of mData, so it stays in step with
					// the list even after a clear.
					urls.clear();
					for (int i = 0; i < mData.size(); i++) {
						urls.add(i, mData.get(i).getUrl());
					}
					closeProgressDialog();
					mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void failure(IoSession session, Object msg, String tag) {
				mHandler.sendEmptyMessage(GET_FAIL);
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				mHandler.sendEmptyMessage(GET_FAIL);
			}
		});
		return mData;
	}

	/**
	 * Replaces any pending timer, so only the latest finger-up counts. After 1500 ms it posts
	 * SHOW_ADDBTN carrying the lvY of that moment.
	 */
	private void startTimerToShowButton() {
		stopTimer();
		addBtnTimer = new Timer();
		addBtnTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.obj = lvY;
				msg.what = SHOW_ADDBTN;
				mHandler.sendMessage(msg);
			}
		}, 1500);
	}

	@Override
	public void showProgressDialog(String... hint) {
		if (progressDialog == null)
			progressDialog = new AbCommonProgressDialog(mContext);
		progressDialog
				.setMessage(hint != null && hint.length > 0 ? hint[0] : "正在加载...");
		progressDialog.setCanceledOnTouchOutside(false);
		if (!isFinishing() && !progressDialog.isShowing())
			progressDialog.show();
	}

	@Override
	public void closeProgressDialog() {
		if (progressDialog != null) {
			// Dropping the reference makes the next showProgressDialog build a fresh dialog.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@OnClick(R.id.title_cancle)
	private void cancel(View v) {
		if (mBottomLayout.getVisibility() == View.VISIBLE) {
			showBottom(false);
			clearSelect();
		}
	}

	/**
	 * Showing the bar sets isSelected and swaps the back arrow for the cancel text. Hiding it
	 * restores the back arrow and a title chosen by mType (1 images, 2 videos, other multimedia),
	 * then tries to bring the add button back.
	 */
	public void showBottom(boolean isShow) {
		isSelected = isShow;
		if (isShow) {
			titleBack.setVisibility(View.GONE);
			titleCancel.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
			hideButton();
		} else {
			mBottomLayout.setVisibility(View.GONE);
			titleCancel.setVisibility(View.GONE);
			titleBack.setVisibility(View.VISIBLE);
			if (mType == 1)
				mTitleView.setText("图片");
			else if (mType == 2)
				mTitleView.setText("视频");
			else
				mTitleView.setText("多媒体");
			showButton();
		}
	}

	@OnClick(R.id.title_right_text)
	private void chuanshua(View v) {
		if (!isSelected) {
			startActivity(new Intent(mContext, TransferFragmentActivity.class));
			MobclickAgent.onEvent(NewBoxVideoFragmentActivity.this,
					"box_video_to_transfer_activity");
		} else {
			if (!isSelectedAll) {
				mRightTextView.setText("全不选");
				isSelectedAll = true;
				selectNum(mData.size());
				for (MediaBean bean : mData) {
					bean.setSelected(2);
				}
			} else {
				mRightTextView.setText("全选");
				isSelectedAll = false;
				selectNum(0);
				for (MediaBean bean : mData) {
					bean.setSelected(1);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Resetting every flag to 0 drops the adapter out of select mode; any action that needs the
	 * ticked items must read them before calling this.
	 */
	public void clearSelect() {
		for (MediaBean bean : mData) {
			bean.setSelected(0);
		}
		isSelected = false;
		isSelectedAll = false;
		mRightTextView.setText("传输列表");
		mAdapter.notifyDataSetChanged();
	}

	public List<MediaBean> getData() {
		return mData;
	}

	/**
	 * Add-button position state: 1 means shown, 2 means hidden; the show and hide methods return
	 * early if the button is already in the requested state.
	 */
	private int tag = 1;
	/**
	 * Resting y of the add button and its label, captured from the view on first use. 0 means not
	 * yet captured; the hide and show methods and startAnim all share start.
	 */
	private float start = 0, textstart = 0;
	/**
	 * False while the upload-button expand or collapse animation is running; it blocks new
	 * startAnim calls.
	 */
	private boolean isFinish = true;

	/**
	 * True while the three upload shortcuts are expanded.
	 */
	private boolean isOpen = false;

	private boolean isNeedShowBtn = true;// true 显示右下角按钮，false不显示

	/**
	 * Slides the add button and its label from their resting y to the screen height over 150 ms,
	 * e.g. from 1700 to 1920 on a 1920-pixel screen. If the upload shortcuts are open, they are
	 * collapsed at the same time.
	 */
	private void hideButton() {
		if (tag == 2)
			return;
		tag = 2;

		if (start == 0)
			start = mAddBtn.getY();

		if (textstart == 0)
			textstart = addBtnText.getY();
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", start,
				height);
		ObjectAnimator anim = ObjectAnimator
				.ofPropertyValuesHolder(mAddBtn, pvhY).setDuration(150);
		anim.setInterpolator(new LinearInterpolator());
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		anim.start();

		PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("y",
				textstart, height);
		ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(
				addBtnText, pvhY2).setDuration(150);
		anim2.setInterpolator(new LinearInterpolator());
		anim2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

			}
		});
		anim2.start();

		if (isOpen) {
			OpenAddBtnAnim(150);
		}
	}

	/**
	 * Clears the early return in hideButton by setting tag back to 1, then slides both views from
	 * the screen height back to their captured resting y. The container is made visible even when
	 * the button is already shown.
	 */
	private void showButton() {
		if (!isNeedShowBtn)
			return;
		mAddBtnRel.setVisibility(View.VISIBLE);
		if (tag == 1)
			return;
		tag = 1;
		if (start == 0)
			start = mAddBtn.getY();
		if (textstart == 0)
			textstart = addBtnText.getY();
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", height,
				start);
		ObjectAnimator anim = ObjectAnimator
				.ofPropertyValuesHolder(mAddBtn, pvhY).setDuration(150);
		anim.setInterpolator(new LinearInterpolator());
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		anim.start();

		PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("y", height,
				textstart);
		ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(
				addBtnText, pvhY2).setDuration(150);
		anim2.setInterpolator(new LinearInterpolator());
		anim2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		anim2.start();
	}

	/**
	 * Routes work from socket callbacks and timers onto this handler's thread. Codes: 1 page
	 * loaded, 2 no more pages, 3 empty refresh, SHOW_TOAST, SHOW_ADDBTN, 2457 transfer poll,
	 * GET_FAIL, 290 share finished.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// After a page loads, an empty list shows the no-video panel when mType is 2; any
				// other case shows the list.
				if (mData.size() == 0) {
					if (mType == 2) {
						videoListView.setVisibility(View.GONE);
						noImgLayout.setVisibility(View.GONE);
						noVideoLayout.setVisibility(View.VISIBLE);
					} else {
						videoListView.setVisibility(View.VISIBLE);
						noImgLayout.setVisibility(View.GONE);
						noVideoLayout.setVisibility(View.GONE);
					}
				} else {
					videoListView.setVisibility(View.VISIBLE);
					noImgLayout.setVisibility(View.GONE);
					noVideoLayout.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case SHOW_TOAST:// 提示
				AbToastUtil.showToast(mContext, msg.getData().getString("TEXT"));
				break;
			case SHOW_ADDBTN: // 滑动listview
				// The button returns only if select mode is off and the finger has not moved since
				// the timer was armed, i.e. the snapshot equals the current lvY.
				if (mBottomLayout.getVisibility() != View.VISIBLE) {
					float y = (Float) msg.obj;
					if (y == lvY) {
						showButton();
					}
				}
				break;
			case 2:
				AbToastUtil.showToast(mContext, "没有更多数据了");
				break;
			case 3:
				if (mData.size() == 0) {
					if (mType == 1) {
						videoListView.setVisibility(View.GONE);
						noImgLayout.setVisibility(View.VISIBLE);
						noVideoLayout.setVisibility(View.GONE);
					} else if (mType == 2) {
						videoListView.setVisibility(View.GONE);
						noImgLayout.setVisibility(View.GONE);
						noVideoLayout.setVisibility(View.VISIBLE);
					} else {
						videoListView.setVisibility(View.VISIBLE);
						noImgLayout.setVisibility(View.GONE);
						noVideoLayout.setVisibility(View.GONE);
					}
				}
				AbToastUtil.showToast(mContext, "没有数据");
				break;
			case 2457:// 传输状态
				getTransferState();
				break;
			case GET_FAIL:
				closeProgressDialog();
				AbToastUtil.showToast(mContext, getString(R.string.connect_failure));
				break;
			// A finished share or unshare leaves select mode and reloads page 1, so the share
			// state of each item is refreshed.
			case 290:// 共享操作返回
				showBottom(false);
				clearSelect();
				refresh();
				break;
			}
		};
	};

	/**
	 * Animates the three upload shortcuts, in the order file, video, picture, with index 1 to 3.
	 * The toggle of isOpen comes after the calls, so startAnim still sees the state before the
	 * tap: open means collapse, closed means expand.
	 */
	private void OpenAddBtnAnim(int time) {
		startAnim(mUploadFileBtn, 1, time);
		startAnim(mUploadVideoBtn, 2, time);
		startAnim(mUploadPicBtn, 3, time);
		isOpen = !isOpen;// 展开
	}

	@ViewInject(R.id.file_upload_file)
	private Button mUploadFileBtn;
	@ViewInject(R.id.file_upload_picture)
	private Button mUploadPicBtn;

	@ViewInject(R.id.file_upload_video)
	private Button mUploadVideoBtn;

	@ViewInject(R.id.file_add_btn_lay)
	private View mAddBtnLay;

	@ViewInject(R.id.file_add_btn_rel)
	private RelativeLayout mAddBtnRel;

	@ViewInject(R.id.red_dot)
	private ImageView redDot;
	private boolean isFlash;

	/**
	 * The index-3 call also rotates the add button by -45 degrees (or back), moves its label down
	 * by half the button height plus 10, and flips the overlay layer. The slide itself runs for
	 * time * index, e.g. 150, 300 and 450 ms, so the shortcuts fan out in turn. isFinish is
	 * cleared only in the index-3 call, which runs last, and any of the three slide ends sets it
	 * back.
	 */
	private void startAnim(Button button, int index, int time) {
		if (isFinish) {
			if (index == 3) {
				RotateAnimation rota = new RotateAnimation(isOpen ? -45 : 0,
						isOpen ? 0 : -45, RotateAnimation.RELATIVE_TO_SELF,
						0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rota.setDuration(time);
				rota.setFillAfter(true);
				mAddBtn.startAnimation(rota);

				TranslateAnimation tran = new TranslateAnimation(0, 0,
						isOpen ? button.getHeight() / 2 + 10 : 0, isOpen ? 0
								: button.getHeight() / 2 + 10);
				tran.setDuration(time);
				tran.setFillAfter(true);
				addBtnText.startAnimation(tran);

				if (isOpen)
					mAddBtnLay.setVisibility(View.INVISIBLE);
				else
					mAddBtnLay.setVisibility(View.VISIBLE);
				isFinish = false;
			}
			button.setVisibility(View.VISIBLE);
			float moveToX;
			// A shortcut still stacked on the add button's x is spread to the left. With x 900 and
			// width 120, the gap is (900 - 360) / 4 = 135, so index 1, 2 and 3 land at 645, 390
			// and 135. A shortcut already moved keeps its x.
			if (button.getX() == mAddBtn.getX())
				moveToX = button.getX()
						- (button.getWidth() + (button.getX() - button
								.getWidth() * 3) / 4) * index;

			else
				moveToX = button.getX();
			if (start == 0)
				start = button.getY();
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x",
					moveToX, moveToX);
			// When open, the shortcut falls from its resting y to the screen height; when closed,
			// it rises from the screen height to its resting y, overshooting a little on the way.
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y",
					isOpen ? start : height, isOpen ? height : start);
			ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(button,
					pvhX, pvhY).setDuration(time * index);
			anim.setInterpolator(new OvershootInterpolator());
			anim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					isFinish = true;
				}
			});
			anim.start();
		}
	}

	@OnClick(R.id.file_add_btn_lay)
	private void addBtnLayOnClick(View v) {
		OpenAddBtnAnim(150);
	}

	@OnClick(R.id.file_upload_picture)
	private void uploadPicOnClick(View v) {// 传照片
		MobclickAgent.onEvent(NewBoxVideoFragmentActivity.this,
				"box_video_to_local_img_activity");
		Intent i = new Intent(mContext, ImageFloderListActivity.class);
		i.putExtra("from", "video");
		startActivity(i);
		if (isOpen) {
			OpenAddBtnAnim(1);
		}
	}

	@OnClick(R.id.file_upload_file)
	private void uploadFileOnClick(View v) {// 传文件
		MobclickAgent.onEvent(NewBoxVideoFragmentActivity.this,
				"box_video_to_local_file_activity");
		Intent i = new Intent(mContext, LocalFileActivity.class);
		i.putExtra("from", "video");
		startActivity(i);
		if (isOpen) {
			OpenAddBtnAnim(1);
		}
	}

	@OnClick(R.id.file_upload_video)
	private void uploadVideoOnClick(View v) {// 传视频
		MobclickAgent.onEvent(NewBoxVideoFragmentActivity.this,
				"box_video_to_local_video_activity");
		Intent i = new Intent(mContext, NewLocalVideoActivity.class);
		i.putExtra("from", "video");
		startActivity(i);
		if (isOpen) {
			OpenAddBtnAnim(1);
		}

	}

	@OnClick(R.id.file_add_btn)
	private void fileAddOnClick(View v) {// 展开或收起上传按钮
		if (isFinish) {
			OpenAddBtnAnim(150);
		}
	}

	@OnClick(R.id.title_left)
	private void fin(View v) {// 返回

		onBackPressed();

	}

	/**
	 * 移动
	 * 
	 * @param v
	 */
	@OnClick(R.id.move)
	private void move(View v) {
		// The icon's enabled state, set by setBottomEnabled, gates the action. The ticked beans
		// are copied into FileBeans of type 2 before clearSelect resets their flags; the copies
		// travel to FileMoveActivity under the key beans.
		if (mMoveImg.isEnabled()) {
			Intent intent = new Intent(mContext, FileMoveActivity.class);
			Bundle bundle = new Bundle();
			ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
			List<MediaBean> mediaBeans = mAdapter.getDatas();
			
			for(MediaBean bean : mediaBeans){
				if (bean.getSelected() == 2) {
					FileBean t = new FileBean();
					t.setPath(bean.getPath());
					t.setType(2);
					t.setUrl(bean.getUrl());
					t.setName(bean.getName());
					t.setDate_share(bean.getDate_share());
					t.setLast_modified(bean.getUp_date()+"");
					t.setSize(bean.getSize());
					t.setFile_id(bean.getMedia_id());
					fileBeans.add(t);
					
				}
			}
			bundle.putSerializable("beans", fileBeans);
			clearSelect();
			showBottom(false);
			mBottomLayout.setVisibility(View.GONE);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 下载
	 * 
	 * @param v
	 */
	@OnClick(R.id.download)
	private void downloadImg(View v) {
		// The download queue reads the selected flags, so downloadMedia must run before
		// clearSelect. The screen then opens FileFragment and finishes itself.
		if (mDownloadImg.isEnabled()) {
			boolean isSelect = false;

			for (MediaBean bean : mData) {
				if (bean.getSelected() == 2) {
					isSelect = true;
				}
			}

			if (isSelect) {
				MobclickAgent.onEvent(NewBoxVideoFragmentActivity.this,
						"box_video_download");
				AbToastUtil.showToast(mContext, "已加入传输列表");
				downloadMedia(mData);
				clearSelect();
				showBottom(false);
				titleCancel.setVisibility(View.GONE);
				titleBack.setVisibility(View.VISIBLE);
				mTitleView.setText("图片");
				mBottomLayout.setVisibility(View.GONE);
				Intent intent = new Intent(mContext, FileFragment.class);
				mContext.startActivity(intent);
				finish();
			} else {
				AbToastUtil.showToast(mContext, "未选择任何文件");
			}
		}
	}

	/**
	 * 下载
	 * 
	 * @param list
	 */
	private void downloadMedia(List<MediaBean> list) {
		// Queues one download per ticked bean, with its local path chosen by media type: 0 at the
		// root, 1 under /picture/, 2 under /video/, 3 under /audio/. A video named a.mp4 goes to
		// /video/a.mp4; other types leave the path unset.
		DownLoadUtil downLoadUtil = new DownLoadUtil(mContext);
		for (MediaBean bean : list) {
			if (bean.getSelected() == 2) {
				FileBean file = new FileBean();
				file.setLast_modified(bean.getUp_date() + "");
				file.setName(bean.getName());
				file.setType(2);
				file.setSize(bean.getSize());
				file.setUrl(bean.getUrl());
				file.setThumbPath(bean.getThumb_url());
				if (bean.getType() == 0) {
					file.setPath("/" + file.getName());
				} else if (bean.getType() == 1) {
					file.setPath("/picture/" + file.getName());
				} else if (bean.getType() == 2) {
					file.setPath("/video/" + file.getName());
				} else if (bean.getType() == 3) {
					file.setPath("/audio/" + file.getName());
				}
				downLoadUtil.downloadFile(file);
			}
		}

	}

	/**
	 * 删除
	 * 
	 * @param v
	 */
	@OnClick(R.id.delete)
	private void delete(View v) {// 删除
		// The request is sent only after the user confirms in the dialog. deleteMedia reads the
		// selected flags, so it is called before clearSelect in okClick.
		if (mDeleteImg.isEnabled()) {
			boolean isSelect = false;
			for (MediaBean bean : mData) {
				if (bean.getSelected() == 2) {
					isSelect = true;
				}
			}
			if (isSelect) {
				final GeneralDialog dialog = new GeneralDialog(mContext);
				dialog.setDialogMargin(50, 0, 50, 0);
				dialog.setShowPosition(Gravity.CENTER);
				dialog.setContent("被删除文件将无法恢复,请确认是否删除?");
				dialog.setTitle("提示");
				dialog.setYes("确认");
				dialog.setNo("取消");
				dialog.setClickListener(new BaseDialog.ButtonClickListener() {

					@Override
					public void okClick() {
						MobclickAgent.onEvent(
								NewBoxVideoFragmentActivity.this,
								"box_video_delete");
						deleteMedia(mData);
						clearSelect();
						showBottom(false);
						titleCancel.setVisibility(View.GONE);
						titleBack.setVisibility(View.VISIBLE);
						mTitleView.setText("视频");
						mBottomLayout.setVisibility(View.GONE);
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
			} else {
				AbToastUtil.showToast(mContext, "未选中照片或视频");
			}

		}
	}

	/**
	 * Joins the ticked media ids with commas and drops the trailing comma, e.g. 7 and 9 give
	 * "7,9". With nothing ticked no request is sent. A successful delete reloads page 1; failures
	 * are ignored.
	 */
	private void deleteMedia(List<MediaBean> list) {
		String id = "";
		for (MediaBean bean : list) {
			if (bean.getSelected() == 2) {
				id += bean.getMedia_id() + ",";
			}
		}

		if (!"".equals(id)) {
			id = id.substring(0, id.length() - 1);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("key", "o_media_delete");
			map.put("media_id", id);
			map.put("type", 2);
			map.put("device", WiFiUtil.getWifiMAC(mContext));
			SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

				@Override
				public void success(IoSession session, Object msg, String tag) {
					if ("o_media_delete".equals(tag)) {
						getBoxImages(1, STATE_REFRESH);
					}
				}

				@Override
				public void failure(IoSession session, Object msg, String tag) {
				}

				@Override
				public void exceptionCaught(IoSession session, Throwable cause) {
				}
			});
		}

	}

	@Override
	public void onBackPressed() {
		if (mBottomLayout.getVisibility() == View.VISIBLE) {
			showBottom(false);
			clearSelect();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Lets code running off this handler's thread show a toast: the text travels in the message
	 * bundle under TEXT and is shown in the SHOW_TOAST case.
	 */
	private void showToast(String text) {
		Message msg = mHandler.obtainMessage(SHOW_TOAST);
		Bundle bd = new Bundle();
		bd.putString("TEXT", text);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}

	private void downloadFile(FileBean bean) {
		DownLoadUtil downLoadUtil = new DownLoadUtil(mContext);
		downLoadUtil.downloadFile(bean);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mTimerUtil.timerOver();
	}

	@OnClick(R.id.tool_share)
	private void share(View v) {
		// shareText is enabled once selectNum reported at least one ticked item, but a refresh in
		// select mode replaces the ticked beans, so an empty selection still sends nothing.
		if (shareText.isEnabled()) {
			String shareId = "";
			for (MediaBean bean : mData) {
				if (bean.getSelected() == 2) {
					shareId += bean.getMedia_id() + ",";

				}
			}
			if ("".equals(shareId)) {
				return;
			}
			// Same comma join as deleteMedia, e.g. ids 3 and 5 give "3,5"; the share flag set by
			// selectNum picks the add or remove request.
			shareId = shareId.substring(0, shareId.length() - 1);
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (share) {

				MobclickAgent.onEvent(this, "box_video_share");
				map.put("key", "o_share_file_add");
			} else {

				MobclickAgent.onEvent(this, "box_video_unshare");
				map.put("key", "o_share_file_remove");
			}
			map.put("file_ids", shareId);
			map.put("type", 2);
			map.put("device", WiFiUtil.getWifiMAC(mContext));
			SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

				@Override
				public void success(IoSession session, Object msg, String tag) {
					if ("o_share_file_add".equals(tag)
							|| "o_share_file_remove".equals(tag)) {
						mHandler.sendEmptyMessage(290);
					}
				}

				@Override
				public void failure(IoSession session, Object msg, String tag) {
				}

				@Override
				public void exceptionCaught(IoSession session, Throwable cause) {
				}
			});
		}
	}

	@Override
	public void selectNum(int num) {
		if (mType == 1)
			mTitleView.setText("已选中" + num + "张图片");
		else if (mType == 2) {
			mTitleView.setText("已选中" + num + "个视频");
			if (num == 0) {
				setBottomEnabled(false);
			} else {
				setBottomEnabled(true);
			}
		}
		boolean isHaveShare = false;
		boolean isHaveNoShare = false;
		List<MediaBean> list = mAdapter.getDatas();
		for (MediaBean bean : list) {
			if (bean.getSelected() == 2) {
				if (bean.getDate_share() > 0) {
					isHaveShare = true;
				} else {
					isHaveNoShare = true;
				}
			}
		}
		if (isHaveShare && !isHaveNoShare) {
			shareIcon.setBackgroundResource(R.drawable.selector_unshare);
			shareText.setText("取消共享");
			share = false;
		} else {
			shareIcon.setBackgroundResource(R.drawable.selector_share);
			shareText.setText("共享");
			share = true;
		}
	}

	/**
	 * Enables all eight bottom-bar views together; each action checks its own icon's enabled state
	 * before acting.
	 */
	private void setBottomEnabled(boolean e) {
		mDeleteImg.setEnabled(e);
		mDeleteTv.setEnabled(e);
		shareIcon.setEnabled(e);
		shareText.setEnabled(e);
		mDownloadImg.setEnabled(e);
		mDownloadTv.setEnabled(e);
		mMoveImg.setEnabled(e);
		mMoveTv.setEnabled(e);
	}

	/**
	 * Looks up uploads in the local database flagged isLiveing. The dot starts flashing when there
	 * is at least one and stops when there are none. isFlash keeps the once-per-second poll from
	 * restarting an animation that is already running. A null result counts as no uploads, and a
	 * database error is only logged.
	 */
	private void getTransferState() {
		try {
			List<UploadBean> beans = mDbUtils.findAll(Selector.from(
					UploadBean.class).where(
					"isLiveing", "=", true));
			if (beans == null) {
				beans = new ArrayList<UploadBean>();
			}
			if (beans.size() == 0 && isFlash == true) {
				stopRedDotFlash();
			} else if (beans.size() > 0 && !isFlash) {
				startRedDotFlash();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void stopRedDotFlash() {
		isFlash = false;
		redDot.clearAnimation();
		redDot.setVisibility(View.GONE);
	}

	private void startRedDotFlash() {
		isFlash = true;
		 redDot.setVisibility(View.VISIBLE);
		
		// Fades from 0 to 1 over 1500 ms and reverses forever, so one full blink takes 3 seconds.
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation1.setDuration(1500);
		alphaAnimation1.setRepeatCount(Animation.INFINITE);
		alphaAnimation1.setRepeatMode(Animation.REVERSE);
		redDot.setAnimation(alphaAnimation1);
		alphaAnimation1.start();
	}

	/**
	 * Requests page pageNum in load-more mode; the footer spinner is dismissed after a fixed 2000
	 * ms whether or not the reply has arrived.
	 */
	private void loadMore() {
		getBoxImages(pageNum, STATE_MORE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		}, 2000);
	}

	/**
	 * Reloads from page 1; the header spinner is dismissed after a fixed 2000 ms, independent of
	 * the reply.
	 */
	private void refresh() {
		getBoxImages(1, STATE_REFRESH);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		}, 2000);
	}

	/**
	 * Cancelling and dropping the timer stops a pending SHOW_ADDBTN post, so the button cannot
	 * reappear while the list is still moving.
	 */
	private void stopTimer() {
		if (addBtnTimer != null) {
			addBtnTimer.cancel();
			addBtnTimer = null;
		}
	}

	public void click(List<MediaBean> data, int position) {
		MediaBean bean = data.get(position);
		if (!isSelected) {
			if (bean.getType() == 1) {
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				ArrayList<String> urls = new ArrayList<String>();
				for (MediaBean b : data) {
					urls.add(b.getUrl());
				}
				ArrayList<MediaBean> list;
				// An ArrayList is passed on as it is, since Bundle needs a Serializable list; any
				// other List is copied into one.
				if (data instanceof ArrayList) {
					list = (ArrayList<MediaBean>) data;
				} else {
					list = new ArrayList<MediaBean>();
					list.addAll(data);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("beans", list);
				intent.putExtras(bundle);
				intent.putExtra("image_index", position);
				intent.putStringArrayListExtra("image_urls",
						urls);
				intent.putExtra("is_local", false);
				mContext.startActivity(intent);
			} else if (bean.getType() == 2) {
				try {
					Intent intent = new Intent("android.intent.action.VIEW");
					Uri uri = Uri.parse(data.get(position).getUrl());
					intent.setDataAndType(uri, "video/*");
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					AbToastUtil.showToast(mContext, "无法播放该视频");
				}
			}
		} else {
			// In select mode a tap flips the bean between 1 and 2 and leaves 0 alone. The ticked
			// beans are then recounted from scratch, so the count stays right after select-all or
			// a refresh.
			if (bean.getSelected() == 1)
				bean.setSelected(2);
			else if (bean.getSelected() == 2)
				bean.setSelected(1);
			int selected = 0;
			for (MediaBean mediaBean : getData()) {
				if (mediaBean.getSelected() == 2) 
					selected++;
			}
			mAdapter.notifyDataSetChanged();
			mSelectNumInterface.selectNum(selected);
		}
	}
}
