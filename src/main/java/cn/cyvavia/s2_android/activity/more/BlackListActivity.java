/*
 * Shows the devices on the router's Wi-Fi blacklist and lets the user unblock each one. Requests
 * go out through the shared SocketUtil instance, and each reply callback hands its result to
 * mHandler, which updates the views. On open, one page of blocked devices is fetched. A successful
 * unblock reloads the list. The list is replaced as a whole on each load, and the adapter is
 * rebuilt from it.
 */
package cn.cyvavia.s2_android.activity.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.bean.BlackListBean;
import cn.cyvavia.s2_android.bean.BlackListReturnData;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MacAddressUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.AbCommonProgressDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * The progress dialog is opened when the screen starts and closed once the first list arrives.
 */
public class BlackListActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private ListView mListView;
    @ViewInject(R.id.title_center)
    private TextView title;
    @ViewInject(R.id.blacklist_msg)
    private TextView mblacklistMsg;

    /**
     * Used only by the adapter to turn each device's MAC into an icon, through findFactory and
     * then findLogo.
     */
    private MacAddressUtil mMacAddressUtil;
    /**
     * Set by the reply callback of getData and read by mHandler when it builds the adapter. Each
     * load replaces the list instead of merging into it.
     */
    private List<BlackListBean> mList;
    /**
     * Null whenever no dialog is open, because closeProgressDialog clears it. The next show then
     * builds a new dialog.
     */
    private AbCommonProgressDialog progressDialog;
    private Context mContext;

    /**
     * Bound to the back image by ViewUtils.inject, which onCreate calls.
     */
    @OnClick(R.id.img_back)
    private void finsh(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        // Runs after setContentView so the injected views exist, and before init, which writes to
        // title.
        ViewUtils.inject(this);
        mContext = this;
        init();
    }

    private void init() {
        title.setText("黑名单");
        // Stays visible until message 1 has built the list.
        showProgressDialog("获取数据中,请稍后");
        mMacAddressUtil = new MacAddressUtil();
        getData();
    }

    @Override
    public void showProgressDialog(String... message) {
        if (progressDialog == null) {
            progressDialog = new AbCommonProgressDialog(mContext);
        }

        progressDialog
                .setMessage((message != null && message.length > 0) ? message[0]
                        : "正在加载...");
        progressDialog.setCanceledOnTouchOutside(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Created on the main thread, so its messages run there. The socket callbacks can therefore
     * report through it instead of touching views themselves. Message 1 shows the loaded list;
     * message 2 follows a successful unblock.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null or empty list shows the empty-blacklist hint. Otherwise the hint
                    // explains how to remove a device.
                    if (mList == null || mList.size() == 0) {
                        mblacklistMsg.setText(getString(R.string.blacklist_msg));
                    } else {
                        mblacklistMsg.setText(getString(R.string.blacklist_remove));
                    }
                    // A new adapter is built on every load, so each row reflects the list held at
                    // that moment.
                    mListView
                            .setAdapter(new CommonAdapter<BlackListBean>(mContext, mList,
                                    R.layout.device_info_item) {

                                @Override
                                public void convert(ViewHolder helper,
                                                    final BlackListBean item) {
                                    helper.setImageResource(
                                            R.id.device_icon,
                                            mMacAddressUtil.findLogo(mMacAddressUtil
                                                    .findFactory(item.getMac(),
                                                            mContext)));
                                    TextView name = helper.getView(R.id.device_name);
                                    TextView time = helper.getView(R.id.device_time);
                                    Button button = helper.getView(R.id.device_btn);
                                    // Every row gets the same green unblock button, since every
                                    // entry here is blocked.
                                    button.setTextColor(getResources().getColor(R.color.green));
                                    button.setBackgroundResource(R.drawable.selector_green_button);
                                    button.setText("允许上网");
                                    name.setText(item.getDevice_name());
                                    String text = null;
                                    // The connect-way string must parse as an integer. Codes 0 to
                                    // 4 select password, scan, share, NFC or other; any other
                                    // number falls back to the password label.
                                    switch (Integer.valueOf(item.getLast_connect_way())) {
                                        case 0:
                                            text = "通过密码连接,";
                                            break;
                                        case 1:
                                            text = "通过扫码连接,";
                                            break;
                                        case 2:
                                            text = "通过分享连接,";
                                            break;
                                        case 3:
                                            text = "通过NFC连接,";
                                            break;
                                        case 4:
                                            text = "通过其他方式连接,";
                                            break;
                                        default:
                                            text = "通过密码连接,";
                                            break;
                                    }
                                    // For example, way "3" with black_time "T" yields the NFC
                                    // label followed by "T" and the blocked suffix.
                                    text += (item.getBlack_time() + "被拉黑");
                                    time.setText(text);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(mContext, "allow_connect_device");
                                            // Sends only this row's MAC. The list is refreshed
                                            // once the reply reports success.
                                            allowConnect(item.getMac());
                                        }
                                    });
                                }
                            });

                    // The dialog is closed only here, after the list is on screen.
                    closeProgressDialog();
                    break;
                case 2:
                    AbToastUtil.showToast(mContext, "允许上网成功");
                    // The reload shows no progress dialog; the list is simply replaced when the
                    // reply arrives.
                    getData();
                    break;
            }
        }
    };

    /**
     * Asks for page 1 with at most 50 entries. Devices past the fiftieth are not fetched.
     */
    private void getData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("key", "g_wifi_black_devices");
        data.put("page", "1");
        data.put("size", "50");

        SocketUtil.getInstance().sendMessage(data, new MessageCallBack() {
            @Override
            public void success(IoSession ioSession, Object o, String key) {
                // Only a reply tagged with this request's key is parsed; any other key is ignored.
                if ("g_wifi_black_devices".equals(key)) {
                    String s = o.toString();
                    BlackListReturnData blackListReturnData = JsonUtil.getBeanData(s,
                            BlackListReturnData.class);
                    mList = blackListReturnData.getData();
                    // View work is handed to the main thread through message 1.
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void failure(IoSession ioSession, Object o, String s) {
            }

            @Override
            public void exceptionCaught(IoSession ioSession, Throwable throwable) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can track time on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 要允许接入的MAC地址
     */
    private void allowConnect(String mac) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("key", "o_wifi_remove_black");
        // "device" carries this phone's own Wi-Fi MAC, and "mac" the device to remove from the
        // blacklist.
        data.put("device", WiFiUtil.getWifiMAC(mContext));
        data.put("mac", mac);

        SocketUtil.getInstance().sendMessage(data, new MessageCallBack() {
            @Override
            public void success(IoSession ioSession, Object o, String key) {
                // Replies with other keys are ignored, so only the unblock result is checked here.
                if ("o_wifi_remove_black".equals(key)) {
                    String s = o.toString();
                    // Takes the text between code": and the next comma, as ClientHandler does, and
                    // counts only the success codes 0, 1000, 2000 and 3000. For example, a reply
                    // holding "code":0, gives 0. Message 2 is sent only on success.
                    int start = s.indexOf("code\":");
                    int end = s.indexOf(",", start);
                    String code = s.substring(start, end).replace("code\":", "");
                    if ("0".equals(code) || "1000".equals(code) || "2000".equals(code) || "3000".equals(code)) {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }

            @Override
            public void failure(IoSession ioSession, Object o, String s) {
            }

            @Override
            public void exceptionCaught(IoSession ioSession, Throwable throwable) {
            }
        });
    }

    @Override
    public void closeProgressDialog() {
        // Safe to call when no dialog is open, and clears the field so showProgressDialog builds a
        // fresh one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
