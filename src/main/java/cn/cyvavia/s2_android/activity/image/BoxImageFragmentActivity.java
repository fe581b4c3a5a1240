/*
 * Shows a device's pictures, videos or mixed media, chosen by the intent extra "type", fetched in
 * pages of 120 over the shared socket with a "g_media_info" request. Pages accumulate in mData and
 * are regrouped into mList with TimeUtil.unpackList, and the adapter is bound to mList. The socket
 * callbacks post codes to mHandler, which switches the empty-state panels and redraws the list. A
 * floating add button slides off-screen while the list is being touched and comes back 1.5 s after
 * the touch ends; tapping it fans out three upload buttons. Beans flagged selected == 2 feed the
 * bottom bar's move, delete and download actions.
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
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
import cn.cyvavia.s2_android.adapter.BoxMediaAdapter;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.MediaReturnData;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.TimeUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.tool.download.DownLoadUtil;
import cn.cyvavia.s2_android.view.AbCommonProgressDialog;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;
import cn.cyvavia.s2_android.view.SelectNumInterface;
import cn.cyvavia.s2_android.view.ab.AbPullToRefreshView;

import com.lidroid.xutils.ViewUtils;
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
 * Implements SelectNumInterface so that selectNum can put the number of selected items into the
 * title bar.
 */
public class BoxImageFragmentActivity extends BaseActivity implements SelectNumInterface {

    @ViewInject(R.id.fragment_image_listview)
    private ListView boxImageListView;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;
    /**
     * Codes handled by mHandler; the socket callback also sends the bare literals 0 to 3, and
     * SHOW_TOAST is posted only by showToast.
     */
    private final int SHOW_TOAST = 4;
    private final int SHOW_ADDBTN = 5;
    private final int GET_FAIL = 6;
    /**
     * Screen height in pixels, used as the off-screen Y that the add button, its label and the
     * upload buttons slide to and from.
     */
    private int height;//屏幕长度
    // 下拉的状态
    //刷新
    public static final int STATE_REFRESH = 0;
    // 上拉的状态
    //加载
    public static final int STATE_MORE = 1;

    @ViewInject(R.id.no_img_layout)
    private RelativeLayout noImgLayout;
    @ViewInject(R.id.no_video_layout)
    private RelativeLayout noVideoLayout;

    //存放image的data
    private BoxMediaAdapter mAdapter;
    /**
     * Y of the latest touch event on the list; the show-button timer sends it, and SHOW_ADDBTN
     * shows the button only if no later touch has changed it.
     */
    float lvY = 0;//listview最后一次触摸的Y坐标
    /**
     * Next page to ask for on load-more; for example, a refresh that returns data sets it to 1 and
     * then increments it to 2, so the next pull-up asks for page 2.
     */
    private int pageNum = 1;

    //存放分块整理后的图片
    private List<List<MediaBean>> mList = new ArrayList<List<MediaBean>>();
    //获得显示图片的url
    private ArrayList<String> urls = new ArrayList<String>();
    //是否已显示过加载对话框
    private boolean isCreat;
    //获得所有图片
    private List<MediaBean> mData = new ArrayList<MediaBean>();

    @ViewInject(R.id.no_sdcard_rel)
    private RelativeLayout mNoSDcardRel;

    @ViewInject(R.id.title_center)
    private TextView mTitleView;

    @ViewInject(R.id.title_right_text)
    private TextView mRightTextView;

