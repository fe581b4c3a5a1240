/*
 * Shows the folders on a remote device so the user can pick a destination, then asks that device
 * to move the files it was handed. Every request goes through SocketUtil with a MessageCallBack,
 * and each result is posted to mHandler as a message code. The handler then updates the list, the
 * header and button texts, and shows toasts. The openedPaths stack is the navigation state: the
 * top entry is the folder being shown and the target for moves and new folders, and onCreate seeds
 * it with "/" before the first load.
 */
package cn.cyvavia.s2_android.activity.fileexplore;

import android.content.Context;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.core.session.IoSession;

public class FileMoveActivity extends BaseActivity {

	/**
	 * Folders of the currently open directory, which is also the adapter's backing list; the
	 * new-folder name check compares against these entries.
	 */
	private ArrayList<FileBean> mData = new ArrayList<FileBean>();
	/**
	 * Page number sent with the next listing request; a refresh resets it to 1 and each handled
	 * FILE_DIR adds one.
	 */
	private int pageId = 1;
	private int height;
	private DbUtils mDbUtils;
	private boolean isFlash;
	private boolean isSelect;

	/**
	 * Files to move, read from the "beans" intent extra in onCreate; move() uses the first one for
	 * the already-there check and every one for the move requests.
	 */
	List<FileBean> mBeans;
	@ViewInject(R.id.folder_path)
	private TextView mFolderPath;
	@ViewInject(R.id.all_net_files)
	private ListView mAllFileListView;
	@ViewInject(R.id.move_button)
	private Button moveButton;
	private Context mContext;
	private String device;
	private FileBean moveBean;
	private AbCommonProgressDialog progressDialog;
	private Handler handler = new Handler();
	/**
	 * 加载目前文件状态到列表中
	 */
	private final int FILE_DIR = 1;

	/**
	 * 打印toast提示
	 */
	private final int SHOW_TOAST = 2;

	/**
	 * 列表加载失败
	 */
	private final int LOAD_FAIL = 3;

	// 用于显示当前文件路径 以及 点击后退按钮时判断能不能退出
	private List<String> openedPaths = new ArrayList<String>();
	/**
	 * Created on the first FILE_DIR result; later results only notify it, because it wraps the
	 * same mData list.
	 */
	private FileListAdapter mFileListAdapter;

	public static String OLD_PATH = "old_path";
	public static String FILE_TYPE = "file_type";
	public static String FILE_NAME = "file_name";

