/*
 * Extends BaseReturnData with a list of NetworkInfoBean entries that starts empty, so getData is
 * non-null unless reset.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

public class NetworkInfoReturnData extends BaseReturnData {
    private List<NetworkInfoBean> data = new ArrayList<>();

    public List<NetworkInfoBean> getData() {
        return data;
    }

    public void setData(List<NetworkInfoBean> data) {
        this.data = data;
    }
}
