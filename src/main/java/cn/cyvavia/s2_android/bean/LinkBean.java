/*
 * Plain holder for one shared link, filled through its setters; selected is a plain on/off mark
 * for the screens.
 */
package cn.cyvavia.s2_android.bean;

/**
 * One link from g_share_link_info; selected is set by the screens.
 */
public class LinkBean {
    private int link_id;
    private String title;
    private String link;
    /**
     * An int flag, not a boolean; this class gives its values no meaning.
     */
    private int is_default;
    /**
     * Not from the box; it is false on each new bean.
     */
    private boolean selected;

    public int getLink_id() {
        return link_id;
    }

    public void setLink_id(int link_id) {
        this.link_id = link_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
