/*
 * Extends BaseReturnData with a list of ShareInfoBean entries that starts empty, so getData is
 * non-null unless reset.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

public class ShareInfoReturnData extends BaseReturnData {
    private List<ShareInfoBean> data = new ArrayList<>();

    public List<ShareInfoBean> getData() {
        return data;
    }

    public void setData(List<ShareInfoBean> data) {
        this.data = data;
    }
}
