/*
 * Shows local images grouped by day, each row a date, a group select icon and a grid of that day's
 * images. Selection lives on each MediaBean: 0 means selection mode is off, 1 unmarked, 2 marked.
 * A group toggle sets every bean in the group to 2 or 1, counts the marked beans over all groups
 * for the hosting activity, and refreshes the whole list. The isUploadView flag is only passed on
 * to each row's grid adapter.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.NewLocalImageActivity;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.TimeUtil;
import cn.cyvavia.s2_android.view.LocalSelectImageView;
import cn.cyvavia.s2_android.view.NGridView;
import cn.cyvavia.s2_android.view.SelectNumInterface;

import java.util.List;

public class NewImageListViewAdapter extends CommonAdapter<List<MediaBean>> {

	private SelectNumInterface mSelectNumInterface;
	private boolean isUploadView=true;

	public NewImageListViewAdapter(Context context,
			List<List<MediaBean>> datas, int itemLayoutId,boolean isuploadview) {
		super(context, datas, itemLayoutId);
		isUploadView=isuploadview;
		// The cast means the context must be a NewLocalImageActivity, or construction throws
		// ClassCastException.
		this.mSelectNumInterface = (NewLocalImageActivity) this.mContext;
	}

	@Override
	public void convert(ViewHolder helper, final List<MediaBean> item) {

		helper.setText(R.id.image_date,
				TimeUtil.millisToDay(item.get(0).getUp_date()));
		final LocalSelectImageView selectImageView = helper
				.getView(R.id.image_select);
		selectImageView.setSelectListener(new LocalSelectImageView.ImageSelectListener() {
			@Override
			public void select(boolean selected) {
				if (selected) {
					setBeanSelect(item, 2);
				} else {
					setBeanSelect(item, 1);
				}
				int num = 0;
				for (List<MediaBean> group : mDatas) {
					for (MediaBean bean : group) {
						if (bean.getSelected() == 2) {
							num++;
						}
					}
				}
				mSelectNumInterface.selectNum(num);
				// Refreshing the whole list rebinds every row, which builds new grid adapters, so
				// every image redraws with its new state.
				notifyDataSetChanged();
			}
		});
		NGridView gridView = helper.getView(R.id.gridview_local_img);
		NewLocalImageGridviewAdapter gridviewAdapter = new NewLocalImageGridviewAdapter(
				mContext, item, R.layout.item_gridview_local_image, this,isUploadView);
		gridView.setAdapter(gridviewAdapter);
		boolean isSelect = false;
		for (MediaBean bean : item) {
			if (bean.getSelected() != 0) {
				isSelect = true;
			}
		}
		if (!isSelect) {
			selectImageView.setNoOneSelect();
		}
		// The icon starts as selected and is switched to unselected if any bean is at 0 or 1, so
		// it shows selected only when every image in the day is marked. For example, 3 images at
		// 2, 2, 1 leave it unselected.
		selectImageView.setImageResource(R.drawable.picture_selected);
		for (MediaBean bean : item) {
			if (bean.getSelected() == 1 || bean.getSelected() == 0) {
				selectImageView.setNoOneSelect();
			}
		}
	}

	/**
	 * 设置列表是否选中
	 * 
	 * @param group
	 * @param state
	 */
	private void setBeanSelect(List<MediaBean> group, int state) {
		for (MediaBean bean : group) {
			bean.setSelected(state);
		}
	}
}
