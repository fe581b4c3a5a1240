/*
 * Shows the files a device has shared and lets the user open folders, preview media, select
 * entries and cancel sharing. getPathData fetches pages over a socket message keyed
 * "g_share_file_info", and its callback sorts each reply and posts it to mHandler, which replaces
 * or appends mData and feeds SharedFileAdapter. openedPaths is a stack of visited folders; its top
 * is the path that refresh, loadMore and lazyLoad query, and onBackPressed pops it. Selection
 * state lives on each FileBean, and the checkbox listener recomputes the selected count and
 * mCurrentType, which cancelShareClick reads before sending a removal. shareBeans mirrors mData as
 * MediaBean objects for the image pager and receives remote URLs as thumbnails arrive.
 */
package cn.cyvavia.s2_android.activity.sharefile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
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
 * Implements BoxFileExplorerActivity.SelectListener so that the hosting screen's toolbar can drive
 * select-all, clear and leave-selection through select().
 */
public class ShareFileFragment extends LazyFragment implements BoxFileExplorerActivity.SelectListener {
    /**
     * Message codes for mHandler. FILE_DIR carries a fetched page, SHOW_TOAST reports a failed
     * list request, and GET_DATA follows a successful share removal.
     */
    private final int FILE_DIR = 1;
    private final int SHOW_TOAST = 2;
    private final int GET_DATA = 3;
    @ViewInject(R.id.add_share_file_btn)
    private Button mShareBtn;
    @ViewInject(R.id.cancel_share_file_btn)
    private Button mCancelShareBtn;
    @ViewInject(R.id.all_net_files)
    private ListView mListView;

    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullToRefreshListView;

    @ViewInject(R.id.share_file_nothing)
    private LinearLayout mNothingLayout;

    private Activity mContext;


    /**
     * Stack of opened folder paths whose last entry is the folder being listed. lazyLoad seeds it
     * with "/", and GET_DATA trims it back to that first entry.
     */
    private List<String> openedPaths = new ArrayList<>();
    /**
     * Used only to delay closing the pull-to-refresh indicators. Socket results go through
     * mHandler instead.
     */
    private Handler handler = new Handler();

    private ToolListener mToolListener;
    /**
     * Type shared by the selected entries: 0 when nothing is selected, the common type when all
     * selected entries match, and 3 once two differ. For example, selected types 1 then 2 give 1
     * and then 3.
     */
    private int mCurrentType = 0;
    /**
     * Handed to the adapter by reference, so clearing or appending here and then calling
     * notifyDataSetChanged updates the list.
     */
    private ArrayList<FileBean> mData = new ArrayList<>();
    private SharedFileAdapter mFileListAdapter;
    private String device;
    /**
     * Next page to request. It is reset to 1 on a refresh and incremented each time mHandler
     * receives a page.
     */
    private int pageId = 1;

    /**
     * MediaBean copy of mData for ImagePagerActivity. It is rebuilt whenever a non-empty page
     * arrives.
     */
    private ArrayList<MediaBean> shareBeans;
    /**
     * Static, so it is shared by every instance. The shown code only ever sets it to true, in
     * getImagerData.
     */
    public static boolean isFromImagePager = false;
    private boolean isSelect;

    public void setToolListener(ToolListener toolListener) {
        this.mToolListener = toolListener;
    }

