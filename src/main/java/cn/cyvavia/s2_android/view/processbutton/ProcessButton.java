/*
 * Paints a translucent overlay under the button's own drawing, its width following the stored
 * progress; setProgress triggers the repaint.
 */
package cn.cyvavia.s2_android.view.processbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that fills from the left with its progress while it is between 0 and 100.
 */
public class ProcessButton extends Button {
	private int mProgress;
	private final Paint mPaint = new Paint();

	public ProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0x40000000);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// At 0, and at 100 or above, the button looks plain. The overlay is drawn before
		// super.onDraw so the label stays on top; a 300 px button at 40 is covered for 120 px.
		if (mProgress > 0 && mProgress < 100) {
			canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
		}
		super.onDraw(canvas);
	}
}
