/*
 * Holds the same five numeric settings as DataSettingBean, but in private fields: long total, used
 * and warning amounts, plus int monitoring and account_day values. The getters and setters copy
 * values straight through, so no bounds or relationships between the amounts are enforced here.
 */
package cn.cyvavia.s2_android.bean;

public class FlowSettingBean {

    private int monitoring;
    private long warn_data;
    private long total_data;
    private long used_data;
    private int account_day;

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

    public int getAccount_day() {
        return account_day;
    }

    public void setAccount_day(int account_day) {
        this.account_day = account_day;
    }
}
