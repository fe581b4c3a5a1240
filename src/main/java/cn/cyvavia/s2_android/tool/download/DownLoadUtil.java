/*
 * Downloads files from their URLs into a folder under external storage, keeps one database row per
 * file, and reports how the whole batch went. downloadFile first checks that the target path stays
 * inside that folder. It then creates or resets an UploadBean row keyed by an md5 of name plus
 * modification time, and starts an asynchronous HTTP download whose callbacks update that row
 * through a MyUploadListener. A static counter and a static list, shared by every instance, hold
 * the files of the current batch. Each finished or failed download calls loadfinish, which reports
 * the batch once the counter reaches zero.
 */
package cn.cyvavia.s2_android.tool.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.Md5;
import cn.cyvavia.s2_android.tool.MyUploadListener;
import cn.cyvavia.s2_android.tool.NoticeUtil;
import cn.cyvavia.s2_android.tool.UiUtils;
import cn.cyvavia.s2_android.tool.mina.UploadListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *下载文件工具类
 */
public class DownLoadUtil {
    private HttpUtils mHttpUtils;
    private Context mContext;
    private DbUtils mDbUtils;
    /**
     * Number of downloads started but not yet ended, across all instances. downloadFile raises it
     * and loadfinish lowers it.
     */
    public static int downloadFileCount = 0;
    /**
     * Files of the current batch. It is cleared only when a download starts while none is running,
     * so it keeps the last batch until the next one begins.
     */
    private static ArrayList<FileBean> mFileData = new ArrayList<FileBean>();

    public DownLoadUtil(Context context) {
        mContext = context;
        mHttpUtils = new HttpUtils();
        mDbUtils = DbUtils.create(mContext);
    }

    /**
     * 下载文件
     *
     * @param list
     */
    public void downloadFiles(ArrayList<FileBean> list) {
        // Each call only starts an asynchronous download, so the loop returns before any file is
        // done.
        for (FileBean fileBean : list) {
            downloadFile(fileBean);
        }
    }

    /**
     * 下载文件
     *
     * @param fileBean
     */
    public void downloadFile(FileBean fileBean) {
        String baseDir = Environment.getExternalStorageDirectory().getPath() + "/s2_android";
        // The file path is appended as is, e.g. base plus "/music/a.mp3" gives
        // ".../s2_android/music/a.mp3".
        String target = baseDir + fileBean.getPath();
        // Rejected files, such as a path whose ".." segments leave the folder, return before any
        // row or counter changes, so loadfinish never sees them.
        if (!isInsideFolder(new File(baseDir), new File(target))) {
            AbToastUtil.showToast(mContext, fileBean.getName() + "下载失败,请重试!");
            return;
        }
        // loadfinish rebuilds this same key to match rows to batch files.
        String md5 = Md5.generate(fileBean.getName() + fileBean.getLast_modified());
        UploadBean uploadBean = null;
        try {
            // A query error is printed and handled like a missing row, so a new row is created.
            uploadBean = mDbUtils.findFirst(Selector.from(UploadBean.class).where("md5", "=", md5));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (uploadBean == null) {
            uploadBean = new UploadBean();
        }
        uploadBean.setType(fileBean.getType());
        uploadBean.setPath(fileBean.getPath());
        uploadBean.setSize(fileBean.getSize());
        uploadBean.setName(fileBean.getName());
        // An existing row is reset to not successful, zero progress and a new time, so an earlier
        // result cannot count for this run.
        uploadBean.setSuccess(false);
        uploadBean.setProgress(0.0);
        uploadBean.setDownload(true);
        uploadBean.setTime(System.currentTimeMillis());
        uploadBean.setMd5(md5);
        uploadBean.setThumbPath(fileBean.getThumbPath());
        try {
            mDbUtils.saveOrUpdate(uploadBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
        final UploadListener uploadListener = new MyUploadListener(mContext, md5, true);
        // Files started while a batch is still running join that batch instead of starting a new
        // one.
        if (downloadFileCount == 0) {
            mFileData.clear();
        }
        mFileData.add(fileBean);
        downloadFileCount++;
        mHttpUtils.download(fileBean.getUrl(), target, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Fraction done, e.g. 512 of 2048 bytes gives 0.25.
                double percent = current * 1.0 / total;
                uploadListener.progress(percent);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                String folder = fileBean.getPath();
                // Cuts "/" plus the name off the path to get the folder, e.g. "/music/a.mp3" with
                // name "a.mp3" keeps 12 - 5 - 1 = 6 characters, "/music".
                folder = folder.substring(0, fileBean.getPath().length() - fileBean.getName().length() - 1);
                AbToastUtil.showToast(mContext, "文件已下载至:s2_android" + folder);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The media scanner is asked to scan the base folder, not the single file.
                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                        .toString() + "/s2_android"));
                intent.setData(uri);
                mContext.sendBroadcast(intent);

                uploadListener.success();
                // onSuccess and onFailure each call loadfinish once, which keeps the counter in
                // step with downloadFile's increment.
                loadfinish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AbToastUtil.showToast(mContext, fileBean.getName() + "下载失败,请重试!");
                uploadListener.failure(error);
                loadfinish();
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator means
     * a sibling such as ".../s2_android2", or the base folder itself, does not count as inside. An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 下载结束
     */
    private void loadfinish() {
        downloadFileCount--;
        // Zero means every download of the batch has ended, so the batch is reported once.
        if (downloadFileCount == 0) {
            List<UploadBean> beans = new ArrayList<>();
            try {
                // If the query throws, the list stays empty and every file of the batch counts as
                // failed.
                beans = mDbUtils.findAll(Selector.from(UploadBean.class)
                        .where("isDownload", "=", true).and("success", "=", true));
            } catch (Exception e) {

            }
            int successNum = 0;
            // A batch file with a success row under the md5 that downloadFile keyed it with (name
            // plus modification time) counts as one success, so rows of other files with the same
            // name and type do not count. The row is then removed so it cannot match a second file.
            for (int j = 0; j < mFileData.size(); j++) {
                for (int i = 0; i < beans.size(); i++) {
                    if (beans.get(i).getMd5().equals(Md5.generate(mFileData.get(j).getName()
                            + mFileData.get(j).getLast_modified()))) {
                        beans.remove(i);
                        successNum++;
                        break;
                    }
                }
            }
            // E.g. 3 batch files with 2 matched rows gives 1 failure.
            int failNum = mFileData.size() - successNum;
            // In the background the counts go into a system notification; in the foreground an
            // "s2_notice" broadcast carries them instead.
            if (!UiUtils.isRunningForeground(mContext)) {
                String message = NoticeUtil.getNoticeLoadMessage(mContext, successNum, failNum);
                String content = mContext.getString(R.string.notice_download) + "  " + message;
                NoticeUtil.sendNotice(mContext, content);
            } else {
                Intent i = new Intent("s2_notice");
                i.putExtra("from", "download");
                i.putExtra("successNum", successNum);
                i.putExtra("failNum", failNum);
                mContext.sendBroadcast(i);
            }
        }
    }
}
