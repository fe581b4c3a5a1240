/*
 * Runs the home screen for a connected box. While the phone's Wi-Fi is a recognised box network,
 * each refresh sends keyed socket requests for storage, battery, speed, connected devices,
 * messages, Wi-Fi credentials and network mode. Each reply callback runs off the main thread, so
 * it packs its result into a Message for mHandler, which updates the views. The network-info reply
 * starts a chain: on the SIM path it requests SIM info, and that reply then requests data usage
 * and data settings, which drive the flow label and ring. Six status panels are switched by layout
 * helpers that each make exactly one of them visible. At creation it also checks for an app
 * update, watches Wi-Fi state changes, and scans local images and videos on worker threads so they
 * can be queued for backup.
 */
package cn.cyvavia.s2_android.fragment;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.TabMainActivity;
import cn.cyvavia.s2_android.activity.NotificationBatteryInterface;
import cn.cyvavia.s2_android.activity.NotificationFlowInterface;
import cn.cyvavia.s2_android.activity.NotificationSSIDInterface;
import cn.cyvavia.s2_android.activity.ShareWiFiActivity;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
import cn.cyvavia.s2_android.activity.contactbackup.ContactBackUpActivity;
import cn.cyvavia.s2_android.activity.fileexplore.FileFragment;
import cn.cyvavia.s2_android.activity.flowsetting.FlowSettingActivity;
import cn.cyvavia.s2_android.activity.message.MessageActivity;
import cn.cyvavia.s2_android.activity.more.ModifyPassActivity;
import cn.cyvavia.s2_android.activity.more.UnauthorizedActivity;
import cn.cyvavia.s2_android.bean.DataBean;
import cn.cyvavia.s2_android.bean.DataReturnData;
import cn.cyvavia.s2_android.bean.DataSettingBean;
import cn.cyvavia.s2_android.bean.DataSettingReturnData;
import cn.cyvavia.s2_android.bean.DevicesInfoBean;
import cn.cyvavia.s2_android.bean.DevicesInfoReturnData;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.MessageAll;
import cn.cyvavia.s2_android.bean.MessageBean;
import cn.cyvavia.s2_android.bean.NetworkInfoBean;
import cn.cyvavia.s2_android.bean.NetworkInfoReturnData;
import cn.cyvavia.s2_android.bean.SimInfoBean;
import cn.cyvavia.s2_android.bean.SimInfoReturnData;
import cn.cyvavia.s2_android.bean.Update;
import cn.cyvavia.s2_android.bean.UpdateData;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.CheckUpdateCallBack;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MacAddressUtil;
import cn.cyvavia.s2_android.tool.Md5;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.NoticeUtil;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.UiUtils;
import cn.cyvavia.s2_android.tool.UpdateUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.tool.mina.MediaSync;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;
import cn.cyvavia.s2_android.view.GreenRoundView;

import com.jauker.widget.BadgeView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.mina.core.session.IoSession;

public class NewMainFragment extends LazyFragment {

    /**
     * Message codes for mHandler's switch. Each socket callback tags its Message with one of these
     * so the view update runs on the handler's thread. They must stay distinct from each other and
     * from the other literal codes that the switch also handles.
     */
    private final int SHOW_TOAST = 0x02;
    private final int SET_DEVICES = 0x03;
    private final int LEFT_DATA = 0x04;
    private final int NETWORK_INFO = 0x05;
    private final int CARRIER_INFO = 0x06;
    private final int BATTERY_INFO = 0x07;
    private final int STORAGE_INFO = 0x08;
    private final int MESSAGE_COUNT = 0x09;
    private final int AUTH_FAIL = 0x0A;
    private final int MESSAGE_PUSH = 0x0B;
    private final int SETTING_DATA = 0x0C;
    /**
     * Wi-Fi name and password parsed from the g_wifi_info reply by setSSID. They are static, so
     * they keep the last values across fragment instances, and they are put into the share-Wi-Fi
     * intent as extras.
     */
    public static String ssid = "";
    public static String password = "";
    /**
     * Set by getConnectInfo from the network-mode reply. It becomes false when a 0 appears after
     * the last occurrence of mode. The share screen receives the negated value as is_share.
     */
    public static boolean isPassword = true;
    /**
     * Only read here, in the empty-password check. The button handlers consult
     * TabMainActivity.isAuth instead.
     */
    public static boolean isAuth = true;

    /**
     * Every field annotated with ViewInject is filled by ViewUtils.inject in doCreateView. These
     * fields are null until then, so any helper that touches them must run after the view is
     * created.
     */
    @ViewInject(R.id.dianliang)
    private TextView mDianLiang;
    @ViewInject(R.id.rongliang)
    private TextView mStorageSize;
    @ViewInject(R.id.shebei)
    private TextView mConnectNums;
    @ViewInject(R.id.nowSpeed)
    private TextView mNowSpeed;
    @ViewInject(R.id.traffic_notice)
    private TextView mTrafficNotice;
    @ViewInject(R.id.liuliang111)
    private TextView mLeftData;
    @ViewInject(R.id.mb_text)
    private TextView mbText;
    @ViewInject(R.id.message)
    private TextView messageIcon;
    /**
     * Created in doCreateView. setMessageCount attaches it to the message icon, where it shows the
     * unread count.
     */
    private BadgeView mBadgeView;
    @ViewInject(R.id.speed_layout)
    private LinearLayout layoutTopSpeed;
    @ViewInject(R.id.layout_get_flow)
    private RelativeLayout layoutGetingFlow;
    @ViewInject(R.id.layout_no_sim_layout)
    private RelativeLayout layoutNoSimCard;
    @ViewInject(R.id.layout_no_network_layout)
    private RelativeLayout layoutNoNetwork;
    @ViewInject(R.id.unconnected_box_layout)
    private RelativeLayout layoutUnConnectBox;
    @ViewInject(R.id.layout_wifi)
    private RelativeLayout layoutWifi;
    @ViewInject(R.id.layout_flow)
    private RelativeLayout layoutFlowCircle;
    @ViewInject(R.id.get_flow_img)
    private ImageView getFlowImgCircle;
    @ViewInject(R.id.progress_circle)
    private GreenRoundView mGreenRoundView;
    @ViewInject(R.id.use_wifi)
    private ImageView useWifiIcon;
    @ViewInject(R.id.ssid_text)
    private TextView ssidText;
    /**
     * Obtained from the system in doCreateView. Nothing else in this class reads it.
     */
    NotificationManager mNotificationManager;
    /**
     * The host activity, cast to three notification interfaces in doCreateView. The activity must
     * implement all three, or the casts throw ClassCastException. Their setters are called only
     * while the notification_switcher preference is true.
     */
    private NotificationBatteryInterface mNotificationBatteryInterface;
    private NotificationSSIDInterface mNotificationSSIDInterface;
    private NotificationFlowInterface mNotificationFlowInterface;
    /**
     * True after a network-info reply with network_way 1 or any value other than 0. LEFT_DATA
     * draws the flow circle only while this is true and isWiFi is false.
     */
    private boolean isNetwork;
    /**
     * xUtils database created in doCreateView. LOCAL_IMG and LOCAL_VIDEO use it to look up earlier
     * uploads by their MD5 key.
     */
    private DbUtils mDbUtils;
    /**
     * Captured only when the fragment is attached during view creation. SETTING_DATA reads it for
     * the normal flow colour.
     */
    private Resources mResources;

    /**
     * Receives the filtered image and video lists that still need uploading.
     */
    private MediaSync mMediaClient;
    /**
     * Host activity. mHandler also checks it to drop messages that arrive before the view exists.
     */
    private Activity mActivity;

    /**
     * Opens the file screen only when the box is connected and the user is authorised. An
     * unauthorised user gets the unauthorised screen instead. When not connected, a toast is shown
     * and nothing starts.
     */
    @OnClick(R.id.file)
    private void file(View view) {
        if (isConnectBox) {
            if (!TabMainActivity.isAuth) {
                startActivity(new Intent(mContext,
                        UnauthorizedActivity.class));
            } else {
                startActivity(new Intent(mContext,
                        FileFragment.class));
            }
        } else {
            AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
        }
    }

