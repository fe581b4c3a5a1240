/*
 * Shows the devices currently online on the shared WiFi network, in either a share view or a
 * password view, and tells the box over the socket connection when sharing is on or off. onCreate
 * reads the device list, SSID, password and mode from the launching Intent, keeps only the online
 * devices, and picks a layout. In share mode a timer sends message 1 to mHandler once a second,
 * and each tick adds one DeviceView at one of ten jittered screen positions built by getWH.
 * onResume and onPause send share switch 1 and 0, and onDestroy cancels the timer.
 */
package cn.cyvavia.s2_android.activity;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.bean.DevicesInfoBean;
import cn.cyvavia.s2_android.bean.DevicesInfoReturnData;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MacAddressUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.DeviceView;
import cn.cyvavia.s2_android.view.GeneralDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * Besides its lifecycle role, it receives addSuccess callbacks through
 * AddToBlackListSuccessInterface, each of which lowers the shown device count by one.
 */
public class ShareWiFiActivity extends BaseActivity implements AddToBlackListSuccessInterface {

    @ViewInject(R.id.text_ssid)
    private TextView welcomeSSID;

    @ViewInject(R.id.device_pool)
    private FrameLayout devicePool;
    @ViewInject(R.id.devices_num)
    private TextView devicesNumText;

    @ViewInject(R.id.change_connect_way)
    private Button changeConnectWay;

    @ViewInject(R.id.share_layout)
    private RelativeLayout shareLayout;

    @ViewInject(R.id.tradition_layout)
    private RelativeLayout traditionLayout;
    @ViewInject(R.id.tradition_password)
    private TextView traditonPasswordTV;
    @ViewInject(R.id.tradition_ssid)
    private TextView traditionSSIDTV;
    @ViewInject(R.id.tradition_devices_num)
    private TextView traditionDevicesNumTV;

    /**
     * Static, so the last grid built by getWH is shared by every instance; addIcon reads it and
     * needs getWH to have run first.
     */
    private static Point[] points;
    /**
     * Number of icons added so far, and also the index of the next bean in mDevicesInfoBeans that
     * addIcon shows.
     */
    private int iconIndex;
    /**
     * Holds every icon added to devicePool; onKeyDown uses it to leave edit mode.
     */
    public List<DeviceView> mDeviceViews = new ArrayList<>();

    private DevicesInfoReturnData mDevicesInfoReturnData = new DevicesInfoReturnData();
    /**
     * Online devices only, in server order; the nth icon shows the nth entry.
     */
    private List<DevicesInfoBean> mDevicesInfoBeans = new ArrayList<>();
    private MacAddressUtil mMacAddressUtil;
    private Context mContext;
    /**
     * Online device count, which caps how many icons the handler adds; onCreate sets it to
     * mDevicesInfoBeans.size(), and addSuccess lowers it.
     */
    private int devicesNum;
    private String ssid;
    private String password;

