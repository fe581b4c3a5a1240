/*
 * Holds one static method, getDetail, whose body is empty, so calls do nothing.
 */
package cn.cyvavia.s2_android.tool.mediautil;

import cn.cyvavia.s2_android.tool.MessageCallBack;

import java.util.Map;

public class MediaUtil {
    public static void getDetail(Map map, MessageCallBack callBack) {

    }
}