	/**
	 * Validation stops at the first failing rule, in this order: blank or spaces only, leading "."
	 * or space, then the character pattern, then a case-insensitive clash with a listed folder.
	 */
	@OnClick(R.id.create_folder)
	private void newFolder(View view) {
		final GeneralDialog dialog = new GeneralDialog(mContext);
		dialog.setTitle("新建文件夹");
		dialog.setEditTextShow(true);
		dialog.setYes("确定");
		dialog.setDialogMargin(50, 0, 50, 0);
		dialog.setShowPosition(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		dialog.setNo("取消");
		dialog.setContent("");
		dialog.setClickListener(new BaseDialog.ButtonClickListener() {

			@Override
			public void okClick() {
				MobclickAgent.onEvent(mContext, "create_folder");
				if (dialog.getEditTextStr().isEmpty()) {
					AbToastUtil.showToast(mContext, "文件夹名不能为空!");
				} else {
					String name = dialog.getEditTextStr();
					if ("".equals(name) || name.replace(" ", "").length() == 0) {
						AbToastUtil.showToast(mContext, "文件名不能为空!");
						return;
					}
					String first = name.substring(0, 1);
					if (".".equals(first)) {
						AbToastUtil.showToast(mContext, "文件名不能以\".\"开头!");
						return;
					} else if (" ".equals(first)) {
						AbToastUtil.showToast(mContext, "文件名不能以空格开头!");
						return;
					}
					//文件夹只能为数字、字母、汉字、下划线或点的任意组装
					Pattern p = Pattern.compile("^[a-zA-Z0-9_.一-龥]+$");
					Matcher m = p.matcher(name);
					// The pattern alone accepts dots, so ".." is rejected separately; "a..b" fails
					// here even though every character is allowed.
					if (name.contains("..") || !m.matches()) {
						AbToastUtil.showToast(mContext, "文件夹名称不正确");
						return;
					}
					// Comparison is lower-cased, so "Music" is refused when "music" is already
					// listed.
					for (int i = 0; i < mData.size(); i++) {
						if (mData.get(i).getName().toLowerCase()
								.equals(name.toLowerCase())) {
							AbToastUtil.showToast(mContext, "已有同名文件夹");
							return;
						}
					}
					MobclickAgent.onEvent(mContext, "create_folder");
					createFolder(dialog.getEditTextStr());
					AbAppUtil.closeSoftInput(mContext);
					dialog.dismiss();
				}
			}

			@Override
			public void cancleClick() {
				AbAppUtil.closeSoftInput(mContext);
				dialog.dismiss();
			}
		});
		dialog.show();
		// The soft keyboard is toggled 300 ms later, from a Timer thread, after the dialog has
		// been shown.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				showSoftInput(mContext);
			}
		}, 300);
	}

	// 新建文件夹
	private void createFolder(final String folderName) {
		// The new folder is created under the top of openedPaths; for example "/DCIM" and "New"
		// give "/DCIM/New".
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "o_file_create");
		map.put("type", "1");
		map.put("device", device);
		map.put("path", openedPaths.get(openedPaths.size() - 1) + "/"
				+ folderName);
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

			@Override
			public void success(IoSession session, Object message, String key) {
				if ("o_file_create".equals(key)) {
					Message msg = new Message();
					// Case 546 in mHandler pushes this path and loads it, so a successful create
					// opens the new folder.
					msg.what = 546;
					Bundle bundle = new Bundle();
					bundle.putString(
							"path",
							openedPaths.get(openedPaths.size() - 1) + "/"
									+ folderName);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void failure(IoSession session, Object message, String code) {
				// Only failure code 1002 gives feedback, a "directory exists" toast; other
				// failures and exceptions show nothing.
				if ("1002".equals(code)) {
					showToast(mContext.getString(R.string.dir_exist));
				}
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {

			}
		});
	}

	// 打开软键盘
	public void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Routes the text through mHandler so it can be called from socket callbacks.
	 */
	private void showToast(String text) {
		Message msg = mHandler.obtainMessage(SHOW_TOAST);
		Bundle data = new Bundle();
		data.putString("TEXT", text);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	@OnClick(R.id.back)
	private void back(View view) {
		// With only "/" on the stack the activity finishes; otherwise it pops one level and
		// reloads the parent.
		if (openedPaths.size() <= 1) {
			// 返回
			finish();
		} else {
			// The FILE_DIR handler never updates the button for the root, so the root label is set
			// here before popping back to it.
			if (openedPaths.size() == 2) {
				moveButton.setText("移动至:SD卡根目录");
			}
			openedPaths.remove(openedPaths.size() - 1);
			String path = openedPaths.get(openedPaths.size() - 1);
			getPathData(path, true);
		}
	}

	@OnItemClick(R.id.all_net_files)
	private void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only type 1 entries (folders) are opened; the pushed path becomes the new target.
		FileBean fileBean = (FileBean) mAllFileListView
				.getItemAtPosition(position);
		if (1 == fileBean.getType()) {
			openedPaths.add(fileBean.getPath());
			getPathData(fileBean.getPath(), true);
		}
	}

	/**
	 * Requests up to 50 entries of one page of path and keeps only the folders. It orders them
	 * with "picture", "video" and "audio" first, then hands the list to mHandler as FILE_DIR with
	 * isRefresh in msg.obj.
	 */
	private void getPathData(String path, final boolean isRefresh) {
		// 开始加载之前
		if (isRefresh) {
			pageId = 1;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "g_file_item");
		map.put("path", path);
		map.put("device", device);
		map.put("page", pageId);
		map.put("size", 50);
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
			@Override
			public void success(IoSession session, Object message, String key) {
				closeProgressDialog();
				if ("g_file_item".equals(key)) {
					String mess = message.toString();
					FileReturnData data = JsonUtil.getBeanData(mess,
							FileReturnData.class);
					List<FileBean> files = data.getData();
					// Only entries of type 1 (folders) are kept, since only a folder can be a move target.
					List<FileBean> floder=new ArrayList<FileBean>();
					for(FileBean file:files){
						if(file.getType()==1){
							floder.add(file);
						}
					}
					
					// Example: ["a","video","picture"] becomes ["picture","video","a"] after this
					// pass; the video pass then swaps index 1 with itself.
					for(int i=0;i<floder.size();i++){
						if ("picture".equals(floder.get(i).getName().toLowerCase())) {
							Collections.swap(floder, i, 0);
						}
					}
					for(int i=0;i<floder.size();i++){
						// The size guards keep the swap targets 1 and 2 inside the list; a lone
						// folder named "video" stays at index 0.
						if (floder.size() > 1 && "video".equals(floder.get(i).getName().toLowerCase())) {
							Collections.swap(floder, i, 1);
						}
					}
					for(int i=0;i<floder.size();i++){
						if (floder.size() > 2 && "audio".equals(floder.get(i).getName().toLowerCase())) {
							Collections.swap(floder, i, 2);
						}
					}
					
					Bundle bundle=new Bundle();
					bundle.putSerializable("list", (Serializable) floder);
					Message msg=new Message();
					msg.setData(bundle);
					msg.what=FILE_DIR;
					msg.obj=isRefresh;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void failure(IoSession session, Object message, String code) {
				mHandler.sendEmptyMessage(LOAD_FAIL);
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				mHandler.sendEmptyMessage(LOAD_FAIL);
			}
		});
	}

	@Override
	public void closeProgressDialog() {
		// The field is nulled so the next showProgressDialog builds a fresh dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	boolean isLoadFinish = true;
	/**
	 * Runs on the thread that created the activity and is the only place where network results
	 * change mData, the views or the stack (case 546).
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FILE_DIR:
				Bundle b = msg.getData();
				// At the root only the header is set; the button keeps its text, which back()
				// resets when leaving the first level.
				if (openedPaths.size() == 1) {
					mFolderPath.setText("选择移动位置");
				} else {
					// The button shows the last path segment: "/DCIM/Camera" has its last "/" at
					// index 5, giving "移动至:Camera".
					int index = openedPaths.get(openedPaths.size() - 1)
							.lastIndexOf("/");
					String path = openedPaths.get(openedPaths.size() - 1)
							.substring(index + 1,
									openedPaths.get(openedPaths.size() - 1)
											.length());
					moveButton.setText("移动至:" + path);
				}
				boolean isRefresh = (Boolean) msg.obj;
				// A refresh replaces the list; otherwise the page is appended.
				if (isRefresh) {
					mData.clear();
				} else {
					isLoadFinish = true;
				}
				pageId++;
				mData.addAll((List<FileBean>) b.get("list"));
				if (mFileListAdapter == null) {
					mFileListAdapter = new FileListAdapter(mContext, mData,
							R.layout.item_listview_move);
					mAllFileListView.setAdapter(mFileListAdapter);
				} else {
					mFileListAdapter.notifyDataSetChanged();
				}

				break;

			case SHOW_TOAST:
				AbToastUtil.showToast(mContext, msg.getData()
						.getString("TEXT"));
				break;
			case LOAD_FAIL:
				closeProgressDialog();
				AbToastUtil.showToast(mContext, mContext.getString(R.string.connect_failure));
				break;
			// Sent for each successful move response; the first one finishes the activity.
			case 10:
				AbToastUtil.showToast(mContext, "移动成功");
				FileMoveActivity.this.finish();
				break;
			case 11:
				AbToastUtil.showToast(mContext, "移动失败");
				break;
			case 546:
				Bundle b1 = msg.getData();
				String path = b1.getString("path");
				// The created folder becomes the top of the stack and is loaded as a refresh.
				openedPaths.add(path);
				getPathData(path, true);
				break;
			default:
				break;
			}
		}
	};

	public List<FileBean> getDatas() {
		return mData;
	}

	/**
	 * Each file's target is the current folder plus its name, for example "/Music" and "a.mp3"
	 * give "/Music/a.mp3", or "/a.mp3" when the current folder is "/".
	 */
	@OnClick(R.id.move_bt)
	private void move(View view) {
		String newPath = null;
		if ("/".equals(openedPaths.get(openedPaths.size() - 1))) {
			newPath = "/" + mBeans.get(0).getName();
		} else {
			newPath = openedPaths.get(openedPaths.size() - 1) + "/"
					+ mBeans.get(0).getName();
		}
		// Only the first file is checked; if its path already equals its target, nothing is sent.
		if (mBeans.get(0).getPath().equals(newPath)) {
			AbToastUtil.showToast(mContext, "您所要的移动的文件已处于目录文件夹");
		} else {
			MobclickAgent.onEvent(mContext, "file_move");
			moveButton.setText("正在移动...");
			// Sends one o_file_move request per file, each with its own type and old path.
			for (FileBean bean : mBeans) {
				if ("/".equals(openedPaths.get(openedPaths.size() - 1))) {
					newPath = "/" + bean.getName();
				} else {
					newPath = openedPaths.get(openedPaths.size() - 1) + "/"
							+ bean.getName();
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("key", "o_file_move");
				map.put("type", bean.getType());
				map.put("old_path", bean.getPath());
				map.put("new_path", newPath);
				// Reads the device identifier again here instead of using the device field that
				// listing and folder creation use.
				map.put("device", WiFiUtil.getWifiMAC(mContext));
				SocketUtil.getInstance().sendMessage(map,
						new MessageCallBack() {

							@Override
							public void success(IoSession session,
									Object message, String key) {
								if ("o_file_move".equals(key)) {
									mHandler.sendEmptyMessage(10);
								}
							}

							@Override
							public void failure(IoSession session,
									Object message, String code) {
								mHandler.sendEmptyMessage(11);
							}

							@Override
							public void exceptionCaught(IoSession session,
									Throwable cause) {
								mHandler.sendEmptyMessage(11);
							}
						});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_move);
		mContext = this;
		ViewUtils.inject(this);
		mBeans = (List<FileBean>) getIntent().getSerializableExtra("beans");

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
		mDbUtils = DbUtils.create(mContext);
		device = WiFiUtil.getWifiMAC(mContext);
		// The root "/" is pushed before the first load, so openedPaths is never empty; back
		// handling pops only when it holds more than one entry.
		showProgressDialog();
		openedPaths.add("/");
		getPathData("/", true);
	}

	@Override
	public void showProgressDialog(String... hint) {
		// Reuses the existing dialog, uses the first hint if given and otherwise "正在加载...", and
		// calls show() only when it is not already visible.
		if (progressDialog == null) {
			progressDialog = new AbCommonProgressDialog(mContext);
		}
		progressDialog.setMessage(hint != null && hint.length > 0 ? hint[0]
				: "正在加载...");
		progressDialog.setCanceledOnTouchOutside(false);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			result = true;
			if (openedPaths.size() <= 1) {
				// 返回的是最外层
				finish();
			} else {
				if (openedPaths.size() == 2) {
					moveButton.setText("移动至:SD卡根目录");
				}
				openedPaths.remove(openedPaths.size() - 1);
				String path = openedPaths.get(openedPaths.size() - 1);
				getPathData(path, true);
			}
			break;
		}
		if (!result) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Binds each folder's name and its formatted last-modified time into item_listview_move rows.
	 */
	private class FileListAdapter extends CommonAdapter<FileBean> {

		public FileListAdapter(Context context, List<FileBean> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public List<FileBean> getDatas() {
			return mDatas;
		}

		@Override
		public void convert(ViewHolder helper, FileBean item) {
			helper.setText(R.id.file_name, item.getName());
			helper.setText(R.id.file_time,
					FormatBean.toDate(item.getLast_modified()));
			ImageView view = helper.getView(R.id.file_left_icon);
		};
	}

}
