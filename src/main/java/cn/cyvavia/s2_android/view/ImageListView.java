/*
 * Shows a list of media items as rows of three images, with a footer row for the one or two items
 * left over, and sizes itself to the full height of its rows. setAdater splits the list into
 * groups of three and builds an adapter whose rows fill three equal square images. It then adds
 * the leftover footer and measures every row to fix the list height.
 */
package cn.cyvavia.s2_android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageListView extends ListView {
	private Context mContext;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater mInflater;

	public ImageListView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Casts the context to Activity to read the screen width, so this constructor needs an
	 * Activity context; screenWidth is later read by getItemLayoutParams to size every cell.
	 */
	public ImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mBitmapUtils = new BitmapUtils(mContext);
		mBitmapUtils.configDefaultAutoRotation(true);
		mInflater = LayoutInflater.from(mContext);

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		screenWidth = mDisplayMetrics.widthPixels;
	}

	public void setAdater(List<MediaBean> mediaBeans) {

		int size = mediaBeans.size();

		// num is the count left over after full rows; e.g. 8 items give num 2, so the loop fills
		// two rows from items 0 to 5 and items 6 and 7 go to the two-image footer.
		int num = size % 3;

		final List<List<MediaBean>> allMediaBeans = new ArrayList<List<MediaBean>>();

		List<MediaBean> list = new ArrayList<MediaBean>();

		for (int i = 0; i < size - num; i++) {
			list.add(mediaBeans.get(i));

			// A group is closed after each third item, and since the loop stops at size - num, the
			// last group is always full.
			if ((i + 1) % 3 == 0) {
				allMediaBeans.add(list);
				list = new ArrayList<MediaBean>();
			}
		}
		View singleView = null;
		if (num == 1) {
			singleView = mInflater.inflate(
					R.layout.iamge_list_item_oneimage, null);

			CommonImageView commonImageView = (CommonImageView) singleView
					.findViewById(R.id.one_image);

			commonImageView.show(mediaBeans.get(size - 1));

		} else if (num == 2) {
			singleView = mInflater.inflate(
					R.layout.iamge_list_item_twoimage, null);
			CommonImageView commonImageView1 = (CommonImageView) singleView
					.findViewById(R.id.two_image_one);

			CommonImageView commonImageView2 = (CommonImageView) singleView
					.findViewById(R.id.two_image_two);

			commonImageView1.show(mediaBeans.get(size - 2));
			commonImageView2.show(mediaBeans.get(size - 1));
		}
		
		CommonAdapter<List<MediaBean>> adater = new CommonAdapter<List<MediaBean>>(
				mContext,
				allMediaBeans, R.layout.iamge_list_item_threeimage) {
			@Override
			public void convert(ViewHolder helper, final List<MediaBean> item) {

				final CommonImageView commonImageView1 = helper
						.getView(R.id.three_image_one);

				final CommonImageView commonImageView2 = helper
						.getView(R.id.three_image_two);

				final CommonImageView commonImageView3 = helper
						.getView(R.id.three_image_three);

				// Each cell gets the type 1 square size, a third of the screen width minus 60
				// pixels.
				commonImageView1.setLayoutParams(getItemLayoutParams(1));
				commonImageView2.setLayoutParams(getItemLayoutParams(1));
				commonImageView3.setLayoutParams(getItemLayoutParams(1));
				commonImageView1.show(item.get(0));
				commonImageView2.show(item.get(1));
				commonImageView3.show(item.get(2));
			}
		};
		setAdapter(adater);
		if(singleView!= null)	addFooterView(singleView);
		setListViewHeightBasedOnChildren(this);
	}

	/**
	 * Sums the measured height of every adapter row plus one divider between each pair; measure(0,
	 * 0) asks each row for its unconstrained size. E.g. three rows of 340 with a 2-pixel divider
	 * give 1020 + 4 = 1024.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		// listView.getDividerHeight()获取子项间分隔符的高度
		// params.height设置ListView完全显示需要的高度
		listView.setLayoutParams(params);
	}

	int screenWidth;

	/**
	 * Type 1 gives a square a third of (screenWidth - 60), type 2 a square half of it, and
	 * anything else full width by half width; at 1080 pixels type 1 is 340 by 340.
	 */
	private LinearLayout.LayoutParams getItemLayoutParams(int type) {

		int screen1 = (screenWidth - 60) / 3;
		int screen2 = (screenWidth - 60) / 2;
		int screen3 = screenWidth / 2;

		if (type == 1) {
			return new LinearLayout.LayoutParams(screen1, screen1);
		} else if (type == 2) {
			return new LinearLayout.LayoutParams(screen2, screen2);
		} else {
			return new LinearLayout.LayoutParams(screenWidth, screen3);
		}

	}
}
