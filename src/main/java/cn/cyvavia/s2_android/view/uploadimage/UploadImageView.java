/*
 * Draws one circle whose style and colour depend on the stored state; any state other than 1 or 2
 * draws nothing. setNowState repaints.
 */
package cn.cyvavia.s2_android.view.uploadimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Upload mark on a local image: state 0 draws nothing, 1 (uploading) a grey ring, 2 (uploaded) a
 * green dot.
 */
public class UploadImageView extends View {
	private int mState;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public UploadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setNowState(int state) {
		mState = state;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius leaves a full stroke width of margin. A 48 px square at density 2 has stroke
		// 4 and radius 20, so the ring's outer edge at 22 stays inside the 24 px half-size.
		float radius = Math.min(getWidth(), getHeight()) / 2f - mPaint.getStrokeWidth();
		if (mState == 1) {
			// Style and colour are set on every draw because one Paint serves both states.
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.LTGRAY);
		} else if (mState == 2) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.rgb(76, 175, 80));
		} else {
			return;
		}
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
	}
}
