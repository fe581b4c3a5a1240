/*
 * Keeps a current index and a pixel offset. onTouchEvent adds finger movement to the offset and
 * shifts the index by whole rows, and onDraw paints seven rows around the index, moved by the
 * offset. Lifting the finger drops the offset, so the column snaps to the current row.
 * setViewAdapter must be called before the first draw or touch, since both read the item count.
 */
package cn.cyvavia.s2_android.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.cyvavia.s2_android.adapter.AbstractWheelTextAdapter;

/**
 * Vertical picker: the adapter's texts in a column with the current item in the middle. Dragging
 * moves the column and the item nearest the middle becomes current; a cyclic wheel wraps.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private AbstractWheelTextAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	/**
	 * Drag distance not yet turned into whole rows; on a cyclic wheel each move leaves it within
	 * half a row of zero.
	 */
	private float mOffset;
	private float mLastY;
	private final int mItemHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mItemHeight = (int) (40 * density);
		mPaint.setTextSize(18 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		mCurrentItem = index;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mAdapter.getItemsCount();
		float centerY = getHeight() / 2f;
		float textShift = -(mPaint.descent() + mPaint.ascent()) / 2;
		// The loop runs i from -3 to 3, one row beyond the five visible on each side, so rows
		// sliding in during a drag are already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				// Wraps negative indices too: with 31 items, index -1 becomes 30 and 31 becomes 0.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(mAdapter.getItemText(index).toString(), getWidth() / 2f,
					centerY + mOffset + i * mItemHeight + textShift, mPaint);
		}
		mPaint.setColor(Color.LTGRAY);
		// The two lines bracket the middle row, half a row height above and below the centre.
		canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			int count = mAdapter.getItemsCount();
			// Dragging down by one row height brings the previous item to the middle.
			int step = Math.round(mOffset / mItemHeight);
			if (!mCyclic) {
				// Limits the step so the new index stays within 0 to count - 1 on a non-cyclic
				// wheel.
				step = Math.max(mCurrentItem - count + 1, Math.min(mCurrentItem, step));
			}
			// Dragging up gives a negative step and a higher index. With 40 px rows, an offset of
			// -130 rounds to step -3, moves item 5 to 8 and leaves an offset of -10.
			mCurrentItem = ((mCurrentItem - step) % count + count) % count;
			mOffset -= step * mItemHeight;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// There is no settling animation: on release the current item is whatever the last
			// move chose.
			mOffset = 0;
			break;
		}
		invalidate();
		// Returns true for every action so the view keeps getting the rest of the gesture.
		return true;
	}
}
