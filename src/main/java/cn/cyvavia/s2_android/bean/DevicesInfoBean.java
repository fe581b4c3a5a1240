/*
 * Plain holder for one connected device, filled through its setters. Because it is passed in
 * Intents, any field added must itself be Serializable.
 */
package cn.cyvavia.s2_android.bean;

import java.io.Serializable;

/**
 * One device from g_wifi_connect_devices. Serializable, since screens pass it in Intents; values
 * are kept as text.
 */
public class DevicesInfoBean implements Serializable {
    private String mac;
    private String device_name;
    private String ip;
    /**
     * The online state is text, so callers compare strings rather than booleans.
     */
    private String is_online;
    /**
     * The connect time is text, so any date formatting is left to the caller.
     */
    private String last_connect_time;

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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public String getLast_connect_time() {
        return last_connect_time;
    }

    public void setLast_connect_time(String last_connect_time) {
        this.last_connect_time = last_connect_time;
    }
}
