/*
 * A tap toggles this checkbox image between selected and unselected and reports the new state to
 * an optional ImageSelectListener. After each tap it also asks the hosting NewLocalImageActivity
 * to update its title, so the context must be that activity.
 */
package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.NewLocalImageActivity;

public class LocalSelectImageView extends ImageView implements View.OnClickListener {
	private Context context;
	private ImageSelectListener mListener;
	private int clickCount;

	public interface ImageSelectListener {
		void select(boolean flag);
	}

	public LocalSelectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnClickListener(this);
	}

	public LocalSelectImageView(Context context) {
		super(context);
	}

	public void setNoOneSelect() {
		this.setImageResource(R.drawable.picture_noselect);
		clickCount = 0;
	}

	@Override
	public void onClick(View v) {
		// Click parity is the only state: an even count selects. setNoOneSelect also resets the
		// count, so the next tap on an unchosen day chooses it.
		if (clickCount % 2 == 0) {
			this.setImageResource(R.drawable.picture_selected);
			if (mListener != null) {
				mListener.select(true);
			}

		} else {
			this.setImageResource(R.drawable.picture_noselect);
			if (mListener != null) {
				mListener.select(false);
			}
		}
		// The count is bumped only after the image and the callback, so those use the state being
		// entered. For example, count 3 (odd) leads to unselected, then the count becomes 4.
		clickCount++;
		((NewLocalImageActivity) context).showTitle(1);
	}

	public void setSelectListener(ImageSelectListener listener) {
		this.mListener = listener;

	}
}
