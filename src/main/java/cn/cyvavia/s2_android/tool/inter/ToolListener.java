package cn.cyvavia.s2_android.tool.inter;

/** 底部工具栏所有公共方法 */
public interface ToolListener {
    /** 底部工具栏隐藏或显示 */
    void show(boolean isShow);

    /** 底部工具栏是否隐藏或显示 */
    boolean isShow();
}
