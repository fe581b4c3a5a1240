/*
 * Extends BaseReturnData with a list of MessageDetailBean entries that starts empty, so getData is
 * non-null unless reset.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailReturnData extends BaseReturnData {
    private List<MessageDetailBean> data = new ArrayList<>();

    public List<MessageDetailBean> getData() {
        return data;
    }

    public void setData(List<MessageDetailBean> data) {
        this.data = data;
    }
}
