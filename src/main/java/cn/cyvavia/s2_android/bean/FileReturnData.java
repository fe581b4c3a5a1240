/*
 * Reply carrying FileBean entries; setData replaces the list, so a null argument would replace the
 * empty default.
 */
package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The list starts empty, so callers may iterate it without a null check.
 */
public class FileReturnData extends BaseReturnData {
    private List<FileBean> data = new ArrayList<>();

    public List<FileBean> getData() {
        return data;
    }

    public void setData(List<FileBean> data) {
        this.data = data;
    }
}
