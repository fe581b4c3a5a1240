/*
 * Reply carrying a list of DataBean items; setData replaces the list outright, including its empty
 * default.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The list starts empty, so callers may iterate it without a null check.
 */
public class DataReturnData extends BaseReturnData {
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }
}
