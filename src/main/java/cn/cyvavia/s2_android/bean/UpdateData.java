package cn.cyvavia.s2_android.bean;

import java.util.List;

/**
 * Reply of the update check: code 200 and a list of updates.
 */
public class UpdateData {
    private int code;
    private List<Update> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Update> getData() {
        return data;
    }

    public void setData(List<Update> data) {
        this.data = data;
    }
}
