/*
 * Wraps ViewPager's touch interception in a catch, so a lost pointer index never reaches the
 * caller as a crash.
 */
package cn.cyvavia.s2_android.view.imagedisplay;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores the IllegalArgumentException its touch handling can throw when a
 * pointer index is gone, for example during a pinch on a zoomable page.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Not intercepting leaves the gesture with the page's own view, so the pinch carries
			// on there.
			return false;
		}
	}
}
