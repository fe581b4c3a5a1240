/*
 * Lists the device's local videos in a grid and marks each one with its upload state. On the first
 * lazy load it reuses the shared video list from NewMainFragment, or scans the MediaStore on a
 * worker thread when that list is null. Both paths end in message 1 on mHandler, which merges the
 * results, matches each video against the upload records in the local database, builds the adapter
 * and closes the progress dialog. showSelectIcon and cancelChecked flip the selection flags on the
 * beans. onResume re-runs the state check when PullUploadActivity has just sent an upload.
 */
package cn.cyvavia.s2_android.activity.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
import cn.cyvavia.s2_android.adapter.LocalVideoFragmentAdapter;
import cn.cyvavia.s2_android.application.MyApplication;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.tool.Md5;
import cn.cyvavia.s2_android.view.inter.ImageUploadClickListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoFragment extends LazyFragment implements ImageUploadClickListener {
    /**
     * After lazyLoad this may be the same list object as NewMainFragment.videos, so selection and
     * upload-state changes made on its beans are seen through that list as well.
     */
    List<MediaBean> mList;
    // 是否显示选择框
    public static boolean isShowSelect;
    @ViewInject(R.id.id_gridview)
    private GridView mGridView;
    private LocalVideoFragmentAdapter mAdapter;

    /**
     * Holds the UploadBean table that checkLoadingState reads.
     */
    private DbUtils dbUtils = DbUtils.create(MyApplication.getInstance());

    public List<MediaBean> getData() {
        return mList;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // PullUploadActivity sets this static flag after it sends. Clearing it here makes the
        // refresh run once per upload rather than on every resume.
        if (PullUploadActivity.isUpload) {
            refreshView();
            PullUploadActivity.isUpload = false;
        }
    }

    @Override
    protected void lazyLoad() {
        // Message 1 closes the dialog once the grid is built; the empty-list check below closes it
        // directly.
        showProgressDialog();
        mList = NewMainFragment.videos;
        if (mList == null) {
            mList = new ArrayList<>();
            getVideos();
        } else {
            // A null obj tells the handler there is nothing to merge, but it still checks states
            // and builds the adapter.
            mHandler.sendEmptyMessage(1);
        }
        if (mList.size() == 0) {
            closeProgressDialog();
        }
    }

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        // Injection must run before message 1 arrives, because the handler sets the adapter on
        // mGridView.
        ViewUtils.inject(this, view);
        return view;
    }

    private void getVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = mContext.getContentResolver();
                // Runs on a worker thread because every row decodes a thumbnail. Results are
                // gathered in a list of their own and reach mList and the views only through
                // message 1 on the main thread.
                List<MediaBean> videos = new ArrayList<>();
                // A null projection returns every column; with a null cursor nothing is posted to
                // the handler.
                Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // The row id selects the thumbnail below, and MICRO_KIND asks for the
                        // smallest one.
                        long thumbNailsId = cursor.getLong(cursor.getColumnIndex("_ID"));
                        String strUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, thumbNailsId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                        MediaBean bean = new MediaBean();
                        bean.setVideoBitmap(bitmap);
                        bean.setUrl(strUrl);
                        bean.setLocal(true);
                        // The file name and modification time form the key that checkLoadingState
                        // hashes; File.lastModified gives 0 when the path cannot be read.
                        File file = new File(strUrl);
                        long lastModified = file.lastModified();
                        bean.setName(file.getName());
                        bean.setUp_date(lastModified);
                        bean.setType(2);
                        videos.add(bean);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    mHandler.obtainMessage(1, videos).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * fragment; getVideos relies on this to bring its results back to that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        mList.addAll((List<MediaBean>) msg.obj);
                    }
                    // States are set before the adapter is built, so the first draw already shows
                    // them.
                    checkLoadingState();
                    // A new adapter is built for each message. The host context must be a
                    // LocalImageActivity, which receives the adapter's events, or the cast fails.
                    mAdapter = new LocalVideoFragmentAdapter(mContext, mList, R.layout.imagefragment_onevideo);
                    mAdapter.addListener((LocalImageActivity) mContext);
                    mGridView.setAdapter(mAdapter);
                    closeProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 刷新视图
     */
    public void refreshView() {
        // Recomputes states on the existing beans and redraws; it does not rescan the MediaStore.
        checkLoadingState();
        refresh();
    }

    /**
     * 检查每一项的上传状态
     */
    private void checkLoadingState() {
        // On a DbException the empty list stays, so no state changes. A null result from findAll
        // is replaced below.
        List<UploadBean> beans = new ArrayList<>();
        try {
            beans = dbUtils.findAll(Selector.from(UploadBean.class));
            if (beans == null) {
                beans = new ArrayList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        for (UploadBean uploadBean : beans) {
            String md5 = uploadBean.getMd5();
            for (MediaBean bean : mList) {
                // Example: a.mp4 modified at 1000 ms gives Md5.generate("a.mp41000"). A record
                // matches only when its stored md5 came from the same name and time, so a renamed
                // or touched file no longer matches.
                String mediaMd5 = Md5.generate(bean.getName() + bean.getUp_date());
                if (md5.equals(mediaMd5)) {
                    // Download records leave the bean untouched. Otherwise 2 means done, 1 means a
                    // live upload exists or the video_backup preference is on, and 0 means not
                    // uploaded. Videos with no record keep their earlier state.
                    if (!uploadBean.isDownload()) {
                        if (uploadBean.isSuccess()) {
                            bean.setUploadState(2);
                        } else if (uploadBean.isLiveing() || AbSharedUtil.getBoolean(mContext, "video_backup", false)) {
                            bean.setUploadState(1);
                        } else {
                            bean.setUploadState(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Null until message 1 has built the adapter, so calls made before loading do nothing.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSelectIcon(boolean show) {
        // Value 1 shows an empty checkbox and 0 hides it. Either way this clears 2, the checked
        // value that PullUploadActivity looks for.
        isShowSelect = show;
        if (show) {
            for (MediaBean bean : mList) {
                bean.setSelected(1);
            }
        } else {
            for (MediaBean bean : mList) {
                bean.setSelected(0);
            }
        }
        refresh();
    }

    /**
     * 取消选中
     */
    public void cancelChecked() {
        // Same reset as showSelectIcon(false), but it leaves isShowSelect as it is.
        for (MediaBean bean : mList) {
            bean.setSelected(0);
        }
        refresh();
    }
}
