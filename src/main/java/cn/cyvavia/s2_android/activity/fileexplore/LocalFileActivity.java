/*
 * A local file browser for picking files to upload. It lists the children of a starting folder,
 * with folders first, and lets the user go down into a folder by tapping it and back up with the
 * back key. Tapping a file opens it in a viewer. Checkboxes on files set each FileBean's selected
 * flag, and that flag drives the upload button count. On upload, the selected beans become
 * MediaBeans and go to MediaClient along with pathStr, which UploadToActivity can change through
 * request code 3. Throughout, currentParent and currentFiles must describe the same folder,
 * because inflateListView rebuilds the list only from currentFiles.
 */
package cn.cyvavia.s2_android.activity.fileexplore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.activity.image.NewBoxImageFragmentActivity;
import cn.cyvavia.s2_android.activity.image.NewBoxVideoFragmentActivity;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.FileIconUtil;
import cn.cyvavia.s2_android.tool.UiUtils;
import cn.cyvavia.s2_android.tool.mina.MediaClient;
import cn.cyvavia.s2_android.tool.zxing.SDcardUtil;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileActivity extends BaseActivity {
	@ViewInject(R.id.all_local_files)
	private ListView mListView;

	@ViewInject(R.id.title_right_text)
	private TextView rightTextView;
	@ViewInject(R.id.title_center)
	private TextView mTitleTextView;
	@ViewInject(R.id.bottom_upload)
	private Button uploadButton;
	@ViewInject(R.id.upload_path)
	private TextView uploadPath;
	private Context mContext;

	/**
	 * Raw listing of currentParent. It is null when the root does not exist or listFiles fails,
	 * and arrayToList turns null into an empty list.
	 */
	File[] currentFiles;
	File currentParent;
	/**
	 * Fixed once in initData and never reassigned. It is the folder where back closes the activity
	 * instead of moving up.
	 */
	private File root;

	@OnClick(R.id.title_left)
	private void fin(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity at the root or at /mnt/sdcard, and otherwise moves up one
		// level. A root that does not exist is shown as an empty list.
		if (currentParent.equals(root)) {
			super.onBackPressed();
		} else if ("sdcard".equals(currentParent.getName())
				&& "mnt".equals(currentParent.getParent())) {
			super.onBackPressed();
		} else {
			// The listing and the new parent both come from the old currentParent, so the listing
			// must be read before currentParent moves up.
			currentFiles = currentParent.getParentFile().listFiles();
			currentParent = currentParent.getParentFile();
			inflateListView();
		}
	}

	/**
	 * Each call builds new beans and a new adapter, so selection flags on the previous listing go
	 * away with those beans. For example, [a.txt, dir1, b.jpg, dir2] is shown as [dir1, dir2,
	 * a.txt, b.jpg], and listFiles order is kept within each group.
	 */
	private void inflateListView() {
		List<FileBean> files = arrayToList(currentFiles);
		// folders first, then the other files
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
		mAdapter = new FileListAdapter(mContext, floder, R.layout.localfile_item);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Directories get type 1 and everything else gets type 2. The modified time is stored as a
	 * decimal string of milliseconds, which upload parses back with Long.valueOf.
	 */
	private List<FileBean> arrayToList(File[] currentFiles) {
		List<FileBean> fileBeans = new ArrayList<FileBean>();
		if (currentFiles != null) {
			for (File file : currentFiles) {
				FileBean bean = new FileBean();
				if (file.isDirectory()) {
					bean.setType(1);
				} else {
					bean.setType(2);
				}
				bean.setName(file.getName());
				bean.setLast_modified(file.lastModified()+"");
				bean.setSize(file.length());
				bean.setPath(file.getPath());
				fileBeans.add(bean);
			}

		}
		return fileBeans;
	}

	/**
	 * Destination folder sent with each upload. onCreate sets it to "/", and a result from
	 * UploadToActivity replaces it with the "long_path" extra.
	 */
	private String pathStr = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the one changePath uses. "path" is only for display, and a bare "/" is
		// shown as the card-root label.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			pathStr = data.getExtras().getString("long_path");
			String path = data.getExtras().getString("path");
			if("/".equals(path)){
				path = "SD卡根目录>";
			}
			uploadPath.setText("上传至:" + path+">");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localfile);
		ViewUtils.inject(this);
		mContext = this;
		pathStr = "/";
		mTitleTextView.setText("文件上传");
		initData();
		// The button stays disabled until setUploadButtonText counts at least one selected file.
		uploadButton.setEnabled(false);
	}

	private void initData() {
		// A "from" value of "sd" starts at the external card path, and any other value starts at
		// built-in storage. If the root is missing, currentFiles stays null and an empty list is
		// shown.
		if (getIntent().getStringExtra("from") != null && "sd".equals(getIntent().getStringExtra("from"))) {
			root = new File(SDcardUtil.getSDCardPath());
		} else {
			root = SDcardUtil.getBuiltInSDCardPath();
		}
		currentParent = root;
		if (root.exists()) {
			currentFiles = root.listFiles();
		}
		inflateListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 全选
	 * 
	 * @param view
	 */
	@OnClick(R.id.quanxuan)
	private void quanxuan(View view) {
		// Only non-folder beans are marked, which matches convert hiding the checkbox on folders.
		// The rebinding below then sets each checkbox to its bean's flag.
		List<FileBean> beans = mAdapter.getDatas();
		for (FileBean fileBean : beans) {
			if (fileBean.getType() != 1) {
				fileBean.setSelected(true);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private GeneralDialog generalDialog;

	private List<FileBean> ups;

	/**
	 * 上传
	 * 
	 * @param view
	 */
	@OnClick(R.id.upload)
	private void uploadClick(View view) {
		// Only the folder currently shown is considered, because the adapter holds just that
		// listing.
		List<FileBean> beans = mAdapter.getDatas();
		ups = new ArrayList<FileBean>();
		for (FileBean fileBean : beans) {
			if (fileBean.isSelected()) {
				ups.add(fileBean);
			}
		}
		// With nothing selected, only a toast is shown and nothing is sent.
		if (ups.size() == 0) {
			AbToastUtil.showToast(mContext, "您没有选中任何文件");
		} else {
			generalDialog = new GeneralDialog(mContext);
			generalDialog.setTitle("提示");
			generalDialog.setContent("确定上传选中的" + ups.size() + "个文件吗?");
			generalDialog.setYes("确定");
			generalDialog.setNo("取消");
			generalDialog.setShowPosition(Gravity.CENTER);
			generalDialog.setDialogMargin(50, 0, 50, 0);
			generalDialog
					.setClickListener(new BaseDialog.ButtonClickListener() {

						@Override
						public void okClick() {
							// The confirm path uploads and then opens FileFragment before
							// finishing this activity.
							upload(ups, pathStr);
							Intent intent = new Intent(mContext,
									FileFragment.class);
							mContext.startActivity(intent);
							finish();
							generalDialog.dismiss();
						}

						@Override
						public void cancleClick() {
							generalDialog.dismiss();
						}
					});
			// The upload is sent at once to the current pathStr, and the user is then sent on
			// according to "from".
			upload(ups, pathStr);
			AbToastUtil.showToast(this, getString(R.string.has_add_transfer));
			String from = getIntent().getStringExtra("from");
			// For "image" and "video" this activity stays open beneath the new screen. Any other
			// value opens FileFragment and finishes this one.
			if ("image".equals(from)) {
				Intent intent = new Intent(mContext,
						NewBoxImageFragmentActivity.class);
				mContext.startActivity(intent);
			} else if ("video".equals(from)) {
				Intent intent = new Intent(mContext,
						NewBoxVideoFragmentActivity.class);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext,
						FileFragment.class);
				mContext.startActivity(intent);
				finish();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_TOAST:
				AbToastUtil.showToast(mContext, msg.getData().getString("TEXT"));
				break;

			default:
				break;
			}
		}

	};
	private static final int SHOW_TOAST = 2;

	private void upload(List<FileBean> fileBeans, String path) {

		ArrayList<MediaBean> list = new ArrayList<MediaBean>();
		for (FileBean bean : fileBeans) {
			File file = new File(bean.getPath());
			// Files deleted since they were listed are skipped, so they never reach the MediaBean
			// list.
			if (!file.exists()) {
				fileBeans.remove(file);
				continue;
			}
			MediaBean mBean = new MediaBean();
			mBean.setUrl(bean.getPath());
			mBean.setName(bean.getName());
			// This parses the millisecond string written in arrayToList, for example
			// "1500000000000" becomes 1500000000000L.
			mBean.setUp_date(Long.valueOf(bean.getLast_modified()));
			mBean.setType(bean.getType());
			list.add(mBean);
		}
		// A new MediaClient is made on each call and given the whole batch along with the
		// destination path.
		MediaClient mMediaClient = new MediaClient(mContext);
		mMediaClient.sendMediaWithPath(list,path);

	}

	@OnClick(R.id.change_path)
	private void changePath(View view) {
		// The result comes back through onActivityResult under request code 3.
		startActivityForResult(new Intent(this, UploadToActivity.class), 3);
	}

	private FileListAdapter mAdapter;

	private class FileListAdapter extends CommonAdapter<FileBean> {
		
		private List<FileBean> mDatas;
		
		public FileListAdapter(Context context, List<FileBean> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		/**
		 * APK files try their package icon first and fall back to the generic icon when it returns
		 * null. Other files use FileIconUtil directly.
		 */
		public void convert(ViewHolder helper, final FileBean item) {
			CheckBox checkBox = helper.getView(R.id.file_left_checkbox);
			helper.setText(R.id.file_name, item.getName());
			if (item.getName().contains(".apk")) {
				Drawable d = UiUtils.getApkIcon(mContext, item.getPath());
				if (d != null) {
					ImageView img = helper.getView(R.id.file_left_icon);
					img.setImageDrawable(d);
				} else {
					helper.setImageResource(R.id.file_left_icon,
							FileIconUtil.getIcon(item));
				}
			} else {
				helper.setImageResource(R.id.file_left_icon,
						FileIconUtil.getIcon(item));
			}
			// Views are recycled, so the listener is replaced on every bind and writes to the
			// current item. It is attached before setChecked below, so a bind that flips the box
			// also updates the flag and the upload button.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton,
						boolean isChecked) {
					item.setSelected(isChecked);
					setUploadButtonText();
				}
			});
			if (item.isSelected()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			// Folders get no checkbox, so the user can select only files.
			if (item.getType() == 1) {
				checkBox.setVisibility(View.GONE);
			} else {
				checkBox.setVisibility(View.VISIBLE);
			}

		}

	}

	@OnItemClick(R.id.all_local_files)
	private void itemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		FileBean fileBean = (FileBean) mListView.getItemAtPosition(position);
		File[] children = null;
		// The tapped folder is matched by name in currentFiles. If nothing matches, children stays
		// null and the new listing is empty.
		if (1 == fileBean.getType()) {
			for (int i = 0; i < currentFiles.length; i++) {
				String name = currentFiles[i].getName();
				if (fileBean.getName().equals(name)) {
					children = currentFiles[i].listFiles();
				}
			}
			currentParent = currentFiles[position];
			this.currentFiles = children;
			inflateListView();
		} else if (2 == fileBean.getType()) {
			// Files open through ACTION_VIEW with a file URI and a coarse MIME type. NEW_TASK puts
			// the viewer in its own task.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			File file = new File(fileBean.getPath());
			String type = getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		}
	}

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}

	/**
	 * 设置按钮文字
	 */
	private void setUploadButtonText() {
		// Counts the selected beans in the current listing. For example, three selected gives an
		// enabled "上传(3)", and zero gives a disabled "上传(0)".
		List<FileBean> mDatas = mAdapter.getDatas();
		int count = 0;
		for (FileBean bean : mDatas) {
			if (bean.isSelected()) {
				count++;
			}
		}
		if (count == 0) {
			uploadButton.setEnabled(false);
		} else {
			uploadButton.setEnabled(true);
		}
		uploadButton.setText("上传(" + count + ")");
	}
}
