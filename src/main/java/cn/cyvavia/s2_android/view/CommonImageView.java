/*
 * Shows one media thumbnail with optional video, share and selection marks, and handles taps on it
 * for a grid hosted by NewBoxImageFragmentActivity. show draws a MediaBean's state onto the view.
 * The bean's selected value (0 no mark, 1 mark unchecked, 2 checked) picks the mark through
 * setSelectShow, which also sets the selection-mode flag. click reads that flag. Outside selection
 * mode it opens the image pager or an external video player. Inside it flips the bean between 1
 * and 2 and reports how many items in the host are checked.
 */
package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.image.NewBoxImageFragmentActivity;
import cn.cyvavia.s2_android.application.MyApplication;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.view.imagedisplay.ImagePagerActivity;
import cn.cyvavia.s2_android.view.inter.ImageClickListener;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义可选ImageView
 */
public class CommonImageView extends RelativeLayout implements ImageClickListener{
	private ImageView mImageView,mCheckedImageView,isShareImg,mVideoImageView;
	private BitmapUtils mBitmapUtils;
	/**
	 * True while the selection mark is visible. Only setSelectShow sets it, and click reads it
	 * through isSelected to decide what a tap does.
	 */
	private boolean isSelected = false;
	private SelectNumInterface mSelectNumInterface;
	private Context mContext;
	public CommonImageView(Context context) {
		super(context);
	}

	public CommonImageView(Context context,AttributeSet attrs) {
		super(context, attrs);
	    this.mContext=context;
	    // The host context must be a NewBoxImageFragmentActivity, since the cast throws otherwise.
	    // The same activity later supplies the data counted in click.
	    mSelectNumInterface=(NewBoxImageFragmentActivity) mContext;
		mBitmapUtils = MyApplication.getBitMapUtils();
		View myView = LayoutInflater.from(context).inflate(R.layout.common_imageview, this,true);
		mImageView = (ImageView) myView.findViewById(R.id.real_image);
		mCheckedImageView = (ImageView) myView.findViewById(R.id.checkbox_icon);
		isShareImg=(ImageView) myView.findViewById(R.id.is_share_mark);
		mVideoImageView = (ImageView) myView.findViewById(R.id.video_icon);
		// The mark starts hidden until show or setSelectShow sets it.
		mCheckedImageView.setVisibility(View.GONE);
	}
	@Override
	public void click(List<MediaBean> mediaBeans,int position) {
		MediaBean bean=mediaBeans.get(position);
		if (!isSelected()) {
			// Type 1 is handled as an image and type 2 as a video. A tap on any other type does
			// nothing.
			if(bean.getType() == 1){
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				ArrayList<String> urls = new ArrayList<>();
				for (MediaBean mediaBean : mediaBeans) {
					urls.add(mediaBean.getUrl());
				}
				 ArrayList<MediaBean> arrayList;
				 // putSerializable needs a Serializable value, so any other List is copied into a
				 // new ArrayList, while an ArrayList is passed as is.
				 if(mediaBeans instanceof ArrayList<?>){
					 arrayList = (ArrayList<MediaBean>) mediaBeans;
				 }else{
					 arrayList = new ArrayList<>();
					 arrayList.addAll(mediaBeans);
				 }
				 Bundle bundle = new Bundle();
				 bundle.putSerializable("beans", arrayList);
				 intent.putExtras(bundle);
				intent.putExtra("image_index",position);
				intent.putStringArrayListExtra("image_urls", urls);
				intent.putExtra("is_local",false);
				mContext.startActivity(intent);

			}else if(bean.getType() == 2){
				// Starting ACTION_VIEW throws when no app handles the URI, and the catch turns
				// that into a toast instead of a crash.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(mediaBeans.get(position).getUrl());
					intent.setDataAndType(uri, "video/*");
					mContext.startActivity(intent);
				}catch (Exception e){
					e.printStackTrace();
					AbToastUtil.showToast(mContext,"无法播放该视频");
				}
			}
		}else{
			if(bean.getSelected() == 1){
				bean.setSelected(2);
				setSelectShow(true, true);
			}else if(bean.getSelected() == 2){
				bean.setSelected(1);
				setSelectShow(true, false);
			}
			// The count walks the host activity's full data, not the passed list. For example,
			// beans with selected values 2, 1, 2 report a count of 2.
			int count = 0;
			for(MediaBean mediaBean:((NewBoxImageFragmentActivity)mContext).getData()){
				if(mediaBean.getSelected()==2){
					count++;
				}
			}
			mSelectNumInterface.selectNum(count);
		}
	}

	/**
	 * Overrides View.isSelected to report the selection-mode flag rather than the view's own
	 * selected state.
	 */
	@Override
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelectShow(boolean show,boolean select) {
		if(!show){
			mCheckedImageView.setVisibility(View.INVISIBLE);
			mCheckedImageView.setSelected(false);
			isSelected = false;
		}else if(show&&!select){
			mCheckedImageView.setVisibility(View.VISIBLE);
			mCheckedImageView.setImageResource(R.drawable.single_pic_noselect);
			isSelected  = true;
		}else if(show&&select){
			mCheckedImageView.setVisibility(View.VISIBLE);
			mCheckedImageView.setImageResource(R.drawable.picture_selected);
			isSelected  = true;
		}
	}
	public void show(MediaBean mediaBean) {
		if(mediaBean.getType() == 2){
			setVideo(true);
		}
		if (mediaBean.getDate_share() >0) {
			isShareImg.setVisibility(View.VISIBLE);
		}else {
			isShareImg.setVisibility(View.GONE);
		}
		if(mediaBean.isLocal()){
			getImageView().setImageBitmap(mediaBean.getVideoBitmap());
		}else{
			Glide.with(mContext).load(mediaBean.getThumb_url()).centerCrop().placeholder(R.drawable.pictures_no).crossFade().into(getImageView());
		}
		//以下为选中效果
		if(mediaBean.getSelected() == 0){
			setSelectShow(false, false);
		}else if(mediaBean.getSelected() == 1){
			setSelectShow(true, false);
		}else{
			// Any selected value other than 0 or 1 shows the checked mark.
			setSelectShow(true, true);
		}
	}
	public void setVideo(boolean isVideo) {
		if(isVideo){
			mVideoImageView.setVisibility(View.VISIBLE);
		}else{
			mVideoImageView.setVisibility(View.INVISIBLE);
		}
	}
	public ImageView getImageView() {
		return mImageView;
	}
}
