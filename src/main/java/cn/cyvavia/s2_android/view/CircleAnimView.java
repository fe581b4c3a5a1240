/*
 * Animates rings behind a center view by redrawing itself continuously: each onDraw advances the
 * radii one step and calls invalidate, which requests the next frame. startShare, stopShare and
 * closeAnim only set flags that onDraw reads on the next frame. Ring sizes come from the view's
 * smaller side and the center view's width, both read once they are non-zero.
 */
package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws rings around centerView. White rings pulse outward while sharing; otherwise blue rings
 * grow as a halo. Each set waits until the other has collapsed to equal radii.
 */
public class CircleAnimView extends View {
	private View centerView;
	/**
	 * Resting radius of every ring.
	 */
	private int defaultStart;
	/**
	 * Radius of ring 1 at which white ring 2 starts; it is also blue ring 3's largest radius.
	 */
	private int startSecond;
	private int startThird;
	private int width;
	/**
	 * These latch once set and stay set until startShare clears them.
	 */
	private boolean secondIsStart = false;
	private boolean thirdIsStart = false;
	private boolean isWhiteStart = false;
	private boolean isBlueStart = true;
	/**
	 * When false, onDraw returns before invalidate, so the redraw loop stops until something else
	 * invalidates the view.
	 */
	private boolean isRun = true;
	private float whiteCircle1, whiteCircle2, whiteCircle3;
	private float blueCircle1, blueCircle2, blueCircle3;

	public CircleAnimView(Context context) {
		super(context);
	}

	public CircleAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called before the first draw, because onDraw reads centerView unconditionally.
	 */
	public void setDefaultStart(View v) {
		this.centerView = v;
		this.defaultStart = v.getWidth();

	}

	public void setAutoRun(boolean run) {
		isRun = run;
	}

	public void startShare() {
		secondIsStart = false;
		thirdIsStart = false;
		isWhiteStart = true;
		isBlueStart = false;
	}

	public void stopShare() {
		isWhiteStart = false;
		isBlueStart = true;
	}

	public void closeAnim() {
		isWhiteStart = false;
		isBlueStart = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Cached once non-zero and never updated, so a later resize keeps the first size.
		if (width == 0) {
			width = getWidth() > getHeight() ? getHeight() : getWidth();
		}

		// Returning here skips invalidate as well, so the loop also stops while the center view
		// has no width.
		if (centerView.getWidth() == 0 || !isRun) {
			return;
		}
		// Example: width 300 and a centerView width of 60 give defaultStart 30, startSecond 70 and
		// startThird 110, splitting the gap to the edge into thirds.
		if (defaultStart == 0) {
			defaultStart = centerView.getWidth() / 2;
			whiteCircle1 = defaultStart;
			whiteCircle2 = defaultStart;
			whiteCircle3 = defaultStart;
			blueCircle1 = defaultStart;
			blueCircle2 = defaultStart;
			blueCircle3 = defaultStart;
			startSecond = (width / 2 - centerView.getWidth() / 2) / 3
					+ centerView.getWidth() / 2;
			startThird = (width / 2 - centerView.getWidth() / 2) / 3 * 2
					+ centerView.getWidth() / 2;
		}
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);

		drawWhiteCircle(paint, canvas, 1, isWhiteStart);

		// Ring 2 starts once ring 1 has grown to startSecond, and ring 3 once it reaches
		// startThird, which spaces the rings a third of the gap apart. The flags keep them drawn
		// after ring 1 wraps back.
		if (secondIsStart || whiteCircle1 >= startSecond) {
			secondIsStart = true;
			drawWhiteCircle(paint, canvas, 2, isWhiteStart);
		}
		if (thirdIsStart || whiteCircle1 >= startThird) {
			thirdIsStart = true;
			drawWhiteCircle(paint, canvas, 3, isWhiteStart);
		}

		Paint bluepaint = new Paint();
		bluepaint.setColor(Color.parseColor("#0087FE"));
		bluepaint.setStyle(Style.FILL);
		bluepaint.setStrokeWidth(2);
		bluepaint.setAntiAlias(true);
		drawBlueCircle(bluepaint, canvas, 1, isBlueStart);

		drawBlueCircle(bluepaint, canvas, 2, isBlueStart);
		drawBlueCircle(bluepaint, canvas, 3, isBlueStart);

