/*
 * Extends BaseReturnData with a list of SimInfoBean entries that starts empty rather than null.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

public class SimInfoReturnData extends BaseReturnData {
    private List<SimInfoBean> data = new ArrayList<>();

    public List<SimInfoBean> getData() {
        return data;
    }

    public void setData(List<SimInfoBean> data) {
        this.data = data;
    }
}
