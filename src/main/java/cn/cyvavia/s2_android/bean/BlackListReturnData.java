/*
 * Reply carrying the blocked devices; setData replaces the list, and a null given to it would undo
 * the empty default.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The list starts empty, so callers may iterate it without a null check.
 */
public class BlackListReturnData extends BaseReturnData {
    private List<BlackListBean> data = new ArrayList<>();

    public List<BlackListBean> getData() {
        return data;
    }

    public void setData(List<BlackListBean> data) {
        this.data = data;
    }
}
