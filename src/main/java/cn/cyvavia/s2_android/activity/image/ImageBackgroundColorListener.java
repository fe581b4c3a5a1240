/*
 * Callback interface with one method that asks the implementer to set its background colour.
 */
package cn.cyvavia.s2_android.activity.image;

public interface ImageBackgroundColorListener {
    public void setBackgroundColor();
}
