package cn.cyvavia.s2_android.tool;

public class AbSharedUtil {
}
