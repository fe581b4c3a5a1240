/*
 * Shows one filtered view of a media list passed in the fragment arguments: items whose upload
 * state is 2 when the isUpload flag is set, and all the others otherwise. doCreateView builds the
 * view at once: it splits the list, hands the chosen half to TimeUtil.LocalunpackList and feeds
 * the resulting groups to a NewImageListViewAdapter. lazyLoad does nothing.
 */
package cn.cyvavia.s2_android.activity.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
import cn.cyvavia.s2_android.adapter.NewImageListViewAdapter;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.tool.TimeUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class NewLocalImageFragment extends LazyFragment {

	//是否是已上传列表
	private boolean isUploadView;
	// 传入的媒体数据
	private List<MediaBean> mList;
	@ViewInject(R.id.image_listview)
	private ListView mListView;
	public NewImageListViewAdapter mAdapter;
	private List<List<MediaBean>> mData;

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	protected View doCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_loacl_image_fragment,
				container, false);
		ViewUtils.inject(this, view);
		// The arguments must hold a boolean under isUpload and a serializable List<MediaBean>
		// under bean, or the code below throws.
		Bundle bundle = getArguments();

		isUploadView = bundle.getBoolean("isUpload");
		mList = (List<MediaBean>) bundle.getSerializable("bean");
		List<MediaBean> uploadeds = new ArrayList<>();
		List<MediaBean> unUploads = new ArrayList<>();
		for (MediaBean mediaBean : mList) {
			if (mediaBean.getUploadState() == 2) {
				uploadeds.add(mediaBean);
			} else {
				unUploads.add(mediaBean);
			}
		}
		if (isUploadView) {
			mData = TimeUtil.LocalunpackList(uploadeds);
		} else {
			mData = TimeUtil.LocalunpackList(unUploads);
		}
		/**
		 * 设置默认可选，均未选中
		 */
		for (List<MediaBean> mediaBeans : mData) {
			for (MediaBean mediaBean : mediaBeans) {
				mediaBean.setSelected(1);
			}
		}
		mAdapter = new NewImageListViewAdapter(mContext, mData,
				R.layout.local_image_listview_item, isUploadView);
		mListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	protected void lazyLoad() {

	}

	public List<MediaBean> getData() {
		return mList;
	}

	
	public void clearSelect() {
		// Resets every item of mList, including those this view does not show. Call it only after
		// doCreateView, because mAdapter is null before then.
		for (MediaBean bean : mList) {
			bean.setSelected(1);
		}
		mAdapter.notifyDataSetChanged();
	}

}
