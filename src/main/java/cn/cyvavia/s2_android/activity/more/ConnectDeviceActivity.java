/*
 * Lists the devices currently online on the router's Wi-Fi and, when NewMainFragment.isPassword is
 * set, offers a button to block each one other than this phone. The list is fetched through the
 * shared SocketUtil on every onResume, so it refreshes after returning from the detail or
 * blacklist screens. The reply callback filters and orders the entries, then sends message 1 to
 * mHandler, which rebuilds the adapter on the main thread. A block request that succeeds drops the
 * device locally instead of refetching. Tapping a row opens DeviceDetailActivity with that entry.
 * The header text opens BlackListActivity.
 */
package cn.cyvavia.s2_android.activity.more;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.DeviceDetailActivity;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.bean.DevicesInfoBean;
import cn.cyvavia.s2_android.bean.DevicesInfoReturnData;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MacAddressUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.TimeUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.AbCommonProgressDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * The progress dialog opened in onCreate is closed only when message 1 builds the list.
 */
public class ConnectDeviceActivity extends BaseActivity {

    @ViewInject(R.id.title_center)
    private TextView mTitle;
    /**
     * Shown only when NewMainFragment.isPassword is set, and opens the blacklist screen.
     */
    @ViewInject(R.id.title_right_text)
    private TextView mBlack;
    @ViewInject(R.id.device_listview)
    private ListView mListView;
    private MacAddressUtil mMacAddressUtil;
    private AbCommonProgressDialog progressDialog;
    private Context mContext;
    /**
     * Holds only online devices, with this phone's entry moved to index 0. Row clicks index into
     * it, so its order must match what the adapter shows.
     */
    private List<DevicesInfoBean> mList;
    /**
     * Cached in onCreate for the name colours set in the adapter.
     */
    private Resources mResources;

    /**
     * Bound by ViewUtils.inject. The position is used directly as an index into mList.
     */
    @OnItemClick(R.id.device_listview)
    private void listItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(mContext, "device_detail_activity");
        Intent intent = new Intent(this, DeviceDetailActivity.class);
        Bundle bundle = new Bundle();
        // isFromList tells the detail screen it was opened from this list.
        bundle.putBoolean("isFromList", true);
        bundle.putSerializable("bean", mList.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.title_right_text)
    private void blackList(View view) {
        // Opening the blacklist and coming back triggers onResume, which refetches this list.
        startActivity(new Intent(mContext, BlackListActivity.class));
    }

