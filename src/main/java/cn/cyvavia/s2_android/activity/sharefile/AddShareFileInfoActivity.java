/*
 * Provides a screen with a two-page ViewPager and a title bar that switches between a normal mode
 * and a selection mode. Selection commands go to mSelectListener as integer codes: 2 selects all,
 * 3 clears all, 4 resets, and 6 deletes. The label of choose_text holds the selection state, and
 * every press moves it to the next label. A back press goes first to the fragment passed to
 * setSelectedFragment. The activity finishes only if that fragment does not consume it.
 */
package cn.cyvavia.s2_android.activity.sharefile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BackHandledInterface;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
import cn.cyvavia.s2_android.activity.fileexplore.BoxFileExplorerActivity;
import cn.cyvavia.s2_android.activity.more.UnauthorizedActivity;
import cn.cyvavia.s2_android.tool.inter.ToolListener;
import cn.cyvavia.s2_android.view.SelectNumInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class AddShareFileInfoActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, ToolListener, BackHandledInterface, SelectNumInterface {
    
    @ViewInject(R.id.share_file_viewPager)
    private ViewPager mViewPager;
    
    @ViewInject(R.id.cancel_text)
    private TextView cancelText;
    @ViewInject(R.id.choose_text)
    private TextView chooseText;
    @ViewInject(R.id.title_left)
    private ImageView leftImg;
    @ViewInject(R.id.title_text)
    private TextView titleText;
    @ViewInject(R.id.share_file_btn)
    private Button shareFileBtn;
    @ViewInject(R.id.share_http_btn)
    private Button shareHttpBtn;
    
    @ViewInject(R.id.share_lin)
    private LinearLayout shareBtnLin;
    
    /**
     * Fragment that gets the first chance at a back press. It is null until setSelectedFragment is
     * called, and then the activity handles back itself.
     */
    private LazyFragment mBackHandedFragment;
    /**
     * When this equals "Unauthorized", leaving by back opens UnauthorizedActivity before this
     * screen finishes.
     */
    private String from;
    /**
     * Set to true when selection mode is entered and overwritten by show(). Only isShow() reads
     * it.
     */
    private boolean isShow;
    // No page of this pager takes the selection codes, so they are dropped here.
    private BoxFileExplorerActivity.SelectListener mSelectListener = new BoxFileExplorerActivity.SelectListener() {
        @Override
        public void select(int type) {
        }
    };
    
    @Override
    public void onBackPressed() {
        // A fragment that returns true from onBackPressed keeps this screen open, for example to
        // leave its own sub-state first.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if ("Unauthorized".equals(from)) {
                startActivity(new Intent(AddShareFileInfoActivity.this, UnauthorizedActivity.class));
            }
            finish();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_share_file_info);
        ViewUtils.inject(this);
        init();
        
    }
    
    private void init() {
        // The activity itself listens to page changes, so any page switch triggers onPageSelected
        // and sends reset code 4.
        mViewPager.setOnPageChangeListener(this);
        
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
    
    @OnClick(R.id.cancel_btn)
    private void cancle(View v){
    	// Sends the same reset code as hideTitle and onPageSelected, but leaves the title bar as
    	// it is.
    	mSelectListener.select(4);
    }
    
    @OnClick(R.id.delete_btn)
    private void delete(View v){
    	// Code 6 comes first, then show(false) calls hideTitle, so the listener receives 6 and
    	// then 4.
    	mSelectListener.select(6);
    	show(false);
    }
    
    /**
     * Restores the normal title bar with the back arrow, the choose label and the share buttons,
     * and resets the selection with code 4.
     */
    private void hideTitle() {
        cancelText.setVisibility(View.GONE);
        leftImg.setVisibility(View.VISIBLE);
        chooseText.setText(getString(R.string.choose));
        titleText.setVisibility(View.GONE);
        shareBtnLin.setVisibility(View.VISIBLE);
        mSelectListener.select(4);
    }
    
    private void showTitle() {
        leftImg.setVisibility(View.GONE);
        cancelText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        shareBtnLin.setVisibility(View.GONE);
        isShow=true;
        // Selection mode always starts with a count of 0 in the title.
        selectNum(0);
    }
    
    @Override
    public void show(boolean show) {
        // The title bar returns to normal mode whatever the argument is. Only isShow() reflects
        // the value passed in.
        isShow = show;
        hideTitle();
        
    }
    
    @Override
    public boolean isShow() {
        return isShow;
    }
    
    @OnClick(R.id.title_left)
    private void fin(View v) {
        finish();
    }
    
    @OnClick(R.id.cancel_text)
    private void cancelText(View v) {
        hideTitle();
    }
    
    @OnClick(R.id.share_file_btn)
    private void shareFileClick(View v) {
        // The two buttons act as tabs: the pressed one is disabled to mark it as current, and the
        // other is enabled again. File shares are page 0 and web links are page 1.
        v.setEnabled(false);
        shareHttpBtn.setEnabled(true);
        mViewPager.setCurrentItem(0);
    }
    
    @OnClick(R.id.share_http_btn)
    private void shareHttpClick(View v) {
        v.setEnabled(false);
        shareFileBtn.setEnabled(true);
        mViewPager.setCurrentItem(1);
    }
    
    @OnClick(R.id.choose_text)
    private void chooseTextClick(TextView v) {
        // Label transitions are choose to all_choose (which enters selection mode), all_choose to
        // cancel_all_choose (sends 2), and cancel_all_choose to all_choose (sends 3). Any other
        // text does nothing.
        if (v.getText().equals(getString(R.string.choose))) {
            v.setText(getString(R.string.all_choose));
            showTitle();
        } else if (v.getText().equals(getString(R.string.all_choose))) {
            v.setText(getString(R.string.cancel_all_choose));
            mSelectListener.select(2);
        } else if (v.getText().equals(getString(R.string.cancel_all_choose))) {
            v.setText(getString(R.string.all_choose));
            mSelectListener.select(3);
        }
        
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }
    
    @Override
    public void onPageSelected(int position) {
    	// Moving to another page drops any selection made on the previous one.
    	mSelectListener.select(4);
        
    }
    
    @Override
    public void selectNum(int num) {
        // The num value is substituted into the choose_num resource with String.format. For
        // example, showTitle passes 0.
        String countFormat = this.getResources().getString(R.string.choose_num);
        String countText = String.format(countFormat, num);
        titleText.setText(countText);
    }
    
}
