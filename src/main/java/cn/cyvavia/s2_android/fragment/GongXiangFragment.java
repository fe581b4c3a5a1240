/*
 * Shows whether file sharing is on for the device reached through SocketUtil, lets the user switch
 * it on or off, and animates the online devices around a circle while sharing is on. Each onResume
 * sends three requests: share type, per-category share counts and the link list. Their callbacks
 * store the replies in fields and post messages 546 or 290 to mHandler, which redraws the views on
 * the thread that created the handler. Starting sharing runs a one-second Timer whose ticks
 * (message 1) add one DeviceView per online device into free slots of devicePool. The online
 * devices are copied once, in onCreate, from NewMainFragment. The fields isShareing, hasShareFiles
 * and mShareInfoBean, together with the stored LINK_MODE flag, are shared between the socket
 * callbacks, the timer and the handler.
 */
package cn.cyvavia.s2_android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.activity.sharefile.LinkModeActivity;
import cn.cyvavia.s2_android.activity.sharefile.ShareFileFragmentActivity;
import cn.cyvavia.s2_android.bean.BaseReturnData;
import cn.cyvavia.s2_android.bean.DevicesInfoBean;
import cn.cyvavia.s2_android.bean.DevicesInfoReturnData;
import cn.cyvavia.s2_android.bean.LinkBean;
import cn.cyvavia.s2_android.bean.LinkReturnData;
import cn.cyvavia.s2_android.bean.ShareInfoBean;
import cn.cyvavia.s2_android.bean.ShareInfoReturnData;
import cn.cyvavia.s2_android.bean.ShareStateBean;
import cn.cyvavia.s2_android.bean.ShareStateReturnData;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MacAddressUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.CircleAnimView;
import cn.cyvavia.s2_android.view.DeviceView;
import cn.cyvavia.s2_android.view.GeneralDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

public class GongXiangFragment extends BaseActivity {
    /**
     * Holds the icons added by message 1, in the order they were placed. It is cleared when
     * sharing stops and again in showShareLayout.
     */
    public List<DeviceView> mDeviceViews = new ArrayList<>();
    /**
     * Preference key read and written through AbSharedUtil. True means link mode and false, the
     * default, means file mode. getShareState writes it; message 546 and setShareState read it.
     */
    public static String LINK_MODE = "link_mode";

