package cn.cyvavia.s2_android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.LazyFragment;

/**
 * 商城页（TabMainActivity 第 1 页）
 */
public class MallFragment extends LazyFragment {

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	protected View doCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mall, container, false);
	}

	@Override
	protected void lazyLoad() {

	}
}
