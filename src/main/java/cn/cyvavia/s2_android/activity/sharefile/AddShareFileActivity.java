/*
 * Lists the device's files over a socket, page by page, lets the user tick files and folders, and
 * sends the ticked ids back as share requests. getPathData sends a "g_file_item" request for the
 * folder on top of openedPaths. Its callback puts folders first, moves "picture", "video" and
 * "audio" to the front and posts FILE_DIR. The mHandler case for FILE_DIR appends the page to
 * mData, or replaces mData on refresh, and rebuilds shareBeans for the image pager. Checkbox
 * changes in FileListAdapter count the ticks and set mCurrentType, which gates shareFileClick.
 * Socket replies reach the UI only through messages to mHandler or iconHandler.
 */
package cn.cyvavia.s2_android.activity.sharefile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.activity.fileexplore.BoxFileExplorerActivity;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.FileReturnData;
import cn.cyvavia.s2_android.bean.FormatBean;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.MediaReturnData;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.FileIconUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.tool.inter.ToolListener;
import cn.cyvavia.s2_android.view.AbCommonProgressDialog;
import cn.cyvavia.s2_android.view.SelectNumInterface;
import cn.cyvavia.s2_android.view.ab.AbPullToRefreshView;
import cn.cyvavia.s2_android.view.imagedisplay.ImagePagerActivity;

import com.bumptech.glide.Glide;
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

import org.apache.mina.core.session.IoSession;

/**
 * The activity is its own SelectListener and SelectNumInterface, so select-all, deselect and the
 * share-count label are all routed back into this instance.
 */
public class AddShareFileActivity extends BaseFragmentActivity implements BoxFileExplorerActivity.SelectListener, ToolListener, SelectNumInterface {
    @ViewInject(R.id.title_left) private ImageView leftImg;
    @ViewInject(R.id.share_btn)
    private Button shareFileBtn;
    @ViewInject(R.id.title_center)
    private TextView titleText;
    @ViewInject(R.id.title_cancle)
    private TextView cancelText;
    @ViewInject(R.id.title_right_text)
    private TextView chooseText;
    @ViewInject(R.id.all_net_files)
    private ListView mAllFileListView;
    @ViewInject(R.id.no_data_rel)
    private RelativeLayout mNoDataRel;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullToRefreshListView;//上下拉刷新
    @ViewInject(R.id.no_sdcard_rel)
    private RelativeLayout mNoSDcardRel;
    /**
     * Message codes for mHandler: FILE_DIR carries a parsed page in its Bundle, SHOW_TOAST carries
     * an error text, GET_DATA reports a finished share add.
     */
    private final int FILE_DIR = 1;
    private final int SHOW_TOAST = 2;
    private final int GET_DATA = 3;
    private FileListAdapter mFileListAdapter;
    /**
     * Wi-Fi MAC read in onCreate and sent as "device" with every socket request in this class.
     */
    private String device;
    /**
     * Points at this activity, so select(n) calls land in the switch of select below, which acts
     * only on 2 and 3.
     */
    private BoxFileExplorerActivity.SelectListener mSelectListener = this;
    private AbCommonProgressDialog progressDialog;//进度条
    /**
     * True once any row is ticked; itemClick ignores row taps while it is set.
     */
    private boolean isSelect;
    /**
     * True while the selection title bar is shown; back and the left title icon close that bar
     * instead of leaving the screen.
     */
    private boolean isShow;
    private Handler handler = new Handler();
    /**
     * Next page to request. getPathData resets it to 1 on refresh, and each FILE_DIR message adds
     * one, so loadMore asks for the following page of 50.
     */
    private int pageId = 1;
    /**
     * Rebuilt from all of mData on every FILE_DIR, in the same order as the list, so a list
     * position can be passed to the pager as image_index.
     */
    private ArrayList<MediaBean> shareBeans;

    /**
     * Stack of opened folders: onResume pushes "/" at the bottom, the top is the folder on screen.
     */
    private List<String> openedPaths = new ArrayList<>();//已打开的文件夹路径
    private ArrayList<FileBean> mData = new ArrayList<>();//用来存储请求下来的数据

    //当前选中的类型，0未选中1文件夹2文件3文件+文件夹
    private int mCurrentType = 0;

    /**
     * Once set after returning from the pager, onResume no longer reloads, so ticks restored in
     * onActivityResult are kept.
     */
    private boolean isFromImagePager = false;


