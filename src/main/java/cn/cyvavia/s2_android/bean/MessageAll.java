package cn.cyvavia.s2_android.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of g_message_list and o_message_push.
 */
public class MessageAll extends BaseReturnData {
    private List<MessageBean> data = new ArrayList<>();

    public List<MessageBean> getData() {
        return data;
    }

    public void setData(List<MessageBean> data) {
        this.data = data;
    }
}
