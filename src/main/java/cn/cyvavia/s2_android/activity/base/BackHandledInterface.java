/*
 * Declares the callback an activity implements to be told which LazyFragment is currently
 * selected.
 */
package cn.cyvavia.s2_android.activity.base;

public interface BackHandledInterface {
	public abstract void setSelectedFragment(LazyFragment selectedFragment);
}
