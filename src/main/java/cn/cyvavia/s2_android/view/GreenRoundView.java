package cn.cyvavia.s2_android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.cyvavia.s2_android.R;

/**
 * A ring whose coloured arc, drawn clockwise from the top, shows part / total.
 */
public class GreenRoundView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mColor;
	private float mRatio;

	public GreenRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColor = getResources().getColor(R.color.green);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
	}

	public void setNormalColor() {
		mColor = getResources().getColor(R.color.flow_normal);
		invalidate();
	}

	/**
	 * Grows the arc from empty to part / total over duration milliseconds.
	 */
	public void startAnim(double total, double part, int duration) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, (float) (part / total));
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mRatio = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		mRect.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
				(getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mRect, 0, 360, false, mPaint);
		mPaint.setColor(mColor);
		canvas.drawArc(mRect, -90, 360 * mRatio, false, mPaint);
	}
}
