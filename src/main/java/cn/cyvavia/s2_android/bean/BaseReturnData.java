/*
 * Holds the detail text shared by every box reply; subclasses add the data list.
 */
package cn.cyvavia.s2_android.bean;

/**
 * Common part of the box replies ({"code":..,"key":..,"detail":..,"data":[..]}). Callers read
 * only detail here; each subclass adds its own data list.
 */
public class BaseReturnData {
    private String detail;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