		invalidate();
	}

	private void drawBlueCircle(Paint paint, Canvas canvas, int which,
			boolean start) {

		// Blue rings grow only while the three white radii are equal; shrinking does not wait.
		if (start) {
			if (whiteCircle1 != whiteCircle2
					|| whiteCircle1 != whiteCircle3) {
				return;
			}
		}
		float radius = 0;
		switch (which) {
		case 1:
			if (start) {
				// Targets for 30/70 are 43, 56 and 70 (integer thirds). Growth of 2 plus 10% runs
				// 30, 35, 40.5, 46.55, so the ring overshoots to 46.55 for one frame and then
				// snaps to 43.
				if (blueCircle1 < defaultStart + (startSecond - defaultStart)
						/ 3) {
					blueCircle1 += 2 + blueCircle1 * 0.1f;
				} else {
					blueCircle1 = defaultStart + (startSecond - defaultStart)
							/ 3;
				}
			} else {
				if (blueCircle1 > defaultStart) {
					// Shrinks by a tenth per frame; from 43 it goes 38.7, 34.83, 31.35, 28.2, then
					// snaps to 30 on the next frame. The snap makes all three radii exactly equal,
					// which the white gate needs.
					blueCircle1 -= blueCircle1 / 10.0f;
				}else{
					blueCircle1 = defaultStart;
				}
			}
			radius = blueCircle1;
			paint.setAlpha(80);
			break;
		case 2:
			if (start) {
				if (blueCircle2 < defaultStart + (startSecond - defaultStart)
						/ 3 * 2) {
					blueCircle2 += 2 + blueCircle2 * 0.1f;
				} else {
					blueCircle2 = defaultStart + (startSecond - defaultStart)
							/ 3 * 2;
				}
			} else {
				if (blueCircle2 > defaultStart) {
					blueCircle2 -= blueCircle2 / 10.0f;
				}else{
					blueCircle2 = defaultStart;
				}
			}
			radius = blueCircle2;
			paint.setAlpha(60);
			break;
		case 3:
			if (start) {
				if (blueCircle3 < startSecond) {
					blueCircle3 += 2 + blueCircle3 * 0.1f;
				} else {
					blueCircle3 = startSecond;
				}
			} else {
				if (blueCircle3 > defaultStart) {
					blueCircle3 -= blueCircle3 / 10.0f;
				}else{
					blueCircle3 = defaultStart;
				}
			}
			radius = blueCircle3;
			paint.setAlpha(20);
			break;
		default:
			break;
		}
		// Centered on this view, not on centerView's position.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
	}

	private void drawWhiteCircle(Paint paint, Canvas canvas, int which,
			boolean start) {
		if (start) {
			// White rings move only when the three blue radii are equal, in practice once all have
			// snapped back to defaultStart.
			if (blueCircle1 != blueCircle2 ||blueCircle1!=blueCircle3) {
				return;
			}
		}
		float radius = 0;
		switch (which) {
		case 1:
			if (start) {
				// Grows 2 px per frame and wraps to defaultStart at half the width; with width 300
				// it takes 60 frames from 30 to 150.
				if (whiteCircle1 >= width / 2) {// 半径最大为view宽度的一半
					whiteCircle1 = 0 + defaultStart;
				} else {
					whiteCircle1 += 2;
				}
			} else {
				// Unlike the blue rings, the white ring is clamped in the same frame it drops
				// below defaultStart.
				if (whiteCircle1 > defaultStart) {
					whiteCircle1 -= whiteCircle1 / 10.0f;
					if (whiteCircle1 <= defaultStart) {
						whiteCircle1 = defaultStart;
					}
				}
			}
			radius = whiteCircle1;
			break;
		case 2:
			if (start) {
				if (whiteCircle2 >= width / 2) {// 半径最大为view宽度的一半
					whiteCircle2 = 0 + defaultStart;
				} else {
					whiteCircle2 += 2;
				}
			} else {
				if (whiteCircle2 > defaultStart) {
					whiteCircle2 -= whiteCircle2 / 10.0f;
					if (whiteCircle2 <= defaultStart) {
						whiteCircle2 = defaultStart;
					}
				}
			}
			radius = whiteCircle2;
			break;
		case 3:
			if (start) {
				if (whiteCircle3 >= width / 2) {// 半径最大为view宽度的一半
					whiteCircle3 = 0 + defaultStart;
				} else {
					whiteCircle3 += 2;
				}
			} else {
				if (whiteCircle3 > defaultStart) {
					whiteCircle3 -= whiteCircle3 / 10.0f;
					if (whiteCircle3 <= defaultStart) {
						whiteCircle3 = defaultStart;
					}
				}

			}
			radius = whiteCircle3;
			break;
		default:
			break;
		}
		// The ring fades as it grows: for width 300, radius 30 gives 215 - 51 = 164, and the alpha
		// reaches 0 near radius 126.5, so the outer part of each pulse is invisible.
		int alpha = (int) (215 - (255 * radius) / (width / 2));

		if (alpha < 0) {
			alpha = 0;
		}
		paint.setAlpha(alpha);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
	}

}
