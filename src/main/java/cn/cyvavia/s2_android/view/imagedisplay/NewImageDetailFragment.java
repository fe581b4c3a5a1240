/*
 * Builds one page of an image viewer. newInstance packs the image reference into the fragment
 * arguments, and onCreateView later reads them back to fill the inflated ImageView. A tap on the
 * image calls back into the hosting activity, which must implement ImageBackgroundColorListener.
 */
package cn.cyvavia.s2_android.view.imagedisplay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.image.ImageBackgroundColorListener;

import com.bumptech.glide.Glide;

/**
 * 单张图片查看页：本地图片按路径、盒子图片按 url 显示；点击切换全屏背景。
 */
public class NewImageDetailFragment extends Fragment {

	/**
	 * Keeps url and the computed isIcon flag in the arguments, which the fragment manager restores
	 * when it recreates the page.
	 */
	public static NewImageDetailFragment newInstance(String url, boolean isLocal, boolean isShare, int type) {
		NewImageDetailFragment fragment = new NewImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		// In the share lists a local entry of another kind (0) or music (3) carries a drawable id
		// as text instead of a path.
		args.putBoolean("isIcon", isLocal && (type == 0 || type == 3));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = (ImageView) inflater.inflate(R.layout.image_detail_fragment, container, false);
		String url = getArguments().getString("url");
		if (getArguments().getBoolean("isIcon")) {
			// An isIcon url must be the decimal digits of a resource id; any other text makes
			// parseInt throw NumberFormatException.
			image.setImageResource(Integer.parseInt(url));
		} else {
			// Glide takes a phone path ("/...") or a box url alike.
			Glide.with(getActivity()).load(url).into(image);
		}
		// The cast runs only when the image is tapped, and fails with ClassCastException if the
		// host activity does not implement the listener.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageBackgroundColorListener) getActivity()).setBackgroundColor();
			}
		});
		return image;
	}
}
