/*
 * Plain holder for three string values: a total, a used and a left amount. Each getter and setter
 * passes its field through unchanged, with no parsing, checks or defaults.
 */
package cn.cyvavia.s2_android.bean;

public class DataBean {
    String data_total;
    String data_used;
    String data_left;

    public String getData_total() {
        return data_total;
    }

    public void setData_total(String data_total) {
        this.data_total = data_total;
    }

    public String getData_used() {
        return data_used;
    }

    public void setData_used(String data_used) {
        this.data_used = data_used;
    }

    public String getData_left() {
        return data_left;
    }

    public void setData_left(String data_left) {
        this.data_left = data_left;
    }
}
