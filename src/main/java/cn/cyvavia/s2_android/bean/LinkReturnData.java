/*
 * Extends BaseReturnData with a list of LinkBean entries that starts empty rather than null.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

public class LinkReturnData extends BaseReturnData {
    private List<LinkBean> data = new ArrayList<>();

    public List<LinkBean> getData() {
        return data;
    }

    public void setData(List<LinkBean> data) {
        this.data = data;
    }
}
