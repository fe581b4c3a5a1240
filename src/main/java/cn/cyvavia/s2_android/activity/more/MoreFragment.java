/*
 * Shows a settings page of toggles and actions for a connected box and its phone-side backups,
 * notifications, cache and app updates. The view is built and injected once in doCreateView, and
 * each visit to the page (onResume, or becoming the visible pager page) refreshes the
 * online-device count and the cache size. One click handler routes every row: box actions first
 * need a box connection and then authorization. Socket and update callbacks never touch views
 * directly; they post codes to two Handlers that change the UI. Toggle states live in shared
 * preferences under the three keys declared here, so other screens can read them.
 */
package cn.cyvavia.s2_android.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.TabMainActivity;
import cn.cyvavia.s2_android.activity.NotificationBatteryInterface;
import cn.cyvavia.s2_android.activity.NotificationFlowInterface;
import cn.cyvavia.s2_android.activity.NotificationSSIDInterface;
import cn.cyvavia.s2_android.activity.NotificationSwitchInterface;
import cn.cyvavia.s2_android.activity.ServiceActivity;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
import cn.cyvavia.s2_android.activity.contactbackup.ContactBackUpActivity;
import cn.cyvavia.s2_android.activity.flowsetting.FlowSettingActivity;
import cn.cyvavia.s2_android.bean.DevicesInfoBean;
import cn.cyvavia.s2_android.bean.DevicesInfoReturnData;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.Update;
import cn.cyvavia.s2_android.bean.UpdateData;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.CheckUpdateCallBack;
import cn.cyvavia.s2_android.tool.DataCleanManager;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.UpdateUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class MoreFragment extends LazyFragment {

    /**
     * Photo-backup toggle; its selected state mirrors the IMG_BACKUP preference, read in
     * doCreateView and written on every change.
     */
    @ViewInject(R.id.iv_backup_phone_on_off)
    private Button mImageSwither;

    /**
     * Video-backup toggle; its selected state mirrors the VIDEO_BACKUP preference.
     */
    @ViewInject(R.id.iv_backup_video_on_off)
    private Button mVideoSwither;

    /**
     * Notification toggle; its selected state mirrors NOTIFICATION_SWITCHER and is also pushed to
     * the host activity when it changes.
     */
    @ViewInject(R.id.notification_switcher)
    private Button mNotificationSwither;

    /**
     * Created in doCreateView and used only by the update-check row, so that row depends on the
     * view having been created.
     */
    private UpdateUtil mUpdateUtil;

    /**
     * Preference keys for the three toggles; all default to false when the key has never been
     * written.
     */
    public static final String IMG_BACKUP = "img_backup";
    public static final String VIDEO_BACKUP = "video_backup";
    public static final String NOTIFICATION_SWITCHER = "notification_switcher";
    @ViewInject(R.id.cache_size)
    private TextView cacheSize;
    @ViewInject(R.id.title_center)
    private TextView mTitleTextView;
    @ViewInject(R.id.title_left)
    private ImageView left;

    private NotificationSwitchInterface mNotificationSwitchInterface;
    private NotificationSSIDInterface mNotificationSSIDInterface;
    private NotificationBatteryInterface mNotificationBatteryInterface;
    private NotificationFlowInterface mNotificationFlowInterface;
    /**
     * Clear-cache row, shown only while a box is connected (see setUserVisibleHint).
     */
    @ViewInject(R.id.relative_qingchu)
    private RelativeLayout qingChuLayout;
    /**
     * Spinner shown during an update check; only mHandler1 changes it.
     */
    @ViewInject(R.id.loadingImageView)
    private ImageView updateImageView;
    @ViewInject(R.id.devices_num_tv)
    private TextView numTV;
    /**
     * Starts at 1, so the label shows 1 until the first device reply arrives; each reply resets it
     * to 0 and recounts.
     */
    private int num = 1;
    /**
     * Hidden together with the clear-cache row when no box is connected.
     */
    @ViewInject(R.id.layout)
    private LinearLayout mLinearLayout;

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press, so the host handles it as usual.
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may mark the page visible before its view is made and injected.
        if (isVisibleToUser && getView() != null) {
            // Refreshes the same data as onResume, because switching pager pages does not trigger
            // onResume on this fragment.
            getDevicesNums();
            setCacheSize();
            // Chooses visibility from the connection flag each time the page is shown, so the rows
            // follow connect and disconnect events that happened elsewhere.
            if (isConnectBox) {
                qingChuLayout.setVisibility(View.VISIBLE);
                mLinearLayout.setVisibility(View.VISIBLE);
            } else {
                qingChuLayout.setVisibility(View.GONE);
                mLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 友盟数据统计
         */
        MobclickAgent.onResume(mContext);
        // Both refreshes run on every resume, so returning from a child activity (for example
        // after changing devices) updates the count and cache label.
        getDevicesNums();
        setCacheSize();
    }

    private void setCacheSize() {
        // Fallback text when the size cannot be computed; any exception is swallowed and this
        // value is shown instead.
        String size = "0.0Byte";
        try {
            size = DataCleanManager.getTotalCacheSize(mContext);
        } catch (Exception e) {
        }
        cacheSize.setText(size);

    }

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Views must be injected before any @ViewInject field is read, so everything below depends
        // on ViewUtils.inject running first.
        View view = inflater.inflate(R.layout.activity_more, container, false);
        ViewUtils.inject(this, view);
        mTitleTextView.setText(getResources().getString(R.string.more));
        // The host activity must implement all four notification interfaces; otherwise these casts
        // throw ClassCastException when the view is created.
        mNotificationSwitchInterface = (NotificationSwitchInterface) getActivity();
        mNotificationSSIDInterface = (NotificationSSIDInterface) getActivity();
        mNotificationBatteryInterface = (NotificationBatteryInterface) getActivity();
        mNotificationFlowInterface = (NotificationFlowInterface) getActivity();
        // Hides the left title button, since this page is a tab and has nothing to go back to.
        left.setVisibility(View.INVISIBLE);
        mUpdateUtil = new UpdateUtil(mContext);
        // Restores the toggles from preferences, so their look survives the view being rebuilt.
        mImageSwither.setSelected(AbSharedUtil.getBoolean(mContext,
                IMG_BACKUP, false));
        mVideoSwither.setSelected(AbSharedUtil.getBoolean(mContext,
                VIDEO_BACKUP, false));
        mNotificationSwither.setSelected(AbSharedUtil.getBoolean(mContext,
                NOTIFICATION_SWITCHER, false));
        return view;
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * UI handler for the update spinner and the box command results: 1 shows and spins the
     * spinner, 0 stops and hides it, 564 is the shutdown toast and 291 is the reboot toast.
     * Callbacks post here so view changes happen on the thread the Handler was created with.
     */
    Handler mHandler1 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A fresh rotate animation is loaded and attached on every message, including 564 and
            // 291, before the switch decides whether to start it or clear it.
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.loading_rotate);
            updateImageView.setAnimation(animation);
            switch (msg.what) {
                case 1:
                    updateImageView.setVisibility(View.VISIBLE);
                    animation.start();
                    break;
                // Sent from onSuccess, onFinish and onFailure alike, so the spinner is hidden
                // whichever way the check ends; repeated 0 messages are harmless.
                case 0:
                    animation.cancel();
                    updateImageView.clearAnimation();
                    updateImageView.setVisibility(View.GONE);
                    break;
                case 564:
                    Toast.makeText(mContext, "正在关机", Toast.LENGTH_SHORT).show();
                    break;
                case 291:
                    Toast.makeText(mContext, "正在重启中,重启完毕请重新连接手由宝", Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };
    /**
     * Writes the device count into the label; the count itself is computed on the socket callback
     * and only read here.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    numTV.setText(num + "");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Asks the box for its connected Wi-Fi devices and counts the online ones. The reply comes
     * asynchronously, and only a successful reply with the matching key updates num; failures and
     * exceptions are ignored, so the label keeps its last value.
     */
    private void getDevicesNums() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "g_wifi_connect_devices");
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object message, String key) {
                // Replies are matched by key so an unrelated message delivered to this callback
                // does not change the count.
                if ("g_wifi_connect_devices".equals(key)) {
                    String s = message.toString();
                    // Reset before counting, so each reply replaces the count instead of adding to
                    // the old one.
                    num = 0;
                    DevicesInfoReturnData devicesInfoReturnData = JsonUtil.getBeanData(s, DevicesInfoReturnData.class);
                    List<DevicesInfoBean> data = devicesInfoReturnData.getData();
                    for (DevicesInfoBean bean : data) {
                        // Only an is_online value of exactly "1" counts; for three devices
                        // reporting "1", "0" and "1", num ends at 2.
                        if ("1".equals(bean.getIs_online())) {
                            num++;
                        }
                    }
                    // The count is posted to mHandler and not written into the TextView here, so
                    // the view is touched only on the handler's thread.
                    mHandler.sendEmptyMessage(0);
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

    @OnClick({R.id.back, R.id.relative_scan, R.id.relative_lianjie,
            R.id.relative_modify, R.id.relative_tongxun,
            R.id.relative_service, R.id.relative_updata, R.id.relative_qingchu,
            R.id.relative_about, R.id.iv_backup_phone_on_off, R.id.back,
            R.id.iv_backup_video_on_off, R.id.notification_switcher,
            R.id.relative_liuliang, R.id.reboot_box, R.id.shutdown_box})
    private void onClick(View v) {
        // Stays null for rows that build their own Intent inline; only the modify, traffic and
        // connected-device rows assign it.
        Intent intent = null;
        switch (v.getId()) {
            // Box-only rows share the same gate: without a box connection a toast is shown, and
            // without authorization UnauthorizedActivity opens; the action runs only when both
            // pass.
            case R.id.iv_backup_phone_on_off:
                if (!isConnectBox) {
                    AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
                    return;
                }
                if (!TabMainActivity.isAuth) {
                    startActivity(new Intent(mContext, UnauthorizedActivity.class));
                    return;
                }
                // Turning backup on takes effect at once, while turning it off first asks for
                // confirmation.
                if (mImageSwither.isSelected()) {
                    final GeneralDialog removeDialog = new GeneralDialog(mContext);
                    removeDialog.setTitle("提示");
                    removeDialog.setContent(getString(R.string.more_backup_photo));
                    removeDialog.setYes("确定");
                    removeDialog.setNo("取消");
                    removeDialog.setShowPosition(Gravity.CENTER);
                    removeDialog.setDialogMargin(50, 0, 50, 0);
                    removeDialog.setClickListener(new BaseDialog.ButtonClickListener() {

                        @Override
                        public void okClick() {
                            MobclickAgent.onEvent(mContext, "image_backup_off");
                            // On confirm, the toggle and its preference are switched off before
                            // the shared media list is touched, so a backup pass that reads the
                            // preference afterwards sees it off.
                            mImageSwither.setSelected(false);
                            AbSharedUtil.putBoolean(mContext, IMG_BACKUP, false);
                            // Still null while the home page scans the phone.
                            if (NewMainFragment.imgs != null)
                            for (MediaBean img : NewMainFragment.imgs) {
                                // Items in upload state 1 go back to 0, while items in any other
                                // state keep their value.
                                if (img.getUploadState() == 1) {
                                    img.setUploadState(0);
                                }
                            }
                            removeDialog.dismiss();
                        }

                        @Override
                        public void cancleClick() {
                            removeDialog.dismiss();
                        }
                    });
                    // The dialog is new on every click, so this check only matters if
                    // GeneralDialog shows itself on construction.
                    if (!removeDialog.isShowing()) {
                        removeDialog.show();
                    }
                    // Returns so the toggle keeps its current state until the user confirms in the
                    // dialog.
                    return;
                } else {
                    /**
                     * 友盟数据统计
                     */
                    MobclickAgent.onEvent(mContext, "image_backup");
                    mImageSwither.setSelected(true);
                    AbSharedUtil.putBoolean(mContext, IMG_BACKUP, true);
                }
                break;

            case R.id.iv_backup_video_on_off:
                if (!isConnectBox) {
                    AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
                    return;
                }
                if (!TabMainActivity.isAuth) {
                    startActivity(new Intent(mContext, UnauthorizedActivity.class));
                    return;
                }
                // Same flow as the photo toggle, applied to the VIDEO_BACKUP preference and the
                // shared video list.
                if (mVideoSwither.isSelected()) {
                    final GeneralDialog removeDialog = new GeneralDialog(mContext);
                    removeDialog.setTitle("提示");
                    removeDialog.setContent(getString(R.string.more_backup_video));
                    removeDialog.setYes("确定");
                    removeDialog.setNo("取消");
                    removeDialog.setShowPosition(Gravity.CENTER);
                    removeDialog.setDialogMargin(50, 0, 50, 0);
                    removeDialog.setClickListener(new BaseDialog.ButtonClickListener() {

                        @Override
                        public void okClick() {
                            MobclickAgent.onEvent(mContext, "video_backup_off");
                            mVideoSwither.setSelected(false);
                            // Saves the preference before clearing states on the shared video
                            // list, in the same order as the photo branch.
                            AbSharedUtil
                                    .putBoolean(mContext, VIDEO_BACKUP, false);
                            // Still null while the home page scans the phone.
                            if (NewMainFragment.videos != null)
                            for (MediaBean video : NewMainFragment.videos) {
                                if (video.getUploadState() == 1) {
                                    video.setUploadState(0);
                                }
                            }
                            removeDialog.dismiss();
                        }

                        @Override
                        public void cancleClick() {
                            removeDialog.dismiss();
                        }
                    });
                    if (!removeDialog.isShowing()) {
                        removeDialog.show();
                    }
                    return;
                } else {
                    /**
                     * 友盟数据统计
                     */
                    MobclickAgent.onEvent(mContext, "video_backup");
                    mVideoSwither.setSelected(true);
                    AbSharedUtil.putBoolean(mContext, VIDEO_BACKUP, true);
                }
                break;

            // Scanning needs neither a box connection nor authorization.
            case R.id.relative_scan:
                startActivity(new Intent(mContext, SaoMaNewActivity.class));
                break;

            case R.id.relative_modify:
                if (!isConnectBox) {
                    AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
                    return;
                }
                if (!TabMainActivity.isAuth) {
                    startActivity(new Intent(mContext, UnauthorizedActivity.class));
                    return;
                }
                /**
                 * 友盟数据统计
                 */
                MobclickAgent.onEvent(mContext, "modify_pass_activity");
                intent = new Intent(mContext, ModifyPassActivity.class);
                startActivity(intent);
                break;

            case R.id.relative_liuliang:
                if (!isConnectBox) {
                    AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
                    return;
                }
                if (!TabMainActivity.isAuth) {
                    startActivity(new Intent(mContext, UnauthorizedActivity.class));
                    return;
                }
                // Opens the traffic settings screen without logging an analytics event, unlike the
                // other box rows.
                intent = new Intent(mContext, FlowSettingActivity.class);
                startActivity(intent);
                break;

            case R.id.relative_lianjie:
                if (!isConnectBox) {
                    AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
                    return;
                }
                if (!TabMainActivity.isAuth) {
                    startActivity(new Intent(mContext, UnauthorizedActivity.class));
                    return;
                }
                /**
                 * 友盟数据统计
                 */
                MobclickAgent.onEvent(mContext, "connect_device_activity");
                intent = new Intent(mContext, ConnectDeviceActivity.class);
                startActivity(intent);
                break;

            case R.id.relative_tongxun:
                if (!isConnectBox) {
                    AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
                    return;
                }
                if (!TabMainActivity.isAuth) {
                    startActivity(new Intent(mContext, UnauthorizedActivity.class));
                    return;
                }
                /**
                 * 友盟数据统计
                 */
                MobclickAgent.onEvent(mContext, "contact_backup_activity");
                startActivity(new Intent(mContext, ContactBackUpActivity.class));
                break;

            // Works with or without a connected box; the choice is saved to preferences before the
            // host activity is told, so a host that rereads the preference sees the new value.
            case R.id.notification_switcher:
                if (mNotificationSwither.isSelected()) {
                    /**
                     * 友盟数据统计
                     */
                    MobclickAgent.onEvent(mContext, "close_notification");
                    AbSharedUtil.putBoolean(mContext, NOTIFICATION_SWITCHER,
                            false);
                    mNotificationSwitchInterface.switchNotification(false);
                    mNotificationSwither.setSelected(false);
                } else {
                    /**
                     * 友盟数据统计
                     */
                    MobclickAgent.onEvent(mContext, "open_notification");
                    AbSharedUtil.putBoolean(mContext, NOTIFICATION_SWITCHER,
                            true);
                    mNotificationSwitchInterface.switchNotification(true);
                    // When notifications are turned on, the host gets the last stored traffic,
                    // battery and SSID strings, so the notification starts with known values
                    // before fresh data arrives.
                    mNotificationFlowInterface.setFlow(AbSharedUtil.getString(mContext, "notification_flow"));
                    mNotificationBatteryInterface.setBattery(AbSharedUtil.getString(mContext, "notification_battery"));
                    mNotificationSSIDInterface.setSSID(AbSharedUtil.getString(mContext, "notification_ssid"));
                    mNotificationSwither.setSelected(true);
                }
                break;

            case R.id.relative_service:
                /**
                 * 友盟数据统计
                 */
                MobclickAgent.onEvent(mContext, "service_activity");
                startActivity(new Intent(mContext, ServiceActivity.class));
                break;

            case R.id.relative_updata:
                /**
                 * 友盟数据统计
                 */
                MobclickAgent.onEvent(mContext, "check_update");
                // The spinner is driven by the callback: onStart posts 1 to show it, and every end
                // path posts 0 to hide it.
                mUpdateUtil.checkUpdate(new CheckUpdateCallBack() {

                    @Override
                    public void onSuccess(UpdateData data) {
                        mHandler1.sendEmptyMessage(0);
                        // Only a 200 code is examined; any other code just hides the spinner and
                        // shows no message.
                        if (data.getCode() == 200) {
                            List<Update> datas = data.getData();
                            if (datas != null && datas.size() > 0) {
                                // Only the first entry is compared with the installed version:
                                // with a server version_code of 12 and an installed code of 11 the
                                // update dialog opens, while at 11 against 11 the no-update toast
                                // is shown.
                                Update upData = datas.get(0);
                                if (upData.getVersion_code() > UpdateUtil
                                        .getVerCode(mContext)) {
                                    mUpdateUtil.showUpdateDialog(upData,
                                            mContext);
                                } else {
                                    AbToastUtil.showToast(mContext, "暂无可用更新");
                                }
                            } else {
                                AbToastUtil.showToast(mContext, "暂无可用更新");
                            }

                        }
                    }

                    @Override
                    public void onStart() {
                        mHandler1.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFinish() {
                        mHandler1.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure() {
                        mHandler1.sendEmptyMessage(0);
                    }
                });
                break;
            case R.id.relative_about:
                /**
                 * 友盟数据统计
                 */
                MobclickAgent.onEvent(mContext, "about_activity");
                startActivity(new Intent(mContext, AboutActivity.class));
                break;

            // Clearing cache is gated and confirmed because it also wipes application data, not
            // just cache files.
            case R.id.relative_qingchu:
                if (!isConnectBox) {
                    AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
                    return;
                }
                if (!TabMainActivity.isAuth) {
                    startActivity(new Intent(mContext, UnauthorizedActivity.class));
                    return;
                }
                final GeneralDialog removeDialog = new GeneralDialog(mContext);
                removeDialog.setTitle("提示");
                removeDialog.setContent(getString(R.string.more_remove));
                removeDialog.setYes("确定");
                removeDialog.setNo("取消");
                removeDialog.setShowPosition(Gravity.CENTER);
                removeDialog.setDialogMargin(50, 0, 50, 0);
                removeDialog.setClickListener(new BaseDialog.ButtonClickListener() {

                    @Override
                    public void okClick() {
                        /**
                         * 友盟数据统计
                         */
                        MobclickAgent.onEvent(mContext, "clear_cache");
                        // Dismisses the dialog first, then clears, then recomputes the size, so
                        // the label shows the size left after cleaning.
                        removeDialog.dismiss();
                        DataCleanManager.clearAllCache(mContext);
                        DataCleanManager.cleanApplicationData(mContext);
                        setCacheSize();
                    }

                    @Override
                    public void cancleClick() {
                        removeDialog.dismiss();
                    }
                });
                if (!removeDialog.isShowing()) {
                    removeDialog.show();
                }
                break;
            case R.id.reboot_box:
                if (!isConnectBox) {
                    AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
                    return;
                }
                if (!TabMainActivity.isAuth) {
                    startActivity(new Intent(mContext, UnauthorizedActivity.class));
                    return;
                }
                // Rebooting drops the phone's connection to the box, so the user must confirm
                // before the command is sent.
                final GeneralDialog dialog = new GeneralDialog(mContext);
                dialog.setTitle("提示");
                dialog.setContent("重启将断开手机与手由宝之间的连接,\n请确认是否进行重启?");
                dialog.setYes("确定");
                dialog.setNo("取消");
                dialog.setShowPosition(Gravity.CENTER);
                dialog.setDialogMargin(50, 0, 50, 0);
                dialog.setClickListener(new BaseDialog.ButtonClickListener() {

                    @Override
                    public void okClick() {
                        /**
                         * 友盟数据统计
                         */
                        MobclickAgent.onEvent(mContext, "reboot_box");
                        // The reboot analytics event is logged as soon as the user confirms,
                        // before the box has replied.
                        dialog.dismiss();
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("key", "o_box_restart");
                        // The command names this phone's Wi-Fi MAC as the device, alongside the
                        // restart key.
                        map.put("device", WiFiUtil.getWifiMAC(mContext));
                        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
                            @Override
                            public void success(IoSession session, Object message, String key) {
                                // Posts 291 to show the reboot toast when the reply key is
                                // contained in the command key; failures and exceptions show
                                // nothing.
                                if ("o_box_restart".contains(key)) {
                                    mHandler1.sendEmptyMessage(291);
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
                    public void cancleClick() {
                        dialog.dismiss();
                    }
                });
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.shutdown_box:
                if (!isConnectBox) {
                    AbToastUtil.showToast(mContext, "请连接手由宝进行操作");
                    return;
                }
                if (!TabMainActivity.isAuth) {
                    startActivity(new Intent(mContext, UnauthorizedActivity.class));
                    return;
                }
                // Same confirm-then-send flow as reboot, using the shutdown key.
                final GeneralDialog generalDialog = new GeneralDialog(mContext);
                generalDialog.setTitle("提示");
                generalDialog.setContent("关机将断开手机与手由宝之间的连接,\n请确认是否进行关机?");
                generalDialog.setYes("确定");
                generalDialog.setNo("取消");
                generalDialog.setShowPosition(Gravity.CENTER);
                generalDialog.setDialogMargin(50, 0, 50, 0);
                generalDialog.setClickListener(new BaseDialog.ButtonClickListener() {

                    @Override
                    public void okClick() {
                        generalDialog.dismiss();
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("key", "o_box_shutdown");
                        map.put("device", WiFiUtil.getWifiMAC(mContext));
                        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
                            @Override
                            public void success(IoSession session, Object message, String key) {
                                // Here the analytics event is logged only after a matching reply,
                                // not when the user confirms, so shutdowns the box never answers
                                // are not counted.
                                if ("o_box_shutdown".contains(key)) {
                                    /**
                                     * 友盟数据统计
                                     */
                                    MobclickAgent.onEvent(mContext, "shutdown_box");
                                    // Code 564 makes mHandler1 show the shutdown toast on its own
                                    // thread.
                                    mHandler1.sendEmptyMessage(564);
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
                    public void cancleClick() {
                        generalDialog.dismiss();
                    }
                });
                if (!generalDialog.isShowing()) {
                    generalDialog.show();
                }
                break;
            // Ids with no case of their own, such as R.id.back, end here and do nothing.
            default:
                break;
        }
    }
}