    /**
     * Same connection and authorisation gate as file(), leading to the sharing screen.
     */
    @OnClick(R.id.gongxiang)
    private void share(View view) {
        if (isConnectBox) {
            if (!TabMainActivity.isAuth) {
                startActivity(new Intent(mContext,
                        UnauthorizedActivity.class));
            } else {
                startActivity(new Intent(mContext,
                        GongXiangFragment.class));
            }
        } else {
            AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
        }
    }

    /**
     * Same gate again, leading to the data-plan settings screen.
     */
    @OnClick(R.id.liuliang)
    private void flowSetting(View view) {
        if (isConnectBox) {
            if (!TabMainActivity.isAuth) {
                startActivity(new Intent(mContext,
                        UnauthorizedActivity.class));
            } else {
                startActivity(new Intent(mContext,
                        FlowSettingActivity.class));
            }
        } else {
            AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
        }
    }

    /**
     * Called from MESSAGE_COUNT on the handler thread. setHideOnNull hides the badge when
     * messageCount is 0. setTargetView attaches the badge to the message icon each time this runs.
     */
    private void setMessageCount() {
        mBadgeView.setBadgeCount(messageCount);
        mBadgeView.setHideOnNull(true);
        mBadgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        mBadgeView.setTargetView(messageIcon);
    }

