/*
 * Scroll events drive the header. On each scroll the list, which listens to itself, finds the data
 * row at the top and how far the next child cuts into the header. It passes both to the adapter
 * and moves the header view. mHeaderPosition keeps the last row shown so a header tap can jump
 * back to it.
 */
package cn.cyvavia.s2_android.view.pinnedlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with a pinned header laid over its top. The header view (setHView) sits in the same
 * parent as the top bar (setTopView) and is kept just below that bar; on every scroll the adapter
 * updates it to the row at the top, and the next row pushes it up as it arrives.
 */
public class OverlayListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Set by the BaseOverlayListViewAdapter constructor, not by this class.
	 */
	BaseOverlayListViewAdapter<?> mOverlayAdapter;
	private View mTopView;
	private View mHView;
	private int mHeaderPosition;

	public OverlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setTopView(View view) {
		mTopView = view;
	}

	public void setHView(View view) {
		mHView = view;
		mHView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list position adds the number of ListView header views, because they come
				// before the data rows.
				mOverlayAdapter.onHeaderClick(mHeaderPosition,
						mHeaderPosition + getHeaderViewsCount());
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mHView == null) {
			return;
		}
		// Turns the first visible list position into a data index; while a ListView header view is
		// still on screen, the index stays 0.
		int position = Math.max(firstVisibleItem - getHeaderViewsCount(), 0);
		if (position >= mOverlayAdapter.getCount()) {
			return;
		}
		int height = mHView.getHeight();
		int offset = 0;
		// Child 1 is the second visible row, the one that pushes the header up; if its top is at
		// or below the header's height, there is no push.
		View next = getChildAt(1);
		if (next != null && next.getTop() < height) {
			offset = next.getTop() - height;
		}
		mHeaderPosition = position;
		// Alpha fades with the push. Header height 60 and a next top of 45 give offset -15 and
		// alpha 255 * 45 / 60 = 191. A header not yet laid out, with height 0, gets the full 255.
		mOverlayAdapter.updateHeader(mHView, position,
				height == 0 ? 255 : 255 * (height + offset) / height);
		// The header sits just under the top bar's bottom edge and rises by the push, so
		// setTopView must have been called before scrolling.
		mHView.setY(mTopView.getBottom() + offset);
	}
}