    @OnClick(R.id.img_back)
    private void click(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device);
        mContext = this;
        ViewUtils.inject(this);
        mMacAddressUtil = new MacAddressUtil();
        mTitle.setText("连接设备");
        // The visibility set here is overridden below by the isPassword check. The header is
        // hidden unless that flag is set.
        mBlack.setVisibility(View.VISIBLE);
        mBlack.setText("黑名单");
        showProgressDialog("获取中,请稍后");
        mResources = getResources();
        if (NewMainFragment.isPassword) {
            mBlack.setVisibility(View.VISIBLE);
        } else {
            mBlack.setVisibility(View.GONE);
        }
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

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Each resume issues a fresh request, so the list is rebuilt whenever the screen returns
        // to the front.
        getData();
    }

    /**
     * The request carries only its key, with no paging fields.
     */
    private void getData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("key", "g_wifi_connect_devices");

        SocketUtil.getInstance().sendMessage(data, new MessageCallBack() {
            @Override
            public void success(IoSession ioSession, Object o, String key) {
                if ("g_wifi_connect_devices".equals(key)) {
                    String s = o.toString();
                    DevicesInfoReturnData devicesInfoReturnData = JsonUtil.getBeanData(s, DevicesInfoReturnData.class);
                    mList = devicesInfoReturnData.getData();
                    // Uses the iterator's own remove so entries can be dropped while walking the
                    // list. For example, an entry whose is_online is "0" is removed, while "1" is
                    // kept.
                    for (Iterator<DevicesInfoBean> it = mList.iterator(); it.hasNext(); ) {
                        DevicesInfoBean bean = it.next();
                        if ("0".equals(bean.getIs_online())) {
                            it.remove();
                        }
                    }
                    // Move this phone's own entry to the top of the list
                    for (int i = 0; i < mList.size(); i++) {
                        // Lower-cases the MAC and turns colons into hyphens before comparing with
                        // getWifiMAC. For example, "AA:BB:CC:DD:EE:FF" becomes
                        // "aa-bb-cc-dd-ee-ff".
                        String mac = mList.get(i).getMac().toLowerCase().replaceAll(":", "-");
                        if (mac.equals(WiFiUtil.getWifiMAC(mContext))) {
                            // Swapping rather than inserting keeps the list size unchanged. The
                            // entry that was at index 0 moves to the phone's old slot.
                            Collections.swap(mList, 0, i);
                        }
                    }
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void failure(IoSession ioSession, Object o, String s) {
                // A failed fetch is reported by toast.
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void exceptionCaught(IoSession ioSession, Throwable throwable) {
            }
        });

    }

    /**
     * Message 1 rebuilds the list, 2 reports a failed load or block, and 3 confirms a block.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mListView
                            .setAdapter(new CommonAdapter<DevicesInfoBean>(mContext, mList,
                                    R.layout.device_info_item) {
                                @Override
                                public void convert(ViewHolder helper, final DevicesInfoBean item) {
                                    // The icon is chosen from the MAC, through findFactory and
                                    // then findLogo.
                                    helper.setImageResource(
                                            R.id.device_icon,
                                            mMacAddressUtil.findLogo(mMacAddressUtil
                                                    .findFactory(item.getMac(),
                                                            mContext)));
                                    TextView name = helper.getView(R.id.device_name);
                                    TextView devicesTime = helper.getView(R.id.device_time);
                                    Button button = helper.getView(R.id.device_btn);
                                    name.setText(item.getDevice_name());
                                    if ("0".equals(item.getIs_online())) {
                                        name.setText(item.getDevice_name() + "(离线)");
                                        name.setTextColor(mResources.getColor(R.color.grey_text));
                                    } else {
                                        name.setText(item.getDevice_name());
                                        name.setTextColor(mResources.getColor(R.color.text_grey));
                                    }
                                    // last_connect_time must parse as a long. TimeUtil.timeToTime
                                    // formats it, and the "connected" suffix is added.
                                    String time = TimeUtil.timeToTime(Long.valueOf(item.getLast_connect_time())) + "连接";
                                    devicesTime.setText(time);
                                    // Both MACs lose hyphens and colons and are lower-cased before
                                    // the comparison. For example, "AA-BB-CC-DD-EE-FF" and
                                    // "aa:bb:cc:dd:ee:ff" both become "aabbccddeeff".
                                    String mac = WiFiUtil.getWifiMAC(mContext)
                                            .replaceAll("-", "")
                                            .replaceAll(":", "")
                                            .toLowerCase();
                                    String itemMac = item.getMac().replaceAll("-", "")
                                            .replaceAll(":", "").toLowerCase();
                                    // Visibility is reset on every bind, so hiding below depends
                                    // only on the current item.
                                    button.setVisibility(View.VISIBLE);
                                    if (mac.equals(itemMac)) {
                                        button.setVisibility(View.GONE);
                                        name.setText("本机");
                                    }
                                    // Blocking is offered only when isPassword is set. This
                                    // phone's own row stays hidden even then, because only the
                                    // text changes here.
                                    if (NewMainFragment.isPassword) {
                                        button.setText("拉黑");
                                    } else {
                                        button.setVisibility(View.GONE);
                                    }
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(mContext, "remove_connected_device");
                                            HashMap<String, Object> data = new HashMap<>();
                                            // "device" carries this phone's Wi-Fi MAC, and "mac"
                                            // the device to block.
                                            data.put("key", "o_wifi_add_black");
                                            data.put("device", WiFiUtil.getWifiMAC(mContext));
                                            data.put("mac", item.getMac());
                                            SocketUtil.getInstance().sendMessage(data, new MessageCallBack() {
                                                @Override
                                                public void success(IoSession ioSession, Object o, String key) {
                                                    // Only the reply to this block request is handled.
                                                    if ("o_wifi_add_black".equals(key)) {
                                                        String s = o.toString();
                                                        // Uses the same exact code check as unblocking on the
                                                        // blacklist screen.
                                                        int start = s.indexOf("code\":");
                                                        int end = s.indexOf(",", start);
                                                        String code = s.substring(start, end).replace("code\":", "");
                                                        if ("0".equals(code) || "1000".equals(code) || "2000".equals(code) || "3000".equals(code)) {
                                                            // The toast is queued first. Entries whose mac
                                                            // equals the blocked one exactly are then removed
                                                            // on the main thread, where the adapter reads the
                                                            // list, and message 1 rebuilds the adapter from
                                                            // the shortened list.
                                                            mHandler.sendEmptyMessage(3);
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Iterator<DevicesInfoBean> iterator = mList.iterator();
                                                                    while (iterator.hasNext()) {
                                                                        DevicesInfoBean bean = iterator.next();
                                                                        if (item.getMac().equals(bean.getMac())) {
                                                                            iterator.remove();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                            mHandler.sendEmptyMessage(1);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void failure(IoSession ioSession, Object o, String s) {
                                                    // Both a failure reply and a socket exception show
                                                    // the same failure toast as a failed list load.
                                                    mHandler.sendEmptyMessage(2);
                                                }

                                                @Override
                                                public void exceptionCaught(IoSession ioSession, Throwable throwable) {
                                                    mHandler.sendEmptyMessage(2);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                    );
                    // The first build closes the dialog opened in onCreate. Later builds find it
                    // null, so the close does nothing.
                    closeProgressDialog();
                    break;
                case 2:
                    // Shown after a failed list fetch, or after a block request that fails or
                    // throws.
                    AbToastUtil.showToast(mContext, mContext.getString(R.string.connect_failure));
                    break;
                case 3:
                    // Message 3 comes only from a block whose reply code counts as success.
                    AbToastUtil.showToast(mContext, "踢出成功!");
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session opened in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void closeProgressDialog() {
        // Clearing the field lets repeated calls from later list rebuilds pass without effect.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
