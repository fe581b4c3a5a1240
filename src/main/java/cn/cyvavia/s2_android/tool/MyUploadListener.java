/*
 * Mirrors one transfer's state into the UploadBean row whose md5 matches; that row is loaded once
 * at construction. For uploads, progress writes are throttled; for downloads, every call writes.
 * success and failure set the final values of the success and isLiveing columns.
 */
package cn.cyvavia.s2_android.tool;

import android.content.Context;

import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.tool.mina.UploadListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * 自定义Upload上传监听器
 * 
 */
public class MyUploadListener implements UploadListener {
	private UploadBean mUploadBean;
	private DbUtils mDbUtils;
	private boolean isDownload;
	private Context mContext;
	String md5;
	int count = 0;

	public MyUploadListener(Context context, String md5, boolean isDownload) {
		this.isDownload = isDownload;
		this.mContext = context;
		this.md5 = md5;
		mDbUtils = DbUtils.create(mContext);
		try {
			// mUploadBean stays null if no row has this md5 or the query throws.
			mUploadBean = mDbUtils.findFirst(Selector
					.from(UploadBean.class).where("md5", "=", md5));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void progress(double progress) {
		// count starts at 0, so an upload's first write comes on the eleventh call and then on
		// every tenth. A download sets count to 11 first, so every call writes. Any exception
		// here, including a missing row, is ignored.
		try {
			if (isDownload) {
				this.count = 11;
			}
			if (count >= 10) {
				mUploadBean.setProgress(progress);
				mUploadBean.setLiveing(true);
				mUploadBean.setSuccess(false);
				try {
					mDbUtils.update(mUploadBean, "progress");
					mDbUtils.update(mUploadBean, "isLiveing");
					mDbUtils.update(mUploadBean, "success");
				} catch (DbException e) {
					e.printStackTrace();
				}
				count = 0;
			}
			count++;
		} catch (Exception e) {
		}
	}

	@Override
	public void failure(Exception e) {
		mUploadBean.setSuccess(false);
		mUploadBean.setLiveing(false);
		try {
			mDbUtils.update(mUploadBean, "success");
			mDbUtils.update(mUploadBean, "isLiveing");
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void success() {
		mUploadBean.setSuccess(true);
		mUploadBean.setLiveing(false);
		try {
			mDbUtils.update(mUploadBean, "success");
			mDbUtils.update(mUploadBean, "isLiveing");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
