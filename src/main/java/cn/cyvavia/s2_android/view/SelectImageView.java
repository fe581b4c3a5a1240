/*
 * A checkbox image that toggles on each tap, like a select button. Its state can also be set from
 * code with setSelect and read back with isSelected, both based on the parity of clickCount. Taps
 * always notify the listener. setSelect notifies it only when setSelectedClick(true) was called.
 * When the host is a NewBoxImageFragmentActivity, every tap also asks it to show its bottom bar.
 */
package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.image.NewBoxImageFragmentActivity;

public class SelectImageView extends ImageView implements View.OnClickListener {
	private Context context;
	private ImageSelectListener mListener;
	private int clickCount;

	/**
	 * Affects setSelect only; onClick reports to the listener regardless of this flag.
	 */
	private boolean isSelectedClick = false;

	public interface ImageSelectListener {
		void select(boolean flag);
	}

	public SelectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnClickListener(this);
	}

	public SelectImageView(Context context) {
		super(context);
	}

	public void setNoOneSelect() {
		this.setImageResource(R.drawable.picture_noselect);
		// A reused row starts unselected, so its next tap selects.
		clickCount = 0;
	}

	public void setSelect(boolean select) {
		// 只有点击才回调
		if (mListener != null && isSelectedClick)
			mListener.select(select);
		if (select) {
			this.setImageResource(R.drawable.picture_selected);
			// Resetting the count to 1 or 0 keeps the parity equal to the shown image, so the next
			// tap toggles from what the user sees.
			clickCount = 1;
		} else {
			this.setImageResource(R.drawable.picture_noselect);
			clickCount = 0;
		}
	}

	// 设置选中时是否点击
	public void setSelectedClick(boolean isSelectedClick) {
		this.isSelectedClick = isSelectedClick;
	}

	@Override
	public boolean isSelected() {
		// An odd count means selected. For example, 0 and 2 are unselected and 1 is selected.
		return clickCount % 2 == 0 ? false : true;
	}

	@Override
	public void onClick(View v) {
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
		clickCount++;
		// The instanceof check lets the view work in other hosts, where the bottom-bar request is
		// simply skipped.
		if (context instanceof NewBoxImageFragmentActivity) {
			((NewBoxImageFragmentActivity) context).showBottom(true);
		}

	}

	public void setSelectListener(ImageSelectListener listener) {
		this.mListener = listener;

	}
}
