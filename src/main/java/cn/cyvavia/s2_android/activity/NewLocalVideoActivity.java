/*
 * Lists the phone's videos in a grid, lets the user pick some and hands them to MediaClient for
 * upload to the box. A background thread reads MediaStore and decodes thumbnails, then passes the
 * list through mHandler to the main thread. There upload states are restored from the database and
 * the adapter is built. While picking, the adapter reads the static isShow and reports the count
 * through selectNum. The upload button sends every bean whose selected is 2, then opens the box
 * screen named by the "from" extra and closes this one.
 */
package cn.cyvavia.s2_android.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.activity.fileexplore.FileFragment;
import cn.cyvavia.s2_android.activity.fileexplore.UploadToActivity;
import cn.cyvavia.s2_android.activity.image.NewBoxImageFragmentActivity;
import cn.cyvavia.s2_android.activity.image.NewBoxVideoFragmentActivity;
import cn.cyvavia.s2_android.adapter.LocalVideoFragmentAdapter;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.Md5;
import cn.cyvavia.s2_android.tool.mina.MediaClient;
import cn.cyvavia.s2_android.view.SelectNumInterface;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机视频上传：长按进入选择，选中后上传到盒子，然后按 "from" 进入盒子图片、视频或文件页面，
 * 与 NewLocalImageActivity 相同。
 */
public class NewLocalVideoActivity extends BaseActivity implements SelectNumInterface {

	@ViewInject(R.id.id_gridview)
	private GridView mGridView;
	@ViewInject(R.id.upload_layout)
	private LinearLayout uploadLayout;
	@ViewInject(R.id.upload_path)
	private TextView uploadPath;
	@ViewInject(R.id.upload_btn)
	private Button uploadButton;

	/** True while picking; LocalVideoFragmentAdapter counts the picked items only then. */
	public static boolean isShow;

	private Context mContext;
	/**
	 * Filled once by mHandler and shared with the adapter; selection and upload state live in the
	 * beans themselves.
	 */
	private List<MediaBean> mData = new ArrayList<MediaBean>();
	private LocalVideoFragmentAdapter mAdapter;
	private MediaClient mMediaClient;
	/**
	 * Stays empty until a folder is picked in UploadToActivity, and while empty the upload uses
	 * sendMedia without a path.
	 */
	private String uploadPathStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_local_media);
		ViewUtils.inject(this);
		mContext = this;
		mMediaClient = new MediaClient(this);
		// isShow is static and outlives earlier instances, so it is reset here before the grid
		// exists.
		showUploadTitle(false);
		getVideos();
	}

	public List<MediaBean> getData() {
		return mData;
	}

	public void showUploadTitle(boolean show) {
		isShow = show;
		uploadLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		// Any change of mode restarts the count, which also disables the button.
		selectNum(0);
	}

	@Override
	public void selectNum(int num) {
		// For example num 3 enables the button with the label 上传(3), while 0 disables it.
		uploadButton.setEnabled(num != 0);
		uploadButton.setText("上传(" + num + ")");
	}

	private void getVideos() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Thumbnails are decoded here, off the main thread; the list reaches the grid
				// through message 1.
				ContentResolver resolver = getContentResolver();
				// A null projection returns every column; _ID and DATA are looked up by name
				// below.
				Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
				List<MediaBean> list = new ArrayList<MediaBean>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
						File file = new File(path);
						MediaBean bean = new MediaBean();
						bean.setVideoBitmap(MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, null));
						bean.setUrl(path);
						bean.setLocal(true);
						bean.setName(file.getName());
						// up_date is the file's lastModified in milliseconds; together with the
						// name it forms the text that getUploadState hashes.
						bean.setUp_date(file.lastModified());
						bean.setType(2);
						list.add(bean);
					}
					cursor.close();
				}
				// Sent even when the cursor was null, so the grid is built with an empty list.
				mHandler.obtainMessage(1, list).sendToTarget();
			}
		}).start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mData.addAll((List<MediaBean>) msg.obj);
			// States are restored before the adapter is made, so the first drawing already shows
			// uploaded videos.
			getUploadState();
			mAdapter = new LocalVideoFragmentAdapter(mContext, mData, R.layout.imagefragment_onevideo);
			mGridView.setAdapter(mAdapter);
		}
	};

	/**
	 * Marks a video uploaded (2) when a succeeded upload record has the MD5 of its name plus
	 * lastModified, as MediaClient writes it.
	 */
	private void getUploadState() {
		try {
			// Only records with isDownload false, the upload records, are loaded.
			List<UploadBean> beans = DbUtils.create(mContext).findAll(Selector.from(UploadBean.class)
					.where("isDownload", "=", false));
			if (beans == null) {
				return;
			}
			for (MediaBean mediaBean : mData) {
				// For a file a.mp4 modified at 1500000000000 the hashed text is
				// a.mp41500000000000.
				String md5 = Md5.generate(mediaBean.getName() + mediaBean.getUp_date());
				for (UploadBean bean : beans) {
					// Any one matching succeeded record is enough; several records with the same
					// key just set 2 again.
					if (bean.getMd5().equals(md5) && bean.isSuccess()) {
						mediaBean.setUploadState(2);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.upload_btn)
	private void upload(View view) {
		List<MediaBean> beans = new ArrayList<MediaBean>();
		for (MediaBean bean : mData) {
			// Each picked bean is set to upload state 1 before it is handed to MediaClient.
			if (bean.getSelected() == 2) {
				bean.setUploadState(1);
				beans.add(bean);
			}
		}
		if (uploadPathStr.isEmpty()) {
			mMediaClient.sendMedia(beans);
		} else {
			mMediaClient.sendMediaWithPath(beans, uploadPathStr);
		}
		AbToastUtil.showToast(this, getString(R.string.has_add_transfer));
		// "image" and "video" open the box image or video screen; any other value, or none, opens
		// FileFragment.
		String from = getIntent().getStringExtra("from");
		if ("image".equals(from)) {
			startActivity(new Intent(mContext, NewBoxImageFragmentActivity.class));
		} else if ("video".equals(from)) {
			startActivity(new Intent(mContext, NewBoxVideoFragmentActivity.class));
		} else {
			startActivity(new Intent(mContext, FileFragment.class));
		}
		// Finishing keeps the back key from returning to this picker once the upload is queued.
		finish();
	}

	@OnClick(R.id.back_cancel)
	private void cancel(View view) {
		// Clearing every bean and then leaving picking mode resets both the marks and the button
		// count; notifyDataSetChanged redraws the cells.
		for (MediaBean bean : mData) {
			bean.setSelected(0);
		}
		showUploadTitle(false);
		mAdapter.notifyDataSetChanged();
	}

	@OnClick(R.id.upload_path)
	private void changePath(View view) {
		// Request code 1 is what onActivityResult checks for.
		startActivityForResult(new Intent(this, UploadToActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// long_path is the full target kept for the upload; path is only the label shown.
			uploadPathStr = data.getExtras().getString("long_path");
			String path = data.getExtras().getString("path");
			// The root "/" is shown with the SD card root label instead of its path.
			if ("/".equals(uploadPathStr)) {
				path = "SD卡根目录";
			}
			uploadPath.setText("上传至:" + path + ">");
		}
	}

	@OnClick(R.id.title_left)
	private void back(View view) {
		finish();
	}
}
