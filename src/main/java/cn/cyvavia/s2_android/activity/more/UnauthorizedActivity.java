/*
 * Shown while the phone waits for the host to authorise it. On creation it asks over the shared
 * SocketUtil connection whether the phone is already authorised, and it closes if the host
 * confirms. The send button sends an authorisation request with the device's details, shows a hint
 * dialog and disables itself. A Timer then counts down 30 seconds, with each tick posted through
 * mHandler to update the button label. When a request succeeds, the static isAuth flags are set
 * and the page closes.
 */
package cn.cyvavia.s2_android.activity.more;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.TabMainActivity;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * 当允许扫描二维码连接后需要等待主机的授权才会进入这个界面
 */

public class UnauthorizedActivity extends BaseActivity {

    private Context mContext;

    /**
     * Set to true in onCreate and to false in onPause.
     */
    public static boolean isShowing = false;

    private GeneralDialog mCommonDialog;
    /**
     * Seconds left before the send button becomes active again. The handler resets it to 30 after
     * each countdown.
     */
    private int number = 30;
    @ViewInject(R.id.send_btn)
    private Button mSendBtn;
    private Timer mTimer;

    /**
     * Reads the system property net.hostname through Build's non-public getString method. Any
     * failure, including a null result, is swallowed and gives an empty string.
     */
    public static String getHostName() {
        String hostName = "";
        try {
            Method getString = Build.class.getDeclaredMethod("getString",String.class);
            getString.setAccessible(true);
            hostName = getString.invoke(null,"net.hostname").toString();
        } catch (Exception e) {
        }

        return hostName;
    }
    /**
     * Message 0 is one countdown tick. Message 1 means the phone is already authorised and closes
     * the page, back to the main tabs.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Worked example: the first timer tick lowers 30 to 29 and shows "29s". The
                    // 31st tick lowers it to -1, which falls to the else branch.
                    if(number >= 0){
                        mSendBtn.setText(number +"s");
                    }else{
                        mSendBtn.setText(getString(R.string.send_request));
                        mSendBtn.setEnabled(true);
                        number = 30;
                    }
                    break;
                case 1:
                    finish();
                    break;
            }
        }
    };

    /**
     * 发送请求的按钮，当发送一次请求就进入等待状态
     */
    @OnClick(R.id.send_btn)
    private void sendBtnOnClick(View view){
        requestAuth();
        view.setEnabled(false);
        // Cancels any earlier countdown, so only one timer lowers number at a time.
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                number--;
                mHandler.sendEmptyMessage(0);
                // Stops the timer once the counter passes zero; the label is reset on the
                // handler's side.
                if(number <= -1){
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        },0,1000);
    }

    /**
     * 每次进入这个Activity都要先查询一下APP的授权状态
     */
    private void getAuthState(){
        // This asks for the current state only: the key g_authorize with the OS name and the Wi-Fi
        // MAC.
        HashMap<String,Object> map = new HashMap<>();
        map.put("key","g_authorize");
        map.put("os","Android");
        map.put("device",WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object message, String key) {
                // Only a reply under the same key counts as authorised. Closing the page is sent
                // through mHandler as message 1 rather than done in this callback.
                if("g_authorize".equals(key)){
                    NewMainFragment.isAuth = true;
                    TabMainActivity.isAuth = true;
                    mHandler.sendEmptyMessage(1);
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

    @OnClick(R.id.cancel_btn)
    private void cancel(View view){
        finish();
    }
    /**
     * 获取授权向主机
     */
    private void requestAuth(){
        // The hint dialog is shown only if it is not already visible, so pressing again does not
        // stack dialogs.
        if(!mCommonDialog.isShowing()){
            mCommonDialog.show();
        }
        HashMap<String,Object> map = new HashMap<>();
        map.put("key","o_authorize");
        map.put("os","Android");
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        // Unlike the state query, the request also sends the host name, model and local Wi-Fi IP,
        // so the host can show who is asking.
        map.put("hostname",getHostName());
        map.put("model",getDeviceName());
        map.put("connect","long_time");
        map.put("ip",WiFiUtil.getWIFILocalIpAdress(mContext));
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object message, String key) {
                if("o_authorize".equals(key)){
                    NewMainFragment.isAuth = true;
                    TabMainActivity.isAuth = true;
                    finish();
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                // A refused request clears only NewMainFragment's flag; TabMainActivity.isAuth is
                // left unchanged.
                NewMainFragment.isAuth = false;
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
    }

    /**
     * 获取手机型号
     */
    public String getDeviceName(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. For example, manufacturer "samsung" with model "SM-G900"
        // gives "Samsung SM-G900". A model of "samsung X" starts with the manufacturer, so it
        // gives "Samsung X" without repeating the name.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    private String capitalize(String s) {
        // A null or empty input gives an empty string instead of an error from charAt.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unauthorize);
        ViewUtils.inject(this);
        isShowing = true;
        mContext = this;
        // The query is sent before mCommonDialog exists; that is fine because only requestAuth
        // uses the dialog, and it runs after a button press.
        getAuthState();
        mCommonDialog = new GeneralDialog(mContext);
        mCommonDialog.setTitle("提示");
        mCommonDialog.setContent("如果您未看到授权申请,请在手由宝\"设置-APP管理权限\"中进行操作");
        // The dialog keeps a single confirm button, which just dismisses it.
        mCommonDialog.setNoButtonVisibility(View.GONE);
        mCommonDialog.setDialogMargin(50,0,50,0);
        mCommonDialog.setYes("确定");
        mCommonDialog.setShowPosition(Gravity.CENTER);
        mCommonDialog.setClickListener(new BaseDialog.ButtonClickListener() {
            @Override
            public void okClick() {
                mCommonDialog.dismiss();
            }

            @Override
            public void cancleClick() {

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }
}
