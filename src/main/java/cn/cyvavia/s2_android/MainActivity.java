/*
 * Home screen that shows the router's status: free storage, data left, battery, speed, connected
 * devices, SIM and SSID. Each onResume sends seven key-tagged requests through the shared
 * SocketUtil. Each reply arrives in a MessageCallBack and is read with JsonUtil or by plain
 * substring search. Callbacks update text views through runOnUiThread or post codes to mHandler.
 * The callbacks write the shared fields networkWay, haveSim, ssid and mDevicesInfoReturnData. The
 * NETWORK_INFO handling, setDataInfo and the share-WiFi button read them.
 */
package cn.cyvavia.s2_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvavia.s2_android.activity.ShareWiFiActivity;
import cn.cyvavia.s2_android.activity.contactbackup.ContactBackUpActivity;
import cn.cyvavia.s2_android.activity.fileexplore.FileFragment;
import cn.cyvavia.s2_android.activity.image.LocalImageActivity;
import cn.cyvavia.s2_android.bean.DataBean;
import cn.cyvavia.s2_android.bean.DataReturnData;
import cn.cyvavia.s2_android.bean.DevicesInfoBean;
import cn.cyvavia.s2_android.bean.DevicesInfoReturnData;
import cn.cyvavia.s2_android.bean.NetworkInfoBean;
import cn.cyvavia.s2_android.bean.NetworkInfoReturnData;
import cn.cyvavia.s2_android.bean.SimInfoBean;
import cn.cyvavia.s2_android.bean.SimInfoReturnData;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.customloading.CustomClipLoading;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.mina.core.session.IoSession;

public class MainActivity extends Activity
{
    /**
     * 流量图标
     */
    @ViewInject(R.id.flow_img)
    private ImageView flowImg;
    /**
     * 流量剩余
     */
    @ViewInject(R.id.left_data)
    private TextView mLeftData;
    /**
     * 当前网速
     */
    @ViewInject(R.id.nowSpeed)
    private TextView mNowSpeed;
    /**
     * 电量
     */
    @ViewInject(R.id.dianliang)
    private TextView mDianLiang;
    /**
     * 容量
     */
    @ViewInject(R.id.rongliang)
    private TextView mStorageSize;
    /**
     * 连接设备数
     */
    @ViewInject(R.id.lianjie)
    private TextView mConnectNums;

    private Context mContext;
    /**
     * 图库Loading
     */
    @ViewInject(R.id.gallery_loading)
    private CustomClipLoading galleryLoading;
    /**
     * Set in init to the same view as the injected galleryLoading. The two loading fields below
     * are set the same way.
     */
    CustomClipLoading galleryClipLoading;
    /**
     * 联系人Loading
     */
    @ViewInject(R.id.contacts_loading)
    private CustomClipLoading contactsLoading;
    CustomClipLoading contactsClipLoading;
    /**
     * 文件Loading
     */
    @ViewInject(R.id.files_loading)
    private CustomClipLoading filesLoading;
    CustomClipLoading filesClipLoading;
    @ViewInject(R.id.text_operator)
    private TextView operatorText;
    @ViewInject(R.id.text_ssid)
    private TextView mTextSSID;

    /**
     * Message codes that the socket callbacks post to mHandler, so that view changes run on the
     * main thread.
     */
    private final int SHOW_TOAST = 2;
    private final int SET_DEVICES = 3;
    private final int LEFT_DATA = 4;
    private final int NETWORK_INFO = 5;

    private Resources resources;
    private DevicesInfoReturnData mDevicesInfoReturnData;
    private int mDevicesNum;
    private String ssid;
    private String HOST = "192.168.99.196";
    private int PORT = 10747;