    /**
     * Returns true when the press was consumed. It first hides the selection toolbar if it is
     * showing. Otherwise it pops one folder and reloads the new top from page 1. With only the
     * root left it returns false, so the host handles the press.
     */
    public boolean onBackPressed() {
        if (mToolListener.isShow()) {
            mToolListener.show(false);
        } else if (openedPaths.size() > 1) {
            if (openedPaths.size() == 2) {
            }
            // Pops the current folder before reading the new top, so the parent is what gets
            // reloaded.
            openedPaths.remove(openedPaths.size() - 1);
            String path = openedPaths.get(openedPaths.size() - 1);
            getPathData(path, true);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refuses a mixed-type selection (3) and an empty one (0). Otherwise it joins the selected
     * file ids with commas, so ids 4 and 9 give "4,9", and asks the device to remove them together
     * with their common type.
     */
    @OnClick(R.id.cancel_share_file_btn)
    private void cancelShareClick(View v) {
        if (mCurrentType == 3) {
            AbToastUtil.showToast(mContext, getString(R.string.share_one_type));
        } else if (mCurrentType == 0) {
            AbToastUtil.showToast(mContext, getString(R.string.share_nothing));
        } else {
            String ids = "";
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).isSelected()) {
                    ids += mData.get(i).getFile_id() + ",";
                }
            }
            // Strips the trailing comma the loop leaves after the last id.
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }

