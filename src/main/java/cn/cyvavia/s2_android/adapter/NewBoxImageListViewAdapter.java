/*
 * Shows image groups as rows of a pinned-header list, each row a date, an address, a grid of the
 * group's images and a select icon that marks or unmarks the whole group. Selection is kept on
 * each MediaBean as an int: 0 means not in selection mode, 1 selectable but unmarked, 2 marked.
 * After every group toggle the adapter counts the marked beans over all groups and reports that
 * count to the hosting activity. The floating header's select icon mirrors the row select view of
 * the position it shows and, when tapped, drives that row's view. The header, the row select views
 * in mRowSelectViews and the flags isFirst, isShow and onBackClick are shared by convert,
 * updateHeader and notifyDataSetChanged.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.image.NewBoxImageFragmentActivity;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.TimeUtil;
import cn.cyvavia.s2_android.view.NGridView;
import cn.cyvavia.s2_android.view.SelectImageView;
import cn.cyvavia.s2_android.view.SelectNumInterface;
import cn.cyvavia.s2_android.view.pinnedlistview.BaseOverlayListViewAdapter;
import cn.cyvavia.s2_android.view.pinnedlistview.OverlayListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewBoxImageListViewAdapter extends
		BaseOverlayListViewAdapter<List<MediaBean>> {

	/**
	 * Stays true until the header select icon is tapped, and is set back to true on each data
	 * refresh; with isShow it keeps updateHeader from copying a row's state onto the header.
	 */
	private boolean isFirst = true;
	/**
	 * Set once any row select icon is tapped; from then on updateHeader copies row state onto the
	 * header.
	 */
	private boolean isShow = false;
	private SparseArray<SelectImageView> mRowSelectViews = new SparseArray<SelectImageView>();
	/**
	 * Runs after the super constructor has stored mContext, and the cast means the context must be
	 * a NewBoxImageFragmentActivity or construction throws ClassCastException.
	 */
	private SelectNumInterface mSelectNumInterface = (NewBoxImageFragmentActivity) this.mContext;
	/**
	 * When set, the header listener swallows its next callback and clears the flag.
	 */
	private boolean onBackClick = false;
	private SelectImageView mHeadImg;
	private TextView mHeadTv;

	public NewBoxImageListViewAdapter(Context context, OverlayListView view,
			List<List<MediaBean>> datas, int itemLayoutId) {
		super(context, view, datas, itemLayoutId);
	}

	/**
	 * Clears mRowSelectViews so that convert can re-add the select views as the rows are rebuilt. It
	 * also resets the header to unselected.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		isFirst = true;
		if (mHeadImg != null) {
			mHeadImg.setSelect(false);
		}
		mRowSelectViews.clear();
		if (mDatas != null && mDatas.size() > 0) {
			// The first bean of the first group stands for all of them: state 0 means selection
			// mode is off, so the activity's bottom bar is hidden.
			if (mDatas.get(0).get(0).getSelected() == 0) {
				((NewBoxImageFragmentActivity) mContext).showBottom(false);
			}
		}

	}

	@Override
	public void convert(ViewHolder helper, final List<MediaBean> item) {
		final NGridView gridView = helper.getView(R.id.image_area);
		helper.setText(R.id.address, item.get(0).getAddress());
		helper.setText(R.id.image_date,
				TimeUtil.timeToDay(item.get(0).getUp_date()));
		// A fresh grid adapter is built on every bind, so the grid always shows the current states
		// of this group's beans.
		final NewBoxImageGridViewAdapter gridViewAdapter = new NewBoxImageGridViewAdapter(
				mContext, item, R.layout.item_gridview_new_box_image_listview);
		gridView.setAdapter(gridViewAdapter);

		final SelectImageView selectImageView = helper.getView(R.id.image_select);
		selectImageView.setSelectedClick(true);
		selectImageView.setSelectListener(new SelectImageView.ImageSelectListener() {
			@Override
			public void select(boolean selected) {
				// Recorded so that updateHeader starts mirroring row state into the header.
				isShow = true;
				if (selected) {
					setBeanSelect(item, 2);
				} else {
					setBeanSelect(item, 1);
				}
				// Counts marked beans across every group, not just this one. For example, with
				// groups of 3 and 2 images where the second is already fully marked, marking the
				// first gives 3 + 2 = 5.
				int num = 0;
				for (List<MediaBean> group : mDatas) {
					for (MediaBean bean : group) {
						if (bean.getSelected() == 2) {
							num++;
						}
					}
				}
				mSelectNumInterface.selectNum(num);
				// Only this row's grid is refreshed, so its images redraw with the new states.
				gridViewAdapter.notifyDataSetChanged();
			}
		});
		// A group whose beans are all at state 0 has selection mode off, so its select icon is
		// switched to the unselected look.
		boolean isSelect = false;
		for (MediaBean bean : item) {
			if (bean.getSelected() != 0) {
				isSelect = true;
			}
		}
		if (!isSelect) {
			selectImageView.setNoOneSelect();
		}
		// Kept by list position for updateHeader; a recycled row's view is filed again under the
		// position it now shows.
		mRowSelectViews.put(mDatas.indexOf(item), selectImageView);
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

	private String timeToTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		String dateStr = sdf.format(new Date(time));
		return dateStr;
	}

	public void setonBackClick() {
		onBackClick = true;
	}

	@Override
	public void onHeaderClick(int position, int headerIndex) {
		super.onHeaderClick(position, headerIndex);
	}

	/**
	 * 更新header
	 * 
	 * @param headerView
	 * @param position
	 * @param alpha
	 *            透明度
	 */
	@Override
	public void updateHeader(View headerView, final int position,
			int alpha) {
		if (mHeadTv == null) {
			mHeadTv = (TextView) headerView.findViewById(R.id.image_date);

		}
		if (mHeadImg == null) {
			mHeadImg = (SelectImageView) headerView.findViewById(R.id.image_select);
		}
		// If the header already shows this position's day, nothing changes and the listener bound
		// earlier stays. The listener is only rebound when the day changes.
		if (mHeadTv.getText().equals(
				TimeUtil.timeToDay(mDatas.get(position).get(0).getUp_date()))) {
			return;
		}
		mHeadTv.setText(TimeUtil.timeToDay(mDatas.get(position).get(0)
				.getUp_date()));
		mHeadImg.setSelectedClick(true);
		// The listener captures this position, so a header tap toggles the row select view stored
		// for the day now shown, which in turn runs that row's group toggle.
		mHeadImg.setSelectListener(new SelectImageView.ImageSelectListener() {
			@Override
			public void select(boolean selected) {
				if (onBackClick) {
					onBackClick = false;
					return;
				}
				isFirst = false;
				if (mRowSelectViews.get(position) != null) {
					mRowSelectViews.get(position).setSelect(selected);
				}
			}
		});

			// Before any header tap or row selection, or while the row has no view yet, the header's
			// select state is left as is.
			if(isFirst&&!isShow||mRowSelectViews.get(position)==null){
				return;
			}
			mHeadImg.setSelect(mRowSelectViews.get(position).isSelected());
	}
}
