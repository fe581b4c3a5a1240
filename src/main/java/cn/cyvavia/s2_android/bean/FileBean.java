/*
 * Plain holder for files and folders, both from the box and local, filled through its setters.
 * Callers tell folders from files by type, and screens mark entries through selected. Lists of it
 * travel in Intents, so every field added must also be Serializable.
 */
package cn.cyvavia.s2_android.bean;

import java.io.Serializable;

/**
 * One entry from g_file_item (type 1 folder, 2 file), or a local file. thumbPath and selected are
 * set by the app. Serializable, since lists of it travel in Intents.
 */
public class FileBean implements Serializable {
    private int file_id;
    private String name;
    private String path;
    private int type;
    /**
     * A long, so sizes beyond the int range fit.
     */
    private long size;
    /**
     * Text, unlike date_share, which is a long.
     */
    private String last_modified;
    private long date_share;
    private String url;
    private String thumbPath;
    /**
     * A plain on/off mark, unlike the int selected of MediaBean.
     */
    private boolean selected;

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }

    public long getDate_share() {
        return date_share;
    }

    public void setDate_share(long date_share) {
        this.date_share = date_share;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
