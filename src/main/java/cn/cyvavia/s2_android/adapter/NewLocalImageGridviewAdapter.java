/*
 * Binds one local image per grid cell through LocalCommonImageView. A long press on any image puts
 * the activity into selection mode. It sets every bean the activity returns to state 1, asks it to
 * show title mode 1, and refreshes the parent list adapter so all rows and grids rebuild. A plain
 * tap finds the image's index in this grid's list and passes the list and index to the view's
 * click handler.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;
import android.view.View;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.NewLocalImageActivity;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.view.LocalCommonImageView;

import java.util.List;

public class NewLocalImageGridviewAdapter extends CommonAdapter<MediaBean> {

	private NewImageListViewAdapter listViewAdapter;
	private int count;
	private boolean isUploadView = true;

	public NewLocalImageGridviewAdapter(Context context,
			List<MediaBean> datas, int itemLayoutId,
			NewImageListViewAdapter adapter, boolean isuploadview) {
		super(context, datas, itemLayoutId);
		this.listViewAdapter = adapter;
		this.isUploadView = isuploadview;
	}

	@Override
	public void convert(ViewHolder helper, final MediaBean item) {
		final LocalCommonImageView imageView = helper
				.getView(R.id.new_common_image);

		imageView.show(item);
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Refreshing only this grid would miss the other days, so the parent list adapter
				// is refreshed instead.
				for (MediaBean bean : ((NewLocalImageActivity) mContext).getData()) {
					bean.setSelected(1);
				}
				((NewLocalImageActivity) mContext).showTitle(1);
				listViewAdapter.notifyDataSetChanged();
				return true;
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Matching is by media id. If ids repeat, the last match wins; if none match,
				// index 0 is used.
				int  position = 0;
				for (int i = 0; i < mDatas.size(); i++) {
					if (mDatas.get(i).getMedia_id() == item.getMedia_id()) {
						position = i;
					}
				}
				imageView.click(mDatas, position);
			}
		});

	}

}