    @Override
    public void onBackPressed() {
        // Pops one folder and reloads its parent from page 1; for example ["/", "/DCIM",
        // "/DCIM/Camera"] becomes ["/", "/DCIM"] and "/DCIM" is fetched. At the root it first
        // closes selection mode, and only then returns result code 2 and finishes.
        if (openedPaths != null && openedPaths.size() > 1) {
            openedPaths.remove(openedPaths.size() - 1);
            String path = openedPaths.get(openedPaths.size() - 1);
            getPathData(path, true);
        } else {
            if (isShow) {
                hideTitle();
            } else {
                setResult(2);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_share_file);
        ViewUtils.inject(this);
        titleText.setText(getString(R.string.add_share_file));
        device = WiFiUtil.getWifiMAC(this);
        // Sets the share label to a count of zero and disables the button before any row can be
        // ticked.
        selectNum(0);
        SetListView();
    }

    /**
     * Wires the footer gesture to loadMore and the header gesture to refresh, both with the
     * circular progress drawable.
     */
    private void SetListView(){
        // 开启上拉加载和下拉刷新
        mPullToRefreshListView.setLoadMoreEnable(true);
        mPullToRefreshListView.setPullRefreshEnable(true);
        // 设置进度条的样式
        mPullToRefreshListView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshListView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshListView
                .setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
                    @Override
                    public void onFooterLoad(AbPullToRefreshView view) {
                        loadMore();
                    }
                });

