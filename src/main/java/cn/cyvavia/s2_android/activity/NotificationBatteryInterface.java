/*
 * Callback that hands an implementer a battery value as text.
 */
package cn.cyvavia.s2_android.activity;

public interface NotificationBatteryInterface {
	void setBattery(String battery);
}
