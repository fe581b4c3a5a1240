/*
 * Extends BaseReturnData with a FlowSettingBean list that has no initial value, so getData returns
 * null until setData runs.
 */
package cn.cyvavia.s2_android.bean;

import java.util.List;

public class FlowSetting extends BaseReturnData {

    private List<FlowSettingBean> data;

    public List<FlowSettingBean> getData() {
        return data;
    }

    public void setData(List<FlowSettingBean> data) {
        this.data = data;
    }
}