            MobclickAgent.onEvent(mContext, "remove_share_files");
            removeShareFile(ids, mCurrentType);
        }
    }

    /**
     * Both the footer button and the header button open AddShareFileActivity through the host
     * activity, with request code 2.
     */
    @OnClick({R.id.add_share_file_btn, R.id.share_file_header_add_btn})
    private void addFileClick(View v) {
        Intent i = new Intent(mContext, AddShareFileActivity.class);
        mContext.startActivityForResult(i, 2);
    }

    /**
     * Taps do nothing while any entry is selected, because a selection means the user is in
     * selection mode. A type 1 entry is pushed onto openedPaths and listed from page 1. Any other
     * entry opens ImagePagerActivity with shareBeans and the tapped position.
     */
    @OnItemClick(R.id.all_net_files)
    private void itemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Closes any pull indicator still showing before navigating away from the current listing.
        mPullToRefreshListView.onFooterLoadFinish();
        mPullToRefreshListView.onHeaderRefreshFinish();
        FileBean fileBean = (FileBean) mListView.getItemAtPosition(position);
        isSelect = false;

        for (FileBean bean : mData) {
            if (bean.isSelected()) {
                isSelect = true;
            }
        }
        if (!isSelect) {
            if (1 == fileBean.getType()) {
                openedPaths.add(fileBean.getPath());
                getPathData(fileBean.getPath(), true);
            } else {
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<String> urls = new ArrayList<>();
                bundle.putSerializable("image_urls", urls);
                bundle.putSerializable("beans", shareBeans);
                intent.putExtras(bundle);
                intent.putExtra("from", "share");
                // The position works as an index into shareBeans because setShareFilesInfo builds
                // that list from mData in the same order.
                intent.putExtra("image_index", position);
                intent.putExtra("is_local", false);
                mContext.startActivityForResult(intent, 0);
            }
        }
    }


    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_file, container, false);
        ViewUtils.inject(this, view);
        device = WiFiUtil.getWifiMAC(mContext);

        SetListView();
        return view;
    }

    /**
     * 判断是否选中
     */
    protected void getImagerData(Intent data) {

        // Marks as selected each mData entry whose name and file id match a bean that the pager
        // returned with selected == 3, and counts the matches. With matches, the screen enters
        // selection mode and reports the count to the host. With none, the list is reloaded from
        // page 1.
        ArrayList<MediaBean> mlist = (ArrayList<MediaBean>) data.getSerializableExtra("beans");
        int count = 0;
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).getSelected() == 3) {
                for (int j = 0; j < mData.size(); j++) {
                    if (mlist.get(i).getName().equals(mData.get(j).getName()) && (mlist.get(i).getMedia_id() == (mData.get(j).getFile_id()))) {
                        mData.get(j).setSelected(true);
                        count++;
                    }
                }
            }
        }
        isFromImagePager = true;

        mFileListAdapter.notifyDataSetChanged();
        if (count > 0) {
            mToolListener.show(true);
            mShareBtn.setVisibility(View.GONE);
            mCancelShareBtn.setVisibility(View.VISIBLE);
            ((SelectNumInterface) mContext).selectNum(count);
        } else {
            refresh();
        }

    }

    /**
     * 刷新列表相关
     */
    private void SetListView() {

        // Enables both pull directions. Pulling the footer appends the next page of the current
        // folder, and pulling the header reloads that folder from page 1.
        mPullToRefreshListView.setLoadMoreEnable(true);
        mPullToRefreshListView.setPullRefreshEnable(true);
        mPullToRefreshListView.getHeaderView()
                .setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshListView.getFooterView()
                .setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

        mPullToRefreshListView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                loadMore();
            }


        });
        mPullToRefreshListView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                refresh();
            }
        });
    }

    /**
     * Requests page pageId of the top folder, or of "/" if the stack is empty, without clearing
     * mData.
     */
    private void loadMore() {
        if (openedPaths.size() == 0) {
            getPathData("/", false);
        } else {

            getPathData(openedPaths.get(openedPaths.size() - 1), false);
        }

        //延迟两秒关闭加载
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes the footer spinner two seconds after the request, whether or not the
                // reply has arrived.
                mPullToRefreshListView.onFooterLoadFinish();
            }
        }, 2000);
    }

    /**
     * Reloads page 1 of the folder on top of openedPaths, or of "/" if the stack is empty.
     */
    private void refresh() {
        if (openedPaths.size() == 0) {
            getPathData("/", true);
        } else {

            getPathData(openedPaths.get(openedPaths.size() - 1), true);
        }


        //延迟两秒关闭加载
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onHeaderRefreshFinish();
            }
        }, 2000);
    }

    /**
     * Seeds the root so the stack has a bottom entry. GET_DATA's subList(1, size) needs at least
     * one entry.
     */
    protected void lazyLoad() {
        if (openedPaths.size() == 0) {
            openedPaths.add("/");
        }
        getPathData(openedPaths.get(openedPaths.size() - 1), true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host activity. It is later cast to SelectNumInterface and
        // ShareFileFragmentActivity, so the host must be both.
        this.mContext = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles codes from the host toolbar. Code 2 selects every loaded entry, 3 clears all
     * selections, and 4 clears them and puts the share button back in place of the cancel button.
     * Other codes are ignored.
     */
    @Override
    public void select(int type) {
        switch (type) {

            case 2:
                mFileListAdapter.setCheckAll(true);
                break;
            case 3:

                mFileListAdapter.setCheckAll(false);
                break;
            case 4:
                mShareBtn.setVisibility(View.VISIBLE);
                mCancelShareBtn.setVisibility(View.GONE);
                if (mFileListAdapter != null) {
                    mFileListAdapter.setCheckAll(false);
                }
                break;
        }

    }

    /**
     * Binds FileBean rows and keeps the checked state on the beans rather than on the views.
     * Checks therefore survive row recycling and appended pages.
     */
    public class SharedFileAdapter extends CommonAdapter<FileBean> {
        /**
         * This initializer runs when the adapter is constructed, so mContext must already be
         * attached and be a ShareFileFragmentActivity.
         */
        private SelectNumInterface mSelectNumInterface = (ShareFileFragmentActivity) mContext;

        public SharedFileAdapter(Context context, List<FileBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        /**
         * Fills in the name and date, shows a size label for non-folders, chooses either a static
         * icon or a remote thumbnail, and wires the checkbox to the shared selection state.
         */
        @Override
        public void convert(ViewHolder helper, final FileBean item) {
            final CheckBox checkBox = helper.getView(R.id.file_left_checkbox);
            final TextView fileSize = helper.getView(R.id.file_size);
            helper.setText(R.id.file_name, item.getName());
            helper.setText(R.id.file_time, FormatBean.toDate(item.getLast_modified()));
            ImageView icon = helper.getView(R.id.file_left_icon);
            // A recycled row takes only the thumbnail of the item it now shows.
            icon.setTag(R.id.tag, item.getPath());
            // Suffix codes other than 0 and 3 get a placeholder and an asynchronous thumbnail
            // request. Codes 0 and 3 use a static share icon.
            if ((FileIconUtil.getSuffix(item.getName()) != 0) && (FileIconUtil.getSuffix(item.getName()) != 3)) {

                icon.setImageDrawable(getResources().getDrawable(R.drawable.pictures_no));
                loadThumbnail(item.getPath(), icon, FileIconUtil.getSuffix(item.getName()));
            } else {
                icon.setImageResource(FileIconUtil.getShareIcon(item));
            }
            // Uses binary thresholds. Below 1024 the size shows in bytes. 1536 gives 1536/1024.00
            // = 1.5, shown as "1.5 KB". 5242880 shows as "5.0 MB", and sizes from 1073741824 up
            // show in GB.
            String sizeText = "";
            if (item.getSize() < 1024) {
                sizeText = item.getSize() + " Byte";
            } else if ((item.getSize() >= 1024) && (item.getSize() < 1024 * 1024)) {
                sizeText = String.format("%.1f", item.getSize() / 1024.00) + " KB";
            } else if ((item.getSize() >= 1024 * 1024) && (item.getSize() < 1024 * 1024 * 1024)) {
                sizeText = String.format("%.1f", item.getSize() / (1024 * 1024.00)) + " MB";
            } else {
                sizeText = String.format("%.1f", item.getSize() / (1024 * 1024 * 1024.00)) + " GB";
            }
            // Type 1 entries, which itemClick opens as folders, show no size.
            if (item.getType() == 1) {
                fileSize.setVisibility(View.GONE);
            } else {
                fileSize.setText(sizeText);
                fileSize.setVisibility(View.VISIBLE);
            }
            // Tapping the checkbox itself enters selection mode: it shows the toolbar and swaps
            // the share button for the cancel-share button.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mToolListener.show(true);
                    mShareBtn.setVisibility(View.GONE);
                    mCancelShareBtn.setVisibility(View.VISIBLE);
                }
            });
            // Writes the new state to this row's bean, then rescans every bean to recount the
            // selections and recompute mCurrentType. The count goes to the host, and an empty
            // selection resets the type to 0.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    int count = 0;
                    mCurrentType = 0;
                    item.setSelected(isChecked);
                    for (FileBean data : mDatas) {
                        if (data.isSelected()) {
                            if ((mCurrentType != 0) && (mCurrentType != data.getType())) {
                                mCurrentType = 3;
                            }
                            if (mCurrentType != 3) {
                                mCurrentType = data.getType();
                            }
                            count++;
                        }
                    }
                    if (count == 0) {
                        mCurrentType = 0;
                    }
                    mSelectNumInterface.selectNum(count);
                }
            });
            // The check state is applied after this row's listener is installed. Any change it
            // fires therefore writes to this item, not to the bean the recycled row showed before,
            // and the recount leaves the selections unchanged.
            if (item.isSelected()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

        }

        /**
         * Glide's into() has to run on the main thread; the target view travels in msg.obj, the
         * URL in the "path" extra and the file it belongs to in "file".
         */
        private Handler iconHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ImageView icon = (ImageView) msg.obj;
                Bundle bundle = msg.getData();
                // Compares the file the reply belongs to with the row's current tag, so a late
                // reply for a rebound row is dropped.
                if (!bundle.getString("file").equals(icon.getTag(R.id.tag))) {
                    return;
                }
                String path = bundle.getString("path");
                Glide.with(mContext)//上下文
                        .load(path)
						 .placeholder(R.drawable.pictures_no)//加载动画
                        .into(icon);//加载到哪个控件上
            }
        };

        /**
         * 获取数据
         *
         * @param path
         */

        private void loadThumbnail(String path, final ImageView icon, final int fileType) {
            // Maps the suffix code to the request's type value: 1 becomes 2, 2 becomes 1, 3 stays
            // 3, and anything else becomes 0.
            int type = 0;
            if (fileType == 1) {
                type = 2;
            }else  if (fileType == 2) {
                type = 1;
            }else  if (fileType == 3) {
                type = 3;
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("key", "g_media_detail");
            map.put("path", path);
            map.put("device", device);
            map.put("type", type);
            // The callback only builds a message. The drawing happens in iconHandler, and failures
            // and exceptions leave the placeholder in place.
            SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
                @Override
                public void success(IoSession session, Object message, String key) {
                    if ("g_media_detail".equals(key)) {
                        String mess = message.toString();
                        MediaReturnData data = JsonUtil.getBeanData(mess, MediaReturnData.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("file", path);
                        // Only the first entry of the reply is used. Suffix code 1 shows its
                        // thumb_url, and any other code shows the full url.
                        if (fileType == 1) {

                            bundle.putString("path", data.getData().get(0).getThumb_url());
                        } else{

                            bundle.putString("path", data.getData().get(0).getUrl());
                        }
                        // Copies both URLs onto the shareBeans entry with the same path, so the
                        // image pager gets remote addresses instead of the raw path set in
                        // setShareFilesInfo.
                        for (int i = 0; i < shareBeans.size(); i++) {
                            if (path.equals(shareBeans.get(i).getPath())) {
                                shareBeans.get(i).setUrl(data.getData().get(0).getUrl());
                                shareBeans.get(i).setThumb_url(data.getData().get(0).getThumb_url());
                            }
                        }
                        Message msg = iconHandler.obtainMessage();
                        msg.setData(bundle);
                        msg.obj = icon;
                        iconHandler.sendMessage(msg);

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
         * Sets every bean in the adapter's list and redraws. Rebinding the visible rows fires
         * their checkbox listeners wherever the state changes, which recounts the selection for
         * the host.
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
    }

    /**
     * Rebuilds shareBeans one-to-one and in order from the given list, with nothing selected.
     * Entries with suffix codes other than 0 and 3 are marked remote and use their path as url.
     * Others are marked local and carry their share icon's drawable resource id, as text, in path.
     */
    private void setShareFilesInfo(List<FileBean> list) {
        shareBeans = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            MediaBean bean = new MediaBean();
            bean.setName(list.get(i).getName());
            bean.setSelected(0);
            bean.setMedia_id(list.get(i).getFile_id());
            bean.setType(list.get(i).getType());
            if ((FileIconUtil.getSuffix(list.get(i).getName()) != 0) && (FileIconUtil.getSuffix(list.get(i).getName()) != 3)) {
                bean.setIsLocal(false);
                bean.setUrl(list.get(i).getPath());
                bean.setPath(list.get(i).getPath());
            } else {
                bean.setIsLocal(true);
                bean.setPath(FileIconUtil.getShareIcon(list.get(i))+"");
            }
            bean.setDate_share(list.get(i).getDate_share());
            shareBeans.add(bean);
        }
    }



    /**
     * 移除共享文件
     */
    private void removeShareFile(String ids, int type) {

        // Sends the comma-joined ids with the common type. On success the progress dialog closes
        // and GET_DATA is posted. Failure and exception callbacks do nothing.
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "o_share_file_remove");
        map.put("file_ids", ids);
        map.put("device", device);
        map.put("type", type);
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            @Override
            public void success(IoSession session, Object message, String key) {
                closeProgressDialog();
                if ("o_share_file_remove".equals(key)) {
                    mHandler.sendEmptyMessage(GET_DATA);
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
     * 获取数据
     *
     * @param path
     */
    private void getPathData(String path, boolean isRefresh) {
        // Does nothing when NewMainFragment.IS_HAVE_SDCARD is 0. Otherwise it shows progress and
        // asks for up to 50 entries of path at pageId, resetting pageId to 1 first on a refresh.
        if (NewMainFragment.IS_HAVE_SDCARD != 0) {
            showProgressDialog();
            if (isRefresh) {
                pageId = 1;
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("key", "g_share_file_info");
            map.put("path", path);
            map.put("device", device);
            map.put("page", pageId);
            map.put("size", 50);
            SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
                @Override
                public void success(IoSession session, Object message, String key) {
                    closeProgressDialog();
                    if ("g_share_file_info".equals(key)) {
                        String mess = message.toString();
                        FileReturnData data = JsonUtil.getBeanData(mess, FileReturnData.class);

                        // Puts folders (type 1) first, with each group keeping reply order.
                        // Entries named picture, video and audio, in any case, are then swapped to
                        // positions 0, 1 and 2. For example, [doc, Video, Picture] with both named
                        // entries as folders becomes [Video, Picture, doc], then [Picture, Video,
                        // doc].
                        List<FileBean> files = data.getData();
                        List<FileBean> floder = new ArrayList<>();
                        List<FileBean> other = new ArrayList<>();
                        for (FileBean file : files) {
                            if (file.getType() == 1) {
                                floder.add(file);
                            } else {
                                other.add(file);
                            }
                        }
                        floder.addAll(other);
                        for (int i = 0; i < floder.size(); i++) {
                            if ("picture".equals(floder.get(i).getName().toLowerCase())) {
                                Collections.swap(floder, i, 0);
                            }
                        }
                        for (int i = 0; i < floder.size(); i++) {
                            // The size check keeps the target index 1 inside the list. The audio
                            // loop does the same for index 2.
                            if ((2 <= floder.size()) && "video".equals(floder.get(i).getName().toLowerCase())) {
                                Collections.swap(floder, i, 1);
                            }

                        }
                        for (int i = 0; i < floder.size(); i++) {
                            if ((3 <= floder.size()) && "audio".equals(floder.get(i).getName().toLowerCase())) {
                                Collections.swap(floder, i, 2);
                            }

                        }
                        Bundle bundle = new Bundle();
                        // The refresh flag travels in msg.obj, so mHandler knows whether to
                        // replace mData or append to it.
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
                    // Both failure paths end in SHOW_TOAST.
                    mHandler.sendEmptyMessage(SHOW_TOAST);
                }

                @Override
                public void exceptionCaught(IoSession session, Throwable cause) {
                    mHandler.sendEmptyMessage(SHOW_TOAST);
                }
            });

        }

    }

    /**
     * 更新视图
     */
    Handler mHandler = new Handler() {
        // Bound to the looper of the thread that creates the fragment. The socket callbacks post
        // here so that mData and the views change only on that thread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FILE_DIR:
                    closeProgressDialog();
                    Bundle bundle = msg.getData();
                    boolean isRefresh = (boolean) msg.obj;
                    // Replaces mData on a refresh and appends on load-more. pageId advances in
                    // both cases, so after a refresh the next loadMore asks for page 2.
                    if (isRefresh) {
                        mData.clear();
                    }
                    pageId++;
                    mData.addAll((List<FileBean>) bundle.get("list"));
                    // An empty result shows the placeholder layout and hides the selection
                    // toolbar.
                    if (mData == null || mData.size() == 0) {
                        mNothingLayout.setVisibility(View.VISIBLE);
                        mToolListener.show(false);
                        if (mFileListAdapter != null) {
                            mFileListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The adapter is created once, around mData itself, and later pages only
                        // notify it. shareBeans is rebuilt from the whole list so pager indexes
                        // stay aligned.
                        setShareFilesInfo(mData);
                        mNothingLayout.setVisibility(View.GONE);
                        if (mFileListAdapter == null) {
                            mFileListAdapter = new SharedFileAdapter(mContext, mData, R.layout.all_netfiles_list_item);
                            mListView.setAdapter(mFileListAdapter);
                        } else {
                            mFileListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // A failed list request: the list stays as it was.
                case SHOW_TOAST:
                    closeProgressDialog();
                    AbToastUtil.showToast(mContext, mContext.getString(R.string.connect_failure));
                    break;
                // Sent after a successful share removal: leaves selection mode, closes the opened
                // folders and reloads the first page of "/".
                case GET_DATA:
                    //取消分享
                    AbToastUtil.showToast(mContext, getString(R.string.cancel_share_toast));
                    mToolListener.show(false);
                    openedPaths.subList(1, openedPaths.size()).clear();
                    getPathData("/", true);
                    break;
            }
        }
    };
}
