/*
 * Drives a grid of local video thumbnails using the same 0/1/2 selected states as the image grid;
 * chosen videos are also darkened with a translucent black filter. A long press enters select mode
 * only when no bean is at 1 or 2, then notifies the listener if one is set, or else the
 * NewLocalVideoActivity host. A tap in state 0 hands the file to an external player; in states 1
 * and 2 it toggles the state and reports a chosen count. Whether a listener is registered decides
 * which host's isShow flag and data are used.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.NewLocalVideoActivity;
import cn.cyvavia.s2_android.activity.image.LocalImageActivity;
import cn.cyvavia.s2_android.activity.image.LocalImageFragment;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.view.SelectNumInterface;
import cn.cyvavia.s2_android.view.uploadimage.UploadImageView;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoFragmentAdapter extends CommonAdapter<MediaBean> {
    private SelectNumInterface mSelectNumInterface;
    /**
     * Shared by every row; reset at each bind and each tap.
     */
    private int count;

    public LocalVideoFragmentAdapter(Context mContext, List<MediaBean> mDatas, int layoutId){
        super(mContext, mDatas, layoutId);
        // NewLocalVideoActivity or LocalImageActivity's video tab.
        mSelectNumInterface= (SelectNumInterface) mContext;
    }

    /**
     * Left null when the adapter is hosted by NewLocalVideoActivity, and set through addListener
     * for LocalImageActivity's video tab.
     */
    private VideoSelectListener mVideoSelectListener;

    public void addListener(VideoSelectListener listener){
        mVideoSelectListener = listener;
    }
    @Override
    public void convert(ViewHolder helper, final MediaBean item) {
        count=0;
        final ImageView img =helper.getView(R.id.id_video);
        final ImageView checkImg=helper.getView(R.id.video_select_icon);
        // The placeholder is set first and then replaced by the bitmap kept on the bean.
        img.setImageResource(R.drawable.pictures_no);
        img.setImageBitmap(item.getVideoBitmap());
        checkImg.setImageResource(R.drawable.picture_noselect);
        //显示上传状态
        UploadImageView uploadImageView = helper.getView(R.id.loadingImageView);
        uploadImageView.setNowState(item.getUploadState());
        // Clears a filter left on a reused view; the final filter is set at the end of convert.
        img.setColorFilter(null);
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(item.getSelected()!=2){
                    for (final MediaBean bean : mDatas) {
                        // Unlike the image grid, a bean at 2 also counts as select mode already
                        // being on, so the press is left unconsumed.
                        if (bean.getSelected() == 1||bean.getSelected() == 2) {
                            return false;
                        }
                    }
                    for (final MediaBean mediaBean : mDatas) {
                        mediaBean.setSelected(1);
                    }
                    // Without a listener, the context is cast to NewLocalVideoActivity.
                    if (mVideoSelectListener != null) {
                        mVideoSelectListener.isSelected(true);
                    } else {
                        ((NewLocalVideoActivity) mContext).showUploadTitle(true);
                    }
                    notifyDataSetChanged();
                }
                // Returns true even for a chosen video, so that long press is consumed and does
                // nothing.
                return true;
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count=0;
                if(item.getSelected()==0){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("file://" + item.getUrl());
                    intent.setDataAndType(uri, "video/*");
                    mContext.startActivity(intent);
                }
                if(item.getSelected()==1){
                    checkImg.setImageResource(R.drawable.picture_selected);
                    item.setSelected(2);
                    // The ARGB colour's alpha byte makes the black overlay partly see-through.
                    img.setColorFilter(Color.parseColor("#77000000"));
                }else if(item.getSelected()==2){
                    item.setSelected(1);
                    checkImg.setImageResource(R.drawable.picture_noselect);
                    img.setColorFilter(null);

                }
                // Counts chosen items in this adapter's list, the activity's data, and in
                // LocalImageActivity the chosen images of its first tab too.
                if(mVideoSelectListener == null ? NewLocalVideoActivity.isShow : LocalImageActivity.isShow){
                    // Counts over a copy, so adding the image tab's beans never changes this
                    // adapter's list. For example, 2 chosen videos and 1 chosen image report 3.
                    List<MediaBean> chosen = new ArrayList<MediaBean>(mDatas);
                    // The image tab is only included when a listener is set, that is, inside
                    // LocalImageActivity, and when its data is not null.
                    if (mVideoSelectListener != null && ((LocalImageFragment) LocalImageActivity.mFragments.get(0)).getData() != null) {
                        chosen.addAll(((LocalImageFragment) LocalImageActivity.mFragments.get(0)).getData());
                    }
                    for (final MediaBean mediaBean : chosen) {
                        if (mediaBean.getSelected() == 2) {
                            count++;
                        }
                    }
                    mSelectNumInterface.selectNum(count);
                }else {
                    mSelectNumInterface.selectNum(0);
                }
            }
        });
        // Icon, visibility and filter are settled here from the bean's state.
        if (item.getSelected() == 1) {
            checkImg.setVisibility(View.VISIBLE);
            checkImg.setImageResource(R.drawable.picture_noselect);
            img.setColorFilter(null);
        } else if (item.getSelected() == 2) {
            checkImg.setVisibility(View.VISIBLE);
            checkImg.setImageResource(R.drawable.picture_selected);
            img.setColorFilter(Color.parseColor("#77000000"));
        } else if (item.getSelected() == 0) {
            checkImg.setVisibility(View.GONE);
        }
    }
    public interface VideoSelectListener{
        /**
         * Called with true when a long press switches the grid into select mode.
         */
        void isSelected(boolean selected);
    }
}
