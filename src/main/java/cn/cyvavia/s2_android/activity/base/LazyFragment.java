/*
 * Base for fragments whose host calls setUserVisibleHint. The visible hint can arrive before or
 * after the view exists, so both onCreateView and setUserVisibleHint lead into onVisible. The
 * isPrepared flag makes lazyLoad run once per created view. Subclasses supply doCreateView,
 * lazyLoad and onBackPressed, and the progress helpers share one dialog per fragment.
 */
package cn.cyvavia.s2_android.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvavia.s2_android.tool.MacAddressUtil;
import cn.cyvavia.s2_android.view.AbCommonProgressDialog;

/**
 * A fragment whose data is loaded once per created view, when that view is first visible. Each
 * time it becomes visible it registers with a BackHandledInterface host for back presses.
 */
public abstract class LazyFragment extends Fragment {
	/** Whether the Wi-Fi in use is the box's, checked on every resume. */
	public static boolean isConnectBox = false;
	protected Context mContext;
	/**
	 * Set when a view is made and cleared when lazyLoad runs; a rebuilt view sets it again, so the
	 * data loads again.
	 */
	private boolean isPrepared;
	private AbCommonProgressDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = doCreateView(inflater, container, savedInstanceState);
		isPrepared = true;
		// Covers a hint that arrived before the view existed, when onVisible could not load yet.
		if (getUserVisibleHint()) {
			onVisible();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The result goes to a static field, so every fragment sees the check made by the last one
		// resumed.
		isConnectBox = MacAddressUtil.isConnectBox(mContext);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			onVisible();
		}
	}

	private void onVisible() {
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
		if (isPrepared) {
			isPrepared = false;
			lazyLoad();
		}
	}

	public void showProgressDialog(String... hint) {
		// One dialog is reused while it is shown; with no hint the default loading text is used.
		if (progressDialog == null) progressDialog = new AbCommonProgressDialog(mContext);
		progressDialog.setMessage(hint.length > 0 ? hint[0] : "正在加载...");
		progressDialog.setCanceledOnTouchOutside(false);
		if (!progressDialog.isShowing()) progressDialog.show();
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Dropping the reference means the next show builds a fresh dialog.
			progressDialog = null;
		}
	}

	/**
	 * @return true when the fragment consumed the back press
	 */
	public abstract boolean onBackPressed();

	protected abstract View doCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	protected abstract void lazyLoad();
}