    /**
     * The share-WiFi screen receives the device list and SSID that setDevicesNums and setSSID
     * stored. Until the device list has arrived, tapping that button does nothing.
     */
    @OnClick({R.id.xiangce, R.id.tongbu, R.id.wenjian,R.id.click_more,R.id.button_share_wifi})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.xiangce:
                Intent imageIntent = new Intent(MainActivity.this, LocalImageActivity.class);
                startActivity(imageIntent);
                break;
            case R.id.tongbu:
                startActivity(new Intent(this,ContactBackUpActivity.class));
                break;
            case R.id.wenjian:
                Intent intent = new Intent(MainActivity.this, FileFragment.class);
                startActivity(intent);
                break;
            case R.id.click_more:
                startActivity(new Intent(this,TabMainActivity.class));
                break;
            case R.id.button_share_wifi:
                Intent shareWiFiIntent = new Intent(MainActivity.this, ShareWiFiActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", mDevicesInfoReturnData);
                shareWiFiIntent.putExtras(bundle);
                shareWiFiIntent.putExtra("ssid",ssid);
                if(mDevicesInfoReturnData != null){
                    startActivity(shareWiFiIntent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages are
     * handled on the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TOAST:
                    AbToastUtil.showToast(mContext, msg.getData().getString("TEXT"));
                    break;
                case SET_DEVICES:
                    // The count is shown with the suffix 台, the counter word for devices.
                    mConnectNums.setText(msg.getData().getInt("num") + "台");
                    break;
                case LEFT_DATA:
                    mLeftData.setTextColor(resources.getColor(R.color.white));
                    // At 100 MB or less the text takes the flow_low colour; above 100 MB it stays
                    // white.
                    if(msg.getData().getInt("left_data") <= 100){
                        mLeftData.setTextColor(resources.getColor(R.color.flow_low));
                    }

                    setFlowStates(""+msg.getData().getInt("left_data"));
                    // Shows the resource id that setDataInfo put in the bundle.
                    flowImg.setImageResource(msg.getData().getInt("id"));
                    operatorText.setVisibility(View.VISIBLE);
                    break;
                // Runs again after every SIM, network or data reply, so the label follows the
                // latest haveSim and networkWay. The network checks come after the SIM check and
                // overwrite its text. For example, no SIM with networkWay 0 shows 无网络 (no
                // network).
                case NETWORK_INFO:
                    if(!haveSim){
                        mLeftData.setTextColor(resources.getColor(R.color.flow_low));
                        mLeftData.setText("未插卡");
                        operatorText.setVisibility(View.GONE);
                    }
                    if(networkWay == 0){
                        mLeftData.setTextColor(resources.getColor(R.color.flow_low));
                        mLeftData.setText("无网络");
                        operatorText.setVisibility(View.GONE);
                    }else if(networkWay == 1){
                        mLeftData.setText("正在使用外部网络上网");
                        mLeftData.setTextColor(resources.getColor(R.color.white));
                        operatorText.setVisibility(View.GONE);
                    }else if(networkWay == 2){
                    }
                    break;
            }
        }
    };

