/*
 * Callback contract for an image tap, handing over the whole list and the tapped position.
 */
package cn.cyvavia.s2_android.view.inter;

import cn.cyvavia.s2_android.bean.MediaBean;

import java.util.List;

public interface ImageClickListener {
	/**
	 * The image at position in mediaBeans was tapped.
	 */
	void click(List<MediaBean> mediaBeans, int position);
}
