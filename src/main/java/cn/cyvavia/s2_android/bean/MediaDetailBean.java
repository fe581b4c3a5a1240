package cn.cyvavia.s2_android.bean;

/**
 * Item of MediaDetailReturnData (g_media_detail). No caller reads it, so it has no members.
 */
public class MediaDetailBean {
}
