/*
 * Shows the cloud contact backup history. On creation it reads the local contact count. On each
 * resume it shows a progress dialog and sends a g_contact_backup request through SocketUtil. The
 * response callback groups the returned ContactBean records by hostname, moves this device's group
 * to the front, keeps the flat list in mDatas for getData, and then messages mHandler, which
 * builds the adapter and closes the dialog. A failure or exception instead messages mHandler to
 * close the dialog and show a toast.
 */
package cn.cyvavia.s2_android.activity.contactbackup;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.adapter.NewContactHistoryAdapter;
import cn.cyvavia.s2_android.bean.ContactBean;
import cn.cyvavia.s2_android.bean.ContactReturnData;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.AbCommonProgressDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * 备份记录
 */
public class HistoryActivity extends BaseActivity{
	
	
	@ViewInject(R.id.title_center)
	private TextView title;
	@ViewInject(R.id.now_contact_num)
	private TextView contactNum;//本机联系人数量
	@ViewInject(R.id.history_list)
	private ListView mListView;
	@ViewInject(R.id.no_record_rel)
	private RelativeLayout mNoRecordRel;//没有记录的提示框
	
	private Context mContext;
	private List<List<ContactBean>> mLists;//ListView数据
	private List<ContactBean> mDatas;
    private AbCommonProgressDialog progressDialog;


	/**
	 * Runs on the thread that created the activity, so the adapter and dialog work happens there
	 * rather than inside the socket callbacks: what 1 follows a parsed response, and what 2
	 * follows a failure or an exception.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setAdatper();
				break;
			case 2:
				closeProgressDialog();
				AbToastUtil.showToast(mContext, "获取备份记录失败");
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_history);
		ViewUtils.inject(this);
		mContext=this;
		init();
	}


	private void init() {
		title.setText("备份记录");
		contactNum.setText("本机当前："+getContactCount()+"个联系人");
	}
	/**
	 * Asks the contacts provider for the _count column and reads it from the first row; if there
	 * is no row or the query throws, the exception is swallowed and 0 is returned.
	 */
	private int getContactCount() {
		int count = 0;
		Cursor c= getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_count"}, null, null, null);
		try {
			c.moveToFirst();
			count=c.getInt(0);
		} catch (Exception e) {

		}finally{
			// The cursor is closed on every path, including after a swallowed exception.
			if(c!=null){
				c.close();
			}
		}
		return count;
	}
	
	@OnClick(R.id.title_left)
	private void close(View view){
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this);
		// The history is reloaded every time the activity comes to the front. The dialog shown
		// here is closed in setAdatper, or when the request fails.
		showProgressDialog("加载中请稍后..");
		getDatas();//获取服务器里的备份联系人信息
	}
	@Override
	protected void onPause() {
		 super.onPause();
		 MobclickAgent.onPause(this);  
	}

	@Override
	public void showProgressDialog(String... text) {
        // The dialog is created lazily and reused while it exists; closeProgressDialog clears the
        // field, so the next call builds a fresh one.
        if (progressDialog == null) {
            progressDialog = new AbCommonProgressDialog(
            		mContext);
        }
        String loading = (text != null && text.length > 0) ? text[0] : "正在加载...";
        progressDialog.setMessage(loading);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
	}

	/**
	 * 获取服务器上的已备份在云端的联系人数据
	 */
	private List<ContactBean> getDatas() {
		// Requests page 1 with size 50 for this device's Wi-Fi MAC and URL-encoded device name;
		// the records arrive later in the callback, and the method itself returns null.
		HashMap<String,Object> map=new HashMap<String, Object>();
		map.put("key",  "g_contact_backup");
		map.put("device", WiFiUtil.getWifiMAC(mContext));
		map.put("hostname",JsonUtil.stringToUrlCode(ContactBackUpActivity.getDeviceName()));
		map.put("page",1);
		map.put("size",50);
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

			@Override
			public void success(IoSession session, Object message, String key) {
				if ("g_contact_backup".equals(key)) {
					String mess=message.toString();
					ContactReturnData contactReturnData=JsonUtil.getBeanData(mess, ContactReturnData.class);
					List<ContactBean> datas=contactReturnData.getData();
					HashMap<String, List<ContactBean>> map = new HashMap<String, List<ContactBean>>();
					// Records keep their response order within each hostname group, and only the
					// first record of a group gets showName true, so the host name is shown once
					// per group: hostnames X, X, Y give X=[true,false] and Y=[true].
					for (ContactBean data : datas) {
						String name = data.getHostname();
						if (map.get(name) == null) {
							List<ContactBean> list=new ArrayList<ContactBean>();
							list.add(data);
							map.put(name, list);
							data.setShowName(true);

						} else {
							map.get(name).add(data);
							data.setShowName(false);

						}
					}
					//转换成2维数组并讲本设备的记录置顶
					Iterator<String> iterator = map.keySet().iterator();

					// Groups are copied out of a HashMap, so their order follows hash order, not
					// response order.
					mLists =new ArrayList<List<ContactBean>>();

					while(iterator.hasNext()) {
						mLists.add(map.get(iterator.next()));
					}
					// Swaps this device's group into index 0, and the displaced group takes its
					// old slot: [A, B, Self] becomes [Self, B, A].
					for(int i=0;i<mLists.size();i++){
						if(mLists.get(i).get(0).getHostname().equals(ContactBackUpActivity.getDeviceName())){
							Collections.swap(mLists, i, 0);
						}
					}
					mDatas=datas;//保存解析出来的数据，供联系人详情用
					mHandler.sendEmptyMessage(1);
				}
			}


			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				mHandler.sendEmptyMessage(2);
			}


			@Override
			public void failure(IoSession session, Object message, String code) {
				mHandler.sendEmptyMessage(2);
			}
		});
		return null;
	}
	/**
	 * 返回给联系人详情 数据
	 */
	public List<ContactBean> getData(){
		return  mDatas;
	}
	/**
	 * 设置数据
	 */
	private void setAdatper() {
		closeProgressDialog();//关闭对话框
		NewContactHistoryAdapter adapter=new NewContactHistoryAdapter(mContext,mLists,R.layout.contact_backup_history_listview_item);
		// With no groups, the list keeps whatever adapter it already had and only the no-record
		// panel is shown.
		if(mLists!=null&&mLists.size()>0){
			mNoRecordRel.setVisibility(View.GONE);
			mListView.setAdapter(adapter);
		}else {
			mNoRecordRel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}
}
