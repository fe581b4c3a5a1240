/*
 * Plain holder shared by box media lists and the phone video picker, filled through its setters.
 * Box replies fill the id, paths and dates, while NewLocalVideoActivity fills url, name, up_date,
 * local and the thumbnail itself. The thumbnail is transient, so on a bean that has crossed an
 * Intent getVideoBitmap returns null until a new one is set.
 */
package cn.cyvavia.s2_android.bean;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * One picture or video: from g_media_info (type 1 image, 2 video) or found on the phone. selected,
 * uploadState, local and the thumbnail are set by the app; the Bitmap is transient so lists can
 * travel in Intents.
 */
public class MediaBean implements Serializable {
    private int media_id;
    private int type;
    private String name;
    private String path;
    /**
     * For phone videos url holds the local file path.
     */
    private String url;
    private String thumb_url;
    private long size;
    /**
     * For phone videos this is the file's lastModified in milliseconds, part of the MD5 key that
     * matches upload records.
     */
    private long up_date;
    private long date_share;
    private String address;
    private long video_duration;
    /**
     * An int, not a boolean: the video picker treats 2 as picked for upload, and cancel resets it
     * to 0.
     */
    private int selected;
    /**
     * The video picker writes 1 when it queues an upload and 2 when a succeeded record matches.
     */
    private int uploadState;
    private boolean local;
    private transient Bitmap videoBitmap;

    public int getMedia_id() {
        return media_id;
    }

    public void setMedia_id(int media_id) {
        this.media_id = media_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getUp_date() {
        return up_date;
    }

    public void setUp_date(long up_date) {
        this.up_date = up_date;
    }

    public long getDate_share() {
        return date_share;
    }

    public void setDate_share(long date_share) {
        this.date_share = date_share;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(long video_duration) {
        this.video_duration = video_duration;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public Bitmap getVideoBitmap() {
        return videoBitmap;
    }

    public void setVideoBitmap(Bitmap videoBitmap) {
        this.videoBitmap = videoBitmap;
    }

    /**
     * Writes the same field as setLocal, so either name may be used.
     */
    public void setIsLocal(boolean local) {
        this.local = local;
    }
}
