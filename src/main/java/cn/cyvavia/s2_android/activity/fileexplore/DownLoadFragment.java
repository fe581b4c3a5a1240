/*
 * Shows the download records kept in a local database as a list with per-row checkboxes, progress
 * bars and open-on-tap actions, and keeps it current while downloads run. doCreateView creates the
 * row list and the database handle. lazyLoad reloads rows on a background thread, then handler h
 * builds the adapter. From onResume, a timer posts ticks to mHandler, which reloads rows through
 * getData and stops the timer once no row is live. The selected flag is kept both on the in-memory
 * rows and in the database "selected" column, and select() carries out the host activity's select,
 * cancel and delete commands.
 */
package cn.cyvavia.s2_android.activity.fileexplore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
import cn.cyvavia.s2_android.bean.FormatBean;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.FileIconUtil;
import cn.cyvavia.s2_android.tool.FileSizeUtil;
import cn.cyvavia.s2_android.tool.TimerUtil;
import cn.cyvavia.s2_android.tool.inter.ToolListener;
import cn.cyvavia.s2_android.view.SelectNumInterface;
import cn.cyvavia.s2_android.view.imagedisplay.ImagePagerActivity;
import cn.cyvavia.s2_android.view.numberprogressbar.NumberProgressBar;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class DownLoadFragment extends LazyFragment implements BoxFileExplorerActivity.SelectListener {
    /**
     * Database handle created in doCreateView; every read and write of UploadBean rows goes
     * through it.
     */
    private DbUtils dbUtils;
    /**
     * The adapter is built on this same list object, so reloads refill it in place with clear and
     * addAll rather than assigning a new list.
     */
    private List<UploadBean> beans;
    @ViewInject(R.id.download_listview)
    private ListView mListView;
    @ViewInject(R.id.no_down_layout)
    private RelativeLayout noDownLayout;
    private DownloadListAdapter mAdapter;
    private TimerUtil timer = new TimerUtil();
    /**
     * Receives timer ticks as message 1 and reloads rows through getData on this handler's thread
     * rather than in the timer callback.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getData();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Must be set through setToolListener before onBackPressed, a checkbox click or SELECT_CANCLE
     * runs, since those call it without a null check.
     */
    private ToolListener mToolListener;
    public void setToolListener(ToolListener toolListener){
        mToolListener = toolListener;
    }

    @Override
    public boolean onBackPressed() {
        boolean show = false;
        if(mToolListener.isShow()){
            clearSelect();
            mToolListener.show(false);
            show = true;
        }
        return show;
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimerToRefresh();
    }

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_download, container, false);
        ViewUtils.inject(this, mView);
        beans = new ArrayList<UploadBean>();
        dbUtils = DbUtils.create(mContext);
        return mView;
    }

    @Override
    protected void lazyLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearSelect();
                h.sendEmptyMessage(0);
            }
        }).start();
    }


    private void startTimerToRefresh() {
        // Ticks do nothing until mAdapter exists, that is until h has handled message 0, because
        // getData redraws through the adapter.
        timer.timerDo(false, 0, 0, 1000, new TimerUtil.TimerListener() {

            @Override
            public void timerRun() {
                if (mAdapter != null) {
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void timerBegin() {
            }

            @Override
            public void timerOver() {
            }
        });
    }

    /**
     * Reloads all rows and unselects them. It replaces the contents of beans, redraws the list once
     * it exists, then asks h to write the cleared flag back to the database.
     */
    private void clearSelect() {
        // getListData returns an empty list instead of null, so an empty table simply leaves beans
        // empty.
        List<UploadBean> bean = getListData();
        for (UploadBean uploadBean : bean) {
            uploadBean.setSelected(false);
        }
        beans.clear();
        beans.addAll(bean);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Only the selected column of the rows now in beans is written, on h's thread.
        h.sendEmptyMessage(1);
    }

    /**
     * Message 0 shows either the empty layout or the list and attaches a new adapter; message 1
     * stores the selected flag of every row in beans, printing any update error and going on.
     */
    private Handler h = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (beans == null)
                        beans = new ArrayList<UploadBean>();
                    if (beans.size() == 0) {
                        noDownLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        noDownLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    // This is the only place that creates mAdapter, also for an empty first load,
                    // so the timer's refresh shows later downloads.
                    mAdapter = new DownloadListAdapter(mContext, beans, R.layout.item_transfer_list);
                    mListView.setAdapter(mAdapter);

                    break;
                case 1:
                    try {
                        dbUtils.updateAll(beans, "selected");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        };
    };

    /**
     * Binds one UploadBean per row; the list it is given is the fragment's beans, so refills show
     * after notifyDataSetChanged.
     */
    public class DownloadListAdapter extends CommonAdapter<UploadBean> {

        private SelectNumInterface mSelectNumInterface;

        public DownloadListAdapter(Context context, List<UploadBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
            // The context must be a TransferFragmentActivity, or this cast throws when the adapter
            // is built.
            mSelectNumInterface = (TransferFragmentActivity) mContext;
        }

        @Override
        public void convert(ViewHolder helper, final UploadBean item) {
            final CheckBox checkBox;
            ImageView icon;
            TextView fileName;
            TextView fileTime;
            NumberProgressBar progressBar;
            TextView fileSize;
            RelativeLayout progressLayout;
            checkBox = helper.getView(R.id.left_checkbox);
            icon = helper.getView(R.id.left_icon);
            fileName = helper.getView(R.id.file_name);
            fileTime = helper.getView(R.id.file_time);
            progressBar = helper.getView(R.id.progressbar);
            fileSize = helper.getView(R.id.file_siez);
            progressLayout = helper.getView(R.id.relative_progress);
            LinearLayout layout = helper.getView(R.id.rela);
            // Suffix code 2 loads the downloaded file itself as the icon, code 1 loads the item's
            // thumbnail, and any other code uses a fixed icon chosen by name.
            if (FileIconUtil.getSuffix(item.getName()) == 2) {
                Glide.with(mContext)
                        .load(Environment.getExternalStorageDirectory().getPath() + "/s2_android/" + item.getPath())
                        .placeholder(R.drawable.pictures_no).into(icon);
            } else if (FileIconUtil.getSuffix(item.getName()) == 1) {
                Glide.with(mContext).load(item.getThumbPath()).placeholder(R.drawable.pictures_no).into(icon);
            } else {
                icon.setImageResource(FileIconUtil.getIcon(item.getName()));
            }

            fileName.setText(item.getName());
            fileTime.setText(FormatBean.toDate("" + item.getTime()));
            fileSize.setText(FileSizeUtil.byteToSize(item.getSize()));
            // Progress is scaled by 100 before being shown, so a stored 0.42 draws as 42.
            progressBar.setProgress((int) (item.getProgress() * 100));
            // A tap on the checkbox only reveals the tool bar; the change of checked state is
            // handled by the listener below.
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mToolListener.show(true);
                }
            });
            // This listener is attached before setChecked below, so when a recycled row view is
            // rebound, the callback setChecked may fire acts on the current item, not the item the
            // view showed before.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        item.setSelected(isChecked);
                        UploadBean bean = dbUtils.findById(UploadBean.class, item.getId());
                        bean.setSelected(isChecked);
                        dbUtils.update(bean, "selected");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The count is taken over all rows, not just visible ones; three rows with two
                    // selected report 2 to the host.
                    int count = 0;
                    for (UploadBean upLoadBean : mDatas) {
                        if (upLoadBean.isSelected())
                            count++;
                    }
                    mSelectNumInterface.selectNum(count);

                }
            });

            checkBox.setChecked(item.isSelected());
            progressBar.setReachedBarHeight(5f);
            progressBar.setUnreachedBarHeight(5f);
            // A finished row shows its size; an unfinished row that is no longer live shows the
            // text "下载失败" (download failed) in the size field; a live row shows the progress bar.
            if (item.isSuccess()) {
                fileSize.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            } else {
                fileSize.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                if (!item.isLiveing()) {
                    progressLayout.setVisibility(View.GONE);
                    fileSize.setVisibility(View.VISIBLE);
                    fileSize.setText("下载失败");
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    fileSize.setVisibility(View.GONE);
                    progressBar.setProgress((int) (item.getProgress() * 100));
                }
            }
            // Rows whose suffix code is not 1, 2 or 3 do nothing when tapped.
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int type = FileIconUtil.getSuffix(item.getName());
                    if (type == 1 || type == 3) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Code 1 opens as video and code 3 as audio; the item path is appended
                        // directly after "/s2_android" to form a file URI.
                        Uri uri = Uri
                                .parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/s2_android"
                                        + item.getPath());
                        String mimeType = type == 1 ? "video/*" : "audio/*";
                        intent.setDataAndType(uri, mimeType);
                        startActivity(intent);

                    } else if (type == 2) {
                        // Code 2 opens the image pager at index 0 with a one-element list
                        // describing the local file.
                        MediaBean bean = new MediaBean();
                        bean.setPath(
                                Environment.getExternalStorageDirectory().getPath() + "/s2_android" + item.getPath());
                        bean.setIsLocal(true);
                        bean.setType(0);
                        bean.setName(item.getName());
                        ArrayList<MediaBean> list = new ArrayList<>();
                        list.add(bean);
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(bean.getUrl());
                        Bundle b = new Bundle();
                        b.putSerializable("beans", list);
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        intent.putExtras(b);
                        intent.putExtra("isFromTransfer", true);
                        intent.putExtra("image_index", 0);
                        intent.putExtra("image_urls", urls);
                        intent.putExtra("is_local", true);
                        mContext.startActivity(intent);
                    }
                }
            });

        }

        /**
         * Marks every in-memory row and redraws, then reloads all rows from the database and
         * writes the same flag to each, so stored state matches even for rows not in mDatas.
         */
        public void setCheckAll(boolean checkAll) {
            for (UploadBean bean : mDatas) {
                if (checkAll) {
                    bean.setSelected(true);
                } else {
                    bean.setSelected(false);
                }
            }
            notifyDataSetChanged();
            try {
                List<UploadBean> beans = getListData();

                for (UploadBean bean : beans) {
                    if (checkAll) {
                        bean.setSelected(true);
                    } else {
                        bean.setSelected(false);
                    }
                }
                dbUtils.updateAll(beans, "selected");
            } catch (DbException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * When the activity's intent carries a "from" extra, only finished downloads are read;
     * otherwise every download is read, sorted on the time column. Any query error is swallowed
     * and yields an empty list.
     */
    private List<UploadBean> getListData() {
        List<UploadBean> beans = null;
        try {
            if (getActivity().getIntent().getStringExtra("from") != null) {
                beans = dbUtils.findAll(Selector.from(UploadBean.class).where("isDownload", "=", true)
                        .and("success", "=", true).orderBy("time", true));
            } else {
                beans = dbUtils.findAll(
                        Selector.from(UploadBean.class).where("isDownload", "=", true).orderBy("time", true));
            }
        } catch (Exception e) {

        }

        if (beans == null)
            beans = new ArrayList<UploadBean>();
        return beans;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not in the foreground.
        timer.timerOver();
    }

    @Override
    public void select(int type) {
        switch (type) {
            case BoxFileExplorerActivity.SELECT_ALL:
                mAdapter.setCheckAll(true);
                break;
            case BoxFileExplorerActivity.SELECT_REVERSE:
                mAdapter.setCheckAll(false);
                break;
            case BoxFileExplorerActivity.SELECT_CANCLE:
                clearSelect();
                mToolListener.show(false);
                break;
            case BoxFileExplorerActivity.SELECT_DELETE:
                for (UploadBean bean : beans) {
                    try {
                        UploadBean upLoadBean = dbUtils.findById(UploadBean.class, bean.getId());
                        if (upLoadBean.isSelected()) {
                            dbUtils.delete(upLoadBean);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                getData();
                break;

            default:
                break;
        }
    }

    /**
     * Reloads rows and stops the timer once no row is live. With two rows, one still live, ticks
     * continue; once both have finished, the next tick stops the timer until the next onResume.
     */
    private void getData() {
        List<UploadBean> bean = getListData();
        if (bean != null) {
            beans.clear();

            beans.addAll(bean);
        }
        boolean isFinish = true;
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).isLiveing()) {
                isFinish = false;
            }
        }
        if (isFinish) {
            timer.timerOver();
        }
        if (beans.size() == 0) {
            noDownLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            noDownLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // mAdapter must exist here; timer ticks guarantee that, but a SELECT_DELETE that
            // leaves rows relies on the list having loaded already.
            mAdapter.notifyDataSetChanged();
        }

    }
}
