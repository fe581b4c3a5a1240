/*
 * Drives a grid of local images with a three-state selected field on each bean: 0 is normal, 1 is
 * selectable but not chosen, and 2 is chosen. A long press on an unchosen image enters select mode
 * by setting every bean to 1 and telling the registered listener. A long press on a chosen image
 * marks the chosen beans for upload and starts PullUploadActivity. A tap opens the image pager in
 * state 0, or toggles between 1 and 2 and reports the chosen count across both of
 * LocalImageActivity's tabs. The context must be a LocalImageActivity, and addListener must run
 * before select mode is entered, since the listener is called without a null check.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.image.LocalImageActivity;
import cn.cyvavia.s2_android.activity.image.LocalImageFragment;
import cn.cyvavia.s2_android.activity.image.LocalVideoFragment;
import cn.cyvavia.s2_android.activity.image.PullUploadActivity;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.view.SelectNumInterface;
import cn.cyvavia.s2_android.view.imagedisplay.ImagePagerActivity;
import cn.cyvavia.s2_android.view.uploadimage.UploadImageView;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalImageFragmentAdapter extends CommonAdapter<MediaBean> {
    /**
     * Shared by every row; it is reset at each bind and each tap before counting.
     */
    private int count;
    private GridView mGridView;
    private SelectNumInterface mSelectNumInterface;
    private ImageSelectListener mImageSelectListener;
    /**
     * Filled once in the constructor, in list order. It is passed to the pager together with the
     * tapped bean's index in mDatas.
     */
    ArrayList<String> urls = new ArrayList<>();
    public LocalImageFragmentAdapter(Context mContext, GridView gridView, List<MediaBean> mDatas, int layoutId) {
        super(mContext, mDatas, layoutId);
        mGridView=gridView;
        // The cast throws ClassCastException for any other context.
        mSelectNumInterface= (LocalImageActivity) mContext;
        for(MediaBean bean : mDatas){
            urls.add(bean.getUrl());
        }
    }

    public void addListener(ImageSelectListener listener){
        mImageSelectListener=listener;
    }
    @Override
    public void convert(final ViewHolder helper, final MediaBean item) {
        count=0;
        final ImageView play=helper.getView(R.id.play);
        play.setVisibility(View.GONE);
        final ImageView img=helper.getView(R.id.id_video);
        final ImageView checkImg=helper.getView(R.id.video_select_icon);
        // Resets the icon first because row views are reused; the final icon is chosen at the end
        // of convert.
        checkImg.setImageResource(R.drawable.picture_noselect);
        //显示上传状态的View
        UploadImageView uploadImageView = helper.getView(R.id.loadingImageView);
        uploadImageView.setNowState(item.getUploadState());
        Glide.with(mContext).load("file://" + item.getUrl()).placeholder(R.drawable.pictures_no).crossFade().into(img);

        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A chosen image (state 2) instead goes to the upload branch.
                if(item.getSelected()!=2){
                    for (final MediaBean bean : mDatas) {
                        // A bean already at 1 means select mode is on. Returning false leaves the
                        // long press unconsumed.
                        if (bean.getSelected() == 1) {
                            return false;
                        }
                    }
                    for (final MediaBean mediaBean : mDatas) {
                        mediaBean.setSelected(1);
                    }
                    // The listener is called with true only here.
                    mImageSelectListener.isSelected(true);
                    notifyDataSetChanged();
                }else{
                    Intent intent = new Intent(mContext, PullUploadActivity.class);
                    for (MediaBean data : mDatas) {
                        // Only chosen beans get upload state 1, but the whole list, chosen or not,
                        // is sent. The cast throws if the list is not Serializable.
                        if(data.getSelected()==2){
                            data.setUploadState(1);
                        }
                    }
                    intent.putExtra("data", (Serializable) mDatas);
                    mContext.startActivity(intent);
                }
                return true;
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count=0;
                // In state 0 the pager opens, and neither toggle branch below matches, so the
                // state stays 0.
                if (item.getSelected() == 0) {
                    JumpToBigImg(mDatas.indexOf(item),urls);
                }
                if (item.getSelected() == 1) {
                    checkImg.setImageResource(R.drawable.picture_selected);
                    item.setSelected(2);
                } else if (item.getSelected() == 2) {
                    item.setSelected(1);
                    checkImg.setImageResource(R.drawable.picture_noselect);
                }
                // When the static isShow flag is off, the count is reported as 0. When it is on,
                // chosen beans in the image tab (fragment 0) and the video tab (fragment 1) are
                // added up; for example, 3 chosen images and 1 chosen video give selectNum(4).
                if (LocalImageActivity.isShow) {
                    // The image tab's data is iterated without a null check, while the video tab's
                    // data is checked for null and empty.
                    for ( MediaBean data : ((LocalImageFragment) (LocalImageActivity.mFragments.get(0))).getData() ){
                        if (data.getSelected() == 2) {
                            count++;
                        }
                    }
                    if(((LocalVideoFragment) (LocalImageActivity.mFragments.get(1))).getData()!=null&&((LocalVideoFragment) (LocalImageActivity.mFragments.get(1))).getData().size()!=0){
                        for ( MediaBean mediaBean : ((LocalVideoFragment) (LocalImageActivity.mFragments.get(1))).getData() ){
                            if (mediaBean.getSelected() == 2) {
                                count++;
                            }
                        }
                    }
                    mSelectNumInterface.selectNum(count);
                }else {
                    mSelectNumInterface.selectNum(0);
                }
            }
        });
        // Visibility and icon follow the bean's state here, overriding what the earlier reset
        // left.
        if (item.getSelected() == 1) {
            checkImg.setVisibility(View.VISIBLE);
            checkImg.setImageResource(R.drawable.picture_noselect);
        } else if (item.getSelected() == 2) {
            checkImg.setVisibility(View.VISIBLE);
            checkImg.setImageResource(R.drawable.picture_selected);
        } else if (item.getSelected() == 0) {
            checkImg.setVisibility(View.GONE);
        }
    }

    /**
     * Bundle.putSerializable needs an ArrayList, so the list is reused when it already is one and
     * copied otherwise. The pager gets the beans, the start index, the path list and a local flag.
     */
    private void JumpToBigImg(int index, ArrayList<String> urls) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<MediaBean> arrayList;
        if (mDatas instanceof ArrayList) {
            arrayList = (ArrayList<MediaBean>) mDatas;
        } else {
            arrayList = new ArrayList<>();
            arrayList.addAll(mDatas);
        }
        bundle.putSerializable("beans", arrayList);
        intent.putExtras(bundle);
        intent.putExtra("image_index", index);
        intent.putStringArrayListExtra("image_urls",urls);
        intent.putExtra("is_local", true);
        mContext.startActivity(intent);
    }
    //选中角标
    public interface ImageSelectListener{
        /**
         * Called with true when a long press switches the grid into select mode.
         */
        void isSelected(boolean selected);
    }
}
