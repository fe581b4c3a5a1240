/*
 * Shows the user's box photos as a date-grouped list with a pinned date header, and offers a
 * selection mode whose bottom toolbar shares, moves, deletes or downloads the chosen items.
 * getBoxImages sends a "g_media_info" socket request, and its callback fills the flat list mData;
 * it then posts codes to mHandler, which regroups mData into mList through TimeUtil.unpackList and
 * notifies the adapter. A selected value of 2 on a MediaBean marks it as chosen, and every toolbar
 * action reads that flag before clearSelect resets it. A floating add button fans out three upload
 * buttons, hides while the list is touched and moving, and comes back through a 1500 ms Timer.
 * Between onResume and onPause a TimerUtil posts code 2457, which polls the database for live
 * uploads and drives a flashing red dot.
 */
package cn.cyvavia.s2_android.activity.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.NewLocalVideoActivity;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.activity.fileexplore.FileFragment;
import cn.cyvavia.s2_android.activity.fileexplore.FileMoveActivity;
import cn.cyvavia.s2_android.activity.fileexplore.LocalFileActivity;
import cn.cyvavia.s2_android.activity.fileexplore.TransferFragmentActivity;
import cn.cyvavia.s2_android.adapter.NewBoxImageListViewAdapter;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.MediaReturnData;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.TimeUtil;
import cn.cyvavia.s2_android.tool.TimerUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.tool.download.DownLoadUtil;
import cn.cyvavia.s2_android.view.AbCommonProgressDialog;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;
import cn.cyvavia.s2_android.view.SelectNumInterface;
import cn.cyvavia.s2_android.view.ShowImageBottomInterface;
import cn.cyvavia.s2_android.view.ab.AbPullToRefreshView;
import cn.cyvavia.s2_android.view.pinnedlistview.OverlayListView;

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

/**
 * selectNum and showImageBottom are the callbacks these two interfaces require; both change the
 * title bar and the bottom toolbar.
 */
