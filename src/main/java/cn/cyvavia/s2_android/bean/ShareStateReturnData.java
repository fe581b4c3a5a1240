/*
 * Extends BaseReturnData with a list of ShareStateBean entries that starts empty, so getData is
 * non-null unless reset.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

public class ShareStateReturnData extends BaseReturnData {
    private List<ShareStateBean> data = new ArrayList<>();

    public List<ShareStateBean> getData() {
        return data;
    }

    public void setData(List<ShareStateBean> data) {
        this.data = data;
    }
}
