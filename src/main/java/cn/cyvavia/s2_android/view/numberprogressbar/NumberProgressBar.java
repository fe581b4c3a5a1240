/*
 * Draws a thin progress bar with its percent label inline. onDraw splits the padded width into a
 * reached bar, the label and an unreached bar, and onMeasure sizes the height to the label's text.
 * Each setter stores its value and calls invalidate, so the next draw uses it.
 */
package cn.cyvavia.s2_android.view.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar out of 100: the reached part, then the percent text, then the unreached part.
 */
public class NumberProgressBar extends View {
	private static final int REACHED_COLOR = Color.rgb(66, 145, 241);
	private static final int UNREACHED_COLOR = Color.rgb(204, 204, 204);
	private int mProgress;
	private float mReachedBarHeight;
	private float mUnreachedBarHeight;
	private float mTextOffset;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are pixels converted from dp: at density 2 the reached bar is 3 px, the unreached
		// bar 2 px and the gap on each side of the label 6 px. The setters take pixels too.
		mReachedBarHeight = 1.5f * density;
		mUnreachedBarHeight = density;
		mTextOffset = 3 * density;
		mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void setReachedBarHeight(float height) {
		mReachedBarHeight = height;
		invalidate();
	}

	public void setUnreachedBarHeight(float height) {
		mUnreachedBarHeight = height;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is one line of text plus vertical padding; the bar heights play no part, so a
		// bar taller than the text would reach past the measured height.
		int height = (int) (mPaint.descent() - mPaint.ascent()) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = mProgress + "%";
		float textWidth = mPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// The label width and both gaps come out before scaling. With content from 0 to 200, a 20
		// px label and 6 px gaps, progress 50 gives reachedEnd 84, the label at 90 and the
		// unreached bar starting at 116. At 100 the label ends exactly at right.
		float reachedEnd = left + (right - left - textWidth - 2 * mTextOffset) * mProgress / 100;
		mPaint.setColor(REACHED_COLOR);
		if (mProgress > 0) {
			canvas.drawRect(left, centerY - mReachedBarHeight / 2, reachedEnd,
					centerY + mReachedBarHeight / 2, mPaint);
		}
		canvas.drawText(text, reachedEnd + mTextOffset,
				centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		float unreachedStart = reachedEnd + textWidth + 2 * mTextOffset;
		// At progress 100 unreachedStart equals right, so no grey bar is drawn.
		if (unreachedStart < right) {
			mPaint.setColor(UNREACHED_COLOR);
			canvas.drawRect(unreachedStart, centerY - mUnreachedBarHeight / 2, right,
					centerY + mUnreachedBarHeight / 2, mPaint);
		}
	}
}
