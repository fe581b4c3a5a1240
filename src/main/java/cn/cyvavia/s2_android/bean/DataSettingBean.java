/*
 * Mutable holder for five numeric settings: total, used and warning amounts as long values, plus
 * int monitoring and account_day values. Every accessor stores or returns its field unchanged, so
 * no range on account_day and no ordering between used, warning and total amounts is checked here.
 */
package cn.cyvavia.s2_android.bean;

public class DataSettingBean {
    long total_data;
    long used_data;
    int monitoring;
    long warn_data;
    int account_day;

    public long getTotal_data() {
        return total_data;
    }

    public void setTotal_data(long total_data) {
        this.total_data = total_data;
    }

    public long getUsed_data() {
        return used_data;
    }

    public void setUsed_data(long used_data) {
        this.used_data = used_data;
    }

    public int getMonitoring() {
        return monitoring;
    }

    public void setMonitoring(int monitoring) {
        this.monitoring = monitoring;
    }

    public long getWarn_data() {
        return warn_data;
    }

    public void setWarn_data(long warn_data) {
        this.warn_data = warn_data;
    }

    public int getAccount_day() {
        return account_day;
    }

    public void setAccount_day(int account_day) {
        this.account_day = account_day;
    }
}
