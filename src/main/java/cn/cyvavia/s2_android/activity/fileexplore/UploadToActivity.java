/*
 * Lets the user browse folders on a remote device over a socket connection and pick one, which is
 * handed back to the caller as the activity result. Each opened folder is pushed onto openedPaths,
 * and its last entry is the current folder. getPathData asks the device for one page of up to 50
 * items for a path, keeps only folders, and posts them to mHandler, which updates the header, the
 * list and pageId. Tapping an item pushes and loads it, the back key pops and reloads, and the
 * move button returns the last entry. A dialog can also ask the device to create a folder inside
 * the current one, after which the listing is reloaded.
 */
package cn.cyvavia.s2_android.activity.fileexplore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.FileReturnData;
import cn.cyvavia.s2_android.bean.FormatBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.AbAppUtil;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.AbCommonProgressDialog;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * 描述：选择设备上的目标文件夹
 */
public class UploadToActivity extends BaseActivity {
    /**
     * Intent extra keys a caller uses to pass an old path, a file type and a file name; onCreate
     * reads them into oldPath, type and fileName.
     */
    public static String OLD_PATH = "old_path";
    public static String FILE_TYPE = "file_type";
    public static String FILE_NAME = "file_name";

    // Handler 消息类型
    private final int FILE_DIR = 1, SHOW_TOAST = 2, LOAD_FAIL = 3;
    // 用于进行数据库操作的DbUtils对象
    private DbUtils mDbUtils;
    private Context mContext;
    // 设备标识（WiFi MAC）
    private String device;
    //控件/////////////////////////////////////////////////////////////////
    @ViewInject(R.id.all_net_files)
    private ListView mAllFileListView;
    @ViewInject(R.id.move_button)
    private Button moveButton;
    @ViewInject(R.id.folder_path)
    private TextView mFolderPath;
    //控件^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    private String oldPath;
    private String currentPath;
    private int type;
    private String fileName;
    private int height;
    /**
     * Stack of opened folder paths. onCreate pushes "/" first, and the back key never pops below
     * one entry, so reading the last entry always finds a path.
     */
    private List<String> openedPaths = new ArrayList<String>();
    /**
     * Backing list of the adapter, which is built on this same list object, so clearing or
     * appending here and then calling notifyDataSetChanged updates the view.
     */
    private ArrayList<FileBean> mData = new ArrayList<FileBean>();
    /**
     * Page number sent with the next listing request. It is reset to 1 on a refresh and
     * incremented after each page is applied, so after a folder's first load it is 2.
     */
    private int pageId = 1;
    private AbCommonProgressDialog progressDialog;
    private Handler handler = new Handler();
    private boolean isFlash;
    private boolean isSelect;
    private FileBean moveBean;
    private FileListAdapter mFileListAdapter;
    private boolean isLoadFinish = true;
    /**
     * Receives results posted from the socket callbacks and applies them to the views. A Handler
     * built with no Looper argument uses the looper of the thread that creates the activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 加载数据
                case FILE_DIR:
                    Bundle bundle = msg.getData();
                    // With only the root entry open, the header shows a fixed prompt instead of a
                    // folder name.
                    if (openedPaths.size() == 1) {
                        currentPath = "/";
                        mFolderPath.setText("选择移动位置");
                    } else {
                        int index = openedPaths.get(openedPaths.size() - 1).lastIndexOf("/");
                        // Shows only the last segment of the current path, e.g. "/music/rock"
                        // gives "rock". At the root currentPath is "/".
                        currentPath = openedPaths.get(openedPaths.size() - 1).substring(index + 1, openedPaths.get(openedPaths.size() - 1).length());
                        mFolderPath.setText(currentPath);
                    }
                    // msg.obj carries getPathData's isRefresh flag. A refresh replaces the shown
                    // items; otherwise the page is appended and isLoadFinish is set.
                    boolean isRefresh = (boolean) msg.obj;
                    if (isRefresh) {
                        mData.clear();
                    } else {
                        isLoadFinish = true;
                    }
                    pageId++;
                    mData.addAll((List<FileBean>) bundle.get("list"));
                    // The adapter is created on the first delivered page and reused afterwards.
                    if (mFileListAdapter == null) {
                        mFileListAdapter = new FileListAdapter(mContext, mData, R.layout.item_listview_move);
                        mAllFileListView.setAdapter(mFileListAdapter);
                    } else {
                        mFileListAdapter.notifyDataSetChanged();
                    }
                    break;
                // 显示Toast
                case SHOW_TOAST:
                    AbToastUtil.showToast(mContext, msg.getData().getString("TEXT"));
                    break;
                // 加载失败
                case LOAD_FAIL:
                    closeProgressDialog();
                    AbToastUtil.showToast(mContext, mContext.getString(R.string.connect_failure));
                    break;
                // Codes 10 and 11 show a move success or failure toast and then close the screen.
                case 10:
                    AbToastUtil.showToast(mContext, "移动成功");
                    finish();

                    break;
                case 11:

                    AbToastUtil.showToast(mContext, "移动失败");
                    finish();

                    break;
            }
        }

    };

    /**
     * Opens a dialog with a text field for a new folder name under the current folder.
     */
    @OnClick(R.id.add_dir)
    private void newFolder(View view) {
        final GeneralDialog dialog = new GeneralDialog(mContext);
        dialog.setTitle("新建文件夹");
        dialog.setEditTextShow(true);
        dialog.setYes("确定");
        dialog.setDialogMargin(50,0,50,0);
        dialog.setShowPosition(Gravity.CENTER);
        dialog.setNo("取消");
        dialog.setContent("");
        dialog.setClickListener(new BaseDialog.ButtonClickListener() {

            @Override
            public void okClick() {
                MobclickAgent.onEvent(mContext, "create_folder");
                // Only an empty string is refused. The dialog then stays open so the user can type
                // again.
                if (dialog.getEditTextStr().isEmpty()) {
                    AbToastUtil.showToast(mContext,"文件夹名不能为空!");
                } else {


                  createFolder(dialog.getEditTextStr());
                AbAppUtil.closeSoftInput(mContext);
                dialog.dismiss();                }

            }

            @Override
            public void cancleClick() {
                AbAppUtil.closeSoftInput(mContext);
                dialog.dismiss();
            }
        });dialog.show();
        // The keyboard toggle runs 300 ms after show(), on a Timer thread rather than the main
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                showSoftInput(mContext);
            }
        }, 300);

    }
    private void createFolder(String folderName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "o_file_create");
        map.put("type", "1");
        map.put("device", device);
        // The new path is the current folder plus the name; for example "/music" and "rock" give
        // "/music/rock".
        map.put("path", openedPaths.get(openedPaths.size() - 1) + "/" + folderName);
        // 向服务器发送创建文件夹请求
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object message, String key) {
                // 处理接收到的信息
                if ("o_file_create".equals(key)) {
                    // On success the current folder is reloaded as a refresh, so paging restarts
                    // and the new folder can appear.
                    getPathData(openedPaths.get(openedPaths.size() - 1), true);
                }

            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                // Only failure code "1002" produces feedback: the dir_exist string, posted through
                // showToast. Exceptions are ignored.
                if ("1002".equals(code)) {
                    showToast(mContext.getString(R.string.dir_exist));
                }
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {

            }
        });
    }

    public void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility rather than forcing it on.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取当前路径下的文件夹
     *
     * @param path
     */
    private void getPathData(String path, final boolean isRefresh) {

        // A refresh restarts paging at page 1. Otherwise pageId, already advanced by the last
        // applied page, requests the next page.
        if (isRefresh) {
            pageId = 1;
        }

        // 将要发送的数据封装在Map里
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "g_file_item");
        map.put("path", path);
        map.put("device", device);
        map.put("page", pageId);
        // At most 50 items are requested per page.
        map.put("size", 50);
        // 向服务器发送获取Json信息
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object message, String key) {
                // The progress dialog is closed for any reply that reaches success, whatever its
                // key.
                closeProgressDialog();
                // 处理接收到的信息
                // 获取文件列表
                if ("g_file_item".equals(key)) {
                    // 刷新路径
                    String mess = message.toString();

                    FileReturnData data = JsonUtil.getBeanData(mess, FileReturnData.class);
                    List<FileBean> files = data.getData();

                    // Keeps only entries of type 1, the same type that itemClick treats as an
                    // openable folder.
                    List<FileBean> floder = new ArrayList<>();
                    for (FileBean file : files) {
                        if (file.getType() == 1) {
                            floder.add(file);
                        }
                    }
                    // 将 picture、video、audio 文件夹排在最前
                    for (int i = 0; i < floder.size(); i++) {
                        if ("picture".equals(floder.get(i).getName().toLowerCase())) {
                            Collections.swap(floder, i, 0);
                        }
                    }
                    for (int i = 0; i < floder.size(); i++) {
                        // The size guards make sure the target slot exists before swapping into
                        // it.
                        if (floder.size() > 1 && "video".equals(floder.get(i).getName().toLowerCase())) {
                            Collections.swap(floder, i, 1);
                        }
                    }
                    for (int i = 0; i < floder.size(); i++) {
                        if (floder.size() > 2 && "audio".equals(floder.get(i).getName().toLowerCase())) {
                            Collections.swap(floder, i, 2);
                        }
                    }
                    // 将数据传给mHandler来更新UI
                    Bundle bundle = new Bundle();
                    // The list built above is an ArrayList, so the cast to Serializable succeeds
                    // for the bundle.
                    bundle.putSerializable("list", (Serializable) floder);
                    Message msg = new Message();
                    msg.setData(bundle);
                    msg.what = FILE_DIR;
                    msg.obj = isRefresh;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                // Both failure and exceptions post LOAD_FAIL, which closes the dialog and shows
                // the connect-failure text.
                mHandler.sendEmptyMessage(LOAD_FAIL);
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                mHandler.sendEmptyMessage(LOAD_FAIL);
            }
        });
    }

    /**
     * 发送toast消息
     *
     * @param text
     */
    private void showToast(String text) {
        // Posting through mHandler lets socket callbacks show toasts; the text travels in the
        // bundle under "TEXT".
        Message msg = mHandler.obtainMessage(SHOW_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void closeProgressDialog() {
        // The field is cleared after dismiss, so the next showProgressDialog builds a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @OnClick(R.id.back)
    private void back(View view) {
        finish();
    }

    @OnItemClick(R.id.all_net_files)
    private void itemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item comes from the adapter, so it is one of the folders in mData.
        FileBean fileBean = (FileBean) mAllFileListView.getItemAtPosition(position);
        // Only folders are pushed onto the stack and opened. The new path must be pushed before
        // loading, because the header and confirmTarget() read the last entry.
        if (1 == fileBean.getType()) {
            openedPaths.add(fileBean.getPath());
            getPathData(fileBean.getPath(), true);
        }

    }

    /**
     * Returns the live list that the adapter displays.
     */
    public List<FileBean> getDatas() {
        return mData;
    }

    @OnClick(R.id.move_button)
    private void confirmTarget(View view) {

        // 返回选中的目标路径
        Intent intent = new Intent();
        // "path" is the last path segment, or "/" at the root. "long_path" is the full last entry;
        // for example "/music/rock" gives "rock" and "/music/rock".
        intent.putExtra("path",currentPath);
        intent.putExtra("long_path",openedPaths.get(openedPaths.size() - 1));
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_to);
        mContext = this;
        ViewUtils.inject(this);
        // A missing FILE_TYPE extra leaves type at 0.
        oldPath = getIntent().getStringExtra(OLD_PATH);
        type = getIntent().getIntExtra(FILE_TYPE, 0);
        fileName = getIntent().getStringExtra(FILE_NAME);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        height = metric.heightPixels;
        mDbUtils = DbUtils.create(mContext);
        // The device value is sent as "device" with every request this screen makes.
        device = WiFiUtil.getWifiMAC(mContext);
        // The dialog stays up until the first reply reaches success or LOAD_FAIL closes it.
        showProgressDialog();
        // The root entry is pushed before the first load, because FILE_DIR handling and confirmTarget()
        // both read openedPaths.
        openedPaths.add("/");
        getPathData("/", true);
    }

    @Override
    public void showProgressDialog(String... hint) {
        if (progressDialog == null) {
            progressDialog = new AbCommonProgressDialog(mContext);
        }
        // With no hint given, the default loading text is used.
        progressDialog.setMessage(hint != null && hint.length > 0 ? hint[0] : "正在加载...");
        progressDialog.setCanceledOnTouchOutside(false);
        // The isShowing check avoids calling show() on a dialog that is already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops one folder and reloads its parent as a refresh. At the root it closes the
        // screen without returning a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (openedPaths.size() <= 1) {
                finish();
            } else {
                if (openedPaths.size() == 2) {
                    // With two entries the pop returns to the root, so the move button text is
                    // reset.
                    moveButton.setText("确定");
                }
                openedPaths.remove(openedPaths.size() - 1);
                String path = openedPaths.get(openedPaths.size() - 1);
                getPathData(path, true);
            }
            // Returning true consumes the back key, so the default finish does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds each folder to item_listview_move, reading from the list passed in, which is mData.
     */
    private class FileListAdapter extends CommonAdapter<FileBean> {
        public FileListAdapter(Context context, List<FileBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public List<FileBean> getDatas() {
            return mDatas;
        }

        @Override
        public void convert(ViewHolder helper, FileBean item) {
            helper.setText(R.id.file_name, item.getName());

            String time = FormatBean.toDate(item.getLast_modified());
            helper.setText(R.id.file_time, time);
            ImageView view = helper.getView(R.id.file_left_icon);

        }

    }
}
