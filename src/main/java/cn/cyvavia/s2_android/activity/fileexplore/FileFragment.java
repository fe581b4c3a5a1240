/*
 * Shows the contents of a folder on a remote device and lets the user browse into it, manage
 * entries and start uploads. Each action sends a keyed map through SocketUtil. Replies come back
 * in MessageCallBack methods, which hand their results to mHandler as messages; the handler
 * updates the shared list and the adapter. openedPaths is a stack of folders whose top is the
 * folder being shown, and most successful operations reload that top folder from page 1. Checking
 * rows switches to a selection mode with its own toolbars, which hides the floating add button. A
 * timer-driven poll of the local upload table makes a red dot pulse while uploads are live.
 */
package cn.cyvavia.s2_android.activity.fileexplore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.ChooseSDcardActivity;
import cn.cyvavia.s2_android.activity.NewLocalVideoActivity;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.activity.image.ImageFloderListActivity;
import cn.cyvavia.s2_android.activity.image.NewBoxImageFragmentActivity;
import cn.cyvavia.s2_android.activity.image.NewBoxVideoFragmentActivity;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.FileReturnData;
import cn.cyvavia.s2_android.bean.FormatBean;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.MediaReturnData;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.AbAppUtil;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.FileIconUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.TimerUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.tool.download.DownLoadUtil;
import cn.cyvavia.s2_android.tool.zxing.SDcardUtil;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;
import cn.cyvavia.s2_android.view.ab.AbPullToRefreshView;
import cn.cyvavia.s2_android.view.imagedisplay.ImagePagerActivity;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.core.session.IoSession;

public class FileFragment extends BaseActivity {
    HttpUtils mHttpUtils;
    /**
     * Created in onCreate. It drives the transfer-state poll that onResume starts; onPause ends
     * it, and so does getTransferState when no upload is live.
     */
    TimerUtil mTimerUtil;
    @ViewInject(R.id.delete_icon)
    private ImageView deleteIcon;
    @ViewInject(R.id.delete_text)
    private TextView deleteText;
    @ViewInject(R.id.rename_text)
    private TextView renameText;
    @ViewInject(R.id.rename_icon)
    private ImageView renameIcon;
    @ViewInject(R.id.file_add_btn)
    private Button mAddBtn;
    @ViewInject(R.id.fenlei)
    private TextView fenlei;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullToRefreshListView;
    @ViewInject(R.id.bottom_tool)
    private LinearLayout mBottomTool;
    @ViewInject(R.id.tool_rename)
    private LinearLayout renameLayout;
    @ViewInject(R.id.tool_download)
    private LinearLayout downloadLayout;
    @ViewInject(R.id.file_upload_picture)
    private Button mUploadPicBtn;
    @ViewInject(R.id.file_upload_video)
    private Button mUploadVideoBtn;
    @ViewInject(R.id.file_upload_file)
    private Button mUploadFileBtn;
    @ViewInject(R.id.top_tool)
    private RelativeLayout mTopTool;
    @ViewInject(R.id.top_tool_cancle)
    private RelativeLayout mTopToolCancle;
    @ViewInject(R.id.move_text)
    private TextView moveText;
    @ViewInject(R.id.move_icon)
    private ImageView moveIcon;
    @ViewInject(R.id.tool_move)
    private LinearLayout moveLayout;
    @ViewInject(R.id.cancel_text)
    private TextView addBtnText;
    @ViewInject(R.id.folder_path)
    private TextView mFolderPath;
    @ViewInject(R.id.fenlei_layout)
    private LinearLayout mFenLeiLayout;
    /**
     * Static, so it holds whichever view the last injection set. The adapter's checkbox listener
     * writes the selected count into it.
     */
    @ViewInject(R.id.select_number)
    public static TextView selectNubTitle;
    @ViewInject(R.id.share_text)
    private TextView shareText;
    @ViewInject(R.id.share_icon)
    private ImageView shareIcon;
    @ViewInject(R.id.tool_share)
    private LinearLayout shareLayout;
    @ViewInject(R.id.download_text)
    private TextView downloadText;
    @ViewInject(R.id.download_icon)
    private ImageView downloadIcon;
    @ViewInject(R.id.quanxuan)
    private TextView selectAllText;
    @ViewInject(R.id.file_add_btn_lay)
    private View mAddBtnLay;
    @ViewInject(R.id.file_add_btn_rel)
    private RelativeLayout mAddBtnRel;
    @ViewInject(R.id.red_dot)
    private ImageView redDot;
    @ViewInject(R.id.all_net_files)
    private ListView mAllFileListView;
    @ViewInject(R.id.no_file_layout)
    private RelativeLayout noFileLayout;
    @ViewInject(R.id.no_sdcard_rel)
    private RelativeLayout mNoSDcardRel;
    @ViewInject(R.id.back_button)
    private ImageView backButton;

    /**
     * Stays null until the first non-empty listing reaches mHandler. After that it is reused and
     * shares the mData list.
     */
    private FileListAdapter mFileListAdapter;
    /**
     * These are the what-codes handled in mHandler. Two more codes are used as literals: 0x122
     * after a share reply and 0x999 for each transfer-poll tick.
     */
    private final int FILE_DIR = 0x1;
    private final int SHOW_TOAST = 0x2;
    private final int SHOW_ADDBTN = 0x3;
    private final int LOAD_FAIL = 0x4;
    /**
     * True while the selection toolbars are shown. itemClick also recomputes it from the selected
     * flags in mData.
     */
    private boolean isSelect;
    /**
     * The Y of the last touch event on the list. The delayed show-button message compares against
     * it to tell whether the finger has moved since the timer fired.
     */
    float lvY = 0;
    private DbUtils mDbUtils;
    /**
     * At most one pending show-button timer exists. startTimerToShowButton cancels the old one
     * before scheduling a new one.
     */
    private Timer addBtnTimer;
    /**
     * Stack of folder paths, with the current folder last. onResume seeds "/" when the stack is
     * empty, so a size of 1 means the root is shown and a size of 2 means one level below it.
     */
    private List<String> openedPaths = new ArrayList<>();
    /**
     * The adapter is built on this same list object. Clearing it or adding to it, followed by
     * notifyDataSetChanged, changes what the list shows.
     */
    private ArrayList<FileBean> mData = new ArrayList<>();
    /**
     * Screen height in pixels, taken in onCreate. The button animations use it as an off-screen y
     * target.
     */
    private int height;
    /**
     * The resting y of the add button and of the upload buttons. It is captured the first time it
     * is still 0. Because the field is static, every instance of this activity shares it.
     */
    private static float start = 0;
    private Context mContext;
    private boolean isSelectAll;
    private boolean mFenleiIsOpen = false;
    /**
     * The resting y of the add button's label, captured once in the same way as start.
     */
    private float textstart = 0;
    /**
     * True while the red dot's pulse animation runs. It stops startRedDotFlash from restarting the
     * pulse on every poll tick.
     */
    private boolean isFlash;
    /**
     * Gates startAnim. The i == 3 branch sets it to false, and the end of any upload-button
     * animator sets it back to true.
     */
    private boolean isFinish = true;
    /**
     * True while the three upload buttons are fanned out. OpenAddBtnAnim flips it only after
     * starting the animations, so startAnim always reads the state from before the toggle.
     */
    private boolean isOpen = false;
    private String device;
    /**
     * 1 means the add button is at its resting place and 2 means it has been dropped off screen.
     * hideButton and showButton use it to skip repeat animations.
     */
    private int tag = 1;
    /**
     * Cleared when the device reports no SD card; showButton then does nothing.
     */
    private boolean isNeedShowBtn = true;
    /**
     * The page number the next g_file_item request asks for. A refresh resets it to 1, and every
     * FILE_DIR message raises it by one.
     */
    private int pageId = 1;
    /**
     * Posts the delayed closing of the pull-to-refresh header and footer.
     */
    private Handler handler = new Handler();
    private boolean isLoadFinish = true;
    /**
     * The SD card path read in onCreate. uploadFileOnClick uses it to choose the next screen.
     */
    private String sdcard;

