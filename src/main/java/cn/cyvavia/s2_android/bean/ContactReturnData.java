/*
 * Reply carrying contact backups; a null passed to setData would replace the empty default, so
 * getData could then return null.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The list starts empty, so callers may iterate it without a null check.
 */
public class ContactReturnData extends BaseReturnData {
    private List<ContactBean> data = new ArrayList<>();

    public List<ContactBean> getData() {
        return data;
    }

    public void setData(List<ContactBean> data) {
        this.data = data;
    }
}
