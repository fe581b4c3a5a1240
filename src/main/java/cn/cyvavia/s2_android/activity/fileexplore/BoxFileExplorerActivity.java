/*
 * Hosts two pages in a NoScrollViewPager: the file manager at index 0 and transfers at index 1,
 * with tab indicators, a title-bar multi-select control and a bottom action bar. clickSelectCount
 * drives multi-select. The right title text steps through show, select-all and reverse. Cancel,
 * download and delete reset the step to 0 and restore the normal title and bottom bars. Every
 * command is an int code sent to one SelectListener: mSelectListener on the file page, or, on the
 * transfer page, the upload or download listener picked by the transfer fragment's inner pager.
 * Back presses are offered first to the fragment registered through setSelectedFragment.
 */
package cn.cyvavia.s2_android.activity.fileexplore;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BackHandledInterface;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
import cn.cyvavia.s2_android.view.NoScrollViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BoxFileExplorerActivity extends BaseFragmentActivity
        implements ViewPager.OnPageChangeListener, BackHandledInterface {

    /**
     * Codes passed to SelectListener.select: SELECT_SHOW on entering selection, SELECT_ALL and
     * SELECT_REVERSE from later title clicks, SELECT_CANCLE from cancel, and SELECT_DOWNLOAD and
     * SELECT_DELETE from the bottom tool bar.
     */
    public static final int SELECT_SHOW = 1;
    public static final int SELECT_ALL = 2;
    public static final int SELECT_REVERSE = 3;
    public static final int SELECT_CANCLE = 4;
    public static final int SELECT_DOWNLOAD = 5;
    public static final int SELECT_DELETE = 6;


    @ViewInject(R.id.bottom)
    private LinearLayout mBottomLinear;
    @ViewInject(R.id.bottom_tool)
    private LinearLayout mBottomToolLinear;
    @ViewInject(R.id.bottom_download)
    private TextView buttonDownload;

    @ViewInject(R.id.title_cancle)
    private TextView mCancleText;
    @ViewInject(R.id.title_left)
    private ImageView mBackImage;

    /**
     * Registered through setSelectedFragment; onBackPressed lets it consume a back press before
     * the default handling.
     */
    private LazyFragment mBackHandedFragment;

    @ViewInject(R.id.title_right_text)
    private TextView mRightText;

    @ViewInject(R.id.id_viewpager)
    private NoScrollViewPager mViewPager;

    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private Resources mResources;

    @ViewInject(R.id.title_center)
    private TextView mTitleTextView;
    @ViewInject(R.id.file_manager_icon)
    private ImageView fileManagerIcon;
    @ViewInject(R.id.file_transfer_icon)
    private ImageView fileTransferIcon;
    @ViewInject(R.id.file_manager_text)
    private TextView fileManagerText;
    @ViewInject(R.id.file_transfer_text)
    private TextView fileTransferText;
    private boolean hadIntercept;
    private FragmentPagerAdapter mAdapter;
    /**
     * Transfer page; its own inner pager index decides which listener gets commands, with index 1
     * meaning upload and any other index download.
     */
    private TransferFragmentActivity mTransferFragment;
    /**
     * Target for every command on the file page, and for download on either page.
     */
    private SelectListener mSelectListener;

    private SelectListener mTransferUploadSelectListener;
    private SelectListener mTransferDownloadSelectListener;
    private Context mContext;
    /**
     * Step 0 means not selecting; step 1 means selecting with the label 全选, so the next click
     * selects all; step 2 means all selected with the label 全不选, so the next click reverses and
     * returns to step 1.
     */
    private int clickSelectCount=0;//多选点击标记


    /**
     * Switches pages without animation and recolours both tab indicators; the multi-select step
     * and bars are left as they are.
     */
    @OnClick({R.id.id_indicator_one,R.id.id_indicator_two})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_indicator_one:
                fileManagerIcon.setImageResource(R.drawable.file_manager_selected_icon);
                fileManagerText.setTextColor(mResources.getColor(R.color.blue_bg));
                fileTransferIcon.setImageResource(R.drawable.file_transfer_unselect_icon);
                fileTransferText.setTextColor(mResources.getColor(R.color.grey_text));
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.id_indicator_two:
                fileManagerIcon.setImageResource(R.drawable.file_manager_unselect_icon);
                fileManagerText.setTextColor(mResources.getColor(R.color.grey_text));
                fileTransferIcon.setImageResource(R.drawable.file_transfer_selected_icon);
                fileTransferText.setTextColor(mResources.getColor(R.color.blue_bg));
                mViewPager.setCurrentItem(1, false);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Both actions leave selection mode: the step goes back to 0, the back icon and 多选 label
     * return, and the tool bar is swapped back for the normal bottom bar.
     */
    @OnClick({R.id.bottom_download,R.id.bottom_delete})
    private void toolClick(View v){
        switch (v.getId()) {
            case R.id.bottom_download://下载
                // Goes to the file page listener whatever page is current; rightClick hides this
                // button when selection starts on the transfer page.
                mSelectListener.select(SELECT_DOWNLOAD);
                mRightText.setText("多选");
                clickSelectCount=0;
                mCancleText.setVisibility(View.GONE);
                mBackImage.setVisibility(View.VISIBLE);
                mBottomToolLinear.setVisibility(View.GONE);
                mBottomLinear.setVisibility(View.VISIBLE);

                break;
            case R.id.bottom_delete://删除
                mRightText.setText("多选");
                clickSelectCount=0;
                mCancleText.setVisibility(View.GONE);
                mBackImage.setVisibility(View.VISIBLE);
                mBottomToolLinear.setVisibility(View.GONE);
                mBottomLinear.setVisibility(View.VISIBLE);
                // Delete is routed by page: on the transfer page it goes to the upload listener
                // when the inner pager is at index 1, and to the download listener otherwise.
                if(mViewPager.getCurrentItem()==0){
                    mSelectListener.select(SELECT_DELETE);
                }else if(mViewPager.getCurrentItem()==1){
                    //两个viewpager
                    if(mTransferFragment.getViewPager().getCurrentItem()==1){
                        mTransferUploadSelectListener.select(SELECT_DELETE);
                    }else{
                        mTransferDownloadSelectListener.select(SELECT_DELETE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.title_right_text})
    private void rightClick(View view){
        if(mViewPager.getCurrentItem()==0){
            // With no file list or an empty one, nothing changes: the counter, labels and bottom
            // bars stay as they are.
            if(tabFragment==null||tabFragment.getDatas()==null||tabFragment.getDatas().size()==0){//如果列表没有数据，就不能让文件管理显示编辑按钮
                return;
            }
            buttonDownload.setVisibility(View.VISIBLE);
            // Clicks cycle as follows: step 0 sends SELECT_SHOW and moves to 1; step 1 sends
            // SELECT_ALL, shows 全不选 and moves to 2; step 2 sends SELECT_REVERSE, shows 全选 and
            // drops back to 1, so later clicks alternate between select-all and reverse.
            if(clickSelectCount==0){
                mSelectListener.select(SELECT_SHOW);//显示亮框
                mCancleText.setVisibility(View.VISIBLE);
                mBackImage.setVisibility(View.GONE);
                mRightText.setText("全选");
                clickSelectCount++;
            }else if(clickSelectCount==1){
                mRightText.setText("全不选");
                mSelectListener.select(SELECT_ALL);//全选
                clickSelectCount++;
            }else if(clickSelectCount==2){
                mSelectListener.select(SELECT_REVERSE);//反选
                mRightText.setText("全选");
                clickSelectCount=1;
            }
        }else if(mViewPager.getCurrentItem()==1){
            buttonDownload.setVisibility(View.GONE);
            //两个viewpager
            if(clickSelectCount==0){
                // Same step cycle as the file page, but the inner pager is read on every click, so
                // commands follow whichever transfer list is showing at that moment.
                if(mTransferFragment.getViewPager().getCurrentItem()==1){//1:传输上传 其他:传输下载/为了区分不同的传输界面多选
                    mTransferUploadSelectListener.select(SELECT_SHOW);
                }else{
                    mTransferDownloadSelectListener.select(SELECT_SHOW);
                }
                mCancleText.setVisibility(View.VISIBLE);
                mBackImage.setVisibility(View.GONE);
                mRightText.setText("全选");
                clickSelectCount++;
            }else if(clickSelectCount==1){
                mRightText.setText("全不选");
                if(mTransferFragment.getViewPager().getCurrentItem()==1){
                    mTransferUploadSelectListener.select(SELECT_ALL);
                }else{
                    mTransferDownloadSelectListener.select(SELECT_ALL);
                }
                clickSelectCount++;
            }else if(clickSelectCount==2){
                if(mTransferFragment.getViewPager().getCurrentItem()==1){
                    mTransferUploadSelectListener.select(SELECT_REVERSE);
                }else{
                    mTransferDownloadSelectListener.select(SELECT_REVERSE);
                }
                mRightText.setText("全选");
                clickSelectCount=1;
            }
        }

        // Reached by every click except the empty-list return, so the tool bar replaces the normal
        // bottom bar for as long as selection lasts.
        mBottomToolLinear.setVisibility(View.VISIBLE);
        mBottomLinear.setVisibility(View.GONE);
    }
    @OnClick({R.id.title_cancle})
    private void cancleClick(View view){
        // Resets the step so the next right click starts again with SELECT_SHOW.
        clickSelectCount=0;
        mCancleText.setVisibility(View.GONE);
        mBackImage.setVisibility(View.VISIBLE);
        if(mViewPager.getCurrentItem()==0){
            mSelectListener.select(SELECT_CANCLE);//亮框去掉
        }else if(mViewPager.getCurrentItem()==1){//1:传输上传 其他:传输下载/为了区分不同的传输界面多选
            if(mTransferFragment.getViewPager().getCurrentItem()==1){
                mTransferUploadSelectListener.select(SELECT_CANCLE);
            }else{
                mTransferDownloadSelectListener.select(SELECT_CANCLE);
            }
        }
        mBottomToolLinear.setVisibility(View.GONE);
        mBottomLinear.setVisibility(View.VISIBLE);
        mRightText.setText("多选");
    }
    @OnClick({ R.id.title_left })
    private void backClick(View v) {
        // On the file page, back goes through onBackPressed so the selected fragment can handle it
        // first; on the transfer page the activity finishes directly.
        if(mViewPager.getCurrentItem()==0){
            onBackPressed();
        }else{
            finish();
        }
    }

    /**
     * 处理返回的事件
     */
    @Override
    public void onBackPressed() {
        // A null fragment, or one whose onBackPressed returns false, falls through to the default
        // back handling.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2explorer);
        ViewUtils.inject(this);
        mContext=this;
        mResources = getResources();
        mTitleTextView.setText("文件管理");
        initView();
        initDatas();
    }

    private void initView() {
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText("多选");
    }

    private FileFragment tabFragment;

    private void initDatas() {
        // Created here so the click handlers can read its inner pager through getViewPager.
        mTransferFragment=new TransferFragmentActivity();

        // Pages are served from mFragments by position, so the page count and order are those of
        // that list.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }



        };
        initTabIndicator();
        mViewPager.setAdapter(mAdapter);
        // Keeps up to two pages on each side of the current one, so switching between the two
        // pages destroys neither fragment.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(this);
    }

    private void initTabIndicator() {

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

    /**
     * 功能描述：表示Fragment进行回退栈管理的接口
     */
    @Override
    public void setSelectedFragment(LazyFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }


    /**
     * Receives one SELECT_ code for each title or bottom-bar action routed to it.
     */
    public interface SelectListener {
        public void select(int type);
    }

    /**
     * Replaces any earlier listener; this one receives transfer-page commands while the inner
     * pager is at index 1.
     */
    public void setTransferUploadSelectListener(SelectListener selectListener) {
        this.mTransferUploadSelectListener = selectListener;
    }

    /**
     * Receives transfer-page commands while the inner pager is at any index other than 1.
     */
    public void setTransferDownloadSelectListener(SelectListener selectListener) {
        this.mTransferDownloadSelectListener = selectListener;
    }


}
