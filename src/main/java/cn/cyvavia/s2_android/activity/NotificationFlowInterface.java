/*
 * Callback that hands an implementer a flow value as text.
 */
package cn.cyvavia.s2_android.activity;

public interface NotificationFlowInterface {
	void setFlow(String flow);
}
