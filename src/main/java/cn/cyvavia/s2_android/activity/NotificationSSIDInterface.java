/*
 * Callback that hands an implementer an SSID as text.
 */
package cn.cyvavia.s2_android.activity;

public interface NotificationSSIDInterface {
	void setSSID(String ssid);
}
