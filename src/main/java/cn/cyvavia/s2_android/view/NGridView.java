/*
 * A GridView that can grow to the full height of its rows, so it can sit inside a scrolling parent
 * without scrolling on its own.
 */
package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NGridView extends GridView {
	public NGridView(Context context) {
		this(context, null);
	}

	public NGridView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public NGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean hasScrollBar = true;

	// 展开全部高度，便于嵌套在滚动视图中
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (hasScrollBar) {
			// The shift by 2 keeps the size inside the 30 bits MeasureSpec leaves beside its mode
			// bits. AT_MOST with that bound lets GridView measure every row.
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
