/*
 * Shows the upload records kept in the local database (UploadBean rows whose isDownload is false)
 * as a list with an icon, name, time, size or progress, and a selection checkbox per row. On lazy
 * load a background thread clears every stored selection and then posts to handler h, which builds
 * the adapter on the main thread. While the fragment is resumed, a one-second timer posts to
 * mHandler, whose getData re-reads the database and redraws the list until no row is live and both
 * the MediaClient and FileClient upload counters are zero. Checkbox changes are written both to
 * the in-memory beans and to the "selected" column. The hosting activity drives select-all, clear,
 * cancel and delete through select. mToolListener must be set before back presses or checkbox
 * taps, because it is dereferenced without a check.
 */
package cn.cyvavia.s2_android.activity.fileexplore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.FileIconUtil;
import cn.cyvavia.s2_android.tool.FileSizeUtil;
import cn.cyvavia.s2_android.tool.TimerUtil;
import cn.cyvavia.s2_android.tool.TimerUtil.TimerListener;
import cn.cyvavia.s2_android.tool.inter.ToolListener;
import cn.cyvavia.s2_android.tool.mina.FileClient;
import cn.cyvavia.s2_android.tool.mina.MediaClient;
import cn.cyvavia.s2_android.view.SelectNumInterface;
import cn.cyvavia.s2_android.view.imagedisplay.ImagePagerActivity;
import cn.cyvavia.s2_android.view.numberprogressbar.NumberProgressBar;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpLoadFragment extends LazyFragment implements BoxFileExplorerActivity.SelectListener{
	@ViewInject(R.id.download_listview)
	private ListView mListView;
	private UploadAdapter mAdapter;
	@ViewInject(R.id.no_up_layout)
	private RelativeLayout noUpLayout;
	/**
	 * List shared with the adapter; it is always refilled in place with clear/addAll, so the
	 * adapter keeps pointing at the same object.
	 */
	private List<UploadBean> beans;
	private ToolListener mToolListener;
	private TimerUtil timer = new TimerUtil();
	private DbUtils dbUtils;
	/**
	 * Set once getData sees any live row, so the completion toast only appears after an upload was
	 * seen during this fragment's life.
	 */
	private boolean isUploading = false;
	
	public void setToolListener(ToolListener toolListener){
		mToolListener = toolListener;
	}
	/**
	 * Consumes back (returns true) only while the tool bar is shown, clearing selections and
	 * hiding it; otherwise returns false so the host handles back.
	 */
	@Override
	public boolean onBackPressed() {
		boolean result = false;
		if(mToolListener.isShow()){
			result = true;
			clearSelect();
			mToolListener.show(false);
			
		}
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Repeats every 1000 ms and posts what=1 so getData runs on the main thread; ticks are
		// skipped until the adapter exists because getData redraws through it.
		timer.timerDo(false, 0, 0, 1000, new TimerListener() {
			
			@Override
			public void timerRun() {
				if(mAdapter != null){
					mHandler.sendEmptyMessage(1);
				}
				
			}
			@Override
			public void timerOver() {
				
			}
			@Override
			public void timerBegin() {
				
			}
		});
		
	}
	@Override
	protected View doCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upload, container, false);
		ViewUtils.inject(this, view);
		// beans and dbUtils must exist before lazyLoad, since clearSelect and getListData use
		// both.
		beans = new ArrayList<UploadBean>();
		dbUtils =DbUtils.create(mContext);
		return view;
	}

	@Override
	protected void lazyLoad() {
		// Reads the database off the main thread. clearSelect queues what=1 before this what=0
		// reaches the same handler, so cleared selections are persisted before the adapter is
		// built.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				clearSelect();
		        h.sendEmptyMessage(0);
			}
		 
	 	 }).start();;
		
	}
	
	/**
	 * Marks each freshly loaded row unselected and swaps it into beans at once; the database write
	 * happens later when h handles what=1.
	 */
	private void clearSelect(){
		List<UploadBean> bean = getListData();
	    for(UploadBean uploadBean : bean){
	    	uploadBean.setSelected(false);
	    }
	    beans.clear();
	    beans.addAll(bean);
	    h.sendEmptyMessage(1);
	}
	
	/**
	 * Never returns null: query errors are swallowed and a null result becomes an empty list. The
	 * true flag orders rows by time in descending order.
	 */
	private List<UploadBean> getListData(){
		List<UploadBean> beans = null;
        try {
        	beans = dbUtils.findAll(Selector.from(UploadBean.class).where("isDownload", "=", false).orderBy("time", true));
		} catch (Exception e) {
		}
		if(beans == null){
        	beans = new ArrayList<UploadBean>();
        }
		return beans;
	}
	
	/**
	 * what=0 builds a new adapter over beans and toggles the empty view; what=1 writes the
	 * selected flag of every bean back, ignoring failures.
	 */
	private Handler h = new Handler() {
	 	@Override
	 	public void handleMessage(Message msg) {
	 		super.handleMessage(msg);
	 		// 得到新的数据
	 		switch (msg.what) {
	 		case 0:
	 			if(beans == null ){
	 				beans = new ArrayList<UploadBean>();
	 			 }
	 			if (beans.size() == 0) {
	 				noUpLayout.setVisibility(View.VISIBLE);
	 				mListView.setVisibility(View.GONE);
	 			} else {
	 				noUpLayout.setVisibility(View.GONE);
	 				mListView.setVisibility(View.VISIBLE);
	 			}
	 			mAdapter = new UploadAdapter(mContext,
	 	                    beans, R.layout.item_transfer_list);
	 			mListView.setAdapter(mAdapter);
	 			break;
	 		case 1:
	 			try {
	 				dbUtils.updateAll(beans, "selected");
				} catch (Exception e) {
				}
	 			break;
	 	    default:
	 	    	break;
	 		}
	 	}
	 };
	
	 /**
	  * Only what=1, sent by the timer, is handled; it triggers a full refresh.
	  */
	 private Handler mHandler = new Handler() {
	 	@Override
	 	public void handleMessage(Message msg) {
	 		super.handleMessage(msg);
	 		// 得到新的数据
	 		switch (msg.what) {
	 		case 1:
	 			getData();
	 			break;
	 		default:
	 			break;
	 		}
	 	}
	 };
	
	
	public class UploadAdapter extends CommonAdapter<UploadBean>{
		/**
		 * Video thumbnails keyed by file path; filled by worker threads and read while binding
		 * rows.
		 */
		private HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
		 public UploadAdapter(Context context, List<UploadBean> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}
		/**
		 * Initialised during construction, so the fragment's context must be a
		 * TransferFragmentActivity or the cast fails.
		 */
		private SelectNumInterface mSelectNumInterface = (TransferFragmentActivity)mContext;
		
		/**
		 * Applies a finished thumbnail: msg.obj is the target ImageView and the "path" entry is
		 * the cache key.
		 */
		@SuppressLint("HandlerLeak") private Handler h = new Handler(){
			@Override
			public void handleMessage(Message msg) {  
				super.handleMessage(msg);
				ImageView icon =(ImageView)msg.obj;
				String path = msg.getData().getString("path");
				icon.setImageBitmap(map.get(path));
			}
		};
		@Override
		public void convert(ViewHolder helper, final UploadBean item) {
			CheckBox checkBox = helper.getView(R.id.left_checkbox);
			final ImageView icon = helper.getView(R.id.left_icon);
			TextView fileName = helper.getView(R.id.file_name);
			TextView fileTime = helper.getView(R.id.file_time);
			NumberProgressBar progressBar = helper.getView(R.id.progressbar);
			TextView fileSize = helper.getView(R.id.file_siez);
			RelativeLayout progressLayout = helper.getView(R.id.relative_progress);
			LinearLayout layout = helper.getView(R.id.rela);
			// Suffix code 2 loads the file as an image through Glide, 1 uses a cached or newly
			// extracted video thumbnail, and any other code gets a static icon.
			if(FileIconUtil.getSuffix(item.getName()) == 2){
				Glide.with(mContext).load(item.getPath())
				.placeholder(R.drawable.pictures_no)
				.into(icon);
			}else if(FileIconUtil.getSuffix(item.getName()) == 1){
				if(map.get(item.getPath()) != null){
					Bitmap bitmap=map.get(item.getPath());
					icon.setImageBitmap(bitmap);
				}else{
					// On a cache miss a thread extracts a MICRO_KIND thumbnail, caches it and
					// posts the view and path to h, because views may only be changed on the main
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
							map.put(item.getPath(), bitmap);
							Message msg = h.obtainMessage(); 
							Bundle data = new Bundle();  
							data.putString("path", item.getPath());
							msg.setData(data);
							msg.obj = icon;
							h.sendMessage(msg);
						}
					 }).start();
				}
				
			}else{
				icon.setImageResource(FileIconUtil.getIcon(item.getName()));
			}

			fileName.setText(item.getName());
			fileTime.setText(FormatBean.toDate(item.getTime() + ""));
			fileSize.setText(FileSizeUtil.byteToSize(item.getSize()));
			// Progress is held as a fraction; for example 0.375 × 100 gives 37.5, truncated to 37.
			progressBar.setProgress((int)(item.getProgress()*100.0));
			// Tapping a checkbox shows the tool bar that offers the select actions.
			checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mToolListener.show(true);
				}
			});
			
			
			// Attached before setChecked below, so binding fires it when a reused checkbox changes
			// state. It re-reads the row by id to persist the flag, then counts selected rows. For
			// example, two of three checked rows give selectNum(2).
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					item.setSelected(isChecked);
					try {
						UploadBean bean = dbUtils.findById(UploadBean.class, item.getId());
						bean.setSelected(isChecked);
						dbUtils.update(bean, "selected");
					} catch (DbException e) {
						e.printStackTrace();
					}
					int i = 0;
					for(UploadBean bean: mDatas){
						if(bean.isSelected()){
							i++;
						}
					}
					mSelectNumInterface.selectNum(i);
				}
			});
			checkBox.setChecked(item.isSelected());
			progressBar.setReachedBarHeight(5);
			progressBar.setUnreachedBarHeight(5);
			// Three states: success shows the size; not successful and not live shows "上传失败" in
			// the size field; live shows the progress bar.
			if(item.isSuccess()){
				fileSize.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
			}else{
				fileSize.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				if(!item.isLiveing()){
					progressLayout.setVisibility(View.GONE);
					fileSize.setVisibility(View.VISIBLE);
					fileSize.setText("上传失败");
				}else{
					progressLayout.setVisibility(View.VISIBLE);
					fileSize.setVisibility(View.GONE);
					progressBar.setProgress((int)(item.getProgress()*100.0));
				}
			}
			
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(FileIconUtil.getSuffix(item.getName())){
					case 1:
						
					case 3:
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse("file://"+item.getPath());
						String type = FileIconUtil.getSuffix(item.getName()) == 1 ? "video/*" : "audio/*";
						intent.setDataAndType(uri, type);
						startActivity(intent);
						break;
					case 2:
						
						MediaBean bean = new MediaBean();
						bean.setPath(item.getPath());
						bean.setIsLocal(true);
						bean.setType(0);
						bean.setName(item.getName());
						List<MediaBean> list = new ArrayList<MediaBean>();
						list.add(bean);
						List<String> urls = new ArrayList<String>();
						urls.add(bean.getUrl());
						Bundle bundle = new Bundle();
						bundle.putSerializable("beans", (Serializable) list);
						Intent intent1 = new Intent(mContext, ImagePagerActivity.class);
						intent1.putExtras(bundle);
						intent1.putExtra("isFromTransfer", true);
						intent1.putExtra("image_index", 0);
						intent1.putExtra("image_urls", (Serializable) urls);
						intent1.putExtra("is_local", true);
						mContext.startActivity(intent1);
						break;
					default:
					}
					
				}
			});
		}
		
		/**
		 * 改变选中状态
		 * @param checkAll
		 */
		public void setCheckAll(boolean checkAll) {
			// Updates and redraws the adapter rows, then sets the same flag on a separate fresh
			// copy from the database and writes that copy. getListData returns new objects, so
			// mDatas alone would not reach the database.
			for(UploadBean bean: mDatas){
				if(checkAll){
					bean.setSelected(true);
				}else{
					bean.setSelected(false);
				}
			}
			notifyDataSetChanged();
			try {
				List<UploadBean> beans = getListData();
				for(UploadBean uploadBean : beans){
					if(checkAll){
						uploadBean.setSelected(true);
					}else{
						uploadBean.setSelected(false);
					}
				}
				dbUtils.updateAll(beans, "selected");
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stops the refresh ticks while paused; onResume starts a new timer run.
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
		// Decides from each row's database copy, because checkbox changes are persisted there. It
		// then refreshes through getData.
		case BoxFileExplorerActivity.SELECT_DELETE:
			for(UploadBean bean : beans){
				try {
					UploadBean dbBean = dbUtils.findById(UploadBean.class, bean.getId());
					if(dbBean.isSelected()){
						dbUtils.delete(dbBean);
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
	 * Reloads beans, then stops the timer and toasts once no row is live and both client counters
	 * are zero. For example, one live row keeps the timer running; after it ends and the counters
	 * reach 0, the next tick toasts and stops the timer.
	 */
	private void getData(){
		boolean isFinish = true;
		List<UploadBean> bean = getListData();
		if(bean != null){
			// Empties the list in place so the adapter's reference stays valid.
			beans.removeAll(beans);
			beans.addAll(bean);
		}
		for(int i=0;i<beans.size();i++){
			if(beans.get(i).isLiveing()){
				isFinish = false;
				isUploading = true;
			}
		}
		if(isFinish 
		   && MediaClient.uploadCount == 0 
		   && FileClient.uploadFileCount ==0){
			if(isUploading){
				AbToastUtil.showToast(mContext, getString(R.string.no_upload_file));
			}
			timer.timerOver();
		}
		// Toggles the empty layout; the adapter is notified only when rows exist.
		if(beans.size() == 0){
			noUpLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
			noUpLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}
}