public class NewBoxImageFragmentActivity extends BaseActivity implements
		SelectNumInterface, ShowImageBottomInterface {

	@ViewInject(R.id.fragment_image_listview)
	private OverlayListView boxImageListView;
	/**
	 * Built over mList, so the adapter sees date groups, not the flat mData list.
	 */
	private NewBoxImageListViewAdapter mAdapter;
	private Context mContext;
	/**
	 * Action types for getBoxImages: STATE_REFRESH replaces mData with page 1, and STATE_MORE
	 * appends the next page.
	 */
	public static final int STATE_REFRESH = 0;
	public static final int STATE_MORE = 1;
	@ViewInject(R.id.file_add_btn)
	private Button mAddBtn;
	@ViewInject(R.id.file_add_btn_lay)
	private View mAddBtnLay;
	@ViewInject(R.id.title_center)
	private TextView mTitleView;
	@ViewInject(R.id.file_upload_file)
	private Button mUploadFileBtn;
	@ViewInject(R.id.file_upload_video)
	private Button mUploadVideoBtn;
	@ViewInject(R.id.file_upload_picture)
	private Button mUploadPicBtn;
	@ViewInject(R.id.title_cancle)
	private TextView titleCancel;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	private AbCommonProgressDialog progressDialog;
	private TimerUtil mTimerUtil;
	@ViewInject(R.id.red_dot)
	private ImageView redDot;
	private DbUtils mDbUtils;
	@ViewInject(R.id.no_sdcard_rel)
	private RelativeLayout mNoSDcardRel;
	@ViewInject(R.id.top)
	private RelativeLayout mTopRel;
	private View mHeadView;
	private TextView mHeadTextView;
	/**
	 * Message codes for mHandler; the other codes it handles (0, 1, 2, 3, 290, 2457) are written
	 * as literals at their senders.
	 */
	private final int SHOW_TOAST = 4;
	private final int SHOW_ADDBTN = 5;
	private final int GET_FAIL = 6;
	@ViewInject(R.id.no_img_layout)
	private RelativeLayout noImgLayout;
	@ViewInject(R.id.no_video_layout)
	private RelativeLayout noVideoLayout;
	@ViewInject(R.id.bottom_tool)
	private LinearLayout mBottomLayout;
	@ViewInject(R.id.share_icon)
	private ImageView shareIcon;
	@ViewInject(R.id.share_text)
	private TextView shareText;
	@ViewInject(R.id.move_icon)
	private ImageView moveIcon;
	@ViewInject(R.id.move_text)
	private TextView moveText;
	/**
	 * One-shot timer that shows the add button again; stopTimer cancels it and sets it to null, so
	 * at most one is pending.
	 */
	private Timer addBtnTimer;
	@ViewInject(R.id.title_right_text)
	private TextView mRightTextView;
	@ViewInject(R.id.pinned_item)
	private RelativeLayout pinnedRel;
	@ViewInject(R.id.title_left)
	private ImageView titleBack;
	/**
	 * The overlay is made visible only when the fan opens and is hidden after its fade on closing,
	 * so tapping it toggles the fan shut.
	 */
	@OnClick(R.id.file_add_btn_lay)
	private void addBtnLayOnClick(View view) {
		OpenAddBtnAnim(150);
	}

	/**
	 * Acts only in selection mode, where the cancel text replaces the back arrow.
	 */
	@OnClick(R.id.title_cancle)
	private void cancel(View view) {
		if (mBottomLayout.getVisibility() == View.VISIBLE) {
			showBottom(false);
			clearSelect();
		}
	}

	/**
	 * true enters selection mode: the back arrow gives way to cancel, the toolbar appears and the
	 * add button slides away. false restores the title from mType (1 pictures, 2 videos, anything
	 * else multimedia) and slides the button back, unless isNeedShowBtn blocks it.
	 */
	public void showBottom(boolean show) {
		if (show) {
			titleBack.setVisibility(View.GONE);
			titleCancel.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
			hideButton();
		} else {
			mBottomLayout.setVisibility(View.GONE);
			titleCancel.setVisibility(View.GONE);
			titleBack.setVisibility(View.VISIBLE);
			if (mType == 1) {
				mTitleView.setText("图片");
			} else if (mType == 2) {
				mTitleView.setText("视频");
			} else {
				mTitleView.setText("多媒体");
			}
			showButton();
		}
	}

	/**
	 * Builds a comma-separated id list from the chosen items in mData. The share flag set by
	 * selectNum picks the add or remove request, and nothing is sent when no item is chosen.
	 */
	@OnClick(R.id.share)
	private void share(View view) {
		String fileID = "";
		for (MediaBean bean : mData) {
			if (bean.getSelected() == 2) {
				fileID += bean.getMedia_id() + ",";
			}
		}
		if ("".equals(fileID)) {
			return;
		}
		// Drops the trailing comma, e.g. ids 5 and 9 give "5,9," and then "5,9".
		fileID = fileID.substring(0, fileID.length() - 1);
		
		final HashMap<String, Object> map = new HashMap<String, Object>();
		if (share) {
			MobclickAgent.onEvent(mContext, "box_img_share");
			map.put("key", "o_share_file_add");
		} else {
			MobclickAgent.onEvent(mContext, "box_img_unshare");
			map.put("key", "o_share_file_remove");
		}
		map.put("file_ids", fileID);
		map.put("type", 2);
		map.put("device", WiFiUtil.getWifiMAC(mContext));
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
			@Override
			public void success(IoSession session, Object message, String key) {
				if ("o_share_file_add".equals(key)
						|| "o_share_file_remove".equals(key)) {
					// Posted to mHandler, which was created with the activity on the main thread,
					// so leaving selection mode and refreshing run there.
					mHandler.sendEmptyMessage(290);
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
	 * Walks the adapter's groups instead of mData and copies each chosen item into a FileBean with
	 * type 2. The list goes to FileMoveActivity as the serializable "beans" extra.
	 */
	@OnClick(R.id.move)
	private void move(View view) {
		Intent intent = new Intent(mContext, FileMoveActivity.class);
		Bundle bundle = new Bundle();
		ArrayList<FileBean> beans = new ArrayList<FileBean>();
		for (List<MediaBean> group : mAdapter.getDatas()) {
			for (MediaBean mediaBean : group) {
				if (mediaBean.getSelected() == 2) {
					FileBean bean = new FileBean();
					bean.setPath(mediaBean.getPath());
					bean.setType(2);
					bean.setUrl(mediaBean.getUrl());
					bean.setName(mediaBean.getName());
					bean.setDate_share(mediaBean.getDate_share());
					bean.setLast_modified("" + mediaBean.getUp_date());
					bean.setSize(mediaBean.getSize());
					bean.setFile_id(mediaBean.getMedia_id());
					beans.add(bean);
				}
			}
		}
		bundle.putSerializable("beans", beans);
		// Must come after the loop above, because clearSelect resets the flags the loop reads.
		clearSelect();
		showBottom(false);
		mBottomLayout.setVisibility(View.GONE);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Sets every item in mData back to 0, then tells the adapter to leave its selection state and
	 * redraw.
	 */
	public void clearSelect() {
		for (MediaBean bean : mData) {
			bean.setSelected(0);
		}
		mAdapter.setonBackClick();
		mAdapter.notifyDataSetChanged();
	}

	@OnClick(R.id.chuanshu)
	private void chuanshua(View view) {
		startActivity(new Intent(mContext, TransferFragmentActivity.class));
		MobclickAgent.onEvent(this, "box_img_to_transfer_activity");
	}

	/**
	 * Returns mData at once, while the socket reply fills that same list later, so callers must
	 * not expect the new page in the returned value. Without an SD card (IS_HAVE_SDCARD == 0) it
	 * shows the no-card layout, disables the add button and sends nothing. Pages hold 50 items.
	 */
	public List<MediaBean> getBoxImages(final int page, final int actionType) {
		if (NewMainFragment.IS_HAVE_SDCARD == 0) {
			mNoSDcardRel.setVisibility(View.VISIBLE);
			isNeedShowBtn = false;
			hideButton();
			return mData;
		} else {
			mNoSDcardRel.setVisibility(View.GONE);
			isNeedShowBtn = true;
		}
		// isCreat limits the blocking progress dialog to the first fetch; later refreshes rely on
		// the pull-to-refresh indicator.
		if (!isCreat) {
			showProgressDialog("正在获取数据");
			isCreat = true;
		}
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "g_media_info");
		map.put("type", 1);
		map.put("page", page);
		map.put("size", 50);
		map.put("device", WiFiUtil.getWifiMAC(mContext));

		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

			@Override
			public void success(IoSession session, Object message, String key) {
				if ("g_media_info".equals(key)) {
					MediaReturnData data = JsonUtil
							.getBeanData(message.toString(),
									MediaReturnData.class);
					List<MediaBean> list = data.getData();
					if (list.size() > 0) {
						if (actionType == STATE_REFRESH) {
							// pageNum always names the next page to ask for: a refresh sets it to
							// 1 and the increment below makes it 2, so loadMore then asks for page
							// 2.
							pageNum = 1;
							mData.clear();
						}
						mData.addAll(list);
						pageNum++;
						mHandler.sendEmptyMessage(1);
					} else {
						// An empty page on load-more keeps the data and only toasts; an empty
						// refresh clears the list so code 1 shows the empty layout.
						if (actionType == STATE_MORE) {
							mHandler.sendEmptyMessage(2);
						} else {
							pageNum = 1;
							mData.clear();
							mHandler.sendEmptyMessage(1);
						}
					}
					// urls is rebuilt by index so that entry i is the URL of mData item i.
					urls.clear();
					for (int i = 0; i < mData.size(); i++) {
						urls.add(i, mData.get(i).getUrl());
					}
					closeProgressDialog();
					mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void failure(IoSession session, Object message, String code) {
				// Code 0 follows GET_FAIL so the header and footer indicators stop even when the
				// request fails.
				mHandler.sendEmptyMessage(GET_FAIL);
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				mHandler.sendEmptyMessage(GET_FAIL);
				mHandler.sendEmptyMessage(0);
			}
		});
		return mData;
	}

	/**
	 * isFinish is false while a fan animation runs, isOpen tracks whether the upload buttons are
	 * fanned out, and isNeedShowBtn is false when there is no SD card.
	 */
	private boolean isFinish = true;
	private boolean isOpen = false;
	private boolean isNeedShowBtn = true;

	/**
	 * startAnim reads isOpen before the flip at the end, so inside it isOpen true means the fan is
	 * closing.
	 */
	private void OpenAddBtnAnim(int duration) {
		startAnim(mUploadFileBtn, 1, duration);
		startAnim(mUploadVideoBtn, 2, duration);
		startAnim(mUploadPicBtn, 3, duration);
		isOpen = !isOpen;
	}

	/**
	 * Index i (1 to 3) both places the button and scales its duration, so with 150 ms the buttons
	 * take 150, 300 and 450 ms. isFinish is cleared only during the i == 3 call, so all three
	 * buttons start, and it turns true again when the first animator ends.
	 */
	private void startAnim(final Button v, final int i, final int duration) {
		if (isFinish) {
			if (i == 3) {
				// Opening rotates the add button from 0 to -45 degrees and closing turns it back;
				// fillAfter keeps the end angle.
				RotateAnimation rota = new RotateAnimation(isOpen ? -45 : 0,
						isOpen ? 0 : -45, RotateAnimation.RELATIVE_TO_SELF,
						0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rota.setDuration(duration);
				rota.setFillAfter(true);
				mAddBtn.startAnimation(rota);
				TranslateAnimation tran = new TranslateAnimation(0, 0,
						isOpen ? v.getHeight() / 2 + 10 : 0, isOpen ? 0 : v
								.getHeight() / 2 + 10);
				tran.setDuration(duration);
				tran.setFillAfter(true);
				addBtnText.startAnimation(tran);
				if (isOpen) {
					AlphaAnimation alphaHide = new AlphaAnimation(1, 0);
					alphaHide.setDuration(300);
					alphaHide.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mAddBtnLay.setVisibility(View.INVISIBLE);
						}
					});
					mAddBtnLay.startAnimation(alphaHide);
				} else {
					mAddBtnLay.setVisibility(View.VISIBLE);
					AlphaAnimation alphaShow = new AlphaAnimation(0, 1);
					alphaShow.setDuration(300);
					mAddBtnLay.startAnimation(alphaShow);
				}
				isFinish = false;
			}
			v.setVisibility(View.VISIBLE);
			float moveToX;
			// Fans out only from the add button's own x and otherwise keeps the x already reached.
			// With x 600 and width 100, the gap is (600 - 300) / 4 = 75, so x becomes 600 - 175 *
			// i: 425, 250 and 75.
			if (v.getX() == mAddBtn.getX()) {
				moveToX = v.getX() - (v.getX() - (v.getWidth() * 3))
						/ 4
						* i - v.getWidth() * i;
			} else {
				moveToX = v.getX();
			}
			// start is caught once, as the first resting y seen (0 means not yet caught).
			// hideButton and showButton share it.
			if (start == 0) {
				start = v.getY();
			}
			// x holds a fixed value; only y moves, from the screen height (off-screen) to start
			// when opening and back when closing.
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x",
					moveToX, moveToX);
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y",
					isOpen ? start : height, isOpen ? height : start);
			ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v,
					pvhX, pvhY).setDuration(duration * i);
			anim.setInterpolator(new OvershootInterpolator());
			anim.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					isFinish = true;
				}
			});
			anim.start();
		}
	}

	/**
	 * Counts UploadBean rows with isLiveing true, treating a null result as empty. The red dot
	 * starts or stops only when that state differs from isFlash, so the polling does not restart
	 * the animation each time. A DbException is printed and the dot is left as it is.
	 */
	private void getTransferState() {
		try {
			List<UploadBean> beans = mDbUtils.findAll(Selector
					.from(UploadBean.class).where("isLiveing", "=", true));
			if (beans == null) {
				beans = new ArrayList<UploadBean>();
			}
			if (beans.size() == 0 && isFlash) {
				stopRedDotFlash();
			} else if (beans.size() > 0 && !isFlash) {
				startRedDotFlash();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private boolean isFlash;

	private void stopRedDotFlash() {
		isFlash = false;
		redDot.clearAnimation();
		redDot.setVisibility(View.GONE);
	}

	/**
	 * Fades 0 to 1 over 1500 ms and reverses forever, until stopRedDotFlash clears it.
	 */
	private void startRedDotFlash() {
		isFlash = true;
		redDot.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
		alphaAnimation1.setDuration(1500);
		alphaAnimation1.setRepeatCount(Animation.INFINITE);
		alphaAnimation1.setRepeatMode(Animation.REVERSE);
		redDot.setAnimation(alphaAnimation1);
		alphaAnimation1.start();
	}

	/**
	 * Views must be injected before any field below is touched. mType is fixed to 1 here, so this
	 * screen uses picture titles and the picture empty layout. The adapter holds mList, which
	 * stays empty until code 1 fills it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_new_box_image);
		ViewUtils.inject(this);
		mContext = this;
		mRightTextView.setVisibility(View.VISIBLE);
		mRightTextView.setText("传输列表");
		mDbUtils = DbUtils.create(mContext);
		mType = 1;
		mTitleView.setText("图片");
		pageNum = 1;
		headHeight = mTopRel.getHeight();
		mAdapter = new NewBoxImageListViewAdapter(mContext, boxImageListView,
				mList, R.layout.new_image_list_item);
		boxImageListView.setTopView(mTopRel);
		mHeadView = getLayoutInflater().inflate(R.layout.pinned_item,
				boxImageListView, false);
		mHeadTextView = (TextView) mHeadView.findViewById(R.id.image_date);
		boxImageListView.setHView(pinnedRel);
		mAbPullToRefreshView.setHideView(pinnedRel);
		boxImageListView.setAdapter(mAdapter);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen height serves as the off-screen y target for the add button, its label and the
		// fanned buttons.
		height = metric.heightPixels; // 屏幕高度（像素）
		// Lifting a finger schedules the button's return, while any change in y since the last
		// event hides it and cancels the pending timer. Returning false lets the list still
		// scroll.
		boxImageListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					startTimerToShowButton();
				}
				if (lvY != event.getY()) {
					hideButton();
					stopTimer();
				}
				// lvY keeps the last touch y; SHOW_ADDBTN compares against it to check that no
				// movement happened meanwhile.
				lvY = event.getY();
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
		mAbPullToRefreshView
				.getHeaderView()
				.setHeaderProgressBarDrawable(
						getResources().getDrawable(
								R.drawable.progress_circular));
		mAbPullToRefreshView
				.getFooterView()
				.setFooterProgressBarDrawable(
						getResources().getDrawable(
								R.drawable.progress_circular));
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
	}

	/**
	 * Fetches page 1 on every resume, so returning from move, upload or transfer screens shows
	 * fresh data. A new TimerUtil is made each time, and onPause stops it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		getBoxImages(1, STATE_REFRESH);
		startTimerToShowButton();
		mTimerUtil = new TimerUtil();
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
	 * Replaces any pending timer. After 1500 ms it posts SHOW_ADDBTN with lvY as it stands then,
	 * and the handler shows the button only if lvY has not changed since.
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
		if (progressDialog == null) {
			progressDialog = new AbCommonProgressDialog(mContext);
		}
		progressDialog
				.setMessage(hint == null || hint.length <= 0 ? "正在加载..."
						: hint[0]);
		progressDialog.setCanceledOnTouchOutside(false);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void stopTimer() {
		if (addBtnTimer != null) {
			addBtnTimer.cancel();
			addBtnTimer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mTimerUtil.timerOver();
	}

	public static int headHeight = 0;
	float lvY = 0;

	/**
	 * A plain Handler kept apart from mHandler; it only runs delayed Runnables.
	 */
	private Handler handler = new Handler();

	/**
	 * 加载更多
	 */
	private void loadMore() {
		getBoxImages(pageNum, STATE_MORE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAbPullToRefreshView.onFooterLoadFinish();
				startTimerToShowButton();
			}
		}, 2000);
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		getBoxImages(1, STATE_REFRESH);
	}

	/**
	 * Ignored while a fan animation is still running.
	 */
	@OnClick(R.id.file_add_btn)
	private void fileAddOnClick(View view) {
		if (isFinish) {
			OpenAddBtnAnim(150);
		}
	}

	@OnClick(R.id.file_upload_video)
	private void uploadVideoOnClick(View view) {
		MobclickAgent.onEvent(this, "box_img_to_local_video_activity");
		Intent i = new Intent(mContext, NewLocalVideoActivity.class);
		i.putExtra("from", "image");
		startActivity(i);
		// Duration 1 snaps the fan shut behind the screen being opened.
		if (isOpen) {
			OpenAddBtnAnim(1);
		}
	}

	@OnClick(R.id.file_upload_file)
	private void uploadFileOnClick(View view) {
		MobclickAgent.onEvent(this, "box_img_to_local_file_activity");
		Intent i = new Intent(mContext, LocalFileActivity.class);
		i.putExtra("from", "image");
		startActivity(i);
		if (isOpen) {
			OpenAddBtnAnim(1);
		}
	}

	@OnClick(R.id.file_upload_picture)
	private void uploadPicOnClick(View view) {
		MobclickAgent.onEvent(this, "box_img_to_local_img_activity");
		Intent i = new Intent(mContext, ImageFloderListActivity.class);
		i.putExtra("from", "image");
		startActivity(i);
		if (isOpen) {
			OpenAddBtnAnim(1);
		}
	}

	/**
	 * Date groups derived from mData by code 1, and the adapter's data source.
	 */
	private List<List<MediaBean>> mList = new ArrayList<List<MediaBean>>();
	private int pageNum = 1;
	private ArrayList<String> urls = new ArrayList<String>();
	private int height;
	/**
	 * Flat list of every loaded item in server order; selection flags live on its beans.
	 */
	private List<MediaBean> mData = new ArrayList<MediaBean>();
	/**
	 * 1 means pictures and 2 means videos, matching the titles set in showBottom and selectNum.
	 */
	private int mType;
	private boolean isCreat;

	public List<MediaBean> getData() {
		return mData;
	}

	/**
	 * Opens the confirmation only when at least one item in mData has selected == 2, and toasts
	 * otherwise.
	 */
	@OnClick(R.id.delete)
	private void delete(View view) {
		boolean hasSelect = false;
		for (MediaBean img : mData) {
			if (img.getSelected() == 2) {
				hasSelect = true;
			}
		}
		if (hasSelect) {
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
					MobclickAgent.onEvent(mContext, "box_img_delete");
					// deleteMedia must run before clearSelect, because it reads the selection
					// flags that clearSelect resets. It reads mData itself, so flags changed after
					// the dialog opened still count.
					deleteMedia(mData);
					clearSelect();
					showBottom(false);
					titleCancel.setVisibility(View.GONE);
					titleBack.setVisibility(View.VISIBLE);
					mTitleView.setText("图片");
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

	/**
	 * Sends the chosen ids comma-joined, like share, and fetches page 1 again once the server
	 * confirms. Nothing is sent when no item is chosen.
	 */
	private void deleteMedia(List<MediaBean> list) {
		String ids = "";
		for (MediaBean mediaBean : list) {
			if (mediaBean.getSelected() == 2) {
				ids += mediaBean.getMedia_id() + ",";
			}
		}
		if (!"".equals(ids)) {
			ids = ids.substring(0, ids.length() - 1);
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("key", "o_media_delete");
			map.put("media_id", ids);
			map.put("type", 1);
			map.put("device", WiFiUtil.getWifiMAC(mContext));
			SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
				@Override
				public void success(IoSession session, Object message,
						String key) {
					if ("o_media_delete".equals(key)) {
						getBoxImages(1, STATE_REFRESH);
					}
				}

				@Override
				public void failure(IoSession session, Object message,
						String code) {

				}

				@Override
				public void exceptionCaught(IoSession session, Throwable cause) {
				}
			});
		}
	}

	/**
	 * Queues the chosen items for download, leaves selection mode, then opens FileFragment and
	 * closes this activity.
	 */
	@OnClick(R.id.download_img)
	private void downloadImg(View view) {
		boolean hasSelect = false;
		for (MediaBean img : mData) {
			if (img.getSelected() == 2) {
				hasSelect = true;
			}
		}
		if (hasSelect) {
			MobclickAgent.onEvent(mContext, "box_img_download");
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

	/**
	 * One DownLoadUtil serves all chosen items. The target path follows the media type: 0 the
	 * root, 1 /picture/, 2 /video/, 3 /audio/, e.g. type 1 named a.jpg gives /picture/a.jpg. Other
	 * types leave the path unset.
	 */
	private void downloadMedia(List<MediaBean> list) {
		DownLoadUtil downLoadUtil = new DownLoadUtil(mContext);
		for (MediaBean mediaBean : list) {
			if (mediaBean.getSelected() == 2) {
				FileBean fileBean = new FileBean();
				fileBean.setLast_modified("" + mediaBean.getUp_date());
				fileBean.setName(mediaBean.getName());
				fileBean.setType(2);
				fileBean.setSize(mediaBean.getSize());
				fileBean.setUrl(mediaBean.getUrl());
				fileBean.setThumbPath(mediaBean.getThumb_url());
				if (mediaBean.getType() == 0) {
					fileBean.setPath("/" + fileBean.getName());
				} else if (mediaBean.getType() == 1) {// 图片
					fileBean.setPath("/picture/" + fileBean.getName());
				} else if (mediaBean.getType() == 2) {// 视频
					fileBean.setPath("/video/" + fileBean.getName());
				} else if (mediaBean.getType() == 3) {
					fileBean.setPath("/audio/" + fileBean.getName());
				}
				downLoadUtil.downloadFile(fileBean);
			}
		}
	}

	/**
	 * Routes the text through mHandler in a Bundle under "TEXT", so it can be called off the main
	 * thread; the SHOW_TOAST case reads it back.
	 */
	private void showToast(String text) {
		Message msg = mHandler.obtainMessage(SHOW_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("TEXT", text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private void downloadFile(FileBean fileBean) {
		DownLoadUtil downLoadUtil = new DownLoadUtil(mContext);
		downLoadUtil.downloadFile(fileBean);
	}

	@OnClick(R.id.back_rel)
	private void fin(View view) {
		this.onBackPressed();
	}

	/**
	 * In selection mode the first back press only leaves that mode; the next one closes the
	 * screen.
	 */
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
	 * All socket callbacks and timers post here, so list, layout and toast changes run on the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 290:
				showBottom(false);
				clearSelect();
				refresh();
				break;
			case 0:
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				startTimerToShowButton();
				break;
			case 1:
				// The adapter's groups change here, on the UI thread, just before it is notified.
				mList.clear();
				mList.addAll(TimeUtil.unpackList(mData));
				// No groups means no items: the empty layout for mType is shown and both the
				// header view and the pinned date bar are removed.
				if (mList.size() == 0) {
					if (mType == 1) {
						boxImageListView.setVisibility(View.GONE);
						noImgLayout.setVisibility(View.VISIBLE);
						noVideoLayout.setVisibility(View.GONE);
					} else if (mType == 2) {
						boxImageListView.setVisibility(View.GONE);
						noImgLayout.setVisibility(View.GONE);
						noVideoLayout.setVisibility(View.VISIBLE);
					} else {
						boxImageListView.setVisibility(View.VISIBLE);
						noImgLayout.setVisibility(View.GONE);
						noVideoLayout.setVisibility(View.GONE);
					}
					boxImageListView.removeHeaderView(mHeadView);
					pinnedRel.setVisibility(View.GONE);
				} else {
					// The pinned bar starts with the day of the first item in the first group.
					mHeadTextView.setText(TimeUtil.timeToDay(mList.get(0)
							.get(0).getUp_date()));
					pinnedRel.setVisibility(View.VISIBLE);
					boxImageListView.setVisibility(View.VISIBLE);
					noImgLayout.setVisibility(View.GONE);
					noVideoLayout.setVisibility(View.GONE);
				}
				// pageNum is 2 after a refresh and 3 or more only once a load-more page has been
				// added, so this runs only after appending.
				if (pageNum >= 3) {
					mAdapter.setonBackClick();
					// In select mode the newly loaded photos become selectable; chosen ones stay chosen.
					for (int i = 0; i < mData.size(); i++) {
						if (mBottomLayout.getVisibility() == View.VISIBLE && mData.get(i).getSelected() == 0) {
							mData.get(i).setSelected(1);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				AbToastUtil.showToast(mContext, "没有更多数据了");
				break;
			case 3:
				if (mData.size() == 0) {
					if (mType == 1) {
						boxImageListView.setVisibility(View.GONE);
						noImgLayout.setVisibility(View.VISIBLE);
						noVideoLayout.setVisibility(View.GONE);
					} else if (mType == 2) {
						boxImageListView.setVisibility(View.GONE);
						noImgLayout.setVisibility(View.GONE);
						noVideoLayout.setVisibility(View.VISIBLE);
					} else {
						boxImageListView.setVisibility(View.VISIBLE);
						noImgLayout.setVisibility(View.GONE);
						noVideoLayout.setVisibility(View.GONE);
					}
				}
				AbToastUtil.showToast(mContext, "没有数据");
				break;
			case SHOW_TOAST:
				AbToastUtil.showToast(mContext, msg.getData().getString("TEXT"));
				break;
			case GET_FAIL:
				closeProgressDialog();
				AbToastUtil.showToast(mContext, getString(R.string.connect_failure));
				break;
			case SHOW_ADDBTN:
				// Skipped in selection mode, where the button stays hidden.
				if (mBottomLayout.getVisibility() != View.VISIBLE) {
					// msg.obj holds the boxed float from startTimerToShowButton; a mismatch means
					// the list was touched and moved after the timer fired.
					float y = (Float) msg.obj;
					if (y == lvY) {
						showButton();
					}
				}
				break;
			case 2457:
				getTransferState();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Resting y of the add button and of its label, caught the first time they are needed; 0 means
	 * not yet caught.
	 */
	private float start = 0;
	private float textstart = 0;

	/**
	 * tag 2 means hidden, so repeated calls during one scroll animate only once. The button and
	 * its label slide to the screen height over 150 ms, and an open fan is closed as well.
	 */
	private void hideButton() {
		if (tag != 2) {
			tag = 2;
			if (start == 0) {
				start = mAddBtn.getY();
			}
			if (textstart == 0) {
				textstart = addBtnText.getY();
			}
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", start,
					height);
			ObjectAnimator anim = ObjectAnimator
					.ofPropertyValuesHolder(mAddBtn, pvhY).setDuration(150);
			anim.setInterpolator(new LinearInterpolator());
			anim.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});
			anim.start();
			PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("y",
					textstart, height);
			ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(
					addBtnText, pvhY2).setDuration(150);
			anim.setInterpolator(new LinearInterpolator());
			anim.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});
			anim2.start();
			if (isOpen) {
				OpenAddBtnAnim(150);
			}
		}
	}

	@ViewInject(R.id.file_add_btn_rel)
	private RelativeLayout mAddBtnRel;
	/**
	 * Add button state: 1 shown, 2 hidden.
	 */
	private int tag = 1;
	@ViewInject(R.id.cancel_text)
	private TextView addBtnText;

	/**
	 * Makes the container visible before animating, then slides the button and label from
	 * off-screen back to their resting y with an overshoot, only when tag shows them hidden.
	 */
	private void showButton() {
		if (isNeedShowBtn) {
			mAddBtnRel.setVisibility(View.VISIBLE);
			if (tag != 1) {
				tag = 1;
				if (start == 0) {
					start = mAddBtn.getY();
				}
				if (textstart == 0) {
					textstart = addBtnText.getY();
				}
				PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y",
						height, start);
				ObjectAnimator anim = ObjectAnimator
						.ofPropertyValuesHolder(mAddBtn, pvhY).setDuration(150);
				anim.setInterpolator(new OvershootInterpolator());
				anim.addListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});
				anim.start();
				PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("y",
						height, textstart);
				ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(
						addBtnText, pvhY2).setDuration(150);
				anim.setInterpolator(new OvershootInterpolator());
				anim.addListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});
				anim2.start();
			}
		}
	}

	/**
	 * Sets the title count, then scans the adapter's groups. Only when every chosen item has
	 * date_share > 0 does the toolbar offer unsharing. Any unshared or mixed choice offers
	 * sharing, e.g. one shared and one unshared item give share = true.
	 */
	@Override
	public void selectNum(int num) {
		if (mType == 1) {
			mTitleView.setText("已选中" + num + "张图片");
		} else if (mType == 2) {
			mTitleView.setText("已选中" + num + "个视频");
		}
		boolean hasShare = false;
		boolean hasNoShare = false;
		for (List<MediaBean> beans : mAdapter.getDatas()) {
			for (MediaBean bean : beans) {
				if (bean.getSelected() == 2) {
					if (bean.getDate_share() > 0) {
						hasShare = true;
					} else {
						hasNoShare = true;
					}
				}
			}
		}
		if (hasShare && !hasNoShare) {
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
	 * Set only by selectNum; share() reads it to choose the add or remove request.
	 */
	private boolean share;

	@Override
	public void showImageBottom(boolean show) {
		showBottom(show);
	}

}