    @ViewInject(R.id.link_text)
    private TextView linkText;
    @ViewInject(R.id.app_text)
    private TextView appText;
    @ViewInject(R.id.document_text)
    private TextView documentText;
    @ViewInject(R.id.music_text)
    private TextView musicText;
    @ViewInject(R.id.picture_text)
    private TextView pictureText;
    @ViewInject(R.id.video_text)
    private TextView videoText;
    /**
     * Number of online devices, counted in onCreate. mDevicesInfoBeans is filled with the same
     * "1".equals(is_online) test, so the two agree and message 1 can use this as the bound for
     * get(iconIndex).
     */
    private int devicesNum;
    private GeneralDialog mGeneralDialog;
    @ViewInject(R.id.tradition_devices_num)
    private TextView traditionDevicesNumTV;
    @ViewInject(R.id.tradition_ssid)
    private TextView traditionSSIDTV;
    @ViewInject(R.id.tradition_password)
    private TextView traditonPasswordTV;
    @ViewInject(R.id.circleview)
    private CircleAnimView mCircleView;
    @ViewInject(R.id.device_pool)
    private FrameLayout devicePool;
    @ViewInject(R.id.stop_share_wifi)
    private ImageView shareImage;
    @ViewInject(R.id.share_text)
    private TextView shareText;
    @ViewInject(R.id.stop_share_wifi)
    private ImageView mStartImg;
    @ViewInject(R.id.text_ssid)
    private TextView textLink;
    @ViewInject(R.id.text)
    private TextView textTitle;
    /**
     * Static, so the ten slots are computed once from the screen size seen by the first getWH call
     * and are then shared by every later instance.
     */
    private static Point[] points; // 各种显示的位置
    /**
     * True when any of the six counters in the last g_share_file reply is above zero. It stays
     * false until that reply arrives, so a tap before then opens the "add files" dialog.
     */
    private boolean hasShareFiles;
    /**
     * Written on socket callback threads and read by the handler and the touch listener. It
     * follows switch_on from g_share_file and the result of each switch request.
     */
    private boolean isShareing;
    /**
     * Index into mDevicesInfoBeans of the next device to show. Message 1 raises it after each
     * icon, and it returns to 0 when sharing stops.
     */
    private int iconIndex;
    /**
     * Created in showShareLayout as a daemon Timer. Each new one replaces the previous one after
     * that one is cancelled.
     */
    private Timer timer;
    private TimerTask task;
    @ViewInject(R.id.change_connect_way)
    private Button changeConnectWay;
    // 设备数据
    private DevicesInfoReturnData mDevicesInfoReturnData = new DevicesInfoReturnData();
    private ShareInfoReturnData mShareInfoReturnData;
    private List<DevicesInfoBean> mDevicesInfoBeans = new ArrayList<>();
    private Context mContext;
    private MacAddressUtil mMacAddressUtil = new MacAddressUtil();
    private boolean isShare = true;
    /**
     * Replaced in full by each g_share_link_info reply and read by message 546 to find the default
     * link.
     */
    private List<LinkBean> linkList = new ArrayList<>();

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity. This
     * lets the socket callbacks and the Timer thread hand all view changes to that thread through
     * message codes 0, 1, 290 and 546.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AbToastUtil.showToast(mContext, "修改连接模式成功,请重新连接WiFi");
                    break;
                case 1:
                    // Adds one icon per timer tick, stopping at ten (the number of slots in
                    // points) or at the number of online devices, whichever is smaller.
                    // mDevicesInfoBeans holds exactly the online devices, so iconIndex < devicesNum keeps
                    // get(iconIndex) in addIcon in range.
                    if (isShareing && (iconIndex < 10) && (iconIndex < devicesNum)) {
                        DeviceView deviceView = addIcon(devicePool, devicePool.getChildCount());
                        mDeviceViews.add(deviceView);
                        iconIndex++;
                    }
                    break;
                // Redraws the six counters from mShareInfoBean. When sharing is on, it starts the
                // circle animation and restarts the icon timer through showShareLayout; otherwise
                // it stops both and clears the icons.
                case 290:
                    // mShareInfoBean is null until the first g_share_file reply, so a 290 posted
                    // before then, for example by a switch reply, changes nothing.
                    if (mShareInfoBean != null) {
                        videoText.setText("视频(" + mShareInfoBean.getVideo() + ")");
                        pictureText.setText("图片(" + mShareInfoBean.getPicture() + ")");
                        musicText.setText("音乐(" + mShareInfoBean.getAudio() + ")");
                        documentText.setText("文档(" + mShareInfoBean.getDocument() + ")");
                        appText.setText("应用(" + mShareInfoBean.getApp() + ")");
                        linkText.setText("链接(" + mShareInfoBean.getLink() + ")");
                        if (isShareing) {
                            setShareState();
                            mCircleView.startShare();
                            showShareLayout();
                        } else {
                            setShareState();
                            mCircleView.stopShare();
                            // timer and task exist only after showShareLayout has run. iconIndex goes back
                            // to 0 so the next start places icons from the first online device
                            // again.
                            if (timer != null && task != null) {
                                timer.cancel();
                                iconIndex = 0;
                                task.cancel();
                                mDeviceViews.clear();
                                mDeviceViews.removeAll(mDeviceViews);
                                devicePool.removeAllViews();
                                devicePool.removeAllViewsInLayout();
                            }

                        }
                    }

                    break;

