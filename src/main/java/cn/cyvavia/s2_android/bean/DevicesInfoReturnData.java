/*
 * Extends BaseReturnData with a list of DevicesInfoBean entries that starts empty; for
 * serialization to succeed, the list's elements must also be serializable.
 */
package cn.cyvavia.s2_android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DevicesInfoReturnData extends BaseReturnData implements Serializable {
    private List<DevicesInfoBean> data = new ArrayList<>();

    public List<DevicesInfoBean> getData() {
        return data;
    }

    public void setData(List<DevicesInfoBean> data) {
        this.data = data;
    }
}