        mPullToRefreshListView
                .setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(AbPullToRefreshView view) {
                        refresh();
                    }
                });
    }

    /**
     * Fetches the next page of the current folder, or of "/" when the stack is empty, without
     * clearing mData. The footer spinner is stopped after a fixed 2000 ms, whether or not the
     * reply has arrived.
     */
    private void loadMore() {
        if (openedPaths.size() == 0) {
            getPathData("/", false);
        } else {
            getPathData(openedPaths.get(openedPaths.size() - 1), false);
        }
        // 两秒后结束加载状态
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onFooterLoadFinish();
            }
        }, 2000);
    }

    /**
     * Reloads the current folder from page 1; FILE_DIR then clears mData before adding the page.
     * shareFileClick reaches this too, through GET_DATA.
     */
    private void refresh() {
        if (openedPaths.size() == 0) {
            getPathData("/", true);
        } else {
            getPathData(openedPaths.get(openedPaths.size() - 1), true);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onHeaderRefreshFinish();
            }
        }, 2000);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Makes sure the stack has a top element before it is read below and in the FILE_DIR
        // handler.
        if (openedPaths.size() == 0)
            openedPaths.add("/");
        // Skipped after the pager has returned once, so its restored selection is not wiped by a
        // reload.
        if (!isFromImagePager) {
            getPathData(openedPaths.get(openedPaths.size() - 1), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the ImagePagerActivity started from itemClick.
        if (requestCode == 0 && resultCode == 0) {
            if (data != null) {
                ArrayList<MediaBean> mlist = (ArrayList<MediaBean>) data.getSerializableExtra("beans");
                int num = 0;
                for (int i = 0; i < mlist.size(); i++) {
                    // Only beans whose selected value is 3 are matched; setShareFilesInfo starts
                    // every bean at 0.
                    if (mlist.get(i).getSelected() == 3) {

                        for (int j = 0; j < mData.size(); j++) {
                            // A row matches when both name and id agree. Each match ticks it and
                            // counts it, so two matched beans give num 2, which opens selection
                            // mode with "2" on the share button.
                            if (mlist.get(i).getName().equals(mData.get(j).getName()
                            ) && mlist.get(i).getMedia_id() == mData.get(j).getFile_id()) {
                                mData.get(j).setSelected(true);
                                num++;
                            }
                        }
                    }
                }
                isFromImagePager = true;
                mFileListAdapter.notifyDataSetChanged();
                if (num > 0) {
                    showTitle();
                    selectNum(num);
                } else {
                    // Nothing matched, so the current folder is reloaded from page 1.
                    getPathData(openedPaths.get(openedPaths.size() - 1), true);
                }
            }
        }
    }

    /**
     * Created on the main thread, so every case below runs there, whatever thread posted the
     * message.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = null;
            switch (msg.what) {
                case FILE_DIR:
                    closeProgressDialog();
                    bundle = msg.getData();
                    // At the root the title is the fixed string. Deeper, it is the last path
                    // segment: "/DCIM/Camera" has its last slash at index 5, giving "Camera".
                    if (openedPaths.size() == 1) {
                        titleText.setText(getString(R.string.add_share_file));
                    } else {
                        String path;
                        int index = openedPaths.get(openedPaths.size() - 1).lastIndexOf("/");
                        path = openedPaths.get(openedPaths.size() - 1).substring(index + 1, openedPaths.get(openedPaths.size() - 1).length());
                        titleText.setText(path);
                    }
                    //下拉刷新时清除数据
                    boolean isRefresh = (boolean) msg.obj;
                    // msg.obj carries the isRefresh flag that getPathData was called with.
                    if (isRefresh) {
                        mData.clear();
                    }
                    // Counts pages received, so the next loadMore requests the following page.
                    pageId++;
                    mData.addAll((List<FileBean>) bundle.get("list"));

                    // An empty result shows the no-data panel and closes selection mode.
                    if (mData == null || mData.size() == 0) {
                        mNoDataRel.setVisibility(View.VISIBLE);
                        hideTitle();
                        if (mFileListAdapter != null) {
                            mFileListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mNoDataRel.setVisibility(View.GONE);
                        // shareBeans covers every page loaded so far, not just this one.
                        setShareFilesInfo(mData);
                        // The adapter is made once, on the first nonempty page, and holds mData
                        // itself, so later pages only need a notify.
                        if (mFileListAdapter == null) {
                            mFileListAdapter = new FileListAdapter(AddShareFileActivity.this, mData, R.layout.all_netfiles_list_item);
                            mAllFileListView.setAdapter(mFileListAdapter);
                        } else {
                            mFileListAdapter.notifyDataSetChanged();
                        }
                    }

                    break;
                // A failed request: its progress dialog closes with the toast.
                case SHOW_TOAST:
                    closeProgressDialog();
                    bundle = msg.getData();
                    AbToastUtil.showToast(AddShareFileActivity.this, bundle.getString("TEXT"));
                    break;

                // A share add succeeded; refresh reloads page 1 so the rows show the server's
                // current data.
                case GET_DATA:
                    closeProgressDialog();
                    AbToastUtil.showToast(AddShareFileActivity.this, getString(R.string.add_share_toast));
                    refresh();
                    break;
            }
        }
    };

    @OnClick(R.id.cancle)
    private void cancle(View v) {
        mSelectListener.select(4);
    }

    /**
     * Taps only act while nothing is ticked; in selection mode rows change through their
     * checkboxes.
     */
    @OnItemClick(R.id.all_net_files)
    private void itemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Stops both pull spinners, since a tap starts a new load or leaves the screen.
        mPullToRefreshListView.onFooterLoadFinish();
        mPullToRefreshListView.onHeaderRefreshFinish();
        FileBean fileBean = (FileBean) mAllFileListView.getItemAtPosition(position);
        isSelect = false;
        for (FileBean bean : mData) {
            if (bean.isSelected()) {
                isSelect = true;
            }
        }
        if (isSelect == false) {
            // Type 1 is a folder: it is pushed on the stack and loaded from page 1.
            if (1 == fileBean.getType()) {
                //说明是文件夹
                openedPaths.add(fileBean.getPath());
                getPathData(fileBean.getPath(), true);
            } else {
                // 说明是文件
                Intent intent = new Intent(this, ImagePagerActivity.class);
                // The pager gets shareBeans and the tapped position; its result comes back in
                // onActivityResult with request code 0.
                Bundle bundle = new Bundle();
                ArrayList<String> urls = new ArrayList<String>();
                bundle.putSerializable("image_urls", urls);
                bundle.putSerializable("beans", shareBeans);
                intent.putExtras(bundle);

                intent.putExtra("from", "add_share");
                intent.putExtra("image_index", position);
                intent.putExtra("is_local", false);

                startActivityForResult(intent, 0);
            }

        }
    }


    @OnClick(R.id.title_left)
    private void fin(View v) {
        // Same steps as onBackPressed, for the left title icon.
        if (openedPaths != null && openedPaths.size() > 1) {
            openedPaths.remove(openedPaths.size() - 1);
            String path = openedPaths.get(openedPaths.size() - 1);
            getPathData(path, true);
        } else {
            if (isShow) {
                hideTitle();
            } else {
                setResult(2);
                finish();
            }

        }
    }

    @OnClick(R.id.title_cancle)
    private void cancelText(View v) {
        hideTitle();
        clearSelect();
    }

    /**
     * Turns both pull gestures back on and unticks all rows; mFileListAdapter exists only after
     * the first nonempty page has arrived.
     */
    private void clearSelect() {
        mPullToRefreshListView.setLoadMoreEnable(true);
        mPullToRefreshListView.setPullRefreshEnable(true);
        mFileListAdapter.setCheckAll(false);
    }

    @OnClick(R.id.share_btn)
    private void shareFileClick(View v) {
        // mCurrentType 0 means no row is ticked.
        if (mCurrentType == 0) {
            AbToastUtil.showToast(this, getString(R.string.share_nothing));
        } else {
            MobclickAgent.onEvent(this, "add_share_files");//统计添加共享文件的次数
            int fileType = 0;
            int folderType = 0;
            String fileIds = "";
            String folderIds = "";
            // Collects ticked ids per kind, type 2 for files and type 1 for folders. Ticked files
            // 11 and 12 and folder 5 give "11,12," with type 2 and "5," with type 1.
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).isSelected()) {
                    if (mData.get(i).getType() == 2) {
                        fileType = 2;
                        fileIds += mData.get(i).getFile_id() + ",";
                    } else if (mData.get(i).getType() == 1) {
                        folderType = 1;
                        folderIds += mData.get(i).getFile_id() + ",";
                    }
                }
            }
            // When both kinds are ticked, two separate requests go out, and each success posts its
            // own GET_DATA refresh.
            if (fileType != 0) {
                startShareFile(fileType, fileIds);
            }
            if (folderType != 0) {
                startShareFile(folderType, folderIds);
            }
        }
    }

    /**
     * Drops the trailing comma left by the loop, so "11,12," becomes "11,12".
     */
    private void startShareFile(int type, String ids) {
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        addShareFile(ids, type);
    }

    /**
     * Restores the normal title bar and both pull gestures; the rows keep their ticks.
     */
    private void hideTitle() {
        cancelText.setVisibility(View.GONE);
        leftImg.setVisibility(View.VISIBLE);
        chooseText.setText(getString(R.string.all_choose));
        chooseText.setVisibility(View.GONE);
        mSelectListener.select(4);
        mPullToRefreshListView.setPullRefreshEnable(true);
        mPullToRefreshListView.setLoadMoreEnable(true);
        isSelect = false;
        isShow = false;
    }

    /**
     * Turns off both pull gestures while selecting, so no reload replaces the rows being ticked.
     */
    private void showTitle() {
        leftImg.setVisibility(View.GONE);
        cancelText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        chooseText.setVisibility(View.VISIBLE);
        chooseText.setText(getString(R.string.all_choose));
        mPullToRefreshListView.setPullRefreshEnable(false);
        mPullToRefreshListView.setLoadMoreEnable(false);
        isShow = true;
        isSelect = true;


    }

    /**
     * The label's own text is the state: choose goes to all_choose and enters selection mode;
     * all_choose goes to cancel_all_choose and ticks every row; cancel_all_choose goes back to
     * all_choose and unticks them.
     */
    @OnClick(R.id.title_right_text)
    private void chooseTextClick(TextView textView) {
        isShow = true;
        if (textView.getText().equals(getString(R.string.choose))) {
            textView.setText(getString(R.string.all_choose));
            showTitle();
            selectNum(0);
        } else if (textView.getText().equals(getString(R.string.all_choose))) {
            textView.setText(getString(R.string.cancel_all_choose));
            mSelectListener.select(2);
        } else if (textView.getText().equals(getString(R.string.cancel_all_choose))) {
            textView.setText(getString(R.string.all_choose));
            mSelectListener.select(3);
        }

    }


    @Override
    public void selectNum(int num) {
        String countFormat = getResources().getString(R.string.share_num);
        String countText = String.format(countFormat, num);
        shareFileBtn.setText(countText);

        if(num == 0){
            shareFileBtn.setEnabled(false);
        }else{
            shareFileBtn.setEnabled(true);
        }
    }

    /**
     * Builds one MediaBean per FileBean, in list order, for the pager.
     */
    private void setShareFilesInfo(List<FileBean> list) {
        shareBeans = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            MediaBean bean = new MediaBean();

            bean.setName(list.get(i).getName());
            bean.setMedia_id(list.get(i).getFile_id());
            bean.setSelected(0);//注意此处是为了标记添加页面跳转到ImagePagerActivity
            bean.setType(list.get(i).getType());
            // For other and audio files the path holds a local icon resource id as text. Pictures
            // and videos keep the server url and path, and loadThumbnail fills in their urls
            // later.
            if (FileIconUtil.getSuffix(list.get(i).getName()) == 0 || FileIconUtil.getSuffix(list.get(i).getName()) == 3) {
                //其他文件及音频，使用本地图标
                int resID = FileIconUtil.getShareIcon(list.get(i));
                bean.setIsLocal(true);
                bean.setPath(resID + "");

            } else {
                //图片或视频
                bean.setIsLocal(false);
                bean.setUrl(list.get(i).getUrl());
                bean.setPath(list.get(i).getPath());

            }
            bean.setDate_share(list.get(i).getDate_share());
            shareBeans.add(bean);
        }
    }

    //添加共享
    private void addShareFile(String ids, int type) {
        // Sends "o_share_file_add" with the joined ids, the device and the kind. Only a reply
        // keyed "o_share_file_add" posts GET_DATA. Failures and exceptions post an add_share_fail
        // toast through showToast.
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "o_share_file_add");
        map.put("file_ids", ids);
        map.put("device", device);
        map.put("type", type);

        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

            @Override
            public void success(IoSession session, Object message, String key) {
                closeProgressDialog();
                if ("o_share_file_add".equals(key)) {
                    mHandler.sendEmptyMessage(GET_DATA);
                }
            }

            @Override
            public void failure(IoSession session, Object message, String code) {
                showToast(getString(R.string.add_share_fail));
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                showToast(getString(R.string.add_share_fail));
            }
        });
    }

    private void getPathData(final String path, final boolean isRefresh) {

        // With IS_HAVE_SDCARD at 0 the no-SD-card panel is shown and no request is sent.
        if (NewMainFragment.IS_HAVE_SDCARD != 0) {
            mNoSDcardRel.setVisibility(View.GONE);
            if (isRefresh) {
                pageId = 1;
            }
            showProgressDialog();
            HashMap<String, Object> map = new HashMap<>();
            map.put("key", "g_file_item");
            map.put("path", path);//path
            map.put("device", device);
            map.put("page", pageId);
            map.put("size", 50);
            SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
                @Override
                public void success(IoSession session, Object message, String key) {
                    closeProgressDialog();
                    if ("g_file_item".equals(key)) {
                        String mess = message.toString();
                        // Parses the JSON reply text into FileReturnData.
                        FileReturnData data = JsonUtil.getBeanData(mess, FileReturnData.class);
                        List<FileBean> files = data.getData();
                        //对文件进行排序
                        List<FileBean> floder = new ArrayList<FileBean>();
                        List<FileBean> other = new ArrayList<FileBean>();
                        // Splits the page into folders (type 1) and everything else, keeping
                        // order, then puts the folders first.
                        for (FileBean file : files) {
                            if (file.getType() == 1) {
                                floder.add(file);
                            } else {
                                other.add(file);
                            }
                        }
                        floder.addAll(other);
                        //将文件夹，图片，视频，音乐排在前面
                        for (int i = 0; i < floder.size(); i++) {
                            // Each swap trades places with whatever is at the target slot. [a, b,
                            // picture, video] becomes [picture, b, a, video], and the video pass
                            // then gives [picture, video, a, b]. Names are matched
                            // case-insensitively, and each page is sorted on its own.
                            if ("picture".equals(floder.get(i).getName().toLowerCase())) {
                                Collections.swap(floder, i, 0);
                            }
                        }

                        for (int i = 0; i < floder.size(); i++) {
                            // The size checks keep target slots 1 and 2 inside the list.
                            if (2 <= floder.size() && "video".equals(floder.get(i).getName().toLowerCase())) {
                                Collections.swap(floder, i, 1);
                            }
                        }

                        for (int i = 0; i < floder.size(); i++) {
                            if (3 <= floder.size() && "audio".equals(floder.get(i).getName().toLowerCase())) {
                                Collections.swap(floder, i, 2);
                            }
                        }


                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", (Serializable) floder);
                        Message m = new Message();
                        m.setData(bundle);
                        m.what = FILE_DIR;
                        // isRefresh travels with the page so the handler knows whether to clear
                        // mData first.
                        m.obj = isRefresh;
                        mHandler.sendMessage(m);
                    }
                }

                @Override
                public void failure(IoSession session, Object message, String code) {
                    showToast(getString(R.string.connect_failure));
                }

                @Override
                public void exceptionCaught(IoSession session, Throwable cause) {
                    showToast(getString(R.string.connect_failure));
                }
            });
        } else {
            mNoSDcardRel.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String text) {
        // Routes callback errors through SHOW_TOAST so the toast and the dialog close run on the
        // main thread.
        Message msg = mHandler.obtainMessage(SHOW_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 选择器
     */
    @Override
    public void select(int type) {
        // Only 2 (tick all) and 3 (untick all) act; other codes fall through with no effect.
        switch (type) {
            case 2:
                //全选
                mFileListAdapter.setCheckAll(true);
                break;
            case 3:
                mFileListAdapter.setCheckAll(false);
                break;
        }
    }


    @Override
    public void show(boolean show) {
        isShow = show;
        hideTitle();
    }

    @Override
    public boolean isShow() {
        return isShow;
    }

    /**
     * Synchronized with showProgressDialog because socket callbacks and mHandler both call it.
     * Nulling the field makes the next show build a new dialog.
     */
    public synchronized void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reuses an existing dialog and shows the first hint, or a default message when none is given;
     * it is not shown again while already showing or while the activity is finishing.
     */
    public synchronized void showProgressDialog(String... hint) {
        if (null == progressDialog) {
            progressDialog = new AbCommonProgressDialog(this);
        }
        String message = hint != null && hint.length > 0 ? hint[0] : "\u6b63\u5728\u52a0\u8f7d...";
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);

        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    @OnClick(R.id.btn_delete)
    private void delete(View v) {
        // Sends code 6 to select and then leaves selection mode through show(false).
        mSelectListener.select(6);
        show(false);
    }

    /**
     * Binds FileBean rows; mDatas is the same list as mData, so ticks set here are seen by
     * shareFileClick and onActivityResult.
     */
    private class FileListAdapter extends CommonAdapter<FileBean> {
        private SelectNumInterface mSelectNumInterface;

        public FileListAdapter(Context context, List<FileBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
            // Casts the context back to this activity, so the adapter can only be built with an
            // AddShareFileActivity.
            mSelectNumInterface = (AddShareFileActivity) mContext;
        }

        @Override
        public List<FileBean> getDatas() {
            return mDatas;
        }

        @Override
        public void convert(ViewHolder helper, FileBean item) {
            final CheckBox checkBox = helper.getView(R.id.file_left_checkbox);
            helper.setText(R.id.file_name, item.getName());

            TextView fileSize = helper.getView(R.id.file_size);
            ImageView isShare = helper.getView(R.id.is_share_img);

            helper.setText(R.id.file_time, FormatBean.toDate(item.getLast_modified()));
            ImageView icon = helper.getView(R.id.file_left_icon);
            // A recycled row takes only the thumbnail of the item it now shows.
            icon.setTag(R.id.tag, item.getPath());
            // Pictures and videos show a placeholder first, then their thumbnail is requested
            // asynchronously.
            if (FileIconUtil.getSuffix(item.getName()) != 0 && FileIconUtil.getSuffix(item.getName()) != 3) {
                //图片或视频，加载缩略图
                icon.setImageDrawable(getResources().getDrawable(R.drawable.pictures_no));
                loadThumbnail(item.getPath(), icon, FileIconUtil.getSuffix(item.getName()));
            }
            else {
                //其他
                icon.setImageResource(FileIconUtil.getShareIcon(item));
            }
            // A positive date_share marks the file as already shared.
            if (item.getDate_share() > 0) {
                isShare.setVisibility(View.VISIBLE);
            } else {
                isShare.setVisibility(View.GONE);
            }
            String size;
            // Sizes pick the largest unit below the value, with one decimal: 1536 gives "1.5 KB",
            // 5242880 gives "5.0 MB".
            if (item.getSize() < 1024) {
                size = item.getSize() + " Byte";
            } else if (item.getSize() >= 1024 && item.getSize() < 1024 * 1024) {
                size = String.format("%.1f", item.getSize() / 1024.00) + " KB";
            } else if (item.getSize() >= 1024 * 1024 && item.getSize() < 1024 * 1024 * 1024) {
                size = String.format("%.1f", item.getSize() / (1024.00 * 1024)) + " MB";
            } else {
                size = String.format("%.1f", item.getSize() / (1024 * 1024 * 1024.00)) + " GB";
            }
            // Folders hide both the size and the shared mark, overriding the choice above.
            if (item.getType() == 1) {
                //文件夹不显示文件大小
                fileSize.setVisibility(View.GONE);
                isShare.setVisibility(View.GONE);
            } else {
                fileSize.setVisibility(View.VISIBLE);
                fileSize.setText(size);
            }

            // Tapping a checkbox enters selection mode.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTitle();
                }
            });

            // Recounts over every row, not just this one, so the count and kind stay right after
            // bulk changes.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setSelected(isChecked);
                    int count = 0;
                    mCurrentType = 0;
                    for (FileBean data : mDatas) {
                        if (data.isSelected()) {
                            // Mixed kinds collapse to 3: folder (1) then file (2) sets 1, then
                            // sees 1 differ from 2 and sets 3, which later rows cannot change.
                            if (mCurrentType != 0 && mCurrentType != data.getType()) {
                                mCurrentType = 3;
                            }

                            if (mCurrentType != 3) {
                                mCurrentType = data.getType();
                            }
                            ++count;
                        }
                    }
                    if (count == 0) {
                        mCurrentType = 0;
                    }
                    mSelectNumInterface.selectNum(count);
                }
            });
            // The listener is attached first, so setChecked on a recycled row fires it with this
            // item's own state, which rewrites the same value and recounts.
            if (item.isSelected()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        /**
         * Sets every bean, then notifies; rebinding the visible rows fires their checkbox
         * listeners, which update the count and mCurrentType.
         */
        public void setCheckAll(boolean checkAll) {
            for (FileBean bean : mDatas) {
                if (checkAll) {
                    bean.setSelected(true);
                } else {
                    bean.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Maps the suffix code to the request type: 1 (picture) sends 2, 2 (video) sends 1, 3
         * (audio) sends 3.
         */
        private void loadThumbnail(final String path, final ImageView icon, final int fileType) {
            int type = 0;
            if (fileType == 1) {
                //图片
                type = 2;
            } else if (fileType == 2) {
                //视频
                type = 1;
            } else if (fileType == 3) {
                //音频
                type = 3;
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("key", "g_media_detail");
            map.put("path", path);//path
            map.put("device", device);
            map.put("type", type);
            SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

                @Override
                public void success(IoSession session, Object message, String key) {
                    if ("g_media_detail".equals(key)) {
                        String mess = message.toString();
                        MediaReturnData data = JsonUtil.getBeanData(mess, MediaReturnData.class);
                        Bundle b = new Bundle();
                        b.putString("file", path);
                        // Reads only the first entry of the reply: pictures use its thumb_url,
                        // anything else its url.
                        if (fileType == 1) {
                            b.putString("path", data.getData().get(0).getThumb_url());
                        } else {
                            b.putString("path", data.getData().get(0).getUrl());
                        }
                        // Copies both urls into the shareBeans with the same path, so the pager
                        // gets remote addresses for these files.
                        for (int i = 0; i < shareBeans.size(); i++) {
                            if (path.equals(shareBeans.get(i).getPath())) {
                                shareBeans.get(i).setUrl(data.getData().get(0).getUrl());
                                shareBeans.get(i).setThumb_url(data.getData().get(0).getThumb_url());
                            }
                        }
                        // Glide is started from iconHandler, not from the socket callback thread.
                        Message msg = iconHandler.obtainMessage();
                        msg.setData(b);
                        msg.obj = icon;
                        iconHandler.sendMessage(msg);
                    }
                }

                // A failed thumbnail request sends nothing, so the placeholder stays on the row.
                @Override
                public void failure(IoSession session, Object message, String code) {
                }

                @Override
                public void exceptionCaught(IoSession session, Throwable cause) {
                }
            });
        }

        private Handler iconHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ImageView icon = (ImageView) msg.obj;
                // A reply for a path other than the view's current tag is dropped.
                if (!msg.getData().getString("file").equals(icon.getTag(R.id.tag))) {
                    return;
                }
                String path = msg.getData().getString("path");
                Glide.with(mContext)
                        .load(path)
                        .placeholder(R.drawable.pictures_no)
                        .into(icon);
            }

        };

    }
}
