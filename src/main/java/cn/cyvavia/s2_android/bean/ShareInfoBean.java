/*
 * Holds int sharing flags: one overall switch for shared media plus one flag per kind, covering
 * video, picture, audio, document, app and link. Every getter and setter passes its int through
 * with no range check. Nothing in this class ties the per-kind values to switch_on, so a kind can
 * hold any value whatever the overall switch says.
 */
package cn.cyvavia.s2_android.bean;

public class ShareInfoBean {
    private int switch_on;      //整个分享的媒体文件的开关
    private int video;  //视频
    private int picture;    //图片
    private int audio;  //音频
    private int document;   //文档
    private int app;    //应用
    private int link;   //url链接

    public int getSwitch_on() {
        return switch_on;
    }

    public void setSwitch_on(int switch_on) {
        this.switch_on = switch_on;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public int getPicture() {
        return picture;
    }

    public void setPicture(int picture) {
        this.picture = picture;
    }

    public int getAudio() {
        return audio;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }

    public int getDocument() {
        return document;
    }

    public void setDocument(int document) {
        this.document = document;
    }

    public int getApp() {
        return app;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public int getLink() {
        return link;
    }

    public void setLink(int link) {
        this.link = link;
    }
}
