/*
 * Plain holder for one contact backup, filled through its setters. number is an int count and
 * up_date a long, while hostname, url and path stay text.
 */
package cn.cyvavia.s2_android.bean;

/**
 * One contact backup from g_contact_backup. showName is set by the screens, not by the box.
 */
public class ContactBean {
    private String hostname;
    private int number;
    /**
     * Kept as a long, unlike the text times in the device beans.
     */
    private long up_date;
    private String url;
    private String path;
    /**
     * Has only a setter; nothing in this class reads it back.
     */
    private boolean showName;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public long getUp_date() {
        return up_date;
    }

    public void setUp_date(long up_date) {
        this.up_date = up_date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }
}
