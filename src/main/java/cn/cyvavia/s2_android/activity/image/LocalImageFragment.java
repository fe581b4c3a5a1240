/*
 * Shows the image page of LocalImageActivity as a grid, built lazily. doCreateView injects views
 * and creates the loading task, and lazyLoad runs it. onPostExecute takes the shared list from
 * NewMainFragment.imgs, builds the adapter, marks upload states from the database's upload records
 * and registers the activity as the select listener. Until that happens mList and mAdapter are
 * null, which is why getData can return null and refresh checks the adapter. refreshView copies
 * the upload records into the items and redraws; showSelectIcon and cancelChecked rewrite every
 * item's selected state.
 */
package cn.cyvavia.s2_android.activity.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import cn.cyvavia.s2_android.adapter.LocalImageFragmentAdapter;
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

public class LocalImageFragment extends LazyFragment implements
		ImageUploadClickListener {
	@ViewInject(R.id.id_gridview)
	private GridView mGridView;
	private ArrayList<String> urls = new ArrayList<String>();
	private LocalImageFragmentAdapter mAdapter;
	private ProgressBarAsyncTask mProgressBarAsyncTask;
	private List<MediaBean> mList;
	/**
	 * Static, so it holds the last value set by any instance; showSelectIcon and cancelChecked
	 * write it.
	 */
	public static boolean isShowSelect;
	private DbUtils dbUtils = DbUtils.create(MyApplication.getInstance());
	/**
	 * Message code 0x01 runs refreshView on the thread that created this handler; any other code
	 * is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x01:
				refreshView();
				break;

			default:
				break;
			}
		}
	};

	private List<UploadBean> unSuccessList = new ArrayList<UploadBean>();

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared after one refresh, so each time it is set elsewhere causes exactly
		// one redraw here.
		if (PullUploadActivity.isUpload) {
			refreshView();
			PullUploadActivity.isUpload = false;
		}

	}

	public void refreshView() {
		checkLoadingState();
		refresh();
	}

	/**
	 * Matches each stored upload record to items by the MD5 of the item's name joined with its
	 * up_date, so the cost is records times items. It needs mList to be set, because the inner
	 * loop iterates it.
	 */
	private void checkLoadingState() {

		List<UploadBean> beans = new ArrayList<UploadBean>();
		try {
			beans = dbUtils.findAll(Selector.from(UploadBean.class));
			// A null result, or a failed query, is treated as no records.
			if (beans == null) {
				beans = new ArrayList<UploadBean>();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		for (UploadBean uploadBean : beans) {
			String md5 = uploadBean.getMd5();
			for (MediaBean mediaBean : mList) {
				String mediaMd5 = Md5.generate(mediaBean.getName()
						+ mediaBean.getUp_date());
				// Records flagged as downloads are skipped. A match gets state 2 when its upload
				// succeeded. Otherwise it gets 1 when the record is live or the img_backup
				// preference is on, and 0 in every other case.
				if (md5.equals(mediaMd5) && !uploadBean.isDownload()) {
					if (uploadBean.isSuccess()) {
						mediaBean.setUploadState(2);
					} else {
						if (uploadBean.isLiveing()
								|| AbSharedUtil.getBoolean(mContext,
										"img_backup", false)) {
							mediaBean.setUploadState(1);
						} else {
							mediaBean.setUploadState(0);
						}
					}
				}
			}
		}
	}

	public void refresh() {
		// The adapter exists only after the load task has finished.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void lazyLoad() {
		// An AsyncTask instance can run only once, and this one is created in doCreateView, so
		// lazyLoad relies on the view being created first.
		mProgressBarAsyncTask.execute();
	}

	@Override
	protected View doCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image, container, false);
		ViewUtils.inject(this, view);
		mProgressBarAsyncTask = new ProgressBarAsyncTask();
		return view;
	}

	@Override
	public void showSelectIcon(boolean show) {
		isShowSelect = show;
		if (show) {
			// Showing icons sets every item to 1 and hiding sets every item to 0, so entering
			// selection mode drops any earlier picks held as state 2.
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
	 * 添加进度条异步任务，展示进度条
	 */
	private class ProgressBarAsyncTask extends
			AsyncTask<Integer, Integer, List<MediaBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在获取数据");
		}

		@Override
		protected List<MediaBean> doInBackground(Integer... params) {
			return null;
		}

		@Override
		protected void onPostExecute(List<MediaBean> mediaBeans) {
			// The task's result is not used; the list comes from NewMainFragment.imgs. If that
			// list is still null, nothing is built and getData keeps returning null.
			mList = NewMainFragment.imgs;
			if(mList != null){
				closeProgressDialog();
				mAdapter = new LocalImageFragmentAdapter(mContext, mGridView,
						mList, R.layout.imagefragment_onevideo);
				// Upload states are set before the grid gets its adapter, so the first draw
				// already shows them.
				checkLoadingState();
				// This cast requires the hosting context to be LocalImageActivity, which then
				// receives the adapter's selection callbacks.
				mAdapter.addListener((LocalImageActivity) mContext);
				mGridView.setAdapter(mAdapter);
			}
			
		}
	}

	public List<MediaBean> getData() {
		return mList;
	}

	private List<MediaBean> getLocalImages() {

		List<MediaBean> imagePaths = new ArrayList<MediaBean>();
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {

			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			if (cursor == null) {
				return imagePaths;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return imagePaths;
		}

		cursor.moveToFirst();

		int fileNum = cursor.getCount();

		for (int counter = 0; counter < fileNum; counter++) {

			String imagePath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			long thumbNailsId = cursor.getLong(cursor
					.getColumnIndex("_ID"));
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver,
					thumbNailsId, MediaStore.Images.Thumbnails.MICRO_KIND,
					null);
			MediaBean mediaBean = new MediaBean();
			mediaBean.setUrl(imagePath);
			File file = new File(imagePath);

			long time = file.lastModified();
			mediaBean.setUp_date(time);
			mediaBean.setType(1);
			mediaBean.setLocal(true);
			mediaBean.setVideoBitmap(bitmap);
			mediaBean.setName(file.getName());
			imagePaths.add(mediaBean);

			cursor.moveToNext();
		}

		cursor.close();
		return imagePaths;
	}

	/**
	 * Has the same effect as showSelectIcon(false): every item goes back to 0, the flag is turned
	 * off and the grid is redrawn.
	 */
	public void cancelChecked() {
		for (MediaBean mediaBean : mList) {
			mediaBean.setSelected(0);
		}
		isShowSelect = false;
		refresh();
	}
}
