/*
 * Backs up the phone's contacts to a box on the local network and shows how many contacts the box
 * already holds for this phone. A click on the start button runs a worker thread that checks the
 * contact count, the box connection and the authorization flag, then writes every contact's vCard
 * into one cache file and queues the upload on SocketUtil's pool. The upload sends a JSON header,
 * reads one reply line whose code either ends the run with an error or lets the file stream to the
 * box. Progress and results come back to the main thread through mHandler, with what 4000 carrying
 * a percentage: 0–80 during export and 80–100 during upload. Failed precondition checks go through
 * mCheckHandler instead, and on creation init asks the box for its existing backups.
 */
package cn.cyvavia.s2_android.activity.contactbackup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.activity.more.UnauthorizedActivity;
import cn.cyvavia.s2_android.application.MyApplication;
import cn.cyvavia.s2_android.bean.BaseSendData;
import cn.cyvavia.s2_android.bean.ContactBean;
import cn.cyvavia.s2_android.bean.ContactReturnData;
import cn.cyvavia.s2_android.bean.FormatBean;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MacAddressUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class ContactBackUpActivity extends BaseActivity {
    private Context mContext;
    /**
     * Set in onCreate to contacts.vcf in the cache directory. exportContacts overwrites this file
     * and sendNBContact reads it back, so both rely on onCreate having run first.
     */
    private String path;
    @ViewInject(R.id.begin_quan)
    private ImageView mZhuanQuan;
    @ViewInject(R.id.no_quan)
    private ImageView mNormalQuan;
    @ViewInject(R.id.person_icon)
    private ImageView mPersonIcon;
    Animation mAnimation;
    @ViewInject(R.id.begin_btn)
    private Button mProcessButton;
    @ViewInject(R.id.contact_per)
    private TextView mContactPer;
    @ViewInject(R.id.title_center)
    private TextView title;
    @ViewInject(R.id.title_right_text)
    private TextView rightIcon;
    //本地记录
    @ViewInject(R.id.bendi_count)
    private TextView contactNum;
    //合子
    @ViewInject(R.id.hezi_count)
    private TextView contactBoxNum;
    @ViewInject(R.id.backup_date)
    private TextView backupDate;
    /**
     * 合子数据列表
     */
    private List<ContactBean> mDatas;
    /**
     * 处理备份结果与进度的Handler
     */
    private Handler mHandler = new Handler() {
        // Handler() with no arguments binds to the looper of the thread that builds the activity,
        // so these view updates run there while worker threads only post messages.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //备份成功
                    // Stored under backup_date so that init can show it the next time the screen
                    // opens.
                    String date = FormatBean.toDate1(System.currentTimeMillis() + "");
                    AbSharedUtil.putString(mContext, "backup_date", date);
                    backupDate.setText("上次备份：" + date);
                    AbToastUtil.showToast(mContext, "备份成功");
                    // The box count is set from the phone's current contact count rather than
                    // being asked from the box again.
                    contactBoxNum.setText(getContactCount() + "");
                    mPersonIcon.setVisibility(View.VISIBLE);
                    mContactPer.setText("");
                    mZhuanQuan.clearAnimation();
                    resetBackupButton();
                    break;

                case 1:
                    // Posted by the getDatas callback after mDatas is assigned. Only records whose
                    // hostname equals this phone's getDeviceName are kept, and the number of the
                    // first match is shown.
                    if (mDatas.size()>0) {
                        List<ContactBean> list = new ArrayList<>();
                        for (ContactBean contactBean : mDatas) {
                            if (contactBean.getHostname().equals(getDeviceName())) {
                                list.add(contactBean);
                            }
                        }
                        if (list.size()==0) {
                            contactBoxNum.setText("0");
                        }else {
                            contactBoxNum.setText(list.get(0).getNumber()+"");
                        }
                    }else {
                        contactBoxNum.setText("0");
                    }
                    break;
                // Posted by sendNBContact when the reply code contains 5. Clearing the static
                // isAuth flag makes later startBackUp runs stop at the authorization check until
                // the flag is set again.
                case 5: //未授权
                    resetBackupButton();
                    AbToastUtil.showToast(mContext, "暂未授权,请授权后重试");
                    NewMainFragment.isAuth = false;
                    Intent i = new Intent(mContext, UnauthorizedActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                    break;
                // Codes 3001, 3002, 3003 and 3998 come from the box's reply code. 3998 is also
                // posted for any exception in sendNBContact.
                case 3001:
                    resetBackupButton();
                    AbToastUtil.showToast(mContext, "通讯录上传发生未知错误");
                    break;
                case 3002:
                    resetBackupButton();
                    AbToastUtil.showToast(mContext, "文件已存在");
                    break;
                case 3003:
                    resetBackupButton();
                    AbToastUtil.showToast(mContext, "存储空间不足");
                    break;
                case 3998: //其他错误
                    resetBackupButton();
                    AbToastUtil.showToast(mContext, "上传失败");
                    break;
                case 4000:
                    // Both senders store a boxed Double in obj, so this cast unboxes it.
                    double per = (double) msg.obj;
                    String showPer;
                    if (per >= 100) {
                        showPer = "100%";
                    } else {
                        mPersonIcon.setVisibility(View.GONE);
                        // Keeps up to the first two characters and drops a dot. For example, 42.37
                        // gives "42.37", then "42", then "42%", and 8.5 gives "8.", then "8", then
                        // "8%". Values below 100 have at most two integer digits, so this yields
                        // the whole-number part.
                        showPer = per + "";
                        showPer = showPer.substring(0, 2);
                        showPer = showPer.replace(".", "");
                        showPer = showPer + "%";
                    }
                    mContactPer.setText(showPer);
                    break;
            }
        }
    };

    /**
     * 另一个Handler
     */
    private Handler mCheckHandler = new Handler() {
        // what 4 means the export finished and the upload was queued. Nothing happens for it, and
        // the spinner keeps turning until mHandler reports the upload's result. Every other code
        // re-enables the start button.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 4) {
                mProcessButton.setBackgroundResource(R.drawable.begin_btn);
                mProcessButton.setClickable(true);
                switch (msg.what) {
                    case 1: // 本地记录为0，无联系人可备份
                        AbToastUtil.showToast(mContext, "无联系人可备份");
                        mPersonIcon.setVisibility(View.VISIBLE);
                        mZhuanQuan.clearAnimation();
                        break;
                    case 2: // 未连接设备
                        AbToastUtil.showToast(mContext, "暂未连接手由宝,请连接后重试");
                        mPersonIcon.setVisibility(View.VISIBLE);
                        mZhuanQuan.clearAnimation();
                        break;
                    case 3: // 未授权
                        AbToastUtil.showToast(mContext, "暂未授权,请授权后重试");
                        mPersonIcon.setVisibility(View.VISIBLE);
                        mZhuanQuan.clearAnimation();
                        break;
                    case 5: // 导出或发送异常
                        mProcessButton.setBackgroundResource(R.drawable.begin_btn);
                        return;
                }
            }
        }
    };

    /**
     * 获取手机品牌
     *
     * @return
     */
    public static String getDeviceName() {
        // For example, manufacturer "abc" with model "Z9" gives "Abc Z9", and model "abc Z9" gives
        // "Abc Z9" as well. The result is sent and compared as the hostname of box records, so
        // changing its format stops matching earlier backups.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns an empty string for null or empty input. Only the first character is uppercased, and
     * the rest is left unchanged.
     */
    private static String capitalize(String s) {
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

    @OnClick(R.id.begin_btn)
    private void begin(View view) {
        // The static hasSDCard flag is checked before anything else. Without an SD card, only a
        // toast is shown.
        if (NewMainFragment.hasSDCard) {
            mContactPer.setText("0%");
            mPersonIcon.setVisibility(View.INVISIBLE);
            MobclickAgent.onEvent(mContext, "backup_contacts");
            startBackUp();
        } else {
            AbToastUtil.showToast(mContext, "手由宝未插入SD卡,无法进行备份");
        }

    }

    /**
     * 开启备份线程
     */
    private void startBackUp() {
        // The button is disabled and the spinner started before the thread begins, so further
        // clicks cannot start a second run. It is re-enabled by mCheckHandler or by
        // resetBackupButton.
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);
        mZhuanQuan.startAnimation(mAnimation);
        mProcessButton.setBackgroundResource(R.drawable.begin_over);
        mProcessButton.setClickable(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The checks run in this order, and the first one that fails decides the code. The
                // contact query itself runs on this worker thread.
                if (getContactCount() == 0) {
                    mCheckHandler.sendEmptyMessage(1);
                } else if (!MacAddressUtil.isConnectBox(mContext)) {
                    mCheckHandler.sendEmptyMessage(2);
                } else if (!NewMainFragment.isAuth) {
                    mCheckHandler.sendEmptyMessage(3);
                } else {
                    try {
                        exportContacts();
                        sendContact();
                        // sendContact only queues the upload, so code 4 means the upload was
                        // handed off, not that it finished.
                        mCheckHandler.sendEmptyMessage(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mCheckHandler.sendEmptyMessage(5);
                    }
                }

            }
        }).start();
    }

    /**
     * 获取联系人数量的方法
     *
     * @return
     */
    private int getContactCount() {
        // The first column of the first row is read as the count. Any exception while reading,
        // such as an empty cursor, yields 0.
        Cursor c = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{"_count"}, null, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } catch (Exception ex) {
            return 0;
        } finally {
            c.close();
        }
    }

    // 导出联系人
    public void exportContacts() throws Exception {
        ContentResolver cr = getContentResolver();
        // One query walks all contacts. For each one, its vCard is opened by lookup key and its
        // bytes are appended to the single file at path. Exceptions propagate to the caller, which
        // posts code 5.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null);
        // 获取联系人对应key信息的列索引值
        int index = cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
        // FileOutputStream truncates any earlier file, so each run starts the export fresh.
        FileOutputStream fout = new FileOutputStream(path);
        byte[] data = new byte[1024];

        // count is a float so that num / count divides in floating point. For example, the 10th of
        // 50 contacts gives 10 / 50 * 80 = 16.0. With zero contacts, the loop body never runs.
        float count = cur.getCount();
        // 获取联系人所有的key信息
        float num = 0.0f;
        while (cur.moveToNext()) {
            num = num + 1;
            double percent = (num / count) * 80;
            Message m = mHandler.obtainMessage();
            m.what = 4000;
            m.obj = percent;
            mHandler.sendMessage(m);
            String lookupKey = cur.getString(index);
            // 根据对应的key信息生成对应的描述文件FD对象
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
            AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
            // 通过FD对象来获取对应的FileInputStream对象，对应一个VCF文件
            FileInputStream fin = fd.createInputStream();
            int len = -1;
            while ((len = fin.read(data)) != -1) {
                fout.write(data, 0, len);
            }
            fin.close();
        }
        fout.close();
    }

    /**
     * 发送文件
     */
    private void sendContact() {
        // Returns at once. sendNBContact reports its outcome only through mHandler messages.
        Thread sendFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendNBContact(path);
            }
        });
        SocketUtil.pool.execute(sendFileThread);
    }


    /**
     * Protocol on port 10748: send one URL-encoded JSON line ending in \r\n, read one reply line,
     * then send the raw file bytes. "total" tells the box how many bytes will follow. An exception
     * (no box, no reply line) is logged and posted as 3998.
     */
    private void sendNBContact(String path) {
        try {

            File file = new File(path);
            // If there are no contacts here, the method returns without posting any message.
            if (getContactCount() == 0)
                return;
            Socket socket = new Socket(SocketUtil.ip, 10748);
            InputStream in = socket.getInputStream();
            DataInputStream din = new DataInputStream(in);
            OutputStream out = socket.getOutputStream();
            DataOutputStream dout = new DataOutputStream(out);

            BaseSendData baseSendData = new BaseSendData();
            baseSendData.addParam("key", JsonUtil.stringToUrlCode("o_contact_upload"));
            // total is the size of the file that exportContacts just wrote earlier in the same
            // worker run.
            baseSendData.addParam("total", JsonUtil.stringToUrlCode(file.length() + ""));
            baseSendData.addParam("hostname", JsonUtil.stringToUrlCode(getDeviceName()));
            baseSendData.addParam("number", JsonUtil.stringToUrlCode(getContactCount() + ""));
            baseSendData.addParam("device", JsonUtil.stringToUrlCode(WiFiUtil.getWifiMAC(MyApplication.getInstance())));
            baseSendData.addParam("socket_id", JsonUtil.stringToUrlCode("1"));
            String msg = baseSendData.toJsonStr() + "\r\n";
            dout.writeBytes(msg);
            dout.flush();
            // The reply line is URL-decoded before getCode pulls out the code text.
            msg = din.readLine();
            msg = JsonUtil.urlCodeToString(msg);
            String code = getCode(msg);
            // The code text is tested by substring in this order. Any code text containing the
            // digit 5 is handled as code 5 before the 300x checks are reached.
            if (code.contains("5")) {
                mHandler.sendEmptyMessage(5);
                return;
            }
            if (code.contains("3001")) {
                mHandler.sendEmptyMessage(3001);
                return;
            }
            if (code.contains("3002")) {
                mHandler.sendEmptyMessage(3002);
                return;
            }
            if (code.contains("3003")) {
                mHandler.sendEmptyMessage(3003);
                return;
            }
            if (code.contains("3998")) {
                mHandler.sendEmptyMessage(3998);
                return;
            }
            FileInputStream fileInput = new FileInputStream(path);
            int size = -1;
            byte[] buffer = new byte[1024 * 10];
            double itotalsize = 0;
            long length = file.length();
            // Each chunk of up to 10 KB waits 50 ms, which caps the rate at about 200 KB per
            // second. For example, a 25,600-byte file goes in chunks of 10240, 10240 and 5120
            // bytes, giving ratios 0.4, 0.8 and 1.0 and progress of 88, 96 and 100.
            while ((size = fileInput.read(buffer, 0, buffer.length)) != -1) {
                Thread.sleep(50L);
                dout.write(buffer, 0, size);
                dout.flush();
                itotalsize += size;
                double percent = itotalsize / length;
                // Keeps the reported value at or below 100 if more bytes are read than the length
                // measured earlier.
                if (percent <= 1.0) {
                    Message m = mHandler.obtainMessage();
                    m.what = 4000;
                    m.obj = 80 + percent * 20;
                    mHandler.sendMessage(m);
                }
            }
            // Success is posted before the box's closing line is read, and the content of that
            // line is ignored.
            mHandler.sendEmptyMessage(0);
            fileInput.close();
            din.readLine();
            dout.close();

        } catch (Exception e) {
            // Any exception, including a refused connection or a reply without the code marker,
            // ends up here and becomes code 3998.
            Log.e("ContactBackup", "client, send file, fail, "
                    + e.hashCode() + "   " + e.getMessage());
            mHandler.sendEmptyMessage(3998);
        }
    }

    /**
     * Takes the text between code": and the next comma. For example, {"code":3002,"msg":"x"} gives
     * the substring code":3002, which becomes "3002". If the marker is missing, or no comma
     * follows it, substring throws, and inside sendNBContact that becomes code 3998.
     */
    public String getCode(Object message) {
        // 解析服务器返回的信息
        String msg = message.toString();
        int first = msg.indexOf("code\":");
        int end = msg.indexOf(",", first);
        String code = msg.substring(first, end).replace("code\":", "");
        return code;
    }

    @OnClick(R.id.title_left_icon)
    private void close(View view) {
        finish();
    }

    @OnClick(R.id.title_right_text)
    private void ContactHistory(View view) {
        MobclickAgent.onEvent(mContext, "contact_history_activity");
        if (NewMainFragment.hasSDCard) {
            Intent intent = new Intent(mContext, HistoryActivity.class);
            startActivity(intent);
        }else {
            AbToastUtil.showToast(mContext, "手由宝未插入SD卡,无法查看备份数据");
        }
    }

    /**
     * 恢复按钮状态
     */
    private void resetBackupButton() {
        // Shared by every mHandler outcome so that the spinner stops and the button can start a
        // new run.
        mZhuanQuan.clearAnimation();
        mProcessButton.setBackgroundResource(R.drawable.begin_btn);
        mProcessButton.setClickable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup);

        // Injection must follow setContentView and precede init, because init writes to the
        // injected views. mContext is also set before init, which uses it.
        ViewUtils.inject(this);
        mContext = this;
        init();
        // init does not read path, and backups start only from a later click, so setting path
        // after init still comes before any use.
        path = new File(getCacheDir(), "contacts.vcf").getPath();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause to record the screen session for MobclickAgent analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化各项数据
     */
    private void init() {
        // The local contact count is read synchronously here, while the box count arrives later
        // through getDatas and mHandler case 1.
        title.setText("通讯录备份");
        rightIcon.setVisibility(View.VISIBLE);
        getDatas();
        rightIcon.setText("备份记录");
        contactNum.setText(getContactCount() + "");
        String date = AbSharedUtil.getString(mContext, "backup_date");
        // null means no backup has been recorded through mHandler case 0 yet.
        if (date == null) {
            date = "尚未备份";
        }
        backupDate.setText("上次备份：" + date);
    }

    /**
     * 进行网络请求获取网关数据
     *
     * @return
     */
    private List<ContactBean> getDatas() {
        // Asynchronous: the method returns null at once, and the result arrives in the callback,
        // which sets mDatas and posts what 1. Only page 1 with at most 50 records is requested.
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "g_contact_backup");
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        // The hostname is URL-encoded here, while mHandler case 1 compares the records' hostname
        // with the raw getDeviceName string.
        map.put("hostname", JsonUtil.stringToUrlCode(getDeviceName()));
        map.put("page", 1);
        map.put("size", 50);
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object message, String key) {
                // The callback ignores replies whose key is not g_contact_backup.
                if ("g_contact_backup".equals(key)) {
                    String mess = message.toString();
                    ContactReturnData contactReturnData = JsonUtil.getBeanData(mess,
                            ContactReturnData.class);
                    List<ContactBean> datas = contactReturnData.getData();

                    // 同一设备名只在第一条记录上显示
                    HashMap<String, Object> map = new HashMap<>();
                    // The first record for each hostname in the reply gets showName true, and
                    // later ones with the same hostname get false.
                    for (ContactBean data : datas) {
                        String name = data.getHostname();
                        if (map.get(name) == null) {
                            map.put(name, data);
                            data.setShowName(true);
                        } else {
                            data.setShowName(false);
                        }
                    }
                    mDatas = datas;
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
        return null;
    }

    /**
     * Runs the same checks as startBackUp and returns the same codes as the what values used by mCheckHandler:
     * 1 means no contacts, 2 not connected, 3 not authorized, 4 handed off and 5 export failed.
     */
    private class ProgressBarAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * The checks run in the same order as in startBackUp. Returning 4 again only means the
         * upload was queued.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            if (getContactCount() == 0)
                return 1;
            else if (!MacAddressUtil.isConnectBox(mContext))
                return 2;
            else if (!NewMainFragment.isAuth)
                return 3;
            else {
                try {
                    exportContacts();
                    sendContact();
                    return 4;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 5;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Before the background work starts, this records an analytics event, starts the
            // spinner, disables the button and fills the box count with the local contact count.
            super.onPreExecute();
            MobclickAgent.onEvent(mContext, "contact_backup");
            mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);
            mZhuanQuan.startAnimation(mAnimation);
            mProcessButton.setBackgroundResource(R.drawable.begin_over);
            mProcessButton.setClickable(false);
            contactBoxNum.setText(getContactCount()+"");
        }

        @Override
        protected void onPostExecute(Integer type) {
            // Mirrors mCheckHandler: the result is ignored for 4, and the button is re-enabled for
            // every other code.
            if (type != 4) {
                mProcessButton.setBackgroundResource(R.drawable.begin_btn);
                mProcessButton.setClickable(true);
                switch (type) {
                    case 1: // 本地记录为0，无联系人可备份
                        AbToastUtil.showToast(mContext, "无联系人可备份");
                        mPersonIcon.setVisibility(View.VISIBLE);
                        mZhuanQuan.clearAnimation();
                        break;
                    case 2: // 未连接设备
                        AbToastUtil.showToast(mContext, "暂未连接手由宝,请连接后重试");
                        mPersonIcon.setVisibility(View.VISIBLE);
                        mZhuanQuan.clearAnimation();
                        break;
                    case 3: // 未授权
                        AbToastUtil.showToast(mContext, "暂未授权,请授权后重试");
                        mPersonIcon.setVisibility(View.VISIBLE);
                        mZhuanQuan.clearAnimation();
                        break;
                    case 5: // 导出或发送异常
                        mProcessButton.setBackgroundResource(R.drawable.begin_btn);
                        return;
                }
            }
        }

    }



}
