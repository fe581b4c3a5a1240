/*
 * Extends BaseReturnData with a list of DataSettingBean entries that starts empty, so getData
 * returns null only after setData(null).
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

public class DataSettingReturnData extends BaseReturnData {
    private List<DataSettingBean> data = new ArrayList<>();

    public List<DataSettingBean> getData() {
        return data;
    }

    public void setData(List<DataSettingBean> data) {
        this.data = data;
    }
}
