package cn.cyvavia.s2_android.bean;

import java.io.Serializable;

/**
 * One box message (status 0 unread, type 2 top-up, time in ms); selected is set by the screens.
 * Serializable, since it travels in Intents.
 */
public class MessageBean implements Serializable {
    private int message_id;
    private String title;
    private String detail;
    private int status;
    private int type;
    private long time;
    private boolean selected;

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