                // In link mode the second line shows the link of the entry whose is_default is 1.
                // When several are marked, the last one wins: for entries a(0), b(1), c(1) it
                // shows c. With none marked it shows an empty string.
                case 546:
                    if (AbSharedUtil.getBoolean(mContext, LINK_MODE, false)) {
                        textTitle.setText("将网址共享给已连接设备");
                        String link = "";
                        // Both getShareState and getLinkList post 546, so whichever reply comes
                        // last decides the final text. Each run reads both the stored flag and
                        // linkList.
                        for (LinkBean linkBean : linkList) {
                            if (linkBean.getIs_default() == 1) {
                                link = linkBean.getLink();
                            }
                        }
                        textLink.setText(link);
                    } else {
                        textTitle.setText("将文件共享给已连接设备");
                        textLink.setText("连接设备打开浏览器即可查看共享文件");
                    }
                    break;
            }
        };
    };
    private ShareInfoBean mShareInfoBean;

    @OnClick(R.id.change_connect_way)
    private void link(View view) {
        finish();
    }

    @OnClick(R.id.link_mode)
    private void linkModeClick(View view) {
        startActivity(new Intent(mContext, LinkModeActivity.class));
    }

    @OnClick(R.id.guanli)
    private void shareTextClick(View view) {
        MobclickAgent.onEvent(mContext, "share_files_manager");
        Intent intent = new Intent(mContext, ShareFileFragmentActivity.class);
        startActivity(intent);
    }

    /**
     * @return void [返回类型]
     * @说明请求共享状态
     */
    private void getShareState() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "g_share_type");
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object message, String key) {
                // The callback compares the reply key, so a reply carrying any other key is
                // ignored.
                if ("g_share_type".equals(key)) {

                    String mess = message.toString();
                    ShareStateReturnData data = JsonUtil.getBeanData(mess,
                            ShareStateReturnData.class);
                    List<ShareStateBean> states = data.getData();

                    // Only the first entry's type is read, so the reply must hold at least one
                    // entry. Type 1 stores link mode and any other value stores file mode. The
                    // stored flag decides the title in message 546, sent again here so the title
                    // follows this reply even when the link list came first, and which counters
                    // setShareState colours.
                    if (states.get(0).getType() == 1) {
                        AbSharedUtil.putBoolean(mContext, LINK_MODE, true);
                    } else {
                        AbSharedUtil.putBoolean(mContext, LINK_MODE, false);
                    }
                    mHandler.sendEmptyMessage(546);
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {

            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gongxiang);
        ViewUtils.inject(this);
        mContext = this;
        devicesNum = 0;
        // Takes the device list from NewMainFragment rather than asking the device again. The null
        // check keeps the two loops below from calling getData on a null object.
        mDevicesInfoReturnData = NewMainFragment.getDevicesInfoReturnData();
        if (mDevicesInfoReturnData == null) {
            mDevicesInfoReturnData = new DevicesInfoReturnData();
        }
        /**得到在线设备总数*/
        for (DevicesInfoBean bean : mDevicesInfoReturnData.getData()) {
            if ("1".equals(bean.getIs_online())) {
                devicesNum++;
            }
        }
        mGeneralDialog = new GeneralDialog(mContext);

        // Collects the same online devices in list order. Message 1 and addIcon index into this
        // list by iconIndex.
        mDevicesInfoBeans.clear();
        for (DevicesInfoBean bean : mDevicesInfoReturnData.getData()) {
            if ("1".equals(bean.getIs_online())) {
                mDevicesInfoBeans.add(bean);
            }
        }

        /**根据共享状态，更改共享的界面状态*/
        setShareState();
        mCircleView.setDefaultStart(mStartImg);
        // The listener handles DOWN and UP itself and returns true for every event, so the image
        // consumes the whole gesture and no click listener is needed.
        shareImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing down while sharing is off but files exist closes the circle
                        // animation before the start on UP.
                        if (!isShareing && hasShareFiles) {
                            mCircleView.closeAnim();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release there are three outcomes: no shared files opens the dialog,
                        // shared files starts sharing, and sharing already on stops it.
                        if (!isShareing) {
                            if (!hasShareFiles) {
                                mGeneralDialog.setTitle("提示");
                                mGeneralDialog.setContent("现在还没有共享文件，需要添加才能共享哟");
                                mGeneralDialog.setYes("马上添加");
                                mGeneralDialog.setNo("不,谢谢");
                                mGeneralDialog.setYesTextColor(getResources().getColor(R.color.blue));
                                mGeneralDialog.setNoTextColor(getResources().getColor(R.color.gray));
                                mGeneralDialog.setShowPosition(Gravity.CENTER);
                                mGeneralDialog.setDialogMargin(50, 0, 50, 0);
                                mGeneralDialog.setClickListener(new BaseDialog.ButtonClickListener() {
                                    @Override
                                    public void okClick() {
                                        startActivity(new Intent(mContext, ShareFileFragmentActivity.class));
                                        mGeneralDialog.dismiss();
                                    }

                                    @Override
                                    public void cancleClick() {
                                        mGeneralDialog.dismiss();
                                    }
                                });
                                // The dialog is set up again on every tap, but it is shown only
                                // when not already visible, so repeated taps do not stack it.
                                if (! mGeneralDialog.isShowing()){
                                    mGeneralDialog.show();
                                }

                            } else {
                                // The request is sent, and the UI switches to the sharing look
                                // right away without waiting. The reply later posts 290, which
                                // redraws the UI to match the result.
                                startShare();
                                MobclickAgent.onEvent(mContext, "start_share");
                                mCircleView.startShare();
                                showShareLayout();

                            }
                        } else {
                            // Sends the stop request and clears the animation, the timer and every
                            // icon at once. iconIndex returns to 0 so a later start begins with
                            // the first online device.
                            MobclickAgent.onEvent(mContext, "stop_share");
                            stopShare();
                            mCircleView.stopShare();
                            timer.cancel();
                            iconIndex = 0;
                            task.cancel();
                            mDeviceViews.clear();
                            mDeviceViews.removeAll(mDeviceViews);
                            devicePool.removeAllViews();
                            devicePool.removeAllViewsInLayout();
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getShareState();
        getShareInfo(); // 得到共享信息
        getLinkList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Asks for the first page, of up to 100 entries, of shared links. The reply replaces linkList
     * and posts 546 to redraw the title and link text.
     */
    private void getLinkList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "g_share_link_info");
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        map.put("page", 1);
        map.put("size", 100);
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object message, String key) {
                // The progress dialog is closed before the key check, so any successful reply
                // closes it.
                closeProgressDialog();
                if ("g_share_link_info".equals(key)) {
                    String mess = message.toString();
                    LinkReturnData data = JsonUtil.getBeanData(mess, LinkReturnData.class);
                    List<LinkBean> links = data.getData();
                    linkList.clear();
                    linkList.addAll(links);
                    mHandler.sendEmptyMessage(546);
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {

            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
    }

    /**
     * Reads the share counters and the on or off switch. The first element of the reply's data
     * drives isShareing, hasShareFiles and message 290.
     */
    private void getShareInfo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "g_share_file");
        map.put("connect", "long_time");
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object message, String key) {
                if ("g_share_file".equals(key)) {
                    String s = message.toString();
                    mShareInfoReturnData = JsonUtil.getBeanData(s, ShareInfoReturnData.class);
                    assert mShareInfoReturnData != null;
                    mShareInfoBean = mShareInfoReturnData.getData().get(0);
                    // Any non-zero switch_on counts as on; for example, 2 gives true.
                    isShareing = mShareInfoBean.getSwitch_on() != 0;

                    // For example, video 0, picture 3 and all other counters 0 give true, and the
                    // share button starts sharing instead of opening the dialog.
                    hasShareFiles = mShareInfoBean.getVideo() > 0 || mShareInfoBean.getPicture() > 0
                            || mShareInfoBean.getAudio() > 0 || mShareInfoBean.getDocument() > 0
                            || mShareInfoBean.getApp() > 0 || mShareInfoBean.getLink() > 0;
                    mHandler.sendEmptyMessage(290);
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                System.out.println();
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                System.out.println();
            }
        });
    }

    /**
     * Off: all six counters get the grey dot and grey text, and the button shows the blue circle.
     * On: the button turns white, the link counter is green when above zero, and the other five
     * are recoloured only in file mode. In link mode those five keep their previous look.
     */
    private void setShareState() {
        if (!isShareing) {
            // One Drawable instance is set on all six views. setCompoundDrawables draws with the
            // bounds already on the drawable, so setBounds to its minimum size must come first.
            Drawable drawable = getResources().getDrawable(R.drawable.grey_dot);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            videoText.setCompoundDrawables(drawable, null, null, null);
            videoText.setTextColor(getResources().getColor(R.color.grey_main_text));
            pictureText.setCompoundDrawables(drawable, null, null, null);
            pictureText.setTextColor(getResources().getColor(R.color.grey_main_text));
            documentText.setCompoundDrawables(drawable, null, null, null);
            documentText.setTextColor(getResources().getColor(R.color.grey_main_text));
            appText.setCompoundDrawables(drawable, null, null, null);
            appText.setTextColor(getResources().getColor(R.color.grey_main_text));
            musicText.setCompoundDrawables(drawable, null, null, null);
            musicText.setTextColor(getResources().getColor(R.color.grey_main_text));
            linkText.setCompoundDrawables(drawable, null, null, null);
            linkText.setTextColor(getResources().getColor(R.color.grey_main_text));
            shareImage.setImageResource(R.drawable.big_blue_circle);
            shareText.setText("开启共享");
            shareText.setTextColor(getResources().getColor(R.color.white));
        } else {
            shareImage.setImageResource(R.drawable.big_white_circle);
            shareText.setText("关闭共享");
            shareText.setTextColor(getResources().getColor(R.color.flow_low));
            Drawable drawable = getResources().getDrawable(R.drawable.link_green_dot);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());

            Drawable drawableGrey = getResources().getDrawable(R.drawable.grey_dot);
            drawableGrey.setBounds(0, 0, drawableGrey.getMinimumWidth(),
                    drawableGrey.getMinimumHeight());

            // The link counter is handled in both modes, which is why it sits outside the
            // LINK_MODE check below.
            if (mShareInfoBean.getLink() > 0) {
                linkText.setCompoundDrawables(drawable, null, null, null);
                linkText.setTextColor(getResources().getColor(R.color.white));
            } else {
                linkText.setCompoundDrawables(drawableGrey, null, null, null);
                linkText.setTextColor(getResources().getColor(R.color.grey_main_text));
            }

            // File mode; each of the five file counters is green only when its count is above
            // zero.
            if (!AbSharedUtil.getBoolean(mContext, LINK_MODE, false)) {

                if (mShareInfoBean.getVideo() > 0) {
                    videoText.setCompoundDrawables(drawable, null, null, null);
                    videoText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    videoText.setCompoundDrawables(drawableGrey, null, null, null);
                    videoText.setTextColor(getResources().getColor(R.color.grey_main_text));
                }
                if (mShareInfoBean.getPicture() > 0) {
                    pictureText.setCompoundDrawables(drawable, null, null, null);
                    pictureText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    pictureText.setCompoundDrawables(drawableGrey, null, null, null);
                    pictureText.setTextColor(getResources().getColor(R.color.grey_main_text));
                }
                if (mShareInfoBean.getDocument() > 0) {
                    documentText.setCompoundDrawables(drawable, null, null, null);
                    documentText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    documentText.setCompoundDrawables(drawableGrey, null, null, null);
                    documentText.setTextColor(getResources().getColor(R.color.grey_main_text));
                }
                if (mShareInfoBean.getApp() > 0) {
                    appText.setCompoundDrawables(drawable, null, null, null);
                    appText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    appText.setCompoundDrawables(drawableGrey, null, null, null);
                    appText.setTextColor(getResources().getColor(R.color.grey_main_text));
                }
                if (mShareInfoBean.getAudio() > 0) {
                    musicText.setCompoundDrawables(drawable, null, null, null);
                    musicText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    musicText.setTextColor(getResources().getColor(R.color.grey_main_text));
                    musicText.setCompoundDrawables(drawableGrey, null, null, null);
                }
            }
        }
    }

    /**
     * @return void [返回类型]
     * @说明 开始共享
     */
    private void startShare() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "o_share_file_switch");
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        map.put("switch_on", 1);
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object message, String key) {
                if ("o_share_file_switch".equals(key)) {
                    isShareing = true;
                    mHandler.sendEmptyMessage(290);
                    BaseReturnData baseReturnData = JsonUtil.getBeanData(message.toString(), BaseReturnData.class);
                    assert baseReturnData != null;
                    if ("ok".equals(baseReturnData.getDetail())) {
                        isShareing = true;
                        mHandler.sendEmptyMessage(290);
                    } else {
                        isShareing = false;
                        mHandler.sendEmptyMessage(290);
                    }
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                System.out.println();
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                System.out.println();
            }
        });
    }

    /**
     * Blurs what lies behind the window, makes sure the slot positions exist and restarts the icon
     * timer. The task fires at once and then every 1000 ms. With 3 online devices, icons appear at
     * 0, 1 and 2 seconds, and later ticks add nothing until the timer is cancelled.
     */
    private void showShareLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getWH();
        // Forgets the icon list before the new timer starts, so message 1 builds it afresh.
        mDeviceViews.clear();
        // Only one timer ticks: the one from an earlier start stops here.
        if (timer != null) {
            timer.cancel();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        // A daemon Timer, so its thread does not keep the process alive by itself.
        timer = new Timer(true);
        timer.schedule(task, 0, 1000);
    }

    /**
     * Mirror of startShare with switch_on 0. The reply posts 290 with isShareing false, then posts
     * false again for "ok" and true for any other detail.
     */
    private void stopShare() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "o_share_file_switch");
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        map.put("switch_on", 0);
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object message, String key) {
                if ("o_share_file_switch".equals(key)) {
                    isShareing = false;
                    mHandler.sendEmptyMessage(290);
                    BaseReturnData baseReturnData = JsonUtil.getBeanData(message.toString(), BaseReturnData.class);
                    assert baseReturnData != null;
                    if ("ok".equals(baseReturnData.getDetail())) {
                        isShareing = false;
                        mHandler.sendEmptyMessage(290);
                    } else {
                        isShareing = true;
                        mHandler.sendEmptyMessage(290);
                    }
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                System.out.println();
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                System.out.println();
            }
        });
    }

    /**
     * @return void [返回类型]
     * @说明 设置Place的位置 根据屏幕大小
     */
    private void getWH() {
        Random r = new Random(System.currentTimeMillis());
        // 宽和高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels, height = dm.heightPixels;
        // Only the first call computes the slots; later calls, even after a size change, keep the
        // stored ones.
        if (points == null) {
            // 初始化位置
            points = new Point[]{new Point(width * 13 / 16 + r.nextInt(20), height * 3 / 13 + r.nextInt(30)),
                    new Point(width * 8 / 16 + r.nextInt(20), height * 2 / 16 + r.nextInt(50)),
                    new Point(width * 10 / 16 + r.nextInt(20), height * 7 / 13 + r.nextInt(30)),

                    new Point(width * 4 / 17 + r.nextInt(20), height * 8 / 17 + r.nextInt(50)),
                    new Point(width * 6 / 16 + r.nextInt(20), height * 9 / 17 + r.nextInt(30)),

                    new Point(width * 8 / 16 + r.nextInt(20), width * 12 / 13 + r.nextInt(20)),
                    new Point(width * 10 / 16 + r.nextInt(20), height * 3 / 15 + r.nextInt(50)),
                    new Point(width * 6 / 16 + r.nextInt(20), height * 3 / 18 + r.nextInt(50)),

                    new Point(width * 4 / 16 + r.nextInt(20), width * 8 / 13 + r.nextInt(20)),
                    new Point(width * 2 / 16 + r.nextInt(30), height * 3 / 13 + r.nextInt(30)),};
        }
    }

    /**
     * @return DeviceView
     * @说明 产生icon
     */
    private DeviceView addIcon(FrameLayout absLayout, int count) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = 0;
        int height = 0;
        DeviceView device = new DeviceView(mContext);
        // The bean comes from the field iconIndex, not the loop counter below. Case 1 of mHandler calls
        // this before incrementing iconIndex, so each tick shows the next online device in list order.
        device.setBean(mDevicesInfoBeans.get(iconIndex));

        if (count < 10) {
            for (Point point : points) {
                boolean isUsed = false;
                // This loop's i only walks the existing children 0..count-1
                // to find which slots are taken.
                for (int i = 0; i < count; i++) {
                    View v = devicePool.getChildAt(i);
                    // Slot icons carry their Point under the R.id.tag key, which is set below on a
                    // new icon once a slot is picked.
                    Point tagPoint = (Point) v.getTag(R.id.tag);
                    // Point.equals compares x and y, so a slot counts as used when any child
                    // already sits on those exact coordinates.
                    if (point.equals(tagPoint)) {
                        isUsed = true;
                    }
                }

                // The first free slot wins. If none is free, the margins stay 0 and the icon goes
                // to the top-left corner.
                if (!isUsed) {
                    width = point.x;
                    height = point.y;
                    device.setTag(R.id.tag, point);
                    break;
                }
            }
        } else {
            // Seeded with the current time, like getWH, so these overflow positions differ from
            // one run to the next.
            Random r = new Random(System.currentTimeMillis());
            width = r.nextInt(450);
            height = r.nextInt(250);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        lp.leftMargin = width;
        lp.topMargin = height;
        absLayout.addView(device, lp);
        // The MAC is stored as the view's plain tag. It is separate from the keyed R.id.tag slot,
        // so later addIcon calls can still read the Point.
        device.setTag(mDevicesInfoBeans.get(iconIndex).getMac());
        return device;
    }
}
