package cn.cyvavia.s2_android.bean;

public class MessageDetailBean {
    private String detail;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
