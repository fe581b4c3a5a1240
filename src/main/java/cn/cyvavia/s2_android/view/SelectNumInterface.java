package cn.cyvavia.s2_android.view;

/**
 * 选择数接口
 * 
 *
 */
public interface SelectNumInterface {
	// 向活动通信点击的数量
	public void selectNum(int num);
}
