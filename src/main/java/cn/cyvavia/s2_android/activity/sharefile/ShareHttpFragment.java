/*
 * Lists the shared links for this device, keyed by its Wi-Fi MAC, fetched page by page over
 * SocketUtil with pull-to-refresh and load-more, and lets the user add, edit or remove links.
 * Socket callbacks don't touch views; they post messages to mHandler, which updates mData, the
 * adapter and the empty view. Selection mode is shared with the host activity: the activity sends
 * select codes, the fragment calls ToolListener to switch the title bar, and the adapter reports
 * the checked count through SelectNumInterface. lazyLoad starts the first load.
 */
package cn.cyvavia.s2_android.activity.sharefile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
import cn.cyvavia.s2_android.activity.fileexplore.BoxFileExplorerActivity;
import cn.cyvavia.s2_android.bean.LinkBean;
import cn.cyvavia.s2_android.bean.LinkReturnData;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.hongyang.CommonAdapter;
import cn.cyvavia.s2_android.hongyang.ViewHolder;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.tool.inter.ToolListener;
import cn.cyvavia.s2_android.view.SelectNumInterface;
import cn.cyvavia.s2_android.view.ab.AbPullToRefreshView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class ShareHttpFragment extends LazyFragment implements BoxFileExplorerActivity.SelectListener {
	@ViewInject(R.id.add_share_http_btn)
	private Button mShareBtn;
	@ViewInject(R.id.cancel_share_http_btn)
	private Button mCancelShareBtn;
	@ViewInject(R.id.all_net_files)
	private ListView mListView;
	@ViewInject(R.id.share_http_nothing)
	private LinearLayout mNothingLayout;
	/**
	 * It must be set before any view event, since onBackPressed, the checkbox listener and
	 * mHandler call it without a null check.
	 */
	private ToolListener mToolListener;
	/**
	 * True in selection mode; while true, tapping a row does not open the editor.
	 */
	private boolean isSelect;
	private Activity mContext;
	private SharedLinkAdapter mLinkListAdapter;
	private final int FILE_DIR = 1;
	private final int SHOW_TOAST = 2;
	private final int GET_DATA = 3;
	/**
	 * Read in doCreateView and sent with every request.
	 */
	private String device;
	/**
	 * The next page to request: refresh resets it to 1, and each reply increments it. A refresh
	 * asks for page 1, and the following load-more asks for page 2.
	 */
	private int pageId = 1;
	private List<String> openedPaths = new ArrayList<String>();
	private Handler handler = new Handler();
	/**
	 * The adapter is built on this same list, so changes show only after notifyDataSetChanged.
	 */
	private ArrayList<LinkBean> mData = new ArrayList<LinkBean>();

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshListView;



	public void setToolListener(ToolListener toolListener) {
		this.mToolListener = toolListener;
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		// Back is consumed only to leave the selection bar; otherwise the activity finishes.
		if (mToolListener.isShow()) {
			mToolListener.show(false);
			handled = true;
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@OnClick({R.id.rl_share_http_nothing, R.id.add_share_http_btn })
	private void addFileClick(View v) {
		Intent i = new Intent(mContext, AddShareHttpActivity.class);
		// Started from the host activity, so the result reaches
		// ShareFileFragmentActivity.onActivityResult, which reloads this list on 1/1.
		mContext.startActivityForResult(i, 1);
	}


	@OnItemClick(R.id.all_net_files)
	private void itemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Rows open for editing only outside selection mode. Started from the activity with
		// request code 1, like adding, so a save reloads the list.
		if (!isSelect) {
			// Stops any running header or footer spinner before leaving the list.
			mPullToRefreshListView.onFooterLoadFinish();
			mPullToRefreshListView.onHeaderRefreshFinish();
			Intent intent = new Intent(mContext, AddShareHttpActivity.class);
			// position indexes mData directly because the list view shows that same list.
			intent.putExtra("title", mData.get(position).getTitle());
			intent.putExtra("address", mData.get(position).getLink());
			intent.putExtra("id", mData.get(position).getLink_id());
			mContext.startActivityForResult(intent, 1);

		}

	}

	@OnClick(R.id.cancel_share_http_btn)
	private void cancelShareClick(View v) {
		String ids = "";
		// Joins the selected link ids with commas; ids 7 and 9 give "7,9," and then "7,9". Nothing
		// is sent when no row is selected.
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).isSelected()) {
				ids += mData.get(i).getLink_id() + ",";
			}
		}
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length()-1);
		}

		if (!ids.equals("")) {
			MobclickAgent.onEvent(mContext, "remove_share_link");
			removeShareHttp(ids);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	protected View doCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share_http, container,
				false);

		ViewUtils.inject(this, view);

		device = WiFiUtil.getWifiMAC(mContext);

		// The pull listeners are wired after device is set, so every request carries it.
		SetListView();
		return view;
	}


	private void SetListView() {
		mPullToRefreshListView.setLoadMoreEnable(true);
		mPullToRefreshListView.setPullRefreshEnable(true);
		mPullToRefreshListView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mPullToRefreshListView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mPullToRefreshListView
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						loadMore();
					}
				});
		mPullToRefreshListView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						refresh();
					}
				});

	}

	/**
	 * The footer spinner is hidden after a fixed 2000 ms whatever the reply.
	 */
	private void loadMore() {
		// false keeps pageId, so the reply is appended as the next page.
		loadLinks(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onFooterLoadFinish();
			}
		}, 2000);
	}

	private void refresh() {
		// Requests page 1, and the reply replaces the list instead of appending to it.
		loadLinks(true);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onHeaderRefreshFinish();
			}
		}, 2000);
	}

	@Override
	protected void lazyLoad() {
		// The first load is always a refresh from page 1.
		if (openedPaths.size() == 0) {
			openedPaths.add("/");
		}
		loadLinks(true);
	}


	// 4: leave selection mode, 2: select all, 3: deselect all
	@Override
	public void select(int type) {
		// Code 6, like any other code, falls to default, so the delete button has no effect on
		// this page.
		switch (type) {
			case 4:
				// Code 4 brings back the add button, hides the remove button and clears every
				// check.
				mShareBtn.setVisibility(View.VISIBLE);
				mCancelShareBtn.setVisibility(View.GONE);
				isSelect = false;
				if (mLinkListAdapter != null) {
					mLinkListAdapter.setCheckAll(false);
				}
				break;
			case 2:
				if (mLinkListAdapter != null) {
					mLinkListAdapter.setCheckAll(true);
				}
				isSelect = true;
				break;
			case 3:
				if (mLinkListAdapter != null) {
					mLinkListAdapter.setCheckAll(false);
				}
				isSelect = true;
				break;
			default:
				break;
		}
	}

	@SuppressWarnings("unchecked")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FILE_DIR:
				closeProgressDialog();
				Bundle bundle = msg.getData();
				// The isRefresh flag from loadLinks: a refresh clears the list so page 1 replaces
				// it, and a load-more appends.
				boolean isRefresh = (Boolean) msg.obj;
				if (isRefresh) {
					mData.clear();
				}
				// Advanced even when the page is empty.
				pageId++;
				mData.addAll((List<LinkBean>) bundle.get("list"));
				// An empty result shows the nothing layout and closes the selection bar.
				if (mData == null || mData.size() == 0) {
					mNothingLayout.setVisibility(View.VISIBLE);
					mToolListener.show(false);
					if (mLinkListAdapter != null) {
						mLinkListAdapter.notifyDataSetChanged();
					}
				} else {
					mNothingLayout.setVisibility(View.GONE);
					// The adapter is created on the first non-empty result, bound to mData, and
					// later only notified.
					if (mLinkListAdapter == null) {
						mLinkListAdapter = new SharedLinkAdapter(mContext, mData,
								R.layout.share_http_item);
						mListView.setAdapter(mLinkListAdapter);

					} else {
						mLinkListAdapter.notifyDataSetChanged();
					}
				}

				break;
			case SHOW_TOAST:
				// Only a failed list request toasts, so its progress dialog closes here.
				closeProgressDialog();
				AbToastUtil.showToast(getActivity(), msg.getData().getString("TEXT"));
				break;
			case GET_DATA:
				// After a removal, the bar is closed and the list is reloaded from page 1.
				AbToastUtil.showToast(mContext, getString(R.string.cancel_share_toast));
				mToolListener.show(false);
				loadLinks(true);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Sends the comma-joined ids; only a reply with the matching key triggers GET_DATA.
	 */
	private void removeShareHttp(String ids) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "o_share_link_remove");
		map.put("link_ids", ids);
		map.put("device", device);
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
			@Override
			public void success(IoSession session, Object message, String key) {
				closeProgressDialog();
				if ("o_share_link_remove".equals(key)) {
					mHandler.sendEmptyMessage(GET_DATA);
				}
			}

			@Override
			public void exceptionCaught(IoSession session,
					Throwable cause) {
			}

			@Override
			public void failure(IoSession session, Object message,
					String code) {
			}
		});
	}

	private void loadLinks(final boolean isRefresh) {
		// With a flag of 0, nothing is sent and no progress dialog opens.
		if (NewMainFragment.IS_HAVE_SDCARD == 0) {
			return;
		}
		showProgressDialog();
		if (isRefresh) {
			pageId = 1;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "g_share_link_info");
		map.put("device", device);
		map.put("page", pageId);
		// Each request asks for 50 links of page pageId.
		map.put("size", 50);
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
			@Override
			public void success(IoSession session, Object message, String key) {
				closeProgressDialog();
				// Replies for other keys are ignored.
				if (!"g_share_link_info".equals(key)) {
					return;
				}
				String mess = message.toString();
				// The parsed list travels to mHandler in a Bundle, so the cast assumes it is
				// Serializable.
				LinkReturnData data = JsonUtil.getBeanData(mess,
						LinkReturnData.class);
				List<LinkBean> links = data.getData();
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", (Serializable) links);
				Message resultMsg = new Message();
				resultMsg.setData(bundle);
				resultMsg.what = FILE_DIR;
				// Carries the refresh flag to the FILE_DIR handler.
				resultMsg.obj = isRefresh;
				mHandler.sendMessage(resultMsg);
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				// Both failure paths post a toast through mHandler, which also closes the progress
				// dialog.
				showToast(mContext.getString(R.string.connect_failure));
			}

			@Override
			public void failure(IoSession session, Object message, String code) {
				showToast(mContext.getString(R.string.connect_failure));
			}
		});

	}

	private void showToast(String text) {
		// Passes the text in the Bundle under "TEXT", where SHOW_TOAST reads it.
		Message msg = mHandler.obtainMessage(SHOW_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("TEXT", text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public class SharedLinkAdapter extends CommonAdapter<LinkBean> {

		/**
		 * Cast at construction, so the adapter works only inside ShareFileFragmentActivity and
		 * only after onAttach has set mContext.
		 */
		private SelectNumInterface mSelectNumInterface = (ShareFileFragmentActivity) mContext;

		public SharedLinkAdapter(Context context, List<LinkBean> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, final LinkBean item) {
			CheckBox checkBox = helper.getView(R.id.http_left_checkbox);
			helper.setText(R.id.http_title_msg_item, item.getTitle());
			helper.setText(R.id.http_address_msg_item, item.getLink());
			// Tapping any checkbox enters selection mode: it shows the title bar and swaps the add
			// button for the remove button.
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mToolListener.show(true);
					isSelect = true;
					mShareBtn.setVisibility(View.GONE);
					mCancelShareBtn.setVisibility(View.VISIBLE);
				}
			});

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton compoundButton,
						boolean isChecked) {
					// Recounts every selected item after each change; two checked rows report
					// selectNum(2).
					int count = 0;
					item.setSelected(isChecked);
					for (LinkBean data : mDatas) {
						if (data.isSelected()) {
							count++;
						}
					}
					mSelectNumInterface.selectNum(count);
				}
			});

			// The listeners are attached before this state is applied, so setChecked may fire
			// onCheckedChanged for this item, which stores the same value and re-reports the
			// count.
			if (item.isSelected()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}

		public void setCheckAll(boolean checkAll) {
			// Sets the flag on every item, then redraws; visible checkboxes take the new flags
			// through convert.
			for (LinkBean bean : mDatas) {
				if (checkAll) {
					bean.setSelected(true);
				} else {
					bean.setSelected(false);
				}
			}

			notifyDataSetChanged();

		}
	}
}
