/*
 * An ImageView that adds nothing of its own; its two-argument constructor is the one layout
 * inflation calls, so the class can be named in XML.
 */
package cn.cyvavia.s2_android.view.customloading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Loading picture on the main screen; MainActivity only holds it.
 */
public class CustomClipLoading extends ImageView {

	public CustomClipLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
