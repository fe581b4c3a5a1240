/*
 * Offers wheel items from the shared static array of 32 labels. Index 0 is the string resource
 * R.string.wu, and indexes 1 to 31 are their own numbers as text. getItemText reads the array
 * directly, so an index outside 0 to 31 throws ArrayIndexOutOfBoundsException.
 */
package cn.cyvavia.s2_android.adapter;

import android.content.Context;

import cn.cyvavia.s2_android.R;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	public static final int DEFAULT_MAX_VALUE = 9;

	private static final int DEFAULT_MIN_VALUE = 0;

	/**
	 * The array is static, so every instance shares it. Each constructor refills it, and the index
	 * 0 label comes from the context passed in last.
	 */
	public static final String [] items = new String[32];

	private int minValue;			
	private int maxValue;	
	private String format;			

	public NumericWheelAdapter(Context context) {
		super(context);
		for (int i = 0; i < items.length; i++) {
			if (i!=0) {
				items[i] = ""+i;
			}
		}
		items[0] = context.getString(R.string.wu);
	}

	@Override
	public CharSequence getItemText(int i) {
		return items[i];
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
