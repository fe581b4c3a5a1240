/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package cn.cyvavia.s2_android;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.cyvavia.s2_android.permission.JPUSH_MESSAGE";
  }
}