    @ViewInject(R.id.bottom_tool)
    private LinearLayout mBottomLayout;
    @ViewInject(R.id.title_left)
    private ImageView titleBack;
    @ViewInject(R.id.title_cancle)
    private TextView titleCancel;
    private Timer addBtnTimer;
    //设置按钮布局
    @ViewInject(R.id.file_add_btn_lay)
    private View mAddBtnLay;
    //设置按钮外层布局
    @ViewInject(R.id.file_add_btn_rel)
    private RelativeLayout mAddBtnRel;
    //设置按钮
    @ViewInject(R.id.file_add_btn)
    private Button mAddBtn;
    @ViewInject(R.id.cancel_text)
    private TextView addBtnText;
    //图片上传按钮
    @ViewInject(R.id.file_upload_picture)
    private Button mUploadPicBtn;
    //视频上传按钮
    @ViewInject(R.id.file_upload_video)
    private Button mUploadVideoBtn;
    //文件上传按钮
    @ViewInject(R.id.file_upload_file)
    private Button mUploadFileBtn;
    /**
     * Resting Y of the add button and its label, captured on first use; 0 means "not yet
     * captured", because positions are known only after layout.
     */
    private float start = 0;
    private float textstart = 0;
    /**
     * False from the moment the picture button's fan animation starts until the first of the three
     * button animations ends, which is the file button's (duration × 1); while false, startAnim
     * and the add-button click do nothing.
     */
    private boolean isFinish = true;
    /**
     * Whether the upload buttons are fanned out; OpenAddBtnAnim flips it only after all three
     * startAnim calls, so those calls still see the old state.
     */
    private boolean isOpen = false;

    @ViewInject(R.id.move_icon)
    private ImageView moveIcon;
    @ViewInject(R.id.move_text)
    private TextView moveText;
    @ViewInject(R.id.share_icon)
    private ImageView shareIcon;
    @ViewInject(R.id.share_text)
    private TextView shareText;

    //是否需要显示添加按钮
    private boolean isNeedShowBtn = true;

