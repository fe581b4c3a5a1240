/*
 * Groups the phone's images by MediaStore bucket name and shows one row per folder, with its count
 * and its newest image as cover. getFloders fills mNames and mFloders on the main thread before
 * the adapter is set. A tap sends that folder's items to NewLocalImageActivity.
 */
package cn.cyvavia.s2_android.activity.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.NewLocalImageActivity;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.bean.ImageItem;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手机相册列表：按文件夹列出手机图片，点击进入 NewLocalImageActivity 选择上传。
 * The "from" extra is passed on unchanged, so the upload screen knows where to go afterwards.
 */
public class ImageFloderListActivity extends BaseActivity {

	@ViewInject(R.id.image_floder_listview)
	private ListView mListView;

	/** Folder names in the order first met, newest image first. */
	private List<String> mNames = new ArrayList<String>();
	/**
	 * Maps a bucket name to its images, newest first; folders that share a display name share one
	 * entry here.
	 */
	private HashMap<String, ArrayList<ImageItem>> mFloders = new HashMap<String, ArrayList<ImageItem>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_floder_list);
		ViewUtils.inject(this);
		getFloders();
		mListView.setAdapter(new CommonAdapter<String>(this, mNames, R.layout.item_bucket_list) {
			@Override
			public void convert(ViewHolder helper, String name) {
				List<ImageItem> imgs = mFloders.get(name);
				helper.setText(R.id.bucket_name, name);
				helper.setText(R.id.bucket_count, imgs.size() + "");
				ImageView img = helper.getView(R.id.bucket_image);
				// get(0) is the newest image, given the DATE_MODIFIED DESC order, and always
				// exists because a list is only created for an image.
				Glide.with(ImageFloderListActivity.this).load(new File(imgs.get(0).getSourcePath())).centerCrop().into(img);
			}
		});
	}

	private void getFloders() {
		// getString(0), (1) and (2) below rely on this column order.
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String name = cursor.getString(2);
			ArrayList<ImageItem> imgs = mFloders.get(name);
			if (imgs == null) {
				imgs = new ArrayList<ImageItem>();
				mFloders.put(name, imgs);
				mNames.add(name);
			}
			ImageItem item = new ImageItem();
			item.setImageId(cursor.getString(0));
			item.setSourcePath(cursor.getString(1));
			// The original file path also serves as the thumbnail path.
			item.setThumbnailPath(cursor.getString(1));
			imgs.add(item);
		}
		cursor.close();
	}

	@OnItemClick(R.id.image_floder_listview)
	private void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mNames, the same list the adapter shows, so the row and the folder
		// agree.
		String name = mNames.get(position);
		Intent intent = new Intent(this, NewLocalImageActivity.class);
		// The ArrayList of Serializable ImageItem goes in as a Serializable extra.
		intent.putExtra("imgs", mFloders.get(name));
		intent.putExtra("title", name);
		intent.putExtra("from", getIntent().getStringExtra("from"));
		startActivity(intent);
	}

	@OnClick(R.id.title_left)
	private void back(View view) {
		finish();
	}
}
