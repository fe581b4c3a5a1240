/*
 * Callback contract for showing or hiding selection marks.
 */
package cn.cyvavia.s2_android.view.inter;

public interface ImageUploadClickListener {
	/**
	 * Turns the select marks of the page's items on or off.
	 */
	void showSelectIcon(boolean show);
}
