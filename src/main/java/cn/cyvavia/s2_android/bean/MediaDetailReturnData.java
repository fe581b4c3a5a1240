/*
 * Extends BaseReturnData with a list of MediaDetailBean entries that starts empty, so getData is
 * non-null unless reset.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

public class MediaDetailReturnData extends BaseReturnData {
    private List<MediaDetailBean> data = new ArrayList<>();

    public List<MediaDetailBean> getData() {
        return data;
    }

    public void setData(List<MediaDetailBean> data) {
        this.data = data;
    }
}