    /**
     * Built while the activity is constructed, so its messages run on that thread's looper and may
     * touch views; timer and socket callbacks post here instead of changing views themselves.
     */
    Handler mHandler = new Handler() {


        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    AbToastUtil.showToast(mContext, "修改连接模式成功,请重新连接WiFi");
                    break;
                case 1:
                    // Adds one more device icon per tick, up to 10 icons
                    if (iconIndex < 10) {
                        // Stops at the device count, so with 3 online devices ticks 4 to 10 add
                        // nothing; the timer keeps firing until onDestroy.
                        if (iconIndex >= devicesNum) return;
                        // The current child count lets addIcon check the position tags of icons
                        // already placed.
                        DeviceView deviceView = addIcon(devicePool, devicePool.getChildCount());
                        mDeviceViews.add(deviceView);
                        iconIndex++;
                    }
                    break;
            }


        }
    };


    @OnClick(R.id.title_btn_return)
    private void fin(View v) {
        finish();
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private boolean isShare = true;
    private Timer timer;

    /**
     * Asks for confirmation first, because the dialog text warns that switching drops the devices
     * now connected.
     */
    @OnClick(R.id.change_connect_way)
    private void changeConnect(View v) {
        final GeneralDialog dialog = new GeneralDialog(mContext);
        dialog.setDialogMargin(50, 0, 50, 0);
        dialog.setShowPosition(Gravity.CENTER);
        dialog.setTitle("温馨提示");
        dialog.setContent("切换分享模式会中断当前连接的设备\n是否继续切换");
        dialog.setYes("切换");
        dialog.setNo("取消");
        dialog.setClickListener(new BaseDialog.ButtonClickListener() {
            @Override
            public void okClick() {
                MobclickAgent.onEvent(mContext, "change_connect_way");
                // Passes the current mode flag unchanged; isShare is not flipped here, and the
                // layout stays as it is until the server replies.
                setConnectWay(isShare);
                dialog.dismiss();
            }

            @Override
            public void cancleClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends s_network_mode with mode 1 when the flag is true and 0 when it is false, plus this
     * phone's WiFi MAC; only a success reply with the same key shows the reconnect toast (message
     * 0), and failures or exceptions are dropped silently.
     */
    private void setConnectWay(final boolean isShare) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "s_network_mode");

        if (isShare) {
            map.put("mode", 1);
        } else {
            map.put("mode", 0);
        }

        map.put("device", WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession ioSession, Object rec_msg, String key) {
                if ("s_network_mode".equals(key)) {
                    // The callback may not run on the UI thread, so the toast goes through
                    // mHandler.
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void failure(IoSession ioSession, Object rec_msg, String errorCode) {

            }

            @Override
            public void exceptionCaught(IoSession ioSession, Throwable cause) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_wifi);
        mContext = this;
        ViewUtils.inject(this);
        // The "bean" extra must be present and its data list non-null, or the loops below throw.
        mDevicesInfoReturnData = (DevicesInfoReturnData) this.getIntent().getSerializableExtra("bean");
        isShare = this.getIntent().getBooleanExtra("is_share", true);
        ssid = this.getIntent().getStringExtra("ssid");
        password = this.getIntent().getStringExtra("password");
        devicesNum = 0;
        // Only entries whose is_online is exactly the string "1" count, so devicesNum always
        // equals the number of beans kept in the second loop.
        for (DevicesInfoBean bean : mDevicesInfoReturnData.getData()) {
            if ("1".equals(bean.getIs_online())) {
                devicesNum++;
            }
        }
        mDevicesInfoBeans.clear();
        for (DevicesInfoBean bean : mDevicesInfoReturnData.getData()) {
            if ("1".equals(bean.getIs_online())) {
                mDevicesInfoBeans.add(bean);
            }
        }

        if (isShare) {
            showShareLayout();
        } else {
            showTraditionLayout();
        }


    }

    private void showShareLayout() {
        changeConnectWay.setText("切换至密码连接");
        traditionLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.VISIBLE);
        // Blur behind only takes effect when the window is translucent; the flag is set only in
        // share mode.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        try {
            // The SSID arrives URL-encoded, so "My%20WiFi" is shown as "My WiFi"; a null ssid
            // would make decode throw.
            welcomeSSID.setText(URLDecoder.decode(ssid, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        devicesNumText.setText("当前连接设备: " +
                devicesNum);

        // The positions must exist before the first tick at delay 0 reaches addIcon.
        getWH();
        mDeviceViews.clear();

        // A daemon timer, so its thread does not keep the process alive.
        timer = new Timer(true);


        TimerTask task = new TimerTask() {
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        // First tick right away, then one per second, giving icons a one-by-one appearance.
        timer.schedule(task, 0, 1000);
    }

    private void showTraditionLayout() {
        changeConnectWay.setText("切换至快速连接");
        traditionLayout.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.GONE);
        traditionDevicesNumTV.setText("当前连接设备: " +
                devicesNum);
        try {
            traditionSSIDTV.setText("WiFi名称: " + URLDecoder.decode(ssid, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        traditonPasswordTV.setText("WiFi密码: " + password);
    }


    /**
     * Each point is a fixed fraction of the screen size plus a small random offset, reseeded from
     * the clock on each call; on a 1080-pixel-wide screen points[0].x is 1080*11/16 = 742 plus 0
     * to 19.
     */
    private void getWH() {
        Random random = new Random(System.currentTimeMillis());
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        points = new Point[10];
        points[0] = new Point(w * 11 / 16 + random.nextInt(20), h * 5 / 13 + random.nextInt(30));
        points[1] = new Point(w * 10 / 16 + random.nextInt(20), h * 4 / 15 + random.nextInt(50));
        points[2] = new Point(w * 2 / 16 + random.nextInt(30), h * 5 / 13 + random.nextInt(30));
        points[3] = new Point(w * 8 / 16 + random.nextInt(20), h * 3 / 16 + random.nextInt(50));
        points[4] = new Point(w * 10 / 16 + random.nextInt(20), h * 6 / 13 + random.nextInt(30));
        points[5] = new Point(w * 8 / 16 + random.nextInt(20), w * 11 / 13 + random.nextInt(20));
        points[6] = new Point(w * 4 / 17 + random.nextInt(20), h * 8 / 17 + random.nextInt(50));
        points[7] = new Point(w * 6 / 16 + random.nextInt(20), h * 7 / 13 + random.nextInt(30));
        points[8] = new Point(w * 6 / 16 + random.nextInt(20), h * 4 / 18 + random.nextInt(50));
        points[9] = new Point(w * 4 / 16 + random.nextInt(20), w * 6 / 13 + random.nextInt(20));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Sharing is switched on only while this screen is in the foreground, and onPause switches
        // it off again.
        if (isShare) {
            share(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (isShare) {
            share(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Sends o_box_share_switch with 1 for on or 0 for off, keyed by this phone's WiFi MAC; the
     * reply is not acted on either way.
     */
    private void share(final int isOpen) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "o_box_share_switch");
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        map.put("switch", isOpen);
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession ioSession, Object rec_msg, String key) {
                if ("o_box_share_switch".equals(key)) {

                }
            }

            @Override
            public void failure(IoSession ioSession, Object rec_msg, String errorCode) {

                System.out.println();
            }

            @Override
            public void exceptionCaught(IoSession ioSession, Throwable cause) {
                System.out.println();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The edit state of the first icon is used as the state of all of them: if it is
            // editing, Back clears edit mode on every icon and is consumed instead of closing the
            // screen.
            if (mDeviceViews.size() > 0 && mDeviceViews.get(0).isEdit()) {
                for (DeviceView deviceView : mDeviceViews) {
                    deviceView.setEdit(false);
                }
                return true;
            }
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Fetches the connected device list again, replaces mDevicesInfoBeans with its online entries
     * and updates devicesNum, then posts message 999.
     */
    private void setDevicesNums() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "g_wifi_connect_devices");
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession ioSession, Object rec_msg, String key) {
                int num = 0;
                if ("g_wifi_connect_devices".equals(key)) {
                    String s = rec_msg.toString();
                    DevicesInfoReturnData returnData = JsonUtil.getBeanData(s, DevicesInfoReturnData.class);
                    // The assert only fires when assertions are enabled; otherwise a null parse
                    // result fails at getData().
                    assert returnData != null;
                    for (DevicesInfoBean bean : returnData.getData()) {
                        if ("1".equals(bean.getIs_online())) {
                            num++;
                        }
                    }

                    /**
                     * 通知新的设备列表
                     */
                    mDevicesInfoBeans.clear();
                    mDevicesInfoBeans.removeAll(mDevicesInfoBeans);
                    for (DevicesInfoBean devicesInfoBean : returnData.getData()) {
                        if ("1".equals(devicesInfoBean.getIs_online())) {
                            mDevicesInfoBeans.add(devicesInfoBean);
                        }
                    }
                    // devicesNum is set only after the list is rebuilt, so it matches the new list
                    // size.
                    devicesNum = num;
                    mHandler.sendEmptyMessage(999);
                }

            }

            @Override
            public void failure(IoSession ioSession, Object rec_msg, String errorCode) {

                System.out.println();
            }

            @Override
            public void exceptionCaught(IoSession ioSession, Throwable cause) {
                System.out.println();
            }
        });
    }


    /**
     * Needs iconIndex < mDevicesInfoBeans.size(); the handler keeps this by stopping at
     * devicesNum.
     */
    private DeviceView addIcon(FrameLayout absLayout, int count) {
        DisplayMetrics dm = new DisplayMetrics();
        mMacAddressUtil = new MacAddressUtil();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int x = 0;
        int y = 0;
        DeviceView device = new DeviceView(this);
        device.setBean(mDevicesInfoBeans.get(iconIndex));
        // The 10 matches the size of the points array; past that, positions are random within 450
        // by 250 pixels.
        if (count < 10) {
            // Take the first preset position not yet used by an existing icon
            for (Point point : points) {
                boolean isUsed = false;
                for (int i = 0; i < count; i++) {
                    View v = devicePool.getChildAt(i);
                    Point tagPoint = (Point) v.getTag(R.id.tag);
                    if (point.equals(tagPoint)) {
                        isUsed = true;
                    }
                }
                if (isUsed) {
                    continue;
                }
                x = point.x;
                y = point.y;
                // The keyed tag records the position so later calls skip it; random placements get
                // no keyed tag.
                device.setTag(R.id.tag, point);
                break;
            }
        } else {
            Random random = new Random(System.currentTimeMillis());
            x = random.nextInt(450);
            y = random.nextInt(250);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        absLayout.addView(device, lp);

        // The plain tag holds the device MAC, separate from the keyed position tag set above.
        device.setTag(mDevicesInfoBeans.get(iconIndex).getMac());
        return device;
    }

    @Override
    public void addSuccess() {
        this.devicesNum--;
        devicesNumText.setText("当前连接设备: " +
                this.devicesNum);
    }

}
