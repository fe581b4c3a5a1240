/*
 * Reply carrying MediaBean items; setData replaces the list, so a null argument would replace the
 * empty default.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The list starts empty, so callers may iterate it without a null check.
 */
public class MediaReturnData extends BaseReturnData {
    private List<MediaBean> data = new ArrayList<>();

    public List<MediaBean> getData() {
        return data;
    }

    public void setData(List<MediaBean> data) {
        this.data = data;
    }
}
