package cn.cyvavia.s2_android.tool.zxing;

public class SDcardUtil {
}