    /**
     * 点击分类
     *
     * @param view
     */
    @OnClick(R.id.fenlei_layout)
    private void fenleiLayoutOnClick(View view) {
        // Tapping the open category panel itself closes it and puts the down arrow back. When the
        // panel is closed the tap does nothing.
        if (mFenleiIsOpen) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without them the arrow would not show.
            Drawable down = getResources().getDrawable(R.drawable.arrow_down);
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
            hideClassifyView();
            fenlei.setCompoundDrawables(null, null, down, null);
            mFenleiIsOpen = false;
        }
    }

    /**
     * Slides the category panel up by 20 px from the bottom edge of the top bar while fading it
     * out over 300 ms. For example, with a 120 px bar y goes from 120 to 100. The panel becomes
     * GONE only when the animation ends, so the fade stays visible.
     */
    private void hideClassifyView() {
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", mTopTool.getHeight(), mTopTool.getHeight() - 20);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mFenLeiLayout, alpha, pvhY).setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFenLeiLayout.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    /**
     * Opens the transfer list screen.
     */
    @OnClick(R.id.shuaxin)
    private void chuanshua(View view) {
        startActivity(new Intent(mContext, TransferFragmentActivity.class));
    }

    /**
     * Toggles the category panel and swaps the arrow on the label to match. mFenleiIsOpen tracks
     * the state that onKeyDown and the category item handlers read.
     */
    @OnClick(R.id.fenlei)
    private void fenleiOnClick(View view) {
        Drawable up = getResources().getDrawable(R.drawable.arrow_up);
        up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
        Drawable down = getResources().getDrawable(R.drawable.arrow_down);
        down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
        if (mFenleiIsOpen) {
            hideClassifyView();
            fenlei.setCompoundDrawables(null, null, down, null);
            mFenleiIsOpen = false;
        } else {
            showClassifyView();
            fenlei.setCompoundDrawables(null, null, up, null);
            mFenleiIsOpen = true;
        }
    }

    /**
     * The reverse of hideClassifyView: y goes from 20 px above the top bar's bottom edge down to
     * that edge while alpha rises from 0 to 1. The panel is made VISIBLE when the animation starts
     * so the fade-in can be seen.
     */
    private void showClassifyView() {
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", mTopTool.getHeight() - 20, mTopTool.getHeight());
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mFenLeiLayout, alpha, pvhY).setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mFenLeiLayout.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Closes the panel if it is open, records an analytics event and opens the image category
     * screen.
     */
    @OnClick(R.id.fenlei_picture)
    private void fenleiPictureOnClick(View view) {
        if (mFenleiIsOpen) {
            Drawable down = getResources().getDrawable(R.drawable.arrow_down);
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
            fenlei.setCompoundDrawables(null, null, down, null);
            hideClassifyView();
            mFenleiIsOpen = false;
        }
        Intent intent = new Intent(mContext,NewBoxImageFragmentActivity.class);
        MobclickAgent.onEvent(mContext,"box_image_activity");
        startActivity(intent);
    }

    /**
     * Does the same as the picture entry but opens the video category screen.
     */
    @OnClick(R.id.fenlei_video)
    private void fenleiVideoOnClick(View view) {
        if (mFenleiIsOpen) {
            Drawable down = getResources().getDrawable(R.drawable.arrow_down);
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
            fenlei.setCompoundDrawables(null, null, down, null);
            hideClassifyView();
            mFenleiIsOpen = false;
        }
        Intent intent = new Intent(mContext, NewBoxVideoFragmentActivity.class);
        MobclickAgent.onEvent(mContext,"box_video_activity");
        startActivity(intent);
    }

    @OnClick(R.id.file_upload_video)
    private void uploadVideoOnClick(View view) {
        MobclickAgent.onEvent(mContext, "local_video_activity");
        Intent i = new Intent(mContext, NewLocalVideoActivity.class);
        startActivity(i);
        // Collapses the fan with a 1 ms duration, so it is already closed when the user comes
        // back.
        if (isOpen) {
            OpenAddBtnAnim(1);
        }

    }

    /**
     * Starts the animation for each upload button with slot index 1 to 3 and then flips isOpen.
     * The picture button comes last because its i == 3 call also rotates the add button and clears
     * isFinish.
     */
    private void OpenAddBtnAnim(int duration) {
        startAnim(mUploadFileBtn, 1, duration);
        startAnim(mUploadVideoBtn, 2, duration);
        startAnim(mUploadPicBtn, 3, duration);
        isOpen = !isOpen;
    }

    /**
     * Moves one upload button in or out. i picks the button's horizontal slot and scales the
     * duration: with 150 the three buttons take 150, 300 and 450 ms, which staggers them. When
     * isFinish is false the call does nothing.
     */
    private void startAnim(Button button, int i, int duration) {
        if (isFinish) {
            if (i == 3) {
                // When opening, the add button turns from 0 to -45 degrees about its centre; when
                // closing it turns back. setFillAfter keeps the final angle.
                RotateAnimation rota = new RotateAnimation(
                        isOpen ? -45f : 0,
                        isOpen ? 0 : -45f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );
                rota.setDuration(duration);
                rota.setFillAfter(true);
                mAddBtn.startAnimation(rota);
                // The label moves down by half the button height plus 10 px when opening, and back
                // up when closing. For example, a 120 px button gives a 70 px shift.
                TranslateAnimation tran = new TranslateAnimation(0, 0, isOpen ? (button.getHeight() / 2 + 10) : 0, isOpen ? 0 : (button.getHeight() / 2 + 10));
                tran.setDuration(duration);
                tran.setFillAfter(true);
                addBtnText.startAnimation(tran);
                // Closing fades the overlay out over 300 ms and makes it INVISIBLE only at the
                // end. Opening makes it visible before fading it in.
                if (isOpen) {
                    AlphaAnimation alphaHide = new AlphaAnimation(1f, 0f);
                    alphaHide.setDuration(300);
                    alphaHide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mAddBtnLay.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mAddBtnLay.startAnimation(alphaHide);
                } else {
                    mAddBtnLay.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaShow = new AlphaAnimation(0f, 1f);
                    alphaShow.setDuration(300);
                    mAddBtnLay.startAnimation(alphaShow);
                }
                isFinish = false;
            }
            button.setVisibility(View.VISIBLE);
            float moveToX;
            // The spread is computed only while the button still shares the add button's x, that
            // is, before it has been fanned out. Example: x = 900 and width = 100 give a gap of
            // (900 - 300) / 4 = 150, so the targets are 650, 400 and 150 for i = 1, 2 and 3. The
            // buttons spread left with equal gaps.
            if (button.getX() == mAddBtn.getX()) {
                moveToX = button.getX() - (button.getX() - (button.getWidth() * 3)) / 4f * i - button.getWidth() * i;
            } else {
                moveToX = button.getX();
            }
            // The first button animated fixes the resting y unless hideButton has already captured
            // it.
            if (start == 0) {
                start = button.getY();
            }
            // Start and end x are the same, which pins x for the whole run.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", moveToX, moveToX);
            // Opening rises from the screen bottom to the resting y; closing sinks from the
            // resting y to the screen bottom.
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", isOpen ? start : height, isOpen ? height : start);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(button, pvhX, pvhY).setDuration(duration * i);
            // The overshoot interpolator makes the buttons pass their target slightly and settle
            // back.
            anim.setInterpolator(new OvershootInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The first animator to finish, the shortest one for i = 1, re-enables
                    // startAnim.
                    isFinish = true;
                }
            });
            anim.start();
        }
    }

    /**
     * The overlay shown while the fan is open also toggles it. Unlike fileAddOnClick, this handler
     * does not check isFinish itself; each startAnim call still checks it.
     */
    @OnClick(R.id.file_add_btn_lay)
    private void addBtnLayOnClick(View view) {
        OpenAddBtnAnim(150);
    }

    /**
     * A non-empty SD card path leads to ChooseSDcardActivity with go=file. Otherwise
     * LocalFileActivity opens directly. The fan is then collapsed in the same way as for video.
     */
    @OnClick(R.id.file_upload_file)
    private void uploadFileOnClick(View view) {
        MobclickAgent.onEvent(mContext,"local_file_activity");
        Intent i;
        if (!"".equals(sdcard)) {
            i = new Intent(mContext,ChooseSDcardActivity.class);
            i.putExtra("go","file");
        } else {
            i = new Intent(mContext, LocalFileActivity.class);
        }
        startActivity(i);
        if (isOpen) {
            OpenAddBtnAnim(1);
        }

    }

    /**
     * Opens the local image folder list and collapses the fan if it is open.
     */
    @OnClick(R.id.file_upload_picture)
    private void uploadPicOnClick(View view) {
        MobclickAgent.onEvent(mContext, "local_image_activity");
        Intent i = new Intent(mContext, ImageFloderListActivity.class);
        startActivity(i);
        if (isOpen) {
            OpenAddBtnAnim(1);
        }
    }

    /**
     * Ignores taps while a fan animation is still running.
     */
    @OnClick(R.id.file_add_btn)
    private void fileAddOnClick(View view) {
        if (isFinish) {
            OpenAddBtnAnim(150);
        }
    }

    /**
     * Recomputes the toolbar from the selected rows. Everything is enabled first, then disabled by
     * rule: rename needs exactly one item, download needs at least one item and no folder (type
     * 1), and move, delete and share need at least one item. Delete leaves its layout clickable,
     * which is why delete() checks deleteText.isEnabled().
     */
    private void checkBottomTool() {
        shareIcon.setEnabled(true);
        shareText.setEnabled(true);
        renameIcon.setEnabled(true);
        renameText.setEnabled(true);
        renameLayout.setClickable(true);
        moveIcon.setEnabled(true);
        moveText.setEnabled(true);
        moveLayout.setClickable(true);
        moveLayout.setClickable(true);
        shareLayout.setClickable(true);
        downloadIcon.setEnabled(true);
        deleteIcon.setEnabled(true);
        deleteText.setEnabled(true);
        downloadText.setEnabled(true);
        downloadLayout.setClickable(true);
        int total = 0;
        boolean hasFolder = false;
        boolean hasShare = false;
        boolean hasNoShare = false;
        for (FileBean bean : mFileListAdapter.getDatas()) {
            if (bean.isSelected()) {
                total++;
                if (bean.getType() == 1) {
                    hasFolder = true;
                }
                if (bean.getDate_share() > 0) {
                    hasShare = true;
                } else {
                    hasNoShare = true;
                }
            }
        }
        // Only when every selected item is already shared does the button offer unsharing.
        // Example: one shared and one unshared item set both flags, so it offers sharing and share
        // becomes true.
        if (hasShare && !hasNoShare) {
            shareIcon.setImageResource(R.drawable.selector_unshare);
            shareText.setText("取消共享");
            share = false;
        } else {
            shareIcon.setImageResource(R.drawable.selector_share);
            shareText.setText("共享");
            share = true;
        }
        if (total > 1 || total == 0) {
            renameIcon.setEnabled(false);
            renameText.setEnabled(false);
            renameLayout.setClickable(false);
        }
        if (hasFolder || total == 0) {
            downloadIcon.setEnabled(false);
            downloadText.setEnabled(false);
            downloadLayout.setClickable(false);
        }
        if (total == 0) {
            moveIcon.setEnabled(false);
            moveText.setEnabled(false);
            moveLayout.setClickable(false);
            deleteIcon.setEnabled(false);
            deleteText.setEnabled(false);
            shareIcon.setEnabled(false);
            shareText.setEnabled(false);
            shareLayout.setClickable(false);
        }
    }

    /**
     * The cancel button on the selection bar unchecks everything and leaves selection mode.
     */
    @OnClick(R.id.cancel_select)
    private void cancle(View view) {
        clearSelect();
        showSelectTool(false);
    }

    /**
     * Unchecks all rows through the adapter, which also rebinds the checkboxes, and allows
     * pull-to-refresh again.
     */
    private void clearSelect() {
        mPullToRefreshListView.setLoadMoreEnable(true);
        mPullToRefreshListView.setPullRefreshEnable(true);
        mFileListAdapter.setCheckAll(false);
    }

    /**
     * Enters or leaves selection mode. While selecting, refresh and load-more are disabled, the
     * cancel bar replaces the top bar, the bottom toolbar appears and the add button is dropped.
     * Leaving reverses each step.
     */
    private void showSelectTool(boolean show) {
        isSelect = show;
        if(isSelect){
            mPullToRefreshListView.setPullRefreshEnable(false);
            mPullToRefreshListView.setLoadMoreEnable(false);
        }else{
            mPullToRefreshListView.setPullRefreshEnable(true);
            mPullToRefreshListView.setLoadMoreEnable(true);
        }
        if (show) {
            mBottomTool.setVisibility(View.VISIBLE);
            mTopToolCancle.setVisibility(View.VISIBLE);
            mTopTool.setVisibility(View.INVISIBLE);
            hideButton();
        } else {
            mBottomTool.setVisibility(View.GONE);
            mTopToolCancle.setVisibility(View.GONE);
            mTopTool.setVisibility(View.VISIBLE);
            showButton();
        }
    }

    /**
     * Drops the add button and its label to screen height over 150 ms. It also closes the fan if
     * it is open, so the upload buttons do not stay behind. The tag check turns every call after
     * the first into a no-op until showButton runs.
     */
    private void hideButton() {
        if (tag != 2) {
            tag = 2;
            // The resting positions are captured before the first move, while the views are still
            // in place.
            if (start == 0) {
                start = mAddBtn.getY();
            }
            if (textstart == 0) {
                textstart = addBtnText.getY();
            }
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", start, height);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pvhY).setDuration(150);
            anim.setInterpolator(new LinearInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }
            });
            anim.start();
            PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("y", textstart, height);
            ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(addBtnText, pvhY2).setDuration(150);
            anim.setInterpolator(new LinearInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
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
    }

    /**
     * Brings the add button and its label back to their captured resting positions with an
     * overshoot. Nothing happens when there is no SD card or when the button is already shown.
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
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", height, start);
                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pvhY).setDuration(150);
                anim.setInterpolator(new OvershootInterpolator());
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                    }
                });
                anim.start();
                PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("y", height, textstart);
                ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(addBtnText, pvhY2).setDuration(150);
                anim.setInterpolator(new OvershootInterpolator());
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                    }
                });
                anim2.start();
            }
        }
    }

    /**
     * Asks for a folder name. On OK the name must pass isValid and must not match any loaded
     * entry, ignoring case, before createFolder runs. The dialog then closes; on a rejected name
     * it stays open.
     */
    @OnClick(R.id.new_folder)
    private void newFolder(View view) {
        final GeneralDialog dialog = new GeneralDialog(mContext);
        dialog.setTitle("新建文件夹");
        dialog.setEditTextShow(true);
        dialog.setYes("确定");
        dialog.setDialogMargin(50, 0, 50, 0);
        dialog.setShowPosition(Gravity.CENTER);
        dialog.setNo("取消");
        dialog.setContent("");
        dialog.setClickListener(new BaseDialog.ButtonClickListener() {

            @Override
            public void okClick() {
                MobclickAgent.onEvent(mContext, "create_folder");
                String name = dialog.getEditTextStr();
                if (isValid(name)) {
                    for (int i = 0; i < mData.size(); i++) {
                        // The comparison covers every entry loaded so far, files as well as
                        // folders. Example: "Docs" is rejected when "docs" is listed.
                        if (mData.get(i).getName().toLowerCase().equals(name.toLowerCase())) {
                            AbToastUtil.showToast(mContext, "已有同名文件夹");
                            return;
                        }
                    }
                    createFolder(dialog.getEditTextStr());
                    AbAppUtil.closeSoftInput(mContext);
                    dialog.dismiss();
                }
            }

            @Override
            public void cancleClick() {
                AbAppUtil.closeSoftInput(mContext);
                dialog.dismiss();
            }

        });
        dialog.show();
        // Shows the keyboard 300 ms later, after the dialog has appeared.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showSoftInput(mContext);
            }
        }, 300);
    }

    /**
     * Runs the checks in order. The first failing check shows its toast and the method returns
     * false; it returns true only when every check passes. Examples: ".x" fails on its first
     * character, "a..b" fails on the double dot, and "my file" fails the pattern because of the
     * space.
     */
    private boolean isValid(String value) {
        boolean valid = false;
        if(value.isEmpty()){
            AbToastUtil.showToast(mContext,"文件夹名不能为空!");
        }else{
            String name = value;
            // Catches names made only of spaces, such as "   ".
            if ("".equals(name) || name.replace(" ", "").length() == 0) {
                AbToastUtil.showToast(mContext, "文件名不能为空!");
            } else {
                String first = name.substring(0, 1);
                if (".".equals(first)) {
                    AbToastUtil.showToast(mContext, "文件名不能以\".\"开头!");
                } else if (" ".equals(first)) {
                    AbToastUtil.showToast(mContext, "文件名不能以空格开头!");
                } else {
                    // Accepts only ASCII letters, digits, underscore, dot and characters from 一 to
                    // 龥.
                    Pattern p = Pattern.compile("^[a-zA-Z0-9_.一-龥]+$");
                    Matcher m1 = p.matcher(name);
                    if (name.contains("..") || !m1.matches()) {
                        AbToastUtil.showToast(mContext, "文件夹名称不正确");
                    } else {
                        valid = true;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Builds the new path from the current folder. Example: "/docs" with "new" gives "/docs/new".
     * A success reply reloads the current folder from page 1. A failure with code "1002" shows the
     * already-exists text; other codes show nothing.
     */
    private void createFolder(String folderName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "o_file_create");
        map.put("type", "1");
        map.put("device", device);
        map.put("path", openedPaths.get(openedPaths.size() - 1) + "/" + folderName);
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object message, String key) {
                if("o_file_create".equals(key)){
                    getPathData(openedPaths.get(openedPaths.size()-1),true);
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                if("1002".equals(code)){
                    showToast(mContext.getString(R.string.dir_exist));
                }
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
            }
        });

    }

    /**
     * toggleSoftInput flips the keyboard's state rather than forcing it open.
     */
    public void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //显示输入法
    }

    /**
     * 获取指定路径的数据
     *
     * @param path
     */
    private void getPathData(final String path, boolean isRefresh) {
        // When the shared flag reports no SD card, no request is sent. The no-card panel is shown
        // and the add button is blocked.
        if(NewMainFragment.IS_HAVE_SDCARD==0){//没有SD卡
            isNeedShowBtn = false;
            mNoSDcardRel.setVisibility(View.VISIBLE);
        }else{
            mNoSDcardRel.setVisibility(View.GONE);
            isNeedShowBtn = true;
            // A refresh restarts paging at 1. Load-more keeps the page number that mHandler raised
            // after the last page.
            if(isRefresh){
               pageId=1;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("key", "g_file_item");
            map.put("path", path);
            map.put("device", device);
            map.put("page", pageId);
            // Each request asks for up to 50 entries.
            map.put("size", 50);
            SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
                @Override
                public void success(IoSession session, Object message, String key) {
                    closeProgressDialog();
                    if ("g_file_item".equals(key)) {
                        String mess = message.toString();
                        FileReturnData data = JsonUtil.getBeanData(mess, FileReturnData.class);
                        List<FileBean> files = data.getData();
                        List<FileBean> floder = new ArrayList<>();
                        List<FileBean> other = new ArrayList<>();
                        // Puts folders (type 1) first, then the other entries, each group keeping
                        // the order of the reply.
                        for (FileBean file : files) {
                            if (file.getType() == 1) {
                                floder.add(file);
                            } else {
                                other.add(file);
                            }
                        }
                        floder.addAll(other);
                        // Swaps entries named picture, video and audio, ignoring case, into slots
                        // 0, 1 and 2; the displaced entry takes the old slot. Example: [a, Video,
                        // picture, b] becomes [picture, Video, a, b] after the picture pass, and
                        // the video pass leaves it as is.
                        for (int i = 0; i < floder.size(); i++) {
                            if ("picture".equals(floder.get(i).getName().toLowerCase())) {
                                Collections.swap(floder, i, 0);
                            }
                        }
                        for (int i = 0; i < floder.size(); i++) {
                            // The size checks make sure slot 1 or slot 2 exists before swapping
                            // into it.
                            if (2 <= floder.size() && "video".equals(floder.get(i).getName().toLowerCase())) {
                                Collections.swap(floder, i, 1);
                            }
                        }
                        for (int i = 0; i < floder.size(); i++) {
                            if (3 <= floder.size() && "audio".equals(floder.get(i).getName().toLowerCase())) {
                                Collections.swap(floder, i, 2);
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", (Serializable) floder);
                        Message msg = new Message();
                        msg.setData(bundle);
                        msg.what = FILE_DIR;
                        // isRefresh travels in obj so that the handler can choose between
                        // replacing and appending.
                        msg.obj = isRefresh;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void failure(IoSession session, Object message, String code) {
                    // Errors and exceptions both end as LOAD_FAIL.
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                }

                @Override
                public void exceptionCaught(IoSession session, Throwable cause) {
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                }
            });
        }

    }

    /**
     * Sends the text through mHandler so that callbacks can request a toast without showing it
     * themselves.
     */
    private void showToast(String text) {
        Message m = mHandler.obtainMessage(SHOW_TOAST);
        Bundle b = new Bundle();
        b.putString("TEXT", text);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    /**
     * Sends a synthetic back key, so the on-screen back arrow follows the same order of steps as
     * the hardware key.
     */
    @OnClick(R.id.back_button)
    private void back(View view) {
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
    }

    /**
     * Closes any running header or footer first. While any row is checked, a tap does nothing. A
     * folder is pushed onto openedPaths and loaded from page 1, with the path title replacing the
     * category label.
     */
    @OnItemClick(R.id.all_net_files)
    private void itemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mPullToRefreshListView.onFooterLoadFinish();
        mPullToRefreshListView.onHeaderRefreshFinish();
        FileBean fileBean = (FileBean) mAllFileListView.getItemAtPosition(position);
        isSelect = false;
        for (FileBean bean : mData) {
            if (bean.isSelected()) {
                isSelect = true;
            }
        }
        if (!isSelect) {
            if (1 == fileBean.getType()) {
                openedPaths.add(fileBean.getPath());
                getPathData(fileBean.getPath(),true);
                mFolderPath.setVisibility(View.VISIBLE);
                fenlei.setVisibility(View.GONE);
            } else {
                // Suffix codes 1 and 3 are opened through ACTION_VIEW with type "video/*" or
                // "audio/*". Code 2 opens the image pager with this single image at index 0.
                if (1 == FileIconUtil.getSuffix(fileBean.getName())
                        || 3 == FileIconUtil.getSuffix(fileBean.getName())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(fileBean.getUrl());
                    intent.setDataAndType(uri, 1 == FileIconUtil.getSuffix(fileBean.getName()) ? "video/*" : "audio/*");
                    mContext.startActivity(intent);
                } else if (2 == FileIconUtil.getSuffix(fileBean.getName())) {
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<MediaBean> beans = new ArrayList<>();
                    MediaBean bean = new MediaBean();
                    bean.setName(fileBean.getName());
                    bean.setSelected(0);
                    bean.setType(0);
                    bean.setIsLocal(false);
                    bean.setUrl(fileBean.getUrl());
                    bean.setDate_share(fileBean.getDate_share());
                    bean.setPath(fileBean.getPath());
                    beans.add(bean);
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(fileBean.getUrl());
                    bundle.putSerializable("image_urls", urls);
                    bundle.putSerializable("beans", beans);
                    intent.putExtras(bundle);
                    intent.putExtra("from", "file");
                    intent.putExtra("image_index", 0);
                    intent.putExtra("is_local", false);
                    mContext.startActivity(intent);
                } else {
                    AbToastUtil.showToast(mContext, getString(R.string.no_supported));
                }
            }
        }
    }

    /**
     * Toggles between checking and unchecking every loaded row and swaps the label. An empty list
     * leaves the state as it is.
     */
    @OnClick(R.id.tool_aa)
    public void select(View view) {
        if (mData.size() != 0 && mData != null) {
            if (!isSelectAll) {
                selectAllText.setText("全不选");
                isSelectAll = true;
                mFileListAdapter.setCheckAll(true);
            } else {
                isSelectAll = false;
                selectAllText.setText("全选");
                mFileListAdapter.setCheckAll(false);
            }
        }
    }

    /**
     * Collects the selected beans in adapter order and leaves selection mode before starting
     * FileMoveActivity with them.
     */
    @OnClick(R.id.tool_move)
    private void move(View view) {
        Intent intent = new Intent(mContext, FileMoveActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<FileBean> beans = new ArrayList<>();
        for (FileBean fileBean : mFileListAdapter.getDatas()) {
            if (fileBean.isSelected()) {
                beans.add(fileBean);
            }
        }
        bundle.putSerializable("beans", beans);
        clearSelect();
        showSelectTool(false);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @OnClick(R.id.tool_download)
    private void download(View v) {
        // Collects the checked rows in adapter order.
        final ArrayList<FileBean> downloadList = new ArrayList<>();
        for (FileBean fileBean : mFileListAdapter.getDatas()) {
            if (fileBean.isSelected()) {
                downloadList.add(fileBean);
            }
        }
        final GeneralDialog generalDialog = new GeneralDialog(mContext);
        generalDialog.setContent("确定下载选中的" + downloadList.size() + "个文件吗?");
        generalDialog.setTitle("提示");
        generalDialog.setNo("取消");
        generalDialog.setYes("确定");
        generalDialog.setDialogMargin(50, 0, 50, 0);
        generalDialog.setShowPosition(Gravity.CENTER);
        generalDialog.setClickListener(new BaseDialog.ButtonClickListener() {
            @Override
            public void okClick() {
                MobclickAgent.onEvent(mContext, "download_file");
                downloadFile(downloadList);
                generalDialog.dismiss();
                clearSelect();
                showSelectTool(false);
            }

            @Override
            public void cancleClick() {
                generalDialog.dismiss();
            }
        });
        downloadFile(downloadList);
        generalDialog.dismiss();
        clearSelect();
        showSelectTool(false);
    }

    /**
     * A new DownLoadUtil is built for each call and receives the whole list.
     */
    private void downloadFile(ArrayList<FileBean> list) {
        DownLoadUtil downLoadUtil = new DownLoadUtil(mContext);
        downLoadUtil.downloadFiles(list);
    }

    /**
     * Joins the ids of the selected files (type 2) and folders (type 1) into two comma lists and
     * drops the trailing comma; for example, files 7 and 9 give "7,9". Each non-empty list becomes
     * one request, which adds or removes the share depending on share.
     */
    @OnClick(R.id.tool_share)
    private void share(View view) {
        String fileID = "";
        String floderID = "";
        for (FileBean bean : mData) {
            if (bean.isSelected() && bean.getType() == 2) {
                fileID += bean.getFile_id() + ",";
            } else if (bean.isSelected() && bean.getType() == 1) {
                floderID += bean.getFile_id() + ",";
            }
        }
        if (!fileID.isEmpty()) {
            fileID = fileID.substring(0, fileID.length() - 1);
            HashMap<String, Object> fileMap = new HashMap<>();
            if (share) {
                fileMap.put("key", "o_share_file_add");
            } else {
                fileMap.put("key", "o_share_file_remove");
            }
            fileMap.put("file_ids", fileID);
            fileMap.put("type",2);
            fileMap.put("device",WiFiUtil.getWifiMAC(mContext));
            share(fileMap);
        }
        if (!floderID.isEmpty()) {
            floderID = floderID.substring(0, floderID.length() - 1);
            HashMap<String, Object> floderMap = new HashMap<>();
            if (share) {
                floderMap.put("key", "o_share_file_add");
            } else {
                floderMap.put("key", "o_share_file_remove");
            }
            floderMap.put("file_ids", floderID);
            floderMap.put("type",1);
            floderMap.put("device",WiFiUtil.getWifiMAC(mContext));
            share(floderMap);
        }
    }

    /**
     * A reply with either share key posts 0x122, which leaves selection mode and reloads. When
     * both files and folders were sent, this happens once for each reply. Failures show nothing.
     */
    private void share(HashMap<String, Object> map) {
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object message, String key) {
                if("o_share_file_add".equals(key) || "o_share_file_remove".equals(key)){
                    mHandler.sendEmptyMessage(0x122);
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
     * Set only by checkBottomTool: true means the next share press adds shares, false means it
     * removes them.
     */
    private boolean share;
    /**
     * Renames the first checked row. checkBottomTool enables this action only when exactly one row
     * is checked.
     */
    @OnClick(R.id.tool_rename)
    private void rename(View view) {
        final GeneralDialog dialog = new GeneralDialog(mContext);
        FileBean selectedBean = null;
        for (FileBean fileBean : mFileListAdapter.getDatas()) {
            if (fileBean.isSelected()) {
                selectedBean = fileBean;
                break;
            }
        }
        dialog.setTitle("重命名");
        dialog.setEditTextShow(true);
        dialog.setYes("确定");
        dialog.setNo("取消");
        assert selectedBean != null;
        dialog.setEditText(selectedBean);
        dialog.setDialogMargin(50, 0, 50, 0);
        dialog.setShowPosition(Gravity.CENTER);
        dialog.show();
        showSoftInput(mContext);
        final FileBean renamedBean = selectedBean;
        dialog.setClickListener(new BaseDialog.ButtonClickListener() {
            @Override
            public void okClick() {
                MobclickAgent.onEvent(mContext, "rename_file");
                String name = dialog.getEditTextStr();
                if (isValid(name)) {
                    // The new name is compared with every loaded name, ignoring case, including
                    // the item's own current name.
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).getName().toLowerCase().equals(name.toLowerCase())) {
                            AbToastUtil.showToast(mContext, "重命名失败");
                            return;
                        }
                    }
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("key", "o_file_rename");
                    hashMap.put("type", renamedBean.getType());
                    String oldPath = renamedBean.getPath();
                    hashMap.put("old_path", oldPath);
                    // FileIconUtil.getNewPath builds the target path from the old path and the new
                    // name. The type tells the device whether a file or a folder is moved.
                    String newPath = FileIconUtil.getNewPath(oldPath, name);
                    hashMap.put("new_path", newPath);
                    hashMap.put("device", WiFiUtil.getWifiMAC(mContext));
                    rename(hashMap);
                    AbAppUtil.closeSoftInput(mContext);
                    clearSelect();
                    showSelectTool(false);
                    dialog.dismiss();
                }
            }

            @Override
            public void cancleClick() {
                AbAppUtil.closeSoftInput(mContext);
                dialog.dismiss();
            }
        });
        dialog.show();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showSoftInput(mContext);
            }
        }, 300);
    }

    /**
     * A reply whose key equals the request key reloads the current folder. Any failure shows the
     * rename-failed toast through mHandler.
     */
    private void rename(HashMap<String, Object> hashMap) {
        SocketUtil.getInstance().sendMessage(hashMap, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object message, String key) {
                if(hashMap.get("key").equals(key)){
                    getPathData(openedPaths.get(openedPaths.size()-1),true);
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                showToast("重命名失败");
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
            }
        });

    }

    /**
     * The text's enabled state stands for "at least one row checked", because checkBottomTool
     * never makes the delete layout unclickable.
     */
    @OnClick(R.id.tool_delete)
    private void delete(View v) {
        if (deleteText.isEnabled()) {
            final List<FileBean> deleteList = new ArrayList<>();
            for (FileBean fileBean : mFileListAdapter.getDatas()) {
                if (fileBean.isSelected()) {
                    deleteList.add(fileBean);
                }
            }
            final GeneralDialog generalDialog = new GeneralDialog(mContext);
            generalDialog.setContent("被删除文件将无法恢复,请确认是否删除?");
            generalDialog.setTitle("提示");
            generalDialog.setNo("取消");
            generalDialog.setYes("确定");
            generalDialog.setDialogMargin(50, 0, 50, 0);
            generalDialog.setShowPosition(Gravity.CENTER);
            generalDialog.setClickListener(new BaseDialog.ButtonClickListener() {
                @Override
                public void okClick() {
                    MobclickAgent.onEvent(mContext, "delete_file");
                    // Sends one request for each item. Each success reloads the current folder, so
                    // N deletions can trigger up to N reloads.
                    for (FileBean fileBean : deleteList) {
                        deleteFile(fileBean);
                    }
                    generalDialog.dismiss();
                    clearSelect();
                    showSelectTool(false);
                }

                @Override
                public void cancleClick() {
                    generalDialog.dismiss();
                }
            });
            generalDialog.show();
        }
    }

    /**
     * Deletes one entry by type and path. A success reloads the current folder from page 1, and a
     * failure shows the delete-failed text.
     */
    private void deleteFile(FileBean fileBean) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "o_file_delete");
        map.put("type", fileBean.getType());
        map.put("path", fileBean.getPath());
        map.put("device", device);
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object message, String key) {
                if("o_file_delete".equals(key)){
                    getPathData(openedPaths.get(openedPaths.size()-1),true);
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                showToast(mContext.getString(R.string.delete_fail));
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
            }
        });

    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FileBean> getDatas() {
        return mData;
    }

    /**
     * Back is handled in this order: close the category panel, else leave selection mode, else go
     * up one folder, else finish at the root. Example: ["/", "/a", "/a/b"] becomes ["/", "/a"],
     * and "/a" is reloaded. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFenleiIsOpen) {
                Drawable down = getResources().getDrawable(R.drawable.arrow_down);
                down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                fenlei.setCompoundDrawables(null, null, down, null);
                hideClassifyView();
                mFenleiIsOpen = false;
            } else if (isSelect) {
                clearSelect();
                showSelectTool(false);
            } else {
                if (openedPaths.size() <= 1) {
                    finish();
                    handled = false;
                } else {
                    // Going back to the root restores the category label and hides the path title.
                    if (openedPaths.size() == 2) {
                        fenlei.setVisibility(View.VISIBLE);
                        mFolderPath.setVisibility(View.GONE);
                    }
                    openedPaths.remove(openedPaths.size() - 1);
                    String path = openedPaths.get(openedPaths.size() - 1);
                    getPathData(path,true);
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Each resume reloads the current folder from page 1 and restarts the show-button timer. The
     * progress dialog is shown only when getPathData will send a request. Each tick of the
     * transfer poll posts 0x999.
     */
    @Override
    public void onResume() {
        super.onResume();
        startTimerToShowButton();
        if(NewMainFragment.IS_HAVE_SDCARD==1){
            showProgressDialog();
        }
        if(openedPaths.size()==0){
            // The stack must never be empty, because the reload below reads its top.
            openedPaths.add("/");
        }
        getPathData(openedPaths.get(openedPaths.size()-1), true);
        mTimerUtil.timerDo(false, 0, 2000, 3000, new TimerUtil.TimerListener() {
            @Override
            public void timerBegin() {

            }

            @Override
            public void timerRun() {
                mHandler.sendEmptyMessage(0x999);
            }

            @Override
            public void timerOver() {

            }
        });
    }

    /**
     * The layout must be set before ViewUtils.inject can fill the view fields. device is read here
     * and is ready before the first request, which onResume sends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fileexplorer);
        ViewUtils.inject(this);
        mContext = this;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        height = metric.heightPixels;// 屏幕高度（像素）
        sdcard = SDcardUtil.getSDCardPath();
        mTimerUtil = new TimerUtil();
        SetListView();
        // Any change in Y drops the add button and cancels the pending show. Lifting the finger
        // schedules it again after 1.5 s. Returning false lets the list still scroll and handle
        // clicks.
        mAllFileListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startTimerToShowButton();
                }
                if (lvY != event.getY()) {
                    hideButton();
                    stopTimer();
                }
                lvY = event.getY();
                return false;
            }
        });
        mDbUtils = DbUtils.create(mContext);
        device = WiFiUtil.getWifiMAC(mContext);
        mHttpUtils = new HttpUtils();
    }

    /**
     * Replaces any pending timer. After 1500 ms the timer posts SHOW_ADDBTN with the lvY value at
     * that moment, and the handler shows the button only if lvY is still unchanged.
     */
    private void startTimerToShowButton() {
        stopTimer();
        addBtnTimer = new Timer();
        addBtnTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message m = mHandler.obtainMessage();
                m.obj = lvY;
                m.what = SHOW_ADDBTN;
                mHandler.sendMessage(m);
            }
        }, 1500);
    }

    /**
     * Cancels the pending show and clears the field so that the next start begins fresh.
     */
    private void stopTimer() {
        if (addBtnTimer != null) {
            addBtnTimer.cancel();
            addBtnTimer = null;
        }
    }

    /**
     * Pulling up loads the next page. Pulling down reloads page 1 and also broadcasts a "notice"
     * intent.
     */
    private void SetListView() {
        mPullToRefreshListView.setLoadMoreEnable(true);// 设置加载更多可用
        mPullToRefreshListView.setPullRefreshEnable(true);
        // 设置进度条的样式
        mPullToRefreshListView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshListView.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        // 设置事件监听
        mPullToRefreshListView
                .setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

                    @Override
                    public void onFooterLoad(AbPullToRefreshView view) {
                        loadMore();
                    }
                });
        mPullToRefreshListView
                .setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(AbPullToRefreshView view) {
                        refresh();
                        sendBroadcast(new Intent("notice"));
                    }
                });
    }

    /**
     * isLoadFinish blocks overlapping load-more requests until a page or a failure arrives. The
     * footer is closed after 2 s whether or not a reply has come.
     */
    private void loadMore() {
        if(isLoadFinish){
            isLoadFinish = false;
            // Falls back to the root when the stack has not been seeded yet.
            if(openedPaths.size()==0){
                getPathData("/",false);
            }else{
                getPathData(openedPaths.get(openedPaths.size()-1),false);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.onFooterLoadFinish();
                    startTimerToShowButton();
                }
            },2000);
        }
    }

    /**
     * Reloads page 1 of the current folder, or of the root when the stack is empty. The header is
     * closed after 2 s whether or not a reply has come.
     */
    private void refresh() {
        if(openedPaths.size()==0){
            getPathData("/",true);
        }else{
            getPathData(openedPaths.get(openedPaths.size()-1),true);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onHeaderRefreshFinish();
                startTimerToShowButton();
            }
        },2000);

    }

    /**
     * Stops the transfer poll. onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mTimerUtil.timerOver();
    }

    /**
     * Created as a field of the activity, so it runs its messages on the main thread. This is
     * where socket results reach the views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FILE_DIR:
                    Bundle bundle = msg.getData();
                    // The root shows a fixed title. Deeper folders show the last path segment; for
                    // example, "/docs/music" gives "music".
                    if (openedPaths.size() == 1) {
                        mFolderPath.setText("云匣文件");
                    } else {
                        int index = openedPaths.get(openedPaths.size() - 1).lastIndexOf("/");
                        String path = openedPaths.get(openedPaths.size() - 1).substring(index + 1, openedPaths.get(openedPaths.size() - 1).length());
                        mFolderPath.setText(path);
                    }
                    // A refresh replaces the rows. A page from load-more is appended and reopens
                    // load-more.
                    boolean isRefresh = (boolean) msg.obj;
                    if(isRefresh){
                        mData.clear();
                    }else{
                        isLoadFinish = true;
                    }
                    // Example: a refresh loads page 1 and sets pageId to 2, so the next load-more
                    // asks for page 2 and then sets it to 3.
                    pageId++;
                    mData.addAll((List<FileBean>) bundle.get("list"));
                    // An empty result switches the list to noFileLayout. The adapter is created
                    // only once the first data arrives and is refreshed in place after that, also
                    // for an empty result.
                    if (mData == null || mData.size() == 0) {
                        if (mFileListAdapter != null) {
                            mFileListAdapter.notifyDataSetChanged();
                        }
                        mAllFileListView.setEmptyView(noFileLayout);
                    } else {
                        if (mFileListAdapter == null) {
                            mFileListAdapter = new FileListAdapter(mContext, mData,
                                    R.layout.all_netfiles_list_item);
                            mAllFileListView.setAdapter(mFileListAdapter);
                        } else {
                            mFileListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case SHOW_TOAST:
                    AbToastUtil.showToast(mContext, msg.getData().getString("TEXT"));
                    break;
                case LOAD_FAIL:
                    // A failed page request closes the dialog and lets load-more ask again.
                    closeProgressDialog();
                    isLoadFinish = true;
                    AbToastUtil.showToast(mContext, mContext.getString(R.string.connect_failure));
                    break;
                // Sent after a share change succeeds: leaves selection mode and reloads page 1.
                case 0x122:
                    clearSelect();
                    showSelectTool(false);
                    refresh();
                    break;
                // Ignored during selection mode. The button shows only if no touch moved the list
                // between the timer firing and this message.
                case SHOW_ADDBTN:
                    if (!isSelect) {
                        float y = (float) msg.obj;
                        if (y == lvY) {
                            showButton();
                        }
                    }
                    break;
                // Each poll tick checks the upload table.
                case 0x999:
                    getTransferState();
                    break;
            }

        }
    };

    /**
     * Reads UploadBean rows whose isLiveing is true. With none, the dot stops and the poll ends
     * until the next onResume. With some, the dot starts pulsing unless it already is. A null
     * result counts as empty, and a DbException is only printed.
     */
    private void getTransferState() {
        try {
            List<UploadBean> beans = mDbUtils.findAll(Selector.from(UploadBean.class).where("isLiveing", "=", true));
            if (beans == null) {
                beans = new ArrayList<>();
            }
            if (beans.size() == 0) {
                if (isFlash) {
                    stopRedDotFlash();
                }
                mTimerUtil.timerOver();
            } else if (beans.size() > 0 && !isFlash) {
                startRedDotFlash();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag first, so that the next live upload can start the pulse again.
     */
    private void stopRedDotFlash() {
        isFlash = false;
        redDot.clearAnimation();
        redDot.setVisibility(View.GONE);
    }

    /**
     * Fades the dot from invisible to fully visible over 1.5 s and back, repeating without end, so
     * it pulses.
     */
    private void startRedDotFlash() {
        isFlash = true;
        redDot.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0f, 1f);
        alphaAnimation1.setDuration(1500);
        alphaAnimation1.setRepeatCount(Animation.INFINITE);
        alphaAnimation1.setRepeatMode(Animation.REVERSE);
        redDot.setAnimation(alphaAnimation1);
        alphaAnimation1.start();
    }

    /**
     * Binds FileBean rows and owns the row checkboxes. Thumbnails requested over the socket arrive
     * on h, which loads them with Glide.
     */
    private class FileListAdapter extends CommonAdapter<FileBean> {
        /**
         * Each message carries the target ImageView in obj and the image URL under "path".
         */
        private Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ImageView icon = (ImageView) msg.obj;
                String path = msg.getData().getString("path");
                Glide.with(mContext).load(path).placeholder(R.drawable.pictures_no).into(icon);
            }
        };

        public FileListAdapter(Context context,
                               List<FileBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public List<FileBean> getDatas() {
            return mDatas;
        }

        /**
         * Suffix codes 0 and 3 get a static icon from FileIconUtil.getIcon. Every other code first
         * shows the placeholder and then asks the device for a thumbnail.
         */
        @Override
        public void convert(ViewHolder helper, final FileBean item) {
            TextView fileSize = helper.getView(R.id.file_size);
            ImageView isShare = helper.getView(R.id.is_share_img);
            final CheckBox checkBox = helper.getView(R.id.file_left_checkbox);
            helper.setText(R.id.file_name, item.getName());
            helper.setText(R.id.file_time, FormatBean.toDate(item.getLast_modified()));
            ImageView icon = helper.getView(R.id.file_left_icon);
            if(FileIconUtil.getSuffix(item.getName())==0 || FileIconUtil.getSuffix(item.getName())==3){
                icon.setImageResource(FileIconUtil.getIcon(item));
            }else{
                icon.setImageDrawable(getResources().getDrawable(R.drawable.pictures_no));
                loadIcon(item.getPath(),icon,FileIconUtil.getSuffix(item.getName()));
            }

            // Folders hide the size text.
            if (item.getType() == 1) {
                fileSize.setVisibility(View.GONE);
            } else {
                fileSize.setVisibility(View.VISIBLE);
            }
            String size;
            // Each unit range includes its lower bound and excludes its upper bound. Examples: 500
            // gives "500 Byte", 1536 gives "1.5 KB" and 3145728 gives "3.0 MB".
            if (item.getSize() < 1024) {
                size = item.getSize() + " Byte";
            } else if (item.getSize() >= 1024
                    && item.getSize() < 1024 * 1024) {
                size = String.format("%.1f", (item.getSize() / 1024.0d))
                        + " KB";
            } else if (item.getSize() >= 1024 * 1024
                    && item.getSize() < 1024 * 1024 * 1024) {
                size = String.format("%.1f", (item.getSize() / (1024 * 1024.0d)))
                        + " MB";
            } else {
                size = String.format("%.1f", (item.getSize() / (1024 * 1024 * 1024.0d)))
                        + " GB";
            }
            fileSize.setText(size);
            // A positive share date shows the shared badge.
            if (item.getDate_share() > 0) {
                isShare.setVisibility(View.VISIBLE);
            } else {
                isShare.setVisibility(View.GONE);
            }
            // Tapping a checkbox enters selection mode.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectTool(true);
                }
            });
            // Saves the checked state on the bean, recomputes the toolbar and recounts every
            // selected row for the title; for example, three checked rows show a count of 3.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setSelected(isChecked);
                    checkBottomTool();
                    int count = 0;
                    for (FileBean data : mDatas) {
                        if (data.isSelected()) {
                            count++;
                        }
                    }
                    selectNubTitle.setText("已选中" + count + "个文件");
                }
            });
            // The listener for this item is attached before setChecked. A state change carried
            // over from a recycled row therefore updates this item. The value written equals
            // item.isSelected(), so the flag keeps its value.
            if (item.isSelected()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        /**
         * Maps the suffix code to the request type (1 to 2, 2 to 1, 3 to 3, anything else to 0).
         * From the first returned item it takes thumb_url for code 1 and url otherwise, and hands
         * it to h together with the ImageView captured here. Failures are ignored, so the
         * placeholder stays.
         */
        private void loadIcon(String path, final ImageView icon, final int fileType) {
            int type = 0;
            if(fileType==1){
                type = 2;
            }else if(fileType==2){
                type = 1;
            }else if(fileType==3){
                type = 3;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("key","g_media_detail");
            map.put("path", path);
            map.put("device", device);
            map.put("type", type);
            SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
                @Override
                public void success(IoSession session, Object message, String key) {
                    if("g_media_detail".equals(key)){
                        String mess = message.toString();
                        MediaReturnData data = JsonUtil.getBeanData(mess, MediaReturnData.class);
                        Bundle bundle = new Bundle();
                        if(fileType==1){
                            bundle.putString("path",data.getData().get(0).getThumb_url());
                        }else{
                            bundle.putString("path", data.getData().get(0).getUrl());
                        }
                        Message msg = h.obtainMessage();
                        msg.setData(bundle);
                        msg.obj = icon;
                        h.sendMessage(msg);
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
         * Sets the selected flag on every loaded bean, then notifies so that every checkbox
         * rebinds to it.
         */
        public void setCheckAll(boolean isCheckAll) {
            for (FileBean bean : mDatas) {
                if (isCheckAll) {
                    bean.setSelected(true);
                } else {
                    bean.setSelected(false);
                }

            }
            notifyDataSetChanged();
        }

    }

}