    /**
     * One handler for several ids. Each case below decides on its own whether it needs the box
     * connection or authorisation. An id that matches no case gets no action.
     */
    @OnClick({R.id.wenjian, R.id.button_share_wifi, R.id.tongbu, R.id.message, R.id.address_book, R.id.unconnected_box_layout})
    private void click(View view) {
        switch (view.getId()) {
            // This entry opens the file screen directly, without the connection and authorisation
            // checks that file() applies.
            case R.id.wenjian:
                Intent intent = new Intent(mContext,
                        FileFragment.class);
                startActivity(intent);
                break;
            // The intent carries the last connected-devices reply, the SSID, the password, and
            // is_share, which is true when the network mode contained a 0. The screen starts only
            // after setDevicesNums has stored a reply. A tap before that does nothing.
            case R.id.button_share_wifi:
                Intent intent_wifi = new Intent(mContext,
                        ShareWiFiActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", mDevicesInfoReturnData);
                intent_wifi.putExtras(bundle);
                intent_wifi.putExtra("ssid", ssid);
                intent_wifi.putExtra("is_share", !isPassword);
                intent_wifi.putExtra("password", password);
                if (mDevicesInfoReturnData != null) {
                    startActivity(intent_wifi);
                    MobclickAgent.onEvent(mContext, "share_wifi_activity");
                    // The slide transition is applied only when the activity was actually started,
                    // because it sits inside the null check.
                    getActivity().overridePendingTransition(R.anim.activity_in,
                            R.anim.activity_out);
                }
                break;
            case R.id.tongbu:
                startActivity(new Intent(mContext, ContactBackUpActivity.class));
                break;
            // The message screen uses the same connection and authorisation gate as the file,
            // share and flow buttons.
            case R.id.message:
                if (isConnectBox) {
                    if (!TabMainActivity.isAuth) {
                        startActivity(new Intent(mContext,
                                UnauthorizedActivity.class));
                    } else {
                        MobclickAgent.onEvent(mContext, "message_activity");
                        startActivity(new Intent(mContext, MessageActivity.class));
                    }
                } else {
                    AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
                }
                break;
        }
    }

    /**
     * Reports the back press as not handled, so the caller's default back behaviour applies.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Unread count. Each g_message_list reply rebuilds it on a socket thread, and setMessageCount
     * reads it on the handler thread. onPause zeroes it.
     */
    private int messageCount = 0;

    /**
     * Every return to this screen refreshes all box data through setInfo, and the analytics resume
     * here is paired with the pause in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
        setInfo();
    }

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Inflates the layout and injects views first, because every helper called below touches
        // injected fields.
        View view = inflater.inflate(R.layout.new_main, container, false);
        ViewUtils.inject(this, view);
        Animation loadAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.main_circle);
        // Stores the host activity before any message can be handled, since mHandler ignores
        // messages while it is null.
        mActivity = getActivity();
        mNotificationBatteryInterface = (NotificationBatteryInterface) mActivity;
        mNotificationSSIDInterface = (NotificationSSIDInterface) mActivity;
        mNotificationFlowInterface = (NotificationFlowInterface) mActivity;
        // The rotating image plays while the loading panel shows. setGetFlowLayout makes that
        // panel the starting state.
        getFlowImgCircle.startAnimation(loadAnimation);
        setGetFlowLayout();
        NullPasswordDialog = new GeneralDialog(mContext);
        mBadgeView = new BadgeView(mContext);
        mMediaClient = new MediaSync(mContext);
        // If the current Wi-Fi is not a box, this switches to the disconnected panel immediately.
        // That also clears isBox, so the setInfo call in the following onResume keeps the panel
        // instead of sending requests.
        if (!MacAddressUtil.isConnectBox(mContext)) {
            setUnconnectBoxLayout();
        }
        // getResources requires an attached fragment. mResources is set only when attached, and
        // SETTING_DATA depends on it being set.
        if (isAdded()) {
            mResources = getResources();
        }
        // Placeholder carrier text and a speed of 0 stay until the network-info reply arrives.
        setNetworkCarrier("运营商获取中");
        setNowSpeed(0);
        // The Wi-Fi icon is an animation-list drawable. It must be set before getDrawable is cast
        // to AnimationDrawable and started.
        useWifiIcon.setImageResource(R.drawable.main_use_wifi_anim);
        AnimationDrawable anim = (AnimationDrawable) useWifiIcon.getDrawable();
        anim.start();
        // The general dialog is created here and dismissed by the Wi-Fi receiver when a box
        // network is joined.
        mGeneralDialog = new GeneralDialog(mContext);
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mUpdateUtil = new UpdateUtil(mContext);
        // Shows the update dialog only when the reply code is 200 and the first entry's
        // version_code is higher than the installed one. For example, remote 12 against installed
        // 11 shows it, and equal codes do not. The other callbacks do nothing.
        mUpdateUtil.checkUpdate(new CheckUpdateCallBack() {

            @Override
            public void onSuccess(UpdateData data) {
                if (data.getCode() == 200) {
                    List<Update> datas = data.getData();
                    if (datas != null && datas.size() > 0) {
                        Update upData = datas.get(0);
                        int version_code = upData.getVersion_code();
                        if (version_code > UpdateUtil
                                .getVerCode(NewMainFragment.this.mContext)) {
                            mUpdateUtil.showUpdateDialog(upData,
                                    NewMainFragment.this.mContext);
                        }
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure() {

            }

        });
        // The database must exist before LOCAL_IMG or LOCAL_VIDEO is handled. Both are sent only
        // by the scans started below, so creating it first guarantees the lookup has it.
        mDbUtils = DbUtils.create(mContext);
        // The image scan runs off the main thread because it reads the media store and loads a
        // thumbnail for each row. imgs is assigned before LOCAL_IMG is sent, so the handler
        // iterates the complete list. The message is sent only when the img_backup preference is
        // true.
        new Thread(new Runnable() {

            @Override
            public void run() {
                imgs = getLocalImages();
                boolean isSync = AbSharedUtil.getBoolean(mContext, "img_backup", false);
                if (isSync) {
                    mHandler.sendEmptyMessage(LOCAL_IMG);
                }
            }
        }).start();
        // The video scan starts its own worker thread, so both scans run in parallel.
        getVideos();
        // Listens for Wi-Fi network state changes to switch between the box and disconnected
        // states. onDestroy removes the registration.
        IntentFilter iFilter = new IntentFilter(
                WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mWifiStateReceiver, iFilter);
        // The badge starts hidden with a count of 0 until the first message-count reply.
        mBadgeView.setHideOnNull(true);
        mBadgeView.setBadgeCount(0);
        return view;
    }

    /**
     * Created in doCreateView and used by the update callback to show the dialog.
     */
    private UpdateUtil mUpdateUtil;

    /**
     * Loading state: the speed bar and loading panel are visible and the other five panels are
     * hidden.
     */
    private void setGetFlowLayout() {
        layoutTopSpeed.setVisibility(View.VISIBLE);
        layoutGetingFlow.setVisibility(View.VISIBLE);
        layoutNoSimCard.setVisibility(View.GONE);
        layoutNoNetwork.setVisibility(View.GONE);
        layoutUnConnectBox.setVisibility(View.GONE);
        layoutWifi.setVisibility(View.GONE);
        layoutFlowCircle.setVisibility(View.GONE);
    }

    /**
     * Disconnected state. It clears isBox so setInfo skips all socket requests, and it sets the
     * carrier label to unknown. It also zeroes battery, storage and device counts and shows only
     * the disconnected panel, hiding the speed bar too.
     */
    private void setUnconnectBoxLayout() {
        isBox = false;
        setNetworkCarrier("未知");
        mDianLiang.setText("0");
        mStorageSize.setText("0");
        mConnectNums.setText("0");
        layoutTopSpeed.setVisibility(View.GONE);
        layoutGetingFlow.setVisibility(View.GONE);
        layoutNoSimCard.setVisibility(View.GONE);
        layoutNoNetwork.setVisibility(View.GONE);
        layoutUnConnectBox.setVisibility(View.VISIBLE);
        layoutWifi.setVisibility(View.GONE);
        layoutFlowCircle.setVisibility(View.GONE);
    }

    /**
     * Refresh entry point, called by onResume and by the Wi-Fi receiver. Resetting
     * isSettingFlowFirst lets the next SETTING_DATA reply redraw the flow. SIM info, usage and
     * settings are not requested here; the NETWORK_INFO and CARRIER_INFO handlers request them
     * once the network type is known.
     */
    private void setInfo() {
        if (isBox) {
            isSettingFlowFirst = false;
            setGetFlowLayout();
            setNetworkCarrier("运营商获取中");
            setStorageSize();
            setBattery();
            setNowSpeed();
            setDevicesNums();
            getMessageCount();
            setSSID();
            getConnectInfo();
        } else {
            setUnconnectBoxLayout();
        }
    }

    /**
     * Fills the network_carrier format string with the given carrier, removes any literal unknown,
     * and appends a colon. It is skipped while detached, because getResources would throw there.
     * The result goes into ssidText, which labels the carrier.
     */
    private void setNetworkCarrier(String carrier) {
        if (isAdded()) {
            String operator = getResources().getString(R.string.network_carrier);
            operator = String.format(operator, carrier);
            if (operator != null)
                operator = operator.replace("unknown", "");
            ssidText.setText(operator + ":");
        }
    }

    /**
     * Last network_way from g_network_info. The value 1 selects external Wi-Fi, 0 no network, and
     * any other value the SIM path, as decided in NETWORK_INFO.
     */
    private int networkWay = 2;
    /**
     * True only after a network-info reply with way 1. CARRIER_INFO ignores its message while this
     * is true.
     */
    private boolean isWiFi;
    /**
     * Becomes false only when g_sim_info reports have_sim 0. The usage and settings replies are
     * posted to mHandler only while it is true.
     */
    private boolean haveSim = true;
    /**
     * Data amounts in MB (bytes divided by 1024 twice). LEFT_DATA sets both used and left,
     * SETTING_DATA sets only used, and the 999 and 1000 steps read them.
     */
    double used;
    double left;
    /**
     * Online device count from the last connected-devices reply. It is static so other classes can
     * read it.
     */
    public static int mDevicesNum;
    /**
     * Whether the joined Wi-Fi is a box. setInfo sends requests only while it is true. The
     * receiver and setUnconnectBoxLayout update it.
     */
    private boolean isBox = true;
    private GeneralDialog mGeneralDialog;

    /**
     * 设置当前网速
     */
    private void setNowSpeed(double flow) {
        // Input is in KB/s. From 1024 upward it shows whole MB/s, truncated. For example, 1536
        // shows 1MB/s, 512.5 shows 512.5KB/s, and 0 shows 0KB/s rather than 0.0KB/s.
        if (flow == 0) {
            mNowSpeed.setText("0KB/s");
        } else if (flow >= 1024) {
            mNowSpeed.setText((int) (flow / 1024) + "MB/s");
        } else {
            mNowSpeed.setText(flow + "KB/s");
        }
    }

    /**
     * Static lists written by the scan threads and read by the backup handlers. They stay null
     * until a scan assigns them.
     */
    public static List<MediaBean> imgs;
    public static List<MediaBean> videos;

    /**
     * Runs on a worker thread. It queries external images sorted by bucket name and returns an
     * empty list when the query throws or returns null. Each row becomes a MediaBean with type 1,
     * marked local, holding the path, file name, row id, file modification time and a micro
     * thumbnail.
     */
    private List<MediaBean> getLocalImages() {
        List<MediaBean> imagePaths = new ArrayList<MediaBean>();
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, Media.BUCKET_DISPLAY_NAME);
            if (cursor == null) {
                return imagePaths;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return imagePaths;
        }
        // The loop walks exactly getCount rows. With zero rows it never runs, and an empty list is
        // returned after closing the cursor.
        cursor.moveToFirst();

        int counter = 0;
        int fileNum = cursor.getCount();
        while (counter < fileNum) {
            String _path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
            long id = cursor.getLong(cursor.getColumnIndex("_ID"));
            Bitmap bitmap = null;
            try {
                bitmap = Thumbnails.getThumbnail(cr, id, Thumbnails.MICRO_KIND, null);
            } catch (Exception e) {
                // When the thumbnail call throws, a placeholder drawable is decoded instead, so
                // every entry still gets a bitmap.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pictures_no);
            }
            MediaBean vb = new MediaBean();
            vb.setUrl(_path);
            File _file = new File(_path);
            // File.lastModified returns 0 for a missing file, so such entries get date 0. That
            // date also feeds the MD5 upload key.
            long mLastModDate = _file.lastModified();
            int photoIDIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
            String photoId = cursor.getString(photoIDIndex);
            // The row id is read again as a string and must parse as an int to become the media
            // id.
            vb.setMedia_id(Integer.valueOf(photoId));
            vb.setUp_date(mLastModDate);
            vb.setType(1);
            vb.setLocal(true);
            vb.setVideoBitmap(bitmap);
            vb.setName(_file.getName());
            imagePaths.add(vb);
            counter++;
            cursor.moveToNext();
        }

        cursor.close();
        return imagePaths;
    }

    /**
     * Message codes for the backup checks. Each scan thread sends its code, and they must differ
     * from every other code in mHandler's switch.
     */
    private static final int LOCAL_IMG = 291;
    private static final int LOCAL_VIDEO = 564;

