/*
 * Builds its view from the two arguments stored by newInstance, so a page shows the same content
 * when the system recreates it.
 */
package cn.cyvavia.s2_android.activity.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;

/**
 * 扫码充值引导页中的一页：一张引导图和一句说明。
 */
public class SaoOneFragment extends Fragment {

	public static SaoOneFragment newInstance(int pic, String words) {
		SaoOneFragment fragment = new SaoOneFragment();
		Bundle args = new Bundle();
		// pic must be a drawable resource id, since it is passed to setImageResource.
		args.putInt("pic", pic);
		args.putString("words", words);
		// Unlike constructor fields, arguments survive the fragment being recreated.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sao_one_fragment, container, false);
		((ImageView) view.findViewById(R.id.sao_image)).setImageResource(getArguments().getInt("pic"));
		((TextView) view.findViewById(R.id.sao_text)).setText(getArguments().getString("words"));
		return view;
	}
}
