/*
 * Plain holder for one blocked device, filled through its setters. Every value, including the
 * block time and the connect way, is a String, so any parsing or formatting is left to the screen
 * that shows it.
 */
package cn.cyvavia.s2_android.bean;

/**
 * One blocked device from g_wifi_black_devices; every value is kept as text.
 */
public class BlackListBean {
    private String mac;
    private String device_name;
    private String last_connect_way;
    /**
     * Stored as text, so convert it before comparing times.
     */
    private String black_time;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getLast_connect_way() {
        return last_connect_way;
    }

    public void setLast_connect_way(String last_connect_way) {
        this.last_connect_way = last_connect_way;
    }

    public String getBlack_time() {
        return black_time;
    }

    public void setBlack_time(String black_time) {
        this.black_time = black_time;
    }
}
