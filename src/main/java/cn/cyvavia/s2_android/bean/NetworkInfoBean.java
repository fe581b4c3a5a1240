/*
 * Holds two strings describing the network: a type and a speed. Both are kept as raw text with no
 * unit or format conversion applied.
 */
package cn.cyvavia.s2_android.bean;

public class NetworkInfoBean {
    String network_way; //网络类型
    String speed; //速度

    public String getNetwork_way() {
        return network_way;
    }

    public void setNetwork_way(String network_way) {
        this.network_way = network_way;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
