/*
 * Callback contract run when a connected device has been added to the blacklist.
 */
package cn.cyvavia.s2_android.activity;

/**
 * 将某接入设备添加到黑名单成功后的回调
 */
public interface AddToBlackListSuccessInterface {

    public void addSuccess();
}
