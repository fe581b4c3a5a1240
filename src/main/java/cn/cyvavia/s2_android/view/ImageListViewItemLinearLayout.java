/*
 * Lays out a list of media items as stacked rows of image views, three per row with a last row of
 * one or two, and wires each image to open on tap and to enter selection mode on long press.
 * setImages rebuilds all rows from scratch. The long-press handler calls it again after marking
 * every item selected, then asks the hosting activity to show its bottom bar.
 */
package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.image.BoxImageFragmentActivity;
import cn.cyvavia.s2_android.bean.MediaBean;

import java.util.List;

public class ImageListViewItemLinearLayout extends LinearLayout {

	private Context mContext;
	private List<MediaBean> mList;

	public ImageListViewItemLinearLayout(Context context) {
		super(context);
		mContext = context;
		// Only this constructor sets vertical orientation; the XML constructor takes it from the
		// layout attributes.
		setOrientation(LinearLayout.VERTICAL);
	}

	public ImageListViewItemLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setImages(List<MediaBean> list) {
		// Clears old rows first so repeated calls, including the one from a long press, do not
		// stack duplicate rows.
		removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		mList = list;
		int size = list.size();
		// Row count is (size - 1) / 3 + 1, e.g. 7 items give 3 rows; the test below picks the
		// short last row only when size is not a multiple of 3, so 7 items give two full rows and
		// a single image at index 6.
		for (int i = 0; i < (size - 1) / 3 + 1; i++) {

			if (i >= (list.size() - 1) / 3 && list.size() % 3 != 0) {
				
				if (size % 3 == 1) {
					View singleLinear = mInflater
							.inflate(R.layout.iamge_list_item_oneimage, null);
					addView(singleLinear);
					CommonImageView commonImageView1 = (CommonImageView) singleLinear
							.findViewById(R.id.one_image);

					commonImageView1.setOnLongClickListener(new ImageClickListener(
							list, i * 3));
					commonImageView1.show(list.get(i * 3));
					commonImageView1.setOnClickListener(new ImageClickListener(
							list, i * 3));

				} else if (size % 3 == 2) {
					View tempLinear = mInflater.inflate(
							R.layout.iamge_list_item_twoimage, null);
					addView(tempLinear);
					CommonImageView commonImageView1 = (CommonImageView) tempLinear
							.findViewById(R.id.two_image_one);

					CommonImageView commonImageView2 = (CommonImageView) tempLinear
							.findViewById(R.id.two_image_two);

					commonImageView1.show(list.get(i * 3));
					commonImageView2.show(list.get(i * 3 + 1));

					commonImageView1.setOnLongClickListener(new ImageClickListener(
							list, i * 3));
					commonImageView2.setOnLongClickListener(new ImageClickListener(
							list, i * 3 + 1));

					commonImageView1.setOnClickListener(new ImageClickListener(
							list, i * 3));
					commonImageView2.setOnClickListener(new ImageClickListener(
							list, i * 3 + 1));
				}

			} else {

				View tempLinear = mInflater.inflate(
						R.layout.iamge_list_item_threeimage, null);

				addView(tempLinear);
				final CommonImageView commonImageView1 = (CommonImageView) tempLinear
						.findViewById(R.id.three_image_one);

				final CommonImageView commonImageView2 = (CommonImageView) tempLinear
						.findViewById(R.id.three_image_two);

				final CommonImageView commonImageView3 = (CommonImageView) tempLinear
						.findViewById(R.id.three_image_three);

				commonImageView1.show(list.get(i * 3));
				commonImageView2.show(list.get(i * 3 + 1));
				commonImageView3.show(list.get(i * 3 + 2));

				commonImageView1.setOnLongClickListener(new ImageClickListener(
						list, i * 3));
				commonImageView2.setOnLongClickListener(new ImageClickListener(
						list, i * 3 + 2));
				commonImageView3.setOnLongClickListener(new ImageClickListener(
						list, i * 3 + 2));

				commonImageView1.setOnClickListener(new ImageClickListener(list,
						i * 3));
				commonImageView2.setOnClickListener(new ImageClickListener(list, i * 3 + 1));
				commonImageView3.setOnClickListener(new ImageClickListener(list,i * 3 + 2));
			}
		}
	}

	private class ImageClickListener implements OnClickListener,
			OnLongClickListener {

		int position;
		boolean isLongClicked;
		List<MediaBean> mList;

		public ImageClickListener(List<MediaBean> list, int position) {
			this.mList = list;
			this.position = position;
		}

		/**
		 * Passes the whole list with the tapped index rather than the single item.
		 */
		@Override
		public void onClick(View v) {
			((CommonImageView) v).click(mList, position);
		}

		@Override
		public boolean onLongClick(View v) {
			// Each listener marks every item selected only once; setImages then replaces all rows
			// with fresh listeners whose flag starts false.
			if (!isLongClicked) {

				for (MediaBean item : mList) {
					item.setSelected(1);
				}
				isLongClicked = true;
				// Rebuilds the rows so the new selection state is shown; the context is then cast
				// to BoxImageFragmentActivity, so this view must live in that activity.
				setImages(mList);
				((BoxImageFragmentActivity) mContext).showBottom(true);
			}

			// Returning true consumes the long press so no click follows it.
			return true;
		}

	}
}
