package cn.cyvavia.s2_android.bean;

/**
 * Reply item of g_share_type: type 1 is link mode.
 */
public class ShareStateBean {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
