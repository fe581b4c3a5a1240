// Stand-in for BadgeView (com.jauker.widget, not served by any registry), written from this app's calls.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count on a red rounded background, laid over a target view. The target's parent holds it if
 * that parent is a FrameLayout; otherwise the target is first wrapped in a FrameLayout in its place.
 */
public class BadgeView extends TextView {
	private int count;
	private boolean hideOnNull;
	private int badgeGravity = Gravity.RIGHT | Gravity.TOP;

	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
		setBackgroundDrawable(background);
		show();
	}

	public void setBadgeCount(int count) {
		this.count = count;
		show();
	}

	/** When set, a count of 0 hides the badge. */
	public void setHideOnNull(boolean hideOnNull) {
		this.hideOnNull = hideOnNull;
		show();
	}

	/**
	 * Here the gravity is only stored and is used at the next setTargetView, while the library's
	 * method updates the layout params of a badge that is already placed at once.
	 */
	public void setBadgeGravity(int gravity) {
		badgeGravity = gravity;
	}

	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (!(parent instanceof FrameLayout)) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(getContext());
			parent.addView(frame, index, params);
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			parent = frame;
		}
		parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, badgeGravity));
	}

	private void show() {
		setText(String.valueOf(count));
		setVisibility(hideOnNull && count == 0 ? GONE : VISIBLE);
	}
}
