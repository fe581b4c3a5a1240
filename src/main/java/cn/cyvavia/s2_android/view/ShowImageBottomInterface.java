/*
 * Lets a host show or hide its bottom action bar for images.
 */
package cn.cyvavia.s2_android.view;

/**
 * 显示底部操作接口
 * 
 *
 */
public interface ShowImageBottomInterface {
	public void showImageBottom(boolean isShow);
}
