/*
 * Joins a CommonAdapter to an OverlayListView so the list can ask it to repaint and to handle its
 * pinned header. The constructor links the two both ways. Subclasses supply only updateHeader, and
 * they may override onHeaderClick.
 */
package cn.cyvavia.s2_android.view.pinnedlistview;

import android.content.Context;
import android.view.View;

import cn.cyvavia.s2_android.hongyang.CommonAdapter;

import java.util.List;

/**
 * Adapter of an OverlayListView: rows as in CommonAdapter, plus the pinned header that shows the
 * row at the top of the list.
 */
public abstract class BaseOverlayListViewAdapter<T> extends CommonAdapter<T> {
	private OverlayListView mListView;

	public BaseOverlayListViewAdapter(Context context, OverlayListView view, List<T> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
		mListView = view;
		// OverlayListView reads this field in onScroll and in the header's click listener, so an
		// adapter must be built for the view before either of them runs.
		view.mOverlayAdapter = this;
	}

	/**
	 * The pinned header, showing item position, was tapped; headerIndex is that row's list
	 * position. Scrolls the row to the top.
	 */
	public void onHeaderClick(int position, int headerIndex) {
		mListView.setSelection(headerIndex);
	}

	/**
	 * Makes headerView show item position. alpha goes from 255 down to 0 as the next row pushes
	 * the header up.
	 */
	public abstract void updateHeader(View headerView, int position, int alpha);
}