    /**
     * Starts as 2 with haveSim true, so the data-left figure is shown until a network or SIM reply
     * says otherwise.
     */
    private int networkWay = 2;
    private boolean haveSim = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ViewUtils.inject(this);
        mContext = this;
        resources = getResources();
        // Gives a first display before any reply arrives. "100" bytes per second divides down to
        // "0KB/s", and the data-left text becomes "0MB".
        setNowSpeed("100");
        setFlowStates("0");
        init();
    }

    private void init(){
        galleryClipLoading = galleryLoading;
        contactsClipLoading = contactsLoading;
        filesClipLoading = filesLoading;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        // Asks for everything again on each return to this screen, so the figures refresh whenever
        // it comes back into view.
        setInfo();
    }

    /**
     * The seven requests are sent one after another. Their replies can come back in any order, and
     * each callback checks its own key.
     */
    private void setInfo(){
        setStorageSize();
        setDataInfo();
        setBattery();
        setNowSpeed();
        setDevicesNums();
        setOperator();
        setSSID();
    }

    /**
     * The speed comes in bytes per second and is shown in whole KB/s.
     */
    private void setNowSpeed(String nowSpeed){
        // Integer division truncates. For example, "2560" gives 2560 / 1024 = 2, shown as "2KB/s".
        // Text that is not a number makes Long.valueOf throw NumberFormatException.
        setTextOnUi(mNowSpeed, Long.valueOf(nowSpeed) / 1024 + "KB/s");
    }

    private void setFlowStates(String flowStates){
        mLeftData.setText(flowStates + "MB");
    }

    /**
     * The socket callbacks run off the UI thread, so their texts are set through this.
     */
    private void setTextOnUi(final TextView view, final String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

    /**
     * 容量
     */
    private void setStorageSize(){
        // Reads the bytes between sd_free": and the next closing brace, then converts them to GB
        // with one decimal place.
        HashMap<String, Object> storeMap = new HashMap<>();
        storeMap.put("key","g_storage_info");
        SocketUtil.getInstance().sendMessage(storeMap, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object result, String key) {
                if("g_storage_info".equals(key)){
                    String storeResultString = result.toString();
                    int index = storeResultString.indexOf("sd_free\":");
                    int index_ = storeResultString.indexOf("}", index);
                    String socketFreeByte = storeResultString.substring(index, index_).replace("sd_free\":", "");

                    long nuSizeByte = Long.valueOf(socketFreeByte);

                    double nuSizeGB = nuSizeByte / 1024.0 / 1024.0 / 1024.0;
                    DecimalFormat df = new DecimalFormat("##.0");

                    // The pattern ##.0 writes no leading zero for values below 1, so one is added.
                    // For example, 536870912 bytes is 0.5 GB, formatted ".5" and shown "0.5G".
                    // 3221225472 bytes is shown "3.0G".
                    if(nuSizeGB < 1){
                        setTextOnUi(mStorageSize, "0" + df.format(nuSizeGB) + "G");
                    }else {
                        setTextOnUi(mStorageSize, df.format(nuSizeGB) + "G");

                    }

                }

            }

            @Override
            public void failure(IoSession session, Object result, String failCode) {

            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
    }

    /**
     * 流量信息
     */
    private void setDataInfo(){
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("key", "g_data_sim");
        SocketUtil.getInstance().sendMessage(dataMap, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object result, String key) {
                if("g_data_sim".equals(key)) {
                    String dataInfo = result.toString();
                    DataReturnData dataReturnData = JsonUtil.getBeanData(dataInfo, DataReturnData.class);
                    // Only the first entry of the returned list is used.
                    DataBean beanData = dataReturnData.getData().get(0);
                    long total_data = Long.valueOf(beanData.getData_total());// 总流量
                    long used_data = Long.valueOf(beanData.getData_used());// 已用流量
                    long left_data = Long.valueOf(beanData.getData_left());// 剩余流量
                    // -1 表示该项未知，由另外两项推算
                    if(total_data == -1){
                        total_data = used_data + left_data;
                    }else if(used_data == -1){
                        used_data = total_data - left_data;
                    }else if(left_data == -1){
                        left_data = total_data - used_data;
                    }
                    float proportion = (float) used_data / total_data * 100;
                    // Bytes are converted to whole MB. For example, 157286400 bytes / 1024 gives
                    // 153600, / 1024.0 gives 150.0, and the cast gives 150.
                    int leftData = (int) (left_data / 1024 / 1024.0);// 剩余流量
                    int usedDataInt = (int) (used_data / 1024 / 1024.0);
                    int totalDataInt = (int) (total_data / 1024 / 1024.0);
                    int id = 0;
                    Message msg = new Message();
                    msg.what = LEFT_DATA;
                    Bundle data = new Bundle();
                    data.putInt("left_data",leftData);
                    data.putInt("used_data",usedDataInt);
                    data.putInt("total_data",totalDataInt);
                    data.putInt("id",id);
                    msg.setData(data);
                    // The data figure is posted only while a SIM is present and networkWay is 2,
                    // using whatever values the other replies have set so far. NETWORK_INFO is
                    // posted either way.
                    if(haveSim && networkWay == 2){
                        mHandler.sendMessage(msg);
                    }
                    mHandler.sendEmptyMessage(NETWORK_INFO);
                }

            }

            @Override
            public void failure(IoSession session, Object result, String failCode) {

            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
    }

    private void setBattery(){
        HashMap<String, Object> batteryMap = new HashMap<>();
        batteryMap.put("key", "g_battery_info");
        SocketUtil.getInstance().sendMessage(batteryMap, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object result, String key) {
                if("g_battery_info".equals(key)) {
                    String batteryInfo = result.toString();
                    // Takes the text between "percent": and the closing brace, then appends "%". For
                    // example, "percent":80} gives "80%".
                    int index = batteryInfo.indexOf("percent\":");
                    int index_ = batteryInfo.indexOf("}", index);
                    String socketDianLiang = batteryInfo.substring(index, index_).replace("percent\":", "") + "%";
                    setTextOnUi(mDianLiang, socketDianLiang);
                }
            }

            @Override
            public void failure(IoSession session, Object result, String failCode) {

            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                System.out.println(1);
            }
        });
    }

    private void setNowSpeed(){
        HashMap<String, Object> networkMap = new HashMap<>();
        networkMap.put("key", "g_network_info");
        SocketUtil.getInstance().sendMessage(networkMap, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object result, String key) {
                if("g_network_info".equals(key)) {
                    String networkInfo = result.toString();
                    NetworkInfoReturnData networkInfoReturnData = JsonUtil.getBeanData(networkInfo, NetworkInfoReturnData.class);
                    assert networkInfoReturnData != null;
                    NetworkInfoBean networkInfoBean = networkInfoReturnData.getData().get(0);
                    // Stores the mode for NETWORK_INFO and setDataInfo. Text that is not a number
                    // makes Integer.valueOf throw.
                    networkWay = Integer.valueOf(networkInfoBean.getNetwork_way());
                    mHandler.sendEmptyMessage(NETWORK_INFO);
                    //0无网络 1以太网 2 3G
                    String socketSpeed = networkInfoBean.getSpeed();
                    setNowSpeed(socketSpeed);
                }

            }

            @Override
            public void failure(IoSession session, Object result, String failCode) {

            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
    }

    private void setDevicesNums(){
        HashMap<String, Object> devicesMap = new HashMap<>();
        devicesMap.put("key","g_wifi_connect_devices");
        SocketUtil.getInstance().sendMessage(devicesMap, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object result, String key) {
                if("g_wifi_connect_devices".equals(key)) {
                    String devicesResultString = result.toString();
                    // The stored bean is passed to the share screen. The device count is the number
                    // of its entries that are online.
                    mDevicesInfoReturnData = JsonUtil.getBeanData(devicesResultString, DevicesInfoReturnData.class);
                    int num = 0;
                    for (DevicesInfoBean device : mDevicesInfoReturnData.getData()) {
                        if ("1".equals(device.getIs_online())) {
                            num++;
                        }
                    }
                    Message msg = new Message();
                    msg.what = SET_DEVICES;
                    Bundle data = new Bundle();
                    data.putInt("num",num);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void failure(IoSession session, Object result, String failCode) {

            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });

    }

    /**
     * 运营商
     */
    private void setOperator(){
        HashMap<String, Object> operatorMap = new HashMap<>();
        operatorMap.put("key", "g_sim_info");
        SocketUtil.getInstance().sendMessage(operatorMap, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object result, String key) {
                if("g_sim_info".equals(key)){
                    String operatorString = result.toString();
                    SimInfoReturnData simInfoReturnData = JsonUtil.getBeanData(operatorString, SimInfoReturnData.class);
                    SimInfoBean simInfoBean = simInfoReturnData.getData().get(0);
                    // Only "0" means no SIM; "1" and any other value count as a SIM being present.
                    switch (simInfoBean.getHave_sim()){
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
                    mHandler.sendEmptyMessage(NETWORK_INFO);
                }

            }

            @Override
            public void failure(IoSession session, Object result, String failCode) {

            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
    }

    /**
     * ssid
     */
    private void setSSID(){
        HashMap<String, Object> wifi_info = new HashMap<>();
        wifi_info.put("key","g_wifi_info");
        // Sends this phone's Wi-Fi MAC address with the request as the "device" entry.
        wifi_info.put("device",WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(wifi_info, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object result, String key) {
                if("g_wifi_info".equals(key)){
                    String ssidString = result.toString();
                    int index = ssidString.indexOf("\"ssid\":");
                    // Takes the text from "ssid": up to the next quote-comma and strips the label
                    // and the quotes. For example, "ssid":"Home", gives Home.
                    int index_ = ssidString.indexOf("\",", index);
                    // Kept so that it can be passed to the share-WiFi screen.
                    ssid = ssidString.substring(index, index_).replace("\"ssid\":","").replace("\"","");
                    setTextOnUi(mTextSSID, ssid);
                }

            }

            @Override
            public void failure(IoSession session, Object result, String failCode) {

            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
    }



    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume, so the analytics session covers the time
        // the screen is visible.
        MobclickAgent.onPause(this);
    }


    /**
     * Goes through mHandler so it can be called from socket threads. obtainMessage takes a Message
     * from the pool instead of allocating one.
     */
    private void showToast(String content) {
        Message msg = mHandler.obtainMessage(SHOW_TOAST);
        Bundle data = new Bundle();
        data.putString("TEXT", content);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
}
