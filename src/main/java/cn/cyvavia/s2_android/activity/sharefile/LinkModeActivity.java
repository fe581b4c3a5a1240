/*
 * Manages link mode, in which a chosen shared web link is the default, and lets the user pick that
 * default. On every resume it reads the saved mode flag and requests up to 100 links. The reply
 * goes through mHandler, which refills mList, the list backing the adapter, on the handler's
 * thread. Toggling the switch flips isLinkMode, saves it under GongXiangFragment.LINK_MODE and
 * sends an o_share_type request. Tapping a row makes that link the default and sends its id. With
 * no links the switch offers to open AddShareHttpActivity instead, and an empty reply forces the
 * mode off.
 */
package cn.cyvavia.s2_android.activity.sharefile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseActivity;
import cn.cyvavia.s2_android.adapter.LinkModeListviewAdapter;
import cn.cyvavia.s2_android.bean.LinkBean;
import cn.cyvavia.s2_android.bean.LinkReturnData;
import cn.cyvavia.s2_android.bean.ShareStateBean;
import cn.cyvavia.s2_android.fragment.GongXiangFragment;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.GeneralDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class LinkModeActivity extends BaseActivity {
    
    @ViewInject(R.id.title_center)
    private TextView title;
    
    @ViewInject(R.id.link_text_switcher)
    private Button switcher;
    
    @ViewInject(R.id.link_choose_listview)
    private ListView mListView;
    
    @ViewInject(R.id.link_listview_layout)
    private LinearLayout listLayout;
    
    private Context mContext;
    /**
     * The adapter is given this same list in onCreate. It is therefore cleared and refilled in
     * place, followed by notifyDataSetChanged, and is never reassigned.
     */
    private List<LinkBean> mList = new ArrayList<LinkBean>();
    private GeneralDialog mDialog;
    
    private LinkModeListviewAdapter mAdapter;
    
    /**
     * In-memory copy of the saved LINK_MODE flag, reloaded in onResume and flipped by
     * setSwitcherState.
     */
    private boolean isLinkMode;
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 carries a loaded link list in obj. what 1 carries a ShareStateBean whose type
            // 1 means link mode is on. what 2 follows a failed link list load.
            switch (msg.what) {
            case 0:
                mList.clear();
                mList.addAll((List<LinkBean>) msg.obj);
                // An empty list turns the mode off, saves that, and sends type "0" to the device,
                // because link mode needs at least one link.
                if (mList.size() > 0) {
                    listLayout.setVisibility(View.VISIBLE);
                } else {
                    isLinkMode = false;
                    switcher.setSelected(isLinkMode);
                    AbSharedUtil.putBoolean(mContext, GongXiangFragment.LINK_MODE, isLinkMode);
                    switchShareState();
                    
                }
                // The saved flag has the final say on visibility and overrides the choice made
                // just above. After an empty reply the flag was just set to false, so the list is
                // hidden.
                if (!AbSharedUtil.getBoolean(mContext, GongXiangFragment.LINK_MODE, false)) {
                    
                    listLayout.setVisibility(View.GONE);
                } else {
                    listLayout.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
                closeProgressDialog();
                break;
            
            case 1:
            	// This case reads its bean from the message's data bundle under "bean", not from
            	// obj.
            	ShareStateBean bean=(ShareStateBean)msg.getData().getSerializable("bean");
            	assert bean!=null;
            	// A type of 1 shows the switch as on, and any other value shows it as off.
            	if(bean.getType()==1){
            		switcher.setSelected(true);
            	}else{
            		switcher.setSelected(false);
            	}
            	break;
            case 2:
                closeProgressDialog();
                AbToastUtil.showToast(mContext, mContext.getString(R.string.connect_failure));
                break;
            default:
                break;
            }
        }
        
    };
    
    @OnClick(R.id.title_left)
    private void fin(View v){
    	finish();
    }
    
    @OnItemClick(R.id.link_choose_listview)
    private void onItem(AdapterView<?> parent, View view, final int position, long id) {
        
        // Every row except the tapped one is cleared, so exactly one row ends up as default. Only
        // the tapped link's id is sent.
        for (int i = 0; i < mList.size(); i++) {
            if (i == position) {
                mList.get(position).setIs_default(1);
                HashMap<String, Object> map=new HashMap<String, Object>();
                map.put("key", "o_share_type");
                map.put("type", 1);
                map.put("detail", mList.get(position).getLink_id());
                map.put("device", WiFiUtil.getWifiMAC(mContext));
                SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
                    
					@Override
					public void success(IoSession session, Object message, String key) {
						if ("o_share_type".contains(key)){
							System.out.println();
						}
					}
					
					@Override
					public void failure(IoSession session, Object message, String code) {
						System.out.println();
					}
					
					@Override
					public void exceptionCaught(IoSession session, Throwable cause) {
						System.out.println();
					}
				});
            } else {
                mList.get(i).setIs_default(0);
            }
        }
        mAdapter.notifyDataSetChanged();
        
    }
    
    @OnClick(R.id.link_text_switcher)
    private void switchLinkMode(View v) {
        // With no links the switch state is left unchanged, and the dialog offers to add one
        // first.
        if (mList.size() <= 0) {
            mDialog.setTitle("提示");
            mDialog.setContent("没有任何指定网址,请添加您要展示的网站地址");
            mDialog.setYes("立即添加");
            mDialog.setNo("暂不添加");
            mDialog.setShowPosition(Gravity.CENTER);
            mDialog.setDialogMargin(50, 0, 50, 0);
            
            mDialog.setClickListener(new BaseDialog.ButtonClickListener() {
                
                @Override
                public void okClick() {
                    // No "id" extra is passed, so AddShareHttpActivity adds a new link. The list
                    // is reloaded by onResume when the user comes back here.
                    startActivity(new Intent(mContext, AddShareHttpActivity.class));
                    mDialog.dismiss();
                }
                
                @Override
                public void cancleClick() {
                    mDialog.dismiss();
                }
            });
            // Repeated taps while the dialog is open do not show it a second time.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
           setSwitcherState();
        }
    }
    
    private void setSwitcherState() {
        // Order of steps: flip the flag, update the switch, save, send to the device, then show or
        // hide the list.
        isLinkMode = !isLinkMode;
        switcher.setSelected(isLinkMode);
        AbSharedUtil.putBoolean(mContext, GongXiangFragment.LINK_MODE, isLinkMode);
        switchShareState();
        if (isLinkMode) {
            
            listLayout.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.GONE);
        }
    }
    
    private void switchShareState(){
    	HashMap<String, Object> map=new HashMap<String, Object>();
        map.put("key", "o_share_type");
        if (isLinkMode) {
        	map.put("type", "1");
            int linkID = -1;
            // If several rows are marked as default, the last one in the list wins.
            for (LinkBean bean : mAdapter.getDatas()) {
                if (bean.getIs_default() == 1) {
                    linkID = bean.getLink_id();
                }
            }
            // no default link chosen yet: fall back to the first one
            if (linkID == -1 && mAdapter.getDatas().size() > 0) {
                linkID = mAdapter.getDatas().get(0).getLink_id();
                // The first row is also marked locally, so the list matches the id just sent. For
                // example, with link ids 7 and 9 and no default, detail is 7 and the first row
                // becomes the default.
                mAdapter.getDatas().get(0).setIs_default(1);
                mAdapter.notifyDataSetChanged();
            }
            map.put("detail", linkID);
        } else {
            // Turning the mode off always sends type "0" with detail 0, whatever the links are.
            map.put("type", "0");
        	map.put("detail", 0);
        }
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            
			@Override
			public void success(IoSession session, Object message, String key) {
				if ("o_share_type".equals(key)){
					System.out.println();
				}
			}
			
			@Override
			public void failure(IoSession session, Object message, String code) {
				System.out.println();
			}
			
			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				System.out.println();
			}
		});
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_mode);
        // mContext must be set first, because the dialog and the adapter below both take it.
        mContext = this;
        mDialog = new GeneralDialog(mContext);
        ViewUtils.inject(this);
        title.setText("网址模式");
        mAdapter = new LinkModeListviewAdapter(mContext, mList, R.layout.itme_link_mode_listview);
        mListView.setAdapter(mAdapter);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The mode is off when nothing has been saved yet.
        isLinkMode = AbSharedUtil.getBoolean(mContext, GongXiangFragment.LINK_MODE,false);
        if (isLinkMode) {
            switcher.setSelected(true);
        } else {
            switcher.setSelected(false);
        }
        // The list is reloaded on every resume, so a link added in AddShareHttpActivity appears on
        // return.
        loadLinks();
    }
    
    private void loadLinks() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "g_share_link_info");
        map.put("device", WiFiUtil.getWifiMAC(mContext));
        // Only the first page of 100 entries is requested, so at most 100 links are listed.
        map.put("page", 1);
        map.put("size", 100);
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            
            @Override
            public void success(IoSession session, Object message, String key) {
                closeProgressDialog();
                if ("g_share_link_info".equals(key)) {
                    String mess = message.toString();
                    LinkReturnData data = JsonUtil.getBeanData(mess, LinkReturnData.class);
                    List<LinkBean> links = data.getData();
                    // The list is replaced on the handler's thread, with the views.
                    mHandler.obtainMessage(0, links).sendToTarget();
                }
            }
            
            @Override
            public void failure(IoSession session, Object message, String code) {
                // Failures and exceptions both become what 2, which closes the progress dialog and
                // shows a connection failure toast.
                mHandler.sendEmptyMessage(2);
            }
            
            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                mHandler.sendEmptyMessage(2);
            }
        });
    }
    
}
