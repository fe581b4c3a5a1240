/*
 * Single-method callback; each implementer decides how the notification appears.
 */
package cn.cyvavia.s2_android.activity;

public interface NotificationSwitchInterface {
	/**
	 * Shows the status notification when isOpen, removes it otherwise.
	 */
	void switchNotification(boolean isOpen);
}
