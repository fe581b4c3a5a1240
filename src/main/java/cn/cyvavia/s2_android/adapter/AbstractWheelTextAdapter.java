/*
 * Subclasses return the item count and the text for each index; the constructor keeps nothing.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;

/**
 * Texts shown by a WheelView, one per index from 0 to getItemsCount() - 1.
 */
public abstract class AbstractWheelTextAdapter {

	protected AbstractWheelTextAdapter(Context context) {
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);
}
