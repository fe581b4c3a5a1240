/*
 * Declares the four hooks an update check reports through; only onSuccess carries a result, an
 * UpdateData.
 */
package cn.cyvavia.s2_android.tool;

import cn.cyvavia.s2_android.bean.UpdateData;

public interface CheckUpdateCallBack {
	public void onStart();

	public void onSuccess(UpdateData data);

	public void onFailure();

	public void onFinish();
}
