/*
 * Binds one video per list row: its thumbnail is loaded with Glide, and the title and formatted
 * duration are filled in. A share mark shows when the share date is above zero. The check icon
 * follows the bean's selection state: 1 shows the unselected picture, 2 the selected one, and any
 * other value hides the icon.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.TimeUtil;

import com.bumptech.glide.Glide;

import java.util.List;

public class NewBoxVideoListViewAdapter extends CommonAdapter<MediaBean> {

	public NewBoxVideoListViewAdapter(Context context,
			List<MediaBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, MediaBean item) {
		ImageView videoThumb = helper.getView(R.id.video_thumb);
		TextView videoTitle = helper.getView(R.id.video_title);
		TextView videoTime = helper.getView(R.id.video_time);
		ImageView checkBox = helper.getView(R.id.checkbox_icon);
		ImageView shareMark = helper.getView(R.id.is_share_mark);
		if(item.getDate_share()>0){
			shareMark.setVisibility(View.VISIBLE);
		}else{
			shareMark.setVisibility(View.GONE);
		}
		Glide.with(mContext).load(item.getThumb_url()).crossFade().centerCrop().into(videoThumb);
		videoTitle.setText(item.getName());
		// The duration is parsed with Long.valueOf, so a value that is not a whole number throws
		// NumberFormatException.
		videoTime.setText(TimeUtil.timeToVideoTime(Long.valueOf(item.getVideo_duration())));
		if (item.getSelected() == 1) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setImageResource(R.drawable.picture_noselect);

		} else if (item.getSelected() == 2) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setImageResource(R.drawable.picture_selected);
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}
}