    /**
     * Video version of the image scan, on its own thread. Entries get type 2 and no media id. When
     * the query returns null, videos keeps its previous value and no message is sent. LOCAL_VIDEO
     * follows only after the full list is built, and only when the video_backup preference is
     * true.
     */
    private void getVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                Cursor c = cr.query(Video.Media.EXTERNAL_CONTENT_URI, null, null,
                        null, null);
                if (c != null) {
                    videos = new ArrayList<MediaBean>();
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        long id = c.getLong(c.getColumnIndex("_ID"));
                        String url = c.getString(c
                                .getColumnIndex(Video.Media.DATA));
                        Bitmap bitmap = null;
                        try {
                            bitmap = Video.Thumbnails.getThumbnail(cr, id,
                                    Video.Thumbnails.MICRO_KIND, null);
                        } catch (Exception e) {
                            // When the thumbnail call throws, a placeholder video drawable is used
                            // instead.
                            bitmap = BitmapFactory.decodeResource(
                                    getResources(),
                                    R.drawable.video_no);
                        }
                        MediaBean vb = new MediaBean();
                        vb.setVideoBitmap(bitmap);
                        vb.setUrl(url);
                        vb.setLocal(true);
                        File file = new File(url);
                        long mLastModDate = file.lastModified();
                        vb.setName(file.getName());
                        vb.setUp_date(mLastModDate);
                        vb.setType(2);
                        videos.add(vb);
                        c.moveToNext();
                    }
                    c.close();
                    boolean isSync = AbSharedUtil.getBoolean(mContext, "video_backup", false);
                    if (isSync) {
                        mHandler.sendEmptyMessage(LOCAL_VIDEO);
                    }
                }
            }
        }).start();

    }

    /**
     * Returns the latest connected-devices reply stored by setDevicesNums. It is null until the
     * first reply arrives.
     */
    public static DevicesInfoReturnData getDevicesInfoReturnData() {
        return mDevicesInfoReturnData;
    }

    private static DevicesInfoReturnData mDevicesInfoReturnData;

    /**
     * 得到主机名称
     */
    public static String getHostName() {
        // Reads the net.hostname system property through Build's non-public getString method by
        // reflection. Any failure, including a null result whose toString throws, leaves the empty
        // string.
        String ret = "";
        try {
            Method get = Build.class.getDeclaredMethod("getString",
                    String.class);
            get.setAccessible(true);
            ret = get.invoke(null, "net.hostname").toString();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 得到存储容量
     */
    private void setStorageSize() {
        // Requests g_storage_info on the long_time connection. The same callback also reacts to an
        // o_message_push response by forwarding the pushed message to MESSAGE_PUSH.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_storage_info");
        map.put("connect", "long_time");
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object result, String response) {

                String str = result.toString();
                if ("g_storage_info".equals(response)) {
                    // Takes the number after sd_free": up to the next comma, or up to the closing
                    // brace when no comma follows. For example, {"sd_free":2147483648} yields
                    // 2147483648 bytes.
                    int begin = str.indexOf("sd_free\":");
                    int end = str.indexOf(",", begin);
                    if (end == -1) {
                        end = str.indexOf("}", begin);
                    }
                    String substring = str.substring(begin, end);
                    String replace = substring.replace("sd_free\":", "");
                    long freeBytes = Long.valueOf(replace);
                    // A zero reading clears hasSDCard. This code never sets it back to true.
                    if (freeBytes == 0) {
                        hasSDCard = false;
                    }
                    // Converts bytes to GB, then rounds half-up to one decimal. For example,
                    // 2147483648 bytes gives 2.0.
                    double sizeGB = (double) freeBytes / 1024 / 1024 / 1024;
                    BigDecimal decimal = new BigDecimal(sizeGB);
                    sizeGB = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

                    String storage = "0";
                    DecimalFormat df = new DecimalFormat("##.0");
                    // For zero or less, "##.0" formats 0.0 as .0, which becomes 0.0 after the
                    // prefix. A positive value keeps one digit after the point, so 15.3 stays
                    // 15.3. IS_HAVE_SDCARD becomes 0 or 1 to match.
                    if (sizeGB <= 0) {
                        storage = "0" + df.format(sizeGB);
                        IS_HAVE_SDCARD = 0;
                    } else {
                        String text = sizeGB + "";
                        storage = text.substring(0, text.lastIndexOf(".") + 2);
                        IS_HAVE_SDCARD = 1;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("storage", storage);
                    Message message = new Message();
                    message.what = STORAGE_INFO;
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } else if ("o_message_push".equals(response)) {
                    // Uses only the first message of the pushed list, and MESSAGE_PUSH handles it
                    // on the handler thread.
                    MessageAll messageAll = JsonUtil.getBeanData(str,
                            MessageAll.class);
                    List<MessageBean> messages = messageAll.getData();
                    MessageBean mb = messages.get(0);
                    Message message = new Message();
                    message.what = MESSAGE_PUSH;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", mb);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void failure(IoSession session, Object result, String response) {

            }

            @Override
            public void exceptionCaught(IoSession iosession, Throwable cause) {

            }
        });
    }

    /**
     * Storage flags shared statically. hasSDCard is only ever cleared, while IS_HAVE_SDCARD is
     * rewritten on each storage reply.
     */
    public static boolean hasSDCard = true;
    public static int IS_HAVE_SDCARD = 1;

    /**
     * 得到电池电量
     */
    private void setBattery() {
        // Requests g_battery_info on the long_time connection and posts the raw percentage text to
        // BATTERY_INFO.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_battery_info");
        map.put("connect", "long_time");
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object result, String response) {
                if ("g_battery_info".equals(response)) {
                    String str = result.toString();
                    // Takes the text after percent": up to the closing brace, falling back to a
                    // comma when no brace follows. For example, {"percent":85} yields 85.
                    int begin = str.indexOf("percent\":");
                    int end = str.indexOf("}", begin);
                    if (end == -1) {
                        end = str.indexOf(",", begin);
                    }
                    String substring = str.substring(begin, end);
                    String replace = substring.replace("percent\":", "");
                    Message msg = new Message();
                    msg.what = BATTERY_INFO;
                    Bundle bundle = new Bundle();
                    bundle.putString("battery", replace);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void failure(IoSession iosession, Object obj, String response) {
            }

            @Override
            public void exceptionCaught(IoSession iosession, Throwable cause) {
                System.out.println(1);
            }
        });
    }

    /**
     * 获取当前网速
     */
    private void setNowSpeed() {
        // Requests g_network_info and parses it as JSON, using only the first entry. network_way
        // picks the panel in NETWORK_INFO. The speed is divided by 1024 and formatted in Locale.US
        // with two decimals, so its dot parses back with Double.parseDouble. For example, speed
        // 2048 becomes 2.00 and is shown as 2.0KB/s.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_network_info");
        map.put("connect", "long_time");
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object result, String response) {
                if ("g_network_info".equals(response)) {
                    String str = result.toString();
                    NetworkInfoReturnData info = JsonUtil.getBeanData(str,
                            NetworkInfoReturnData.class);
                    NetworkInfoBean networkInfoBean = info.getData().get(0);
                    // networkWay is written here on the socket thread and also passed in the
                    // bundle. The handler reads the bundle copy.
                    networkWay = Integer
                            .valueOf(networkInfoBean.getNetwork_way());
                    Message message = new Message();
                    message.what = NETWORK_INFO;
                    Bundle bundle = new Bundle();
                    double speed = Double.parseDouble(networkInfoBean
                            .getSpeed()) / 1024;
                    bundle.putInt("network_way", networkWay);
                    bundle.putString("speed",
                            String.format(Locale.US, "%.2f", speed));
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void failure(IoSession session, Object result, String response) {
            }

            @Override
            public void exceptionCaught(IoSession iosession, Throwable cause) {
            }
        });

    }

    /**
     * 获取连接设备数量
     */
    private void setDevicesNums() {
        // Requests the connected-devices list, stores the whole reply statically for the share
        // screen, and counts entries whose is_online is the string 1. For example, three devices
        // with 1, 0 and 1 give 2.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_wifi_connect_devices");
        map.put("connect", "long_time");
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object result, String response) {
                if ("g_wifi_connect_devices".equals(response)) {
                    String str = result.toString();
                    mDevicesInfoReturnData = JsonUtil.getBeanData(str,
                            DevicesInfoReturnData.class);
                    int num = 0;
                    for (DevicesInfoBean device : mDevicesInfoReturnData
                            .getData()) {
                        if ("1".equals(device.getIs_online())) {
                            num++;
                        }
                    }
                    Message msg = new Message();
                    msg.what = SET_DEVICES;
                    Bundle bundle = new Bundle();
                    mDevicesNum = num;
                    bundle.putInt("num", num);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void failure(IoSession iosession, Object obj, String response) {

            }

            @Override
            public void exceptionCaught(IoSession iosession, Throwable cause) {

            }
        });
    }

    /**
     * Requests up to 1000 messages from page 1 and counts those with status 0. messageCount is
     * zeroed first, so repeated replies replace the count instead of adding to it. A failure posts
     * SHOW_TOAST.
     */
    private void getMessageCount() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_message_list");
        map.put("page", 1);
        map.put("size", 1000);
        map.put("connect", "long_time");
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object result, String response) {
                if ("g_message_list".equals(response)) {
                    messageCount = 0;
                    String str = result.toString();
                    MessageAll messageAll = JsonUtil.getBeanData(str,
                            MessageAll.class);
                    assert messageAll != null;
                    for (MessageBean mb : messageAll.getData()) {
                        if (mb.getStatus() == 0) {
                            messageCount++;
                        }
                    }
                    mHandler.sendEmptyMessage(MESSAGE_COUNT);
                }
            }

            @Override
            public void failure(IoSession session, Object result, String response) {
                mHandler.sendEmptyMessage(SHOW_TOAST);
            }

            @Override
            public void exceptionCaught(IoSession iosession, Throwable cause) {

            }
        });

    }

    /**
     * Sends the phone's Wi-Fi MAC as device, without the long_time connect flag the other requests
     * carry. The reply's SSID and password feed the share screen, the empty-password check and the
     * SSID notification.
     */
    private void setSSID() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_wifi_info");
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object result, String response) {
                if ("g_wifi_info".equals(response)) {
                    String str = result.toString();
                    // Each value runs from its quoted key to the next quote-comma, and all quotes
                    // are then stripped. For example, "ssid":"Home","password":"abc", gives Home
                    // and abc. Each value must be followed by a quote-comma.
                    int begin = str.indexOf("\"ssid\":");
                    int end = str.indexOf("\",", begin);
                    int begin1 = str.indexOf("\"password\":");
                    int end1 = str.indexOf("\",", begin1);
                    String substring = str.substring(begin, end);
                    String substring1 = str.substring(begin1, end1);
                    ssid = substring.replace("\"ssid\":",
                            "").replace("\"", "");
                    password = substring1.replace("\"password\":",
                            "").replace("\"", "");
                    // Code 12222 triggers the empty-password dialog check on the handler thread
                    // now that the password is known.
                    mHandler.sendEmptyMessage(12222);
                    AbSharedUtil.putString(mContext,
                            "notification_ssid", ssid);
                    boolean isChecked = AbSharedUtil.getBoolean(mContext,
                            "notification_switcher", false);
                    if (isChecked) {
                        mNotificationSSIDInterface.setSSID(ssid);
                    }
                }
            }

            @Override
            public void failure(IoSession iosession, Object result, String response) {

            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
            }
        });
    }

    /**
     * Requests g_network_mode and keeps the text from the last occurrence of mode onward. Any 0 in
     * that text, even inside a larger number, clears isPassword. For example, mode":1} keeps it
     * true and mode":10} clears it. No message is posted, and the value is read when the share
     * button is tapped.
     */
    private void getConnectInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_network_mode");
        map.put("connect", "long_time");
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object result, String response) {
                if ("g_network_mode".equals(response)) {
                    String str = result.toString();
                    int begin = str.lastIndexOf("mode");
                    str = str.substring(begin);
                    boolean contains = str.contains("0");
                    isPassword = !contains;
                }
            }

            @Override
            public void failure(IoSession session, Object result, String response) {

            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
    }

    /**
     * Bound to the looper of the thread that creates the fragment. Socket callbacks and scan
     * threads post all their view updates here instead of touching views directly.
     */
    Handler mHandler = new Handler() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops every message when the host activity was never captured or the fragment is
            // detached. This keeps late replies from touching views or resources.
            if (mActivity == null || !isAdded()) {
                return;
            }
            switch (msg.what) {
                case SHOW_TOAST:
                    // Shows the text stored under TEXT, as packed by showToast.
                    AbToastUtil.showToast(mContext, msg.getData().getString("TEXT"));
                    break;
                case SET_DEVICES:
                    // Shows the online device count computed in setDevicesNums.
                    mConnectNums.setText(msg.getData().getInt("num") + "");
                    break;
                case LEFT_DATA://获取流量用量
                    // Stores total, used and left in MB and starts shownFlow at total. The panel
                    // switch and animation happen only on the SIM path, with no Wi-Fi and a
                    // network present.
                    total = msg.getData().getDouble("total_data");
                    shownFlow = total;
                    used = msg.getData().getDouble("used_data");
                    left = msg.getData().getDouble("left_data");
                    if (!isWiFi && isNetwork) {
                        setFlowCircleLayout();
                        // Draws at most once per fragment, because isFlowFirst starts false and is
                        // flipped only inside this block. It also draws only while monitoring is
                        // still -1, that is, before any SETTING_DATA reply.
                        if (!isFlowFirst && monitoring == -1) {
                            mTrafficNotice.setText(getString(R.string.traffic));
                            setFlowStates(total);
                            // Counts the label down from total to left. For example, total 2048
                            // and left 1024 animate it from 2.0 GB down to 1.0 GB.
                            runFlowAnim(total, left);
                            // The ring animation is skipped when total is 0.
                            if (total != 0) {
                                mGreenRoundView.startAnim(total, used, 2000);
                            }
                            isFlowFirst = !isFlowFirst;
                        }
                    }
                    break;
                case NETWORK_INFO:
                    // The speed string was formatted with a dot in Locale.US, so it parses back to
                    // a double here.
                    setNowSpeed(Double
                            .parseDouble(msg.getData().getString("speed")));
                    // Way 1 selects the external Wi-Fi label and panel. Way 0 selects the
                    // no-network panel. Any other value selects the SIM path, which requests SIM
                    // info through setOperator. The isWiFi and isNetwork values set here gate
                    // CARRIER_INFO and LEFT_DATA.
                    if (msg.getData().getInt("network_way") == 1) {
                        isWiFi = true;
                        isNetwork = true;
                        setNetworkCarrier("外接WiFi");
                        setWiFiLayout();
                    } else if (msg.getData().getInt("network_way") == 0) {
                        isWiFi = false;
                        isNetwork = false;
                        setNoNetworkLayout();
                    } else {
                        isNetwork = true;
                        isWiFi = false;
                        setOperator();
                    }
                    break;
                case CARRIER_INFO:
                    // Ignored when the last network-info reply said Wi-Fi. Only the value 1 counts
                    // as a SIM here, while setOperator sets haveSim true for every value except 0.
                    // With a SIM, the carrier plus mode is shown and both usage and settings are
                    // requested.
                    String have_sim = msg.getData().getString("have_sim");
                    if (!isWiFi) {
                        if ("1".equals(have_sim)) {
                            setNetworkCarrier(msg.getData().getString("operator"));
                            setDataInfo();
                            setSettingsDataInfo();
                        } else {
                            setNetworkCarrier("无SIM卡");
                            setNoSimLayout();
                        }
                    }
                    break;
                case BATTERY_INFO:
                    // Shows the raw percentage, stores it with a percent sign for the
                    // notification, and pushes it to the notification only while the switch is on.
                    mDianLiang.setText(msg.getData().getString("battery"));
                    AbSharedUtil.putString(mContext,
                            "notification_battery",
                            msg.getData().getString("battery") + "%");
                    boolean isChecked = AbSharedUtil.getBoolean(mContext,
                            "notification_switcher", false);
                    if (isChecked) {
                        mNotificationBatteryInterface.setBattery(msg.getData()
                                .getString("battery") + "%");
                    }
                    break;
                case STORAGE_INFO:
                    // Shows the storage text built in setStorageSize, such as 0.0 or 15.3.
                    mStorageSize.setText(msg.getData().getString("storage"));
                    break;
                case MESSAGE_COUNT:
                    // Attaches the badge with the count rebuilt by the last message-list reply.
                    setMessageCount();
                    break;
                case MESSAGE_PUSH:
                    // Refreshes the unread count first. The user is then told through a system
                    // notice when the app is not in the foreground, or through an s2_notice
                    // broadcast carrying the message bean and its detail when it is.
                    getMessageCount();
                    MessageBean bean = (MessageBean) msg.getData().getSerializable("bean");
                    if (!UiUtils.isRunningForeground(mContext)) {
                        String content = mContext.getString(R.string.notice_message) + "  " + bean.getDetail();
                        // NoticeUtil.messagebean is set before sendNotice, so the notice has the
                        // bean available.
                        NoticeUtil.messagebean = bean;
                        NoticeUtil.sendNotice(mContext, content);
                    } else {
                        Intent intent = new Intent("s2_notice");
                        intent.putExtra("from", "message");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", bean);
                        intent.putExtras(bundle);
                        intent.putExtra("content", bean.getDetail());
                        mContext.sendBroadcast(intent);
                    }
                    break;
                case AUTH_FAIL:
                    // Code 5 with is_get true, or code 7 alone, builds a centred dialog whose
                    // confirm button calls requestAuth and whose cancel button only dismisses.
                    String code = msg.getData().getString("code");
                    boolean isGet = msg.getData().getBoolean("is_get", false);
                    if ("5".equals(code) && isGet) {
                        final GeneralDialog dialog = new GeneralDialog(mContext);
                        dialog.setTitle("提示");
                        dialog.setContent("请启动showboom给本机授权操作权限！");
                        dialog.setYes("发送申请");
                        dialog.setNo("取消");
                        dialog.setShowPosition(Gravity.CENTER);
                        dialog.setDialogMargin(50, 0, 50, 0);
                        dialog.setClickListener(new BaseDialog.ButtonClickListener() {

                            @Override
                            public void okClick() {
                                requestAuth();
                                dialog.dismiss();
                            }

                            @Override
                            public void cancleClick() {
                                dialog.dismiss();
                            }
                        });
                        if (!dialog.isShowing()) {
                        }
                    } else if ("7".equals(code)) {
                        final GeneralDialog dialog = new GeneralDialog(mContext);
                        dialog.setTitle("提示");
                        dialog.setContent("授权被拒绝,请重新申请授权！");
                        dialog.setYes("发送申请");
                        dialog.setNo("取消");
                        dialog.setShowPosition(Gravity.CENTER);
                        dialog.setDialogMargin(50, 0, 50, 0);
                        dialog.setClickListener(new BaseDialog.ButtonClickListener() {

                            @Override
                            public void okClick() {
                                requestAuth();
                                dialog.dismiss();
                            }

                            @Override
                            public void cancleClick() {
                                dialog.dismiss();
                            }
                        });
                        if (!dialog.isShowing()) {
                        }
                    }
                    break;
                case SETTING_DATA:
                    // isSettingFlowFirst is reset by each refresh, so the settings view is drawn
                    // once per refresh. Later replies of the same refresh are ignored.
                    if (!isSettingFlowFirst) {
                        isSettingFlowFirst = true;
                        // A flag of 1 means data monitoring is on. Storing it here also stops
                        // later LEFT_DATA messages from drawing, because those require monitoring
                        // -1.
                        monitoring = msg.getData().getInt("monitoring");
                        long warnData = msg.getData().getLong("warnData");
                        total = msg.getData().getDouble("total_data");
                        used = msg.getData().getDouble("used_data");
                        double settingleft = msg.getData().getDouble("left_data");
                        // Counts the label up from 0 to the remaining amount and fills the ring by
                        // used out of total. With nothing remaining, it shows 0 and an empty ring.
                        // For example, total 1024 and used 256 give 768, so the label runs from 0
                        // to 768 MB.
                        if (monitoring == 1) {//开启流量监控
                            mTrafficNotice.setText(getString(R.string.traffic));
                            if (settingleft > 0) {
                                runFlowAnim(0, settingleft);
                                if (total != 0) {
                                    mGreenRoundView.startAnim(total, used, 2000);
                                }
                            } else {
                                runFlowAnim(0, 0);
                                if (total != 0) {
                                    mGreenRoundView.startAnim(total, 0, 2000);
                                }
                            }
                        } else {//关闭流量监控
                            // With monitoring off, the label shows usage in the normal colour. It
                            // counts from total down to used; for example, total 1024 and used 256
                            // run it from 1.0 GB down to 256 MB.
                            mTrafficNotice.setText(getString(R.string.use_traffic));
                            mLeftData.setTextColor(mResources.getColor(R.color.flow_normal));
                            mGreenRoundView.setNormalColor();
                            mGreenRoundView.startAnim(total, settingleft, 2000);
                            runFlowAnim(total, used);
                        }
                    }
                    break;
                case LOCAL_IMG:
                    // Each image is keyed by the MD5 of its name plus modification time in the
                    // UploadBean table. Files with the same name and time share one key. Images
                    // with a successful upload row get state 2 and are skipped. All others get
                    // state 1 and go out in one batch with the image flag true.
                    List<MediaBean> imgs_tmp = new ArrayList<MediaBean>();
                    for (MediaBean mb : imgs) {
                        String md5 = Md5.generate(mb.getName() + mb.getUp_date());
                        UploadBean first;
                        try {
                            first = mDbUtils.findFirst(Selector.from(UploadBean.class)
                                    .where("md5", "=", md5));
                            if (first != null && first.isSuccess()) {
                                if (first.isSuccess()) {
                                    mb.setUploadState(2);
                                }
                            } else {
                                imgs_tmp.add(mb);
                                mb.setUploadState(1);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    mMediaClient.sendMedia(imgs_tmp, true);
                    break;
                case LOCAL_VIDEO:
                    // Same upload filtering for videos, sent with the image flag false.
                    List<MediaBean> videos_tmp = new ArrayList<MediaBean>();
                    for (MediaBean mb : videos) {
                        String md5 = Md5.generate(mb.getName() + mb.getUp_date());
                        UploadBean first;
                        try {
                            first = mDbUtils.findFirst(Selector.from(UploadBean.class)
                                    .where("md5", "=", md5));
                            if (first != null && first.isSuccess()) {
                                if (first.isSuccess()) {
                                    mb.setUploadState(2);
                                }
                            } else {
                                videos_tmp.add(mb);
                                mb.setUploadState(1);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    mMediaClient.sendMedia(videos_tmp, false);
                    break;
                case 999:
                    // msg.obj must be an Integer, because the cast unboxes it. The step is
                    // computed in double arithmetic, so a time of 0 gives an infinite step rather
                    // than an exception. E.g. shownFlow 2048, used 1024, time 10 gives (int)(2048
                    // - 102.4) = 1945.
                    int time = (int) msg.obj;
                    // shownFlow counts down to left only while it is above left. The larger step
                    // (used / time) is taken only when at least 1024 MB remain and at least 102 MB
                    // were used.
                    if (shownFlow > left) {
                        if (left >= 1024 && used >= 102) {
                            // The int cast drops the fraction after each step, so the shown value
                            // moves in whole MB.
                            shownFlow = (int) ((float) shownFlow - (float) (used / time));
                        } else {
                            // For example, total 2048 and left 1024 give a step of 1024 / 2000 =
                            // 0.512, and 2048 - 0.512 = 2047.488 is cast to 2047.
                            shownFlow = (int) ((float) shownFlow - (total - left) / 2000d);
                        }
                    }
                    // The value is shown even once it has reached left and stopped changing.
                    setFlowStates(shownFlow);
                    break;
                case 1000:
                    // Snaps the label straight to left, without animation.
                    setFlowStates(left);
                    break;
                case 12222:
                    // Offers to change an empty password only while connected and authorised, and
                    // at most once per fragment. isDialogShowed is set only when the dialog is
                    // actually shown and is never cleared in this class. Confirming opens the
                    // password change screen.
                    if (!isDialogShowed && isConnectBox && isAuth && (password == null || password.isEmpty() || "".equals(password))) {
                        NullPasswordDialog.setTitle("提示");
                        NullPasswordDialog.setContent("当前密码为空，可能存在一定风险，请确认是否更改密码");
                        NullPasswordDialog.setYes("确定");
                        NullPasswordDialog.setNo("取消");
                        NullPasswordDialog.setDialogMargin(50, 0, 50, 0);
                        NullPasswordDialog.setShowPosition(Gravity.CENTER);
                        NullPasswordDialog.setClickListener(new BaseDialog.ButtonClickListener() {

                            @Override
                            public void okClick() {
                                Intent inte = new Intent(mContext, ModifyPassActivity.class);
                                startActivity(inte);
                                NullPasswordDialog.dismiss();
                            }

                            @Override
                            public void cancleClick() {
                                NullPasswordDialog.dismiss();
                            }
                        });
                        if (!NullPasswordDialog.isShowing()) {
                            NullPasswordDialog.show();
                            isDialogShowed = true;
                        }
                    }
                    break;
            }
        }

    };
    /**
     * Created once in doCreateView and reused, so the isShowing check refers to the same dialog
     * each time.
     */
    private GeneralDialog NullPasswordDialog;
    private boolean isDialogShowed = false;

    /**
     * Nothing is deferred to lazy loading. All work starts in doCreateView and onResume.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * Zeroes messageCount. The badge keeps its old number until the next MESSAGE_COUNT.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
        messageCount = 0;
    }

    /**
     * Removes the receiver registered in doCreateView. Unregistering a receiver that was never
     * registered throws IllegalArgumentException, so this depends on doCreateView having run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mWifiStateReceiver);
    }

    /**
     * NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
     * state at once. That first delivery is skipped, because onResume already refreshes.
     */
    boolean isFirst = true;
    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFirst) {
                isFirst = false;
            } else {
                String action = intent.getAction();
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION
                        .equals(action)) {
                    Parcelable parcelableExtra = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra) {
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        NetworkInfo.State state = networkInfo.getState();
                        // Only the connected and disconnected states count. Connecting and other
                        // transitional states are ignored.
                        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.DISCONNECTED) {
                            // The first six characters of the value from WiFiUtil.getWifiLYMAC are
                            // compared with three fixed prefixes to decide whether the network is
                            // a box.
                            String mac = WiFiUtil.getWifiLYMAC(mContext);
                            mac = mac.substring(0, 6);
                            if ("dcec06".equals(mac) || "deec06".equals(mac) || "0e1300".equals(mac)) {
                                // On a box network, the general dialog is dismissed and the stored
                                // flow, battery and SSID are replayed to the notification when
                                // enabled. Then isBox is set and a full refresh runs.
                                if (mGeneralDialog.isShowing()) {
                                    mGeneralDialog.dismiss();
                                }
                                boolean isChecked = AbSharedUtil.getBoolean(mContext,
                                        "notification_switcher", false);
                                if (isChecked) {
                                    mNotificationFlowInterface.setFlow(AbSharedUtil.getString(mContext, "notification_flow"));
                                    mNotificationBatteryInterface.setBattery(AbSharedUtil.getString(mContext, "notification_battery"));
                                    mNotificationSSIDInterface.setSSID(AbSharedUtil.getString(mContext, "notification_ssid"));
                                }
                                isBox = true;
                                setInfo();
                            } else {
                                // Any other network, including a disconnect that no longer matches
                                // a prefix, switches to the disconnected panel.
                                setUnconnectBoxLayout();
                                isBox = false;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Total data in MB, set by both LEFT_DATA and SETTING_DATA. The 999 step reads it.
     */
    double total;
    /**
     * Stays -1 until a SETTING_DATA reply stores that reply's flag. Nothing resets it, so
     * LEFT_DATA can draw only before the first settings reply.
     */
    private int monitoring = -1;
    /**
     * Current value of the countdown in the 999 step. LEFT_DATA sets it to total.
     */
    double shownFlow;
    /**
     * Starts false and is flipped once by LEFT_DATA, limiting its animation to one run per
     * fragment.
     */
    boolean isFlowFirst;
    /**
     * Cleared by setInfo and set by SETTING_DATA, allowing one settings redraw per refresh.
     */
    boolean isSettingFlowFirst;

    /**
     * Posts a toast through mHandler, so code on socket threads can show text. The text travels
     * under the TEXT key that SHOW_TOAST reads.
     */
    private void showToast(String TEXT) {
        Message msg = mHandler.obtainMessage(SHOW_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", TEXT);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Sends o_authorize with the OS, Wi-Fi MAC, host name, device name and local IP. A failure
     * whose message is 7 posts AUTH_FAIL with code 7. is_get is absent there, so only the code 7
     * branch can match. A success does nothing.
     */
    private void requestAuth() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "o_authorize");
        map.put("os", "Android");
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        map.put("hostname", getHostName());
        map.put("model", getDeviceName());
        map.put("ip", WiFiUtil.getWIFILocalIpAdress(mContext));
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object obj, String msg) {
                if (!"o_authorize".equals(msg)) {
                }
            }

            @Override
            public void failure(IoSession session, Object obj, String msg) {
                if ("7".equals(msg)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("code", msg);
                    Message message = new Message();
                    message.what = AUTH_FAIL;
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void exceptionCaught(IoSession iosession, Throwable cause) {

            }
        });
    }

    /**
     * Avoids repeating the maker in the name. For example, maker acme with model acme X1 gives
     * Acme X1, and maker acme with model Z2 gives Acme Z2. The prefix test is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves strings that already start upper-case
     * unchanged. Null or empty input gives the empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * 获取流量使用情况
     */
    private void setDataInfo() {
        // Requests g_data_sim and parses the first entry's total, used and left as byte counts.
        // Each is converted to MB by dividing by 1024 twice, and the result is posted to LEFT_DATA
        // only while haveSim is true. For example, 2147483648 bytes becomes 2048 MB.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_data_sim");
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object result, String response) {
                if ("g_data_sim".equals(response)) {
                    String str = result.toString();
                    DataReturnData data = JsonUtil.getBeanData(str,
                            DataReturnData.class);
                    assert data != null;
                    DataBean dataBean = data.getData().get(0);
                    long total = Long.valueOf(dataBean.getData_total());
                    long used = Long.valueOf(dataBean.getData_used());
                    long left = Long.valueOf(dataBean.getData_left());
                    if (total < 0) {
                        total = 0;
                    } else if (used < 0) {
                        used = 0;
                    } else if (left < 0) {
                        left = 0;
                    }
                    float percent = (((float) used) / total) * 100 * 100;
                    double left_data = ((double) left) / 1024 / 1024;
                    double used_data = ((double) used) / 1024 / 1024;
                    double total_data = ((double) total) / 1024 / 1024;
                    Message message = new Message();
                    message.what = LEFT_DATA;
                    Bundle bundle = new Bundle();
                    bundle.putDouble("left_data", left_data);
                    bundle.putDouble("used_data", used_data);
                    bundle.putDouble("total_data", total_data);
                    bundle.putFloat("percent", percent);
                    message.setData(bundle);
                    if (haveSim) {
                        mHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void failure(IoSession session, Object result, String response) {

            }

            @Override
            public void exceptionCaught(IoSession iosession, Throwable cause) {

            }
        });
    }

    private void setSettingsDataInfo() {
        // Like setDataInfo, but reads g_data_setting, whose fields are already numbers. It derives
        // left as total minus used and also passes the monitoring flag and warning amount. For
        // example, 1073741824 total and 268435456 used give 1024 MB, 256 MB and 768 MB left.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_data_setting");
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object result, String response) {
                if ("g_data_setting".equals(response)) {
                    String str = result.toString();
                    DataSettingReturnData data = JsonUtil.getBeanData(str, DataSettingReturnData.class);
                    assert data != null;
                    DataSettingBean dataBean = data.getData().get(0);
                    long total = dataBean.getTotal_data();
                    long used = dataBean.getUsed_data();
                    long warn_data = dataBean.getWarn_data();
                    long left = total - used;
                    int monitoring = dataBean.getMonitoring();
                    if (total < 0) {
                        total = 0;
                    } else if (used < 0) {
                        used = 0;
                    } else if (left < 0) {
                        left = 0;
                    }
                    float percent = (((float) used) / total) * 100 * 100;
                    double left_data = ((double) left) / 1024 / 1024;
                    double used_data = ((double) used) / 1024 / 1024;
                    double total_data = ((double) total) / 1024 / 1024;
                    Message message = new Message();
                    message.what = SETTING_DATA;
                    Bundle bundle = new Bundle();
                    bundle.putDouble("left_data", left_data);
                    bundle.putDouble("used_data", used_data);
                    bundle.putDouble("total_data", total_data);
                    bundle.putInt("monitoring", monitoring);
                    bundle.putLong("warnData", warn_data);
                    bundle.putFloat("percent", percent);
                    message.setData(bundle);
                    if (haveSim) {
                        mHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void failure(IoSession session, Object result, String response) {

            }

            @Override
            public void exceptionCaught(IoSession iosession, Throwable cause) {

            }
        });
    }

    /**
     * SIM data state: the speed bar and flow circle are visible and the other five panels are
     * hidden.
     */
    private void setFlowCircleLayout() {
        layoutTopSpeed.setVisibility(View.VISIBLE);
        layoutGetingFlow.setVisibility(View.GONE);
        layoutNoSimCard.setVisibility(View.GONE);
        layoutNoNetwork.setVisibility(View.GONE);
        layoutUnConnectBox.setVisibility(View.GONE);
        layoutWifi.setVisibility(View.GONE);
        layoutFlowCircle.setVisibility(View.VISIBLE);
    }

    /**
     * External Wi-Fi state: the speed bar and Wi-Fi panel are visible and the flow circle is
     * hidden.
     */
    private void setWiFiLayout() {
        layoutTopSpeed.setVisibility(View.VISIBLE);
        layoutGetingFlow.setVisibility(View.GONE);
        layoutNoSimCard.setVisibility(View.GONE);
        layoutNoNetwork.setVisibility(View.GONE);
        layoutUnConnectBox.setVisibility(View.GONE);
        layoutWifi.setVisibility(View.VISIBLE);
        layoutFlowCircle.setVisibility(View.GONE);
    }

    /**
     * No-SIM state: only the no-SIM panel is visible, and the speed bar is hidden too.
     */
    private void setNoSimLayout() {
        layoutTopSpeed.setVisibility(View.GONE);
        layoutGetingFlow.setVisibility(View.GONE);
        layoutNoSimCard.setVisibility(View.VISIBLE);
        layoutNoNetwork.setVisibility(View.GONE);
        layoutUnConnectBox.setVisibility(View.GONE);
        layoutWifi.setVisibility(View.GONE);
        layoutFlowCircle.setVisibility(View.GONE);
    }

    /**
     * No-network state: only the no-network panel is visible, and the speed bar is hidden.
     */
    private void setNoNetworkLayout() {
        layoutTopSpeed.setVisibility(View.GONE);
        layoutGetingFlow.setVisibility(View.GONE);
        layoutNoSimCard.setVisibility(View.GONE);
        layoutNoNetwork.setVisibility(View.VISIBLE);
        layoutUnConnectBox.setVisibility(View.GONE);
        layoutWifi.setVisibility(View.GONE);
        layoutFlowCircle.setVisibility(View.GONE);
    }

    /**
     * 获取运营商和是否存在SIM卡
     */

    private void setOperator() {
        // Requests g_sim_info and uses the first entry. Carrier names containing unicom, cmcc or
        // telecom are replaced with fixed display names, and others stay as received. The label is
        // the carrier followed by network_mode, so a cmcc carrier with mode 4G shows that display
        // name followed by 4G.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_sim_info");
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object result, String response) {
                if ("g_sim_info".equals(response)) {
                    String str = result.toString();
                    SimInfoReturnData data = JsonUtil.getBeanData(str,
                            SimInfoReturnData.class);
                    SimInfoBean simInfoBean = data.getData().get(0);
                    if (simInfoBean.getNetwork_carrier().contains("unicom")) {
                        simInfoBean.setNetwork_carrier("中国联通");
                    } else if (simInfoBean.getNetwork_carrier().contains("cmcc")) {
                        simInfoBean.setNetwork_carrier("中国移动");
                    } else if (simInfoBean.getNetwork_carrier().contains(
                            "telecom")) {
                        simInfoBean.setNetwork_carrier("中国电信");
                    }

                    // Only have_sim 0 clears haveSim, and every other value sets it, which gates
                    // the later usage and settings posts.
                    switch (simInfoBean.getHave_sim()) {
                        case "0":
                            haveSim = false;
                            break;
                        case "1":
                            haveSim = true;
                            break;
                        default:
                            haveSim = true;
                            break;
                    }
                    Message message = new Message();
                    message.what = CARRIER_INFO;
                    Bundle bundle = new Bundle();
                    bundle.putString("operator", simInfoBean.getNetwork_carrier()
                            + simInfoBean.getNetwork_mode());
                    bundle.putString("have_sim", simInfoBean.getHave_sim());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void failure(IoSession session, Object result, String response) {

            }

            @Override
            public void exceptionCaught(IoSession iosession, Throwable cause) {
            }
        });

    }

    /**
     * The animator runs from the first argument to the second over 2000 ms. Every frame updates
     * the label and the stored notification text through setFlowStates.
     */
    private void runFlowAnim(double from, double to) {
        // ValueAnimator works on floats, so both doubles are narrowed before animating.
        ValueAnimator animator = ValueAnimator.ofFloat((float) (from), (float) (to));
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is read back through its string form and parsed to a Float
                // before setFlowStates gets it.
                Float value = Float.valueOf(animation.getAnimatedValue().toString());
                setFlowStates(value);
            }
        });
        animator.start();
    }

    /**
     * 设置流量使用情况
     */
    private void setFlowStates(double states) {
        // Input is in MB. It picks the largest unit the value reaches, dividing by 1024 per step
        // and keeping one decimal. For example, 1536 gives 1.5 GB, 1048576 gives 1.0 TB, and 700.9
        // gives 700 MB truncated.
        String notice = "";
        // The int product 1073741824 fits within int range, so the threshold does not overflow.
        if (states >= 1024 * 1024 * 1024) {
            String result = String.format("%.1f", (states / (1024 * 1024 * 1024)));
            mLeftData.setText(result);
            mbText.setText("PB");
            notice = result + "PB";
        } else if (states >= 1024 * 1024) {
            String result = String.format("%.1f", (states / (1024 * 1024)));
            mLeftData.setText(result);
            mbText.setText("TB");
            notice = result + "TB";
        } else if (states >= 1024) {
            String result = String.format("%.1f", (states / 1024));
            mLeftData.setText(result);
            mbText.setText("GB");
            notice = result + "GB";
        } else {
            mLeftData.setText("" + (int) states);
            mbText.setText("MB");
            notice = (int) states + "MB";
        }
        // Zero or negative values store 0 as the notification text, while the label keeps the
        // computed number.
        if (states <= 0) {
            notice = "0";
        }
        // The text is always saved for later replay by the Wi-Fi receiver, and pushed to the
        // notification only while the switch is on.
        AbSharedUtil.putString(mContext, "notification_flow", notice);
        boolean isChecked = AbSharedUtil.getBoolean(mContext,
                "notification_switcher", false);
        if (isChecked) {
            mNotificationFlowInterface.setFlow(notice);
        }
    }
}
