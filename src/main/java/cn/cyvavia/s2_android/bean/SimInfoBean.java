/*
 * Holds SIM card details as five strings: whether a card is present, its serial number, the phone
 * number, the carrier and the connection mode. Presence is text rather than a boolean, so any test
 * of it depends on the exact string received. The setters store values unchanged, including null.
 */
package cn.cyvavia.s2_android.bean;

public class SimInfoBean {
    String have_sim;        // 判断是否有sim卡
    String iccid;           // sim卡的序列号
    String phone_number;    // 手机号
    String network_carrier; // sim卡的运营商
    String network_mode;    // 网络的连接方式

    public String getHave_sim() {
        return have_sim;
    }

    public void setHave_sim(String have_sim) {
        this.have_sim = have_sim;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getNetwork_carrier() {
        return network_carrier;
    }

    public void setNetwork_carrier(String network_carrier) {
        this.network_carrier = network_carrier;
    }

    public String getNetwork_mode() {
        return network_mode;
    }

    public void setNetwork_mode(String network_mode) {
        this.network_mode = network_mode;
    }
}