    /**
     * Copies every selected bean into a FileBean of type 2 and opens FileMoveActivity with the
     * list under "beans".
     */
    @OnClick(R.id.file_move)
    private void move(View view) {
        Intent intent = new Intent(mContext, FileMoveActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<FileBean> beans = new ArrayList<>();
        // Reads the selection flags through the adapter's grouped lists instead of through mData.
        for (List<MediaBean> group:mAdapter.getDatas()) {
            for (MediaBean mediaBean:group) {
                if (mediaBean.getSelected() == 2) {
                    FileBean bean = new FileBean();
                    bean.setPath(mediaBean.getPath());
                    bean.setType(2);
                    bean.setUrl(mediaBean.getUrl());
                    bean.setName(mediaBean.getName());
                    bean.setDate_share(mediaBean.getDate_share());
                    bean.setLast_modified(mediaBean.getUp_date() + "");
                    bean.setSize(mediaBean.getSize());
                    bean.setFile_id(mediaBean.getMedia_id());
                    beans.add(bean);
                }
            }
        }
        bundle.putSerializable("beans",beans);
        //切换bottom状态
        clearSelect();
        mBottomLayout.setVisibility(View.GONE);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Resets the flag of every bean in mData to 0 and redraws the list, which leaves no item
     * selected.
     */
    public void clearSelect() {
        for (MediaBean bean:mData) {
            bean.setSelected(0);
        }
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.share)
    private void share(View view) {
    }

    @OnClick(R.id.title_right_text)
    private void chuanshua(View view) {
        startActivity(new Intent(mContext, TransferFragmentActivity.class));
        MobclickAgent.onEvent(BoxImageFragmentActivity.this,"box_img_to_transfer_activity");
    }

    /**
     * Returns the live list itself, so callers see later page loads and can change the flags.
     */
    public  List<MediaBean> getData() {
        return mData;
    }

    @OnClick(R.id.title_cancle)
    private void cancel(View view) {
        if (mBottomLayout.getVisibility() == View.VISIBLE) {
            showBottom(false);
            clearSelect();
        }
    }

    /**
     * true enters selection mode: the cancel text replaces the back arrow, the bottom bar appears
     * and the add button slides away; false undoes this, restores the title for mType and brings
     * the button back.
     */
    public void showBottom(boolean show) {
        if (show) {
            titleBack.setVisibility(View.GONE);
            titleCancel.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            //隐藏添加按钮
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
     * 隐藏添加按钮
     */
    private void hideButton() {
        // tag is 2 while the button is hidden, so the repeated calls made on every touch move
        // start no new animation after the first.
        if(tag != 2) {
            tag  = 2;
            if (start == 0) {
                start = mAddBtn.getY();
            }
            if (textstart == 0) {
                textstart = addBtnText.getY();
            }
            // Slides the button from its resting Y to the screen height, which puts it below the
            // visible area, over 150 ms.
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y",start ,height );
            final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pvhY).setDuration(150);
            anim.setInterpolator(new LinearInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            anim.start();

            PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("y",textstart ,height );
            ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(addBtnText, pvhY2).setDuration(150);
            anim.setInterpolator(new LinearInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            anim2.start();
            // If the upload buttons are fanned out, they are collapsed together with the main
            // button.
            if (isOpen) {
                OpenAddBtnAnim(150);
            }
        }
    }

    /**
     * Shared by hideButton and showButton: 1 means shown or showing, 2 means hidden; it starts at
     * 1 because the button is laid out visible.
     */
    private int tag = 1;
    /**
     * Makes the button container visible and slides the button and its label from the screen
     * height back to their captured resting Y.
     */
    private void showButton() {
        //sdcard不可用
        if (!isNeedShowBtn) {
            return;
        }
        mAddBtnRel.setVisibility(View.VISIBLE);
        if (tag != 1) {
            tag = 1;
            if (start == 0) {
                start = mAddBtn.getY();
            }
            if (textstart == 0) {
                textstart = addBtnText.getY();
            }
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y",height ,start );
            final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pvhY).setDuration(150);
            anim.setInterpolator(new LinearInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            anim.start();

            PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("y",height,textstart);
            ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(addBtnText, pvhY2).setDuration(150);
            anim.setInterpolator(new LinearInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            anim2.start();
        }
    }


    //从界面获取的数据类型
    private int mType;

    private Context mContext;

    /**
     * Used only to post the delayed runnables that end the pull-to-refresh animations; UI updates
     * coming from the socket go through mHandler.
     */
    private Handler handler = new Handler();


    /**
     * 切换添加按钮的展开状态
     * @param duration 动画时长
     */
    private void OpenAddBtnAnim(int duration) {
        startAnim(mUploadFileBtn, 1, duration); //打开addBtn
        startAnim(mUploadVideoBtn, 2, duration);
        startAnim(mUploadPicBtn, 3, duration);
        isOpen = !isOpen;
    }

    /**
     * Moves one upload button vertically between the screen height and the resting Y with an
     * overshoot, over duration × i; with 150 ms the file, video and picture buttons take 150, 300
     * and 450 ms, which staggers them.
     */
    private void startAnim(Button v, int i, int duration) {
        // Buttons 1 and 2 start while the flag is still true, and button 3 then sets it false, so
        // one call to OpenAddBtnAnim always runs all three.
        if (isFinish) {

            if (i == 3) {
                // Opening turns the main button from 0° to -45° about its centre and closing turns
                // it back; fillAfter keeps the final angle.
                RotateAnimation rota = new RotateAnimation(isOpen ? -45 : 0, isOpen ? 0 : -45, // 角度值
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rota.setDuration(duration);
                rota.setFillAfter(true);
                mAddBtn.startAnimation(rota);
                // Opening lowers the label by half the picture button's height plus 10 px, and
                // closing moves it back to 0.
                TranslateAnimation tran = new TranslateAnimation(0, 0,isOpen ? v.getHeight() / 2 + 10 : 0,(isOpen ? 0f : v.getHeight() / 2 + 10));
                tran.setDuration(duration);
                tran.setFillAfter(true);
                addBtnText.startAnimation(tran);
                // isOpen still holds the state before the toggle, so true here means the fan is
                // closing.
                if (isOpen) {
                    mAddBtnLay.setVisibility(View.INVISIBLE);
                } else {
                    mAddBtnLay.setVisibility(View.VISIBLE);
                }
                isFinish = false;
            }
            v.setVisibility(View.VISIBLE);
            float moveToX;
            // The horizontal target is computed only while the button still shares the add
            // button's X; for example, X = 900 and width = 100 give a step of 100 + (900 − 300) /
            // 4 = 250, so buttons 1, 2 and 3 go to 650, 400 and 150.
            if (v.getX() == mAddBtn.getX())
                moveToX = v.getX() - (v.getWidth() + (v.getX() - v.getWidth() * 3) / 4) * i;
            else
                moveToX = v.getX();
            // Takes the resting Y from this button if hideButton and showButton have not captured
            // it yet.
            if (start == 0) {
                start = v.getY();
            }
            // The start and end X are the same, so the button jumps to its column and moves only
            // vertically.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", moveToX, moveToX);
            // When opening, isOpen is false here, so the button rises from the screen height to
            // its resting Y; when closing, it drops the other way.
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", isOpen ? start : height, isOpen ? height : start);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(duration * i);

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


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_box_image);
        ViewUtils.inject(this);
        mContext = this;
        mRightTextView.setVisibility(View.VISIBLE);
        mRightTextView.setText("传输列表");
        mType = getIntent().getIntExtra("type",1);
        if (mType == 1) {
            mTitleView.setText("图片");
        } else if (mType == 2) {
            mTitleView.setText("视频");
        } else {
            mTitleView.setText("多媒体");
        }
        pageNum = 1;
        // The adapter is bound to mList once; every later update changes that list in place and
        // calls notifyDataSetChanged.
        mAdapter = new BoxMediaAdapter(mContext,mList,R.layout.image_list_item);
        boxImageListView.setAdapter(mAdapter);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        height = metric.heightPixels;

        // A lift schedules the button's return, and any event whose Y differs from the previous
        // one hides the button and cancels the timer; if the lift itself lands at a new Y, the
        // timer it just started is cancelled in the same call.
        boxImageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startTimerToShowButton();
                }
                if (lvY != event.getY()) {//listview滑动的时候
                    //隐藏添加按钮
                    hideButton();
                    //停止定时器
                    stopTimer();
                }
                lvY = event.getY();
                // Returns false so that the ListView still handles scrolling and item clicks.
                return false;
            }
        });

        mAbPullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
                loadMore();
            }
        });
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
                refresh();
            }
        });
        //设置进度条的样式
        mAbPullToRefreshView
                .getHeaderView()
                .setHeaderProgressBarDrawable(
                        this.getResources().getDrawable(
                                R.drawable.progress_circular));
        mAbPullToRefreshView
                .getFooterView()
                .setFooterProgressBarDrawable(
                        this.getResources().getDrawable(
                                R.drawable.progress_circular));
        //设置是否开启下拉刷新功能
        mAbPullToRefreshView.setPullRefreshEnable(true);
        //设置是否开启上拉加载功能
        mAbPullToRefreshView.setLoadMoreEnable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads page 1 every time the screen comes back to the foreground, for example after a
        // move or an upload screen closes.
        getBoxImages(1, STATE_REFRESH);
        //开始定时器
        startTimerToShowButton();
    }

    /**
     * Returns mData at once, before any reply arrives; the reply fills mData and mList later, in
     * the callback.
     */
    public List<MediaBean> getBoxImages(int pageNumber,final int actionType) {
        // With no SD card, the panel is shown, the button is hidden and kept from coming back, and
        // no request is sent.
        if (NewMainFragment.IS_HAVE_SDCARD == 0) {
            mNoSDcardRel.setVisibility(View.VISIBLE);

            //不显示悬浮按钮
            isNeedShowBtn = false;
            hideButton();
            return mData;
        }
        mNoSDcardRel.setVisibility(View.GONE);
        isNeedShowBtn = true;
        if (!isCreat) {
            showProgressDialog("正在获取数据");
            isCreat = true;
        }
        // Requests up to 120 items of this media type for the given page, identified by this
        // phone's Wi-Fi MAC.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_media_info");
        map.put("type",mType);
        map.put("page",pageNumber);
        map.put("size",120);
        map.put("device", WiFiUtil.getWifiMAC(mContext));

        SocketUtil.getInstance().sendMessage(map,new MessageCallBack() {
            @Override
            public void success(IoSession session, Object message, String key) {
                // Responses that carry any other key are ignored, and for those the progress
                // dialog stays open.
                if ("g_media_info".equals(key)) {
                    MediaReturnData data = JsonUtil.getBeanData(message.toString(), MediaReturnData.class);
                    List<MediaBean> list = data.getData();
                    if (list.size() > 0) {

                        //如果是刷新操作
                        if (actionType == STATE_REFRESH) {
                            pageNum = 1;
                            mData.clear();
                        }

                        mData.addAll(list);

                        pageNum++;

                        mList.clear();
                        // The grouping is rebuilt from the whole of mData, so the groups stay
                        // consistent across page boundaries.
                        mList.addAll(TimeUtil.unpackList(mData));
                        // View changes are posted to mHandler, which was created with the
                        // activity, instead of touching views inside the socket callback.
                        mHandler.sendEmptyMessage(1);
                    }else {

                        //如果是加载操作(没有数据)
                        if (actionType == STATE_MORE) {
                            mHandler.sendEmptyMessage(2);
                        } else if(actionType == STATE_REFRESH) { //如果是刷新操作(没有数据)
                            mData.clear();
                            mData.removeAll(mData);
                            mHandler.sendEmptyMessage(3);
                        }
                    }

                    //获得所有的图片的地址
                    urls.clear();

                    for (int i = 0;i < mData.size();i++) {
                        urls.add(i,mData.get(i).getUrl());
                    }

                    // The dialog is closed here on a matching reply; failures close it in the
                    // GET_FAIL case.
                    closeProgressDialog();
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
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
     * Cancels any pending timer so that only one is ever scheduled; after 1500 ms the task posts
     * SHOW_ADDBTN with lvY as read when the task runs.
     */
    private void startTimerToShowButton() {

        stopTimer();
        addBtnTimer = new Timer();

        addBtnTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.obj = lvY;
                msg.what =SHOW_ADDBTN;
                mHandler.sendMessage(msg);
            }
        }, 1500);
    }

    //显示dialog;
    @Override
    public void showProgressDialog(String...message) {
        if (progressDialog == null) {
            progressDialog = new AbCommonProgressDialog(mContext);
        }
        progressDialog.setMessage(message != null && message.length > 0 ? message[0] : "正在加载...");
        progressDialog.setCanceledOnTouchOutside(false);
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    //关闭dialog;
    @Override
    public void closeProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    //刷新data;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    break;
                case 1:
                    // Code 1 is sent only for non-empty pages, yet the grouping can still come out
                    // empty; the mixed type has no empty-state panel, so the list stays visible
                    // for it.
                    if(mList.size() == 0) {
                        if (mType == 1) {
                            boxImageListView.setVisibility(View.GONE);
                            noImgLayout.setVisibility(View.VISIBLE);
                            noVideoLayout.setVisibility(View.GONE);
                        } else if (mType == 2) {
                            boxImageListView.setVisibility(View.GONE);
                            noImgLayout.setVisibility(View.GONE);
                            noVideoLayout.setVisibility(View.VISIBLE);
                        }else {
                            boxImageListView.setVisibility(View.VISIBLE);
                            noImgLayout.setVisibility(View.GONE);
                            noVideoLayout.setVisibility(View.GONE);
                        }
                    } else {
                        boxImageListView.setVisibility(View.VISIBLE);
                        noImgLayout.setVisibility(View.GONE);
                        noVideoLayout.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();//刷新adapter
                    break;
                case 3:
                    if(mData.size() == 0) {
                        if (mType == 1) {
                            boxImageListView.setVisibility(View.GONE);
                            noImgLayout.setVisibility(View.VISIBLE);
                            noVideoLayout.setVisibility(View.GONE);
                        } else if (mType == 2) {
                            boxImageListView.setVisibility(View.GONE);
                            noImgLayout.setVisibility(View.GONE);
                            noVideoLayout.setVisibility(View.VISIBLE);
                        }else {
                            boxImageListView.setVisibility(View.VISIBLE);
                            noImgLayout.setVisibility(View.GONE);
                            noVideoLayout.setVisibility(View.GONE);
                        }
                    }
                    AbToastUtil.showToast(mContext,"没有数据");
                    break;
                case SHOW_TOAST:
                    AbToastUtil.showToast(mContext,msg.getData().getString("TEXT"));
                    break;
                case GET_FAIL:
                    closeProgressDialog();
                    AbToastUtil.showToast(mContext,getString(R.string.connect_failure));
                    break;
                case SHOW_ADDBTN:
                    // The button stays hidden in selection mode, and also when a touch has changed
                    // lvY between the timer firing and this message being handled.
                    if (mBottomLayout.getVisibility() != View.VISIBLE) {
                        // The posted value is an autoboxed Float, so this cast unboxes it.
                        float y = (float) msg.obj;
                        if (y == lvY) {
                            showButton();
                        }
                    }
                    break;
            }
        }
    };

    private AbCommonProgressDialog progressDialog;

    /**
     * Cancelling discards any task that has not yet run; the field is set to null so the next
     * start builds a fresh Timer.
     */
    private void stopTimer() {
        if(addBtnTimer != null) {
            addBtnTimer.cancel();
            addBtnTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 上拉加载
     */
    private void loadMore() {
        getBoxImages(pageNum, STATE_MORE);
        // 隐藏上拉加载的动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 隐藏上拉加载的动画
                mAbPullToRefreshView.onFooterLoadFinish();
            }
        }, 2000);
    }

    /**
     *下拉刷新
     */
    private void refresh() {
        getBoxImages(1, STATE_REFRESH);
        // 隐藏下拉刷新的动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 隐藏下拉刷新的动画
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }
        }, 2000);
    }

  @OnClick(R.id.file_add_btn)
  private void fileAddOnClick(View view) {
      // Ignored while a fan animation is still in progress, so a quick double tap cannot start two
      // toggles at once.
      if (isFinish) {
          OpenAddBtnAnim(150);
      }
  }

    @OnClick(R.id.file_upload_video)
    private void uploadVideoOnClick(View view) {
        MobclickAgent.onEvent(BoxImageFragmentActivity.this,"box_img_to_local_video_activity");
        startActivity(new Intent(mContext, NewLocalVideoActivity.class));
        // Collapses the fan with a 1 ms base duration (1, 2 and 3 ms per button), so it is closed
        // when the user comes back.
        if (isOpen) {
            OpenAddBtnAnim(1);
        }
    }

    @OnClick(R.id.file_upload_file)
    private void uploadFileOnClick(View view) {
        MobclickAgent.onEvent(this,"box_img_to_local_file_activity");
        startActivity(new Intent(mContext, LocalFileActivity.class));
        if (isOpen) {
            OpenAddBtnAnim(1);
        }
    }

    @OnClick(R.id.file_upload_picture)
    private void uploadPicOnClick(View view) {
        MobclickAgent.onEvent(BoxImageFragmentActivity.this,"box_img_to_local_img_activity");
        startActivity(new Intent(mContext, ImageFloderListActivity.class));
        if (isOpen) {
            OpenAddBtnAnim(1);
        }
    }

    /**
     * Not checked here, but startAnim ignores the call if an animation is still running.
     */
    @OnClick(R.id.add_btn_layout)
    private void addBtnLayOnClick(View view) {
        OpenAddBtnAnim(150);
    }

    /**
     * The dialog reads the selected flags of mData only when confirmed.
     */
    @OnClick(R.id.file_delete)
    private void delete(View view) {
        boolean hasSelect = false;

        for (MediaBean img :mData) {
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
                    MobclickAgent.onEvent(mContext,"box_img_delete");
                    // deleteMedia must run before clearSelect, because it builds the id list from
                    // the flags that clearSelect resets.
                    deleteMedia(mData);
                    //切换bottom状态
                    clearSelect();
                    showBottom(false);
                    titleCancel.setVisibility(View.GONE);
                    titleBack.setVisibility(View.VISIBLE);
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
            AbToastUtil.showToast(mContext,"未选中照片或视频");
        }
    }

    /**
     * Joins the selected media ids with commas and trims the last one; ids 5 and 9 give "5,9,",
     * which becomes "5,9". With nothing selected, no request is sent.
     */
    private void deleteMedia(List<MediaBean> list) {
        String ids = "";
        for (MediaBean mediaBean:list) {
            if (mediaBean.getSelected() == 2) {
                ids = ids + mediaBean.getMedia_id() +",";
            }
        }
        if (!"".equals(ids)) {
            ids = ids.substring(0 ,ids.length() - 1);
            HashMap<String,Object> map = new HashMap<String, Object>();
            map.put("key","o_media_delete");
            map.put("media_id",ids);
            map.put("type",mType);
            map.put("device", WiFiUtil.getWifiMAC(mContext));

            SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
                @Override
                public void success(IoSession session, Object message, String key) {
                    if ("o_media_delete".equals(key)) {
                        // A confirmed delete reloads page 1, so the list drops the removed items;
                        // failures and exceptions leave the list as it was.
                        getBoxImages(1, STATE_REFRESH);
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
    }

    @OnClick(R.id.file_download)
    private void downloadImg(View view) {
        boolean hasSelect = false;

        for (MediaBean img:mData) {
            if (img.getSelected() == 2) {
                hasSelect = true;
            }
        }
        if (hasSelect) {
            MobclickAgent.onEvent(BoxImageFragmentActivity.this, "box_img_download");
            AbToastUtil.showToast(mContext, "已加入传输列表");
            // Downloads are queued before clearSelect, because downloadMedia reads the selection
            // flags.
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
            AbToastUtil.showToast(mContext,"未选择任何文件");
        }
    }

    /**
     * One DownLoadUtil serves the whole batch; the local path depends on the media type: 0 →
     * "/name", 1 → "/picture/name", 2 → "/video/name", 3 → "/audio/name". Any other type leaves
     * the path unset.
     */
    private void downloadMedia(List<MediaBean> list) {
        DownLoadUtil downLoadUtil = new DownLoadUtil(mContext);
        for (MediaBean mediaBean : list) {
            if (mediaBean.getSelected() == 2) {
                FileBean fileBean = new FileBean();
                fileBean.setLast_modified(mediaBean.getUp_date() + "");
                fileBean.setName(mediaBean.getName());
                fileBean.setType(2);
                fileBean.setSize(mediaBean.getSize());
                fileBean.setUrl(mediaBean.getUrl());
                fileBean.setThumbPath(mediaBean.getThumb_url());
                if (mediaBean.getType() == 0) {
                    fileBean.setPath("/" + fileBean.getName());
                } else if (mediaBean.getType() == 1) {
                    fileBean.setPath("/picture/" + fileBean.getName());
                } else if (mediaBean.getType() == 2) {
                    fileBean.setPath("/video/" + fileBean.getName());
                } else if (mediaBean.getType() == 3) {
                    fileBean.setPath("/audio/" + fileBean.getName());
                }

                downLoadUtil.downloadFile(fileBean);
            }
        }
    }


    /**
     * Posts the text through mHandler in a Bundle under "TEXT", so it can be called from a non-UI
     * thread such as a socket callback.
     */
    private void showToast(String text) {
        Message msg = mHandler.obtainMessage(SHOW_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("TEXT",text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void downloadFile(FileBean fileBean) {
        DownLoadUtil downLoadUtil = new DownLoadUtil(mContext);
        downLoadUtil.downloadFile(fileBean);
    }

    @OnClick(R.id.title_left)
    private void fin(View view) {
        onBackPressed();
    }

    /**
     * The first back press leaves selection mode and clears the flags; only a press outside
     * selection mode leaves the screen.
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

    @Override
    public void selectNum(int num) {
        if (mType == 1) {
            mTitleView.setText("已选中" + num +"张图片");
        } else if (mType == 2) {
            mTitleView.setText("已选中" + num +"个视频");
        }
    }
}
