/*
 * A grid cell that draws one media item (thumbnail, video badge, checkbox) and handles taps on it.
 * show() binds a MediaBean and shows one of three checkbox looks from its selected value: 0
 * hidden, 1 empty, anything else checked. The isSelected flag that setSelectShow keeps decides
 * what click() does. In normal mode a tap opens the image pager or an external video player. In
 * selection mode a tap flips the bean between 1 and 2, redraws both fragments of
 * NewLocalImageActivity and reports the count to that activity.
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
import cn.cyvavia.s2_android.activity.NewLocalImageActivity;
import cn.cyvavia.s2_android.application.MyApplication;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.view.imagedisplay.ImagePagerActivity;
import cn.cyvavia.s2_android.view.inter.ImageClickListener;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalCommonImageView extends RelativeLayout implements
		ImageClickListener {
	private Context mContext;
	/**
	 * True whenever the checkbox is shown, whether checked or empty. It means "in selection mode",
	 * not "this item is chosen", and only setSelectShow changes it.
	 */
	private boolean isSelected = false;
	private ImageView mImageView;
	private ImageView mCheckedImageView;
	private ImageView mLoadingImageView;
	private ImageView mVideoImageView;
	private BitmapUtils mBitmapUtils;
	private SelectNumInterface mSelectNumInterface;

	public LocalCommonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The host context must be a NewLocalImageActivity, or this cast throws while the layout
		// is inflated; that activity is also the SelectNumInterface receiver.
		mSelectNumInterface = ((NewLocalImageActivity) mContext);
		mBitmapUtils = MyApplication.getBitMapUtils();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.common_imageview, this, true);
		mImageView = (ImageView) view.findViewById(R.id.real_image);
		mCheckedImageView = (ImageView) view.findViewById(R.id.checkbox_icon);
		mLoadingImageView = (ImageView) view.findViewById(R.id.loading_icon);
		mVideoImageView = (ImageView) view.findViewById(R.id.video_icon);
		mCheckedImageView.setVisibility(View.GONE);
	}

	public LocalCommonImageView(Context context) {
		super(context);
	}

	/**
	 * 
	 * 点击事件
	 * 
	 * @param list
	 * @param index
	 */
	@Override
	public void click(List<MediaBean> list, int index) {
		// index must be a valid position in list; the whole list, not just this item, is handed to
		// the pager below.
		MediaBean mediaBean = list.get(index);
		/* 如果处于正常点击状态，非选择状态 */
		if (!isSelected()) {
			// Type 1 opens the in-app pager and type 2 an external player; any other type does
			// nothing on tap.
			if (mediaBean.getType() == 1) {
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				// One URL per bean in list order, so "image_index" points at the tapped item
				// inside "image_urls".
				ArrayList<String> imgeurls = new ArrayList<String>();
				for (MediaBean bean : list) {
					imgeurls.add(bean.getUrl());
				}
				ArrayList<MediaBean> beans = null;
				// Bundle.putSerializable needs a Serializable list; an ArrayList is used as is,
				// and any other List is copied into one first.
				if (list instanceof ArrayList) {
					beans = (ArrayList<MediaBean>) list;
				} else {
					beans = new ArrayList<MediaBean>();
					beans.addAll(list);
				}

				Bundle bundle = new Bundle();
				bundle.putSerializable("beans", beans);
				intent.putExtras(bundle);

				// 图片下标
				intent.putExtra("image_index", index);
				// 图片URL集合
				intent.putStringArrayListExtra("image_urls", imgeurls);
				intent.putExtra("is_local", true);
				mContext.startActivity(intent);
			} else if (mediaBean.getType() == 2) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(list.get(index).getUrl());
					intent.setDataAndType(uri, "video/*");
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					AbToastUtil.showToast(mContext, "无法播放该视频");
				}
			}

		}
		/* 如果处于选择状态 */
		else {
			// A bean in state 0 matches neither branch and stays as it is, but the adapters are
			// still refreshed and the count is still sent.
			if (mediaBean.getSelected() == 1) {
				mediaBean.setSelected(2);
				setSelectShow(true, true);
			} else if (mediaBean.getSelected() == 2) {
				mediaBean.setSelected(1);
				setSelectShow(true, false);
			}
			// 通知图片和视频同时处理
			NewLocalImageActivity.mFragments.get(0).mAdapter
					.notifyDataSetChanged();
			// Both tabs are redrawn, so cells bound through show() pick up the changed selected
			// value.
			NewLocalImageActivity.mFragments.get(1).mAdapter
					.notifyDataSetChanged();
			// 活动中记录选择数
			int selectNum = 0;
			List<MediaBean> allImg = NewLocalImageActivity.mFragments.get(0)
					.getData();
			// Only the first fragment's data is counted; each bean in state 2 adds one.
			for (MediaBean bean : allImg) {
				if (bean.getSelected() == 2) {
					selectNum++;
				}
			}
			// Example: three beans in the first fragment with states 2, 1, 2 report 2.
			mSelectNumInterface.selectNum(selectNum);
		}

	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * isShow false hides the checkbox but keeps its space (INVISIBLE, unlike the GONE set in the
	 * constructor) and leaves selection mode. isShow true enters selection mode, and isSelect
	 * picks the checked or empty image.
	 */
	public void setSelectShow(boolean isShow, boolean isSelect) {
		if (!isShow) {
			mCheckedImageView.setVisibility(View.INVISIBLE);
			mCheckedImageView.setSelected(false);
			isSelected = false;
		} else if (isShow && !isSelect) {
			mCheckedImageView.setVisibility(View.VISIBLE);
			mCheckedImageView.setImageResource(R.drawable.single_pic_noselect);
			isSelected = true;
		} else if (isShow && isSelect) {
			mCheckedImageView.setVisibility(View.VISIBLE);
			mCheckedImageView.setImageResource(R.drawable.picture_selected);
			isSelected = true;
		}
	}

	/**
	 * Videos get the badge and their stored bitmap first; the Glide load below then replaces it.
	 * Other items hide the badge, as a reused cell may still show it. Both branches load the same
	 * way.
	 */
	public void show(MediaBean item) {
		if (item.getType() == 2) {
			setVideo(true);
			getImageView().setImageBitmap(item.getVideoBitmap());
		} else {
			setVideo(false);
		}

		if (item.isLocal()) {
			Glide.with(mContext).load(item.getUrl()).centerCrop()
					.placeholder(R.drawable.pictures_no).crossFade()
					.into(getImageView());
		} else {
			Glide.with(mContext).load(item.getUrl()).centerCrop()
					.placeholder(R.drawable.pictures_no).crossFade()
					.into(getImageView());
		}

		// Example: a bean with selected 3 falls to the last branch and is drawn checked.
		if (item.getSelected() == 0) {
			setSelectShow(false, false);
		} else if (item.getSelected() == 1) {
			setSelectShow(true, false);
		} else {
			setSelectShow(true, true);
		}
	}

	public void setVideo(boolean isVideo) {
		if (isVideo) {
			mVideoImageView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's layout space, so cells line up whether
			// or not they hold a video.
			mVideoImageView.setVisibility(View.INVISIBLE);
		}
	}

	public ImageView getImageView() {
		return mImageView;
	}

}
