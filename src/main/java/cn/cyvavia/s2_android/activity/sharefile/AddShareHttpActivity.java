/*
 * Provides a form that adds a new shared web link or edits an existing one. The form is pre-filled
 * from the "title" and "address" intent extras. On save it checks the inputs and sends an add or
 * edit request through SocketUtil. When a reply with the matching key arrives, the socket callback
 * posts to savedHandler, which sets result 1 and finishes, so the caller can tell a saved link
 * from a plain close.
 */
package cn.cyvavia.s2_android.activity.sharefile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.mina.core.session.IoSession;

public class AddShareHttpActivity extends BaseFragmentActivity {
    
    @ViewInject(R.id.input_title)
    private EditText mTitleEdit;
    @ViewInject(R.id.input_address)
    private EditText mAddressEdit;
    @ViewInject(R.id.title_center)
    private TextView titleText;
    @ViewInject(R.id.title_right_text)
    private TextView chooseText;
    private String mOldTitle;
    private String mOldAddress;
    
    private String address;
    private String title;
    /**
     * Comes from the "id" extra and is -1 when absent. It decides between add and edit and which
     * reply key counts as success.
     */
    private int id;
    
    /**
     * Created with the no-argument Handler constructor, it is bound to the looper of the thread
     * that builds the activity. The activity is therefore closed on that thread and not from
     * inside the socket callback.
     */
    private Handler savedHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Result code 1 marks a completed save. The other exits call finish without setting a
            // result.
            AddShareHttpActivity.this.setResult(1);
            AddShareHttpActivity.this.finish();
        }
    };
    
    @Override
    public void onBackPressed() {
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_share_http);
        ViewUtils.inject(this);
        title = getIntent().getStringExtra("title");
        address = getIntent().getStringExtra("address");
        id = getIntent().getIntExtra("id", -1);
        titleText.setText(getString(R.string.share_http));
        chooseText.setText(getString(R.string.save));
        chooseText.setVisibility(View.VISIBLE);
        // A missing extra leaves the field empty, which is the case when adding a new link.
        if (title != null)
            mTitleEdit.setText(title);
        if (address != null)
            mAddressEdit.setText(address);
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @OnClick(R.id.title_left)
    private void fin(View v) {
        finish();
    }
    
    @OnClick(R.id.title_right_text)
    private void chooseTextClick(TextView v) {
        String title = mTitleEdit.getText().toString();
        String address = mAddressEdit.getText().toString();
        // Checks run in order: empty title, then empty address, then unchanged values. The first
        // check that fails shows its toast and nothing is sent.
        if (TextUtils.isEmpty(title)) {
            AbToastUtil.showToast(this, getString(R.string.input_http_title));
        } else if (TextUtils.isEmpty(address)) {
            AbToastUtil.showToast(this, getString(R.string.input_http_address));
        } else if (title.equals(mOldTitle) && address.equals(mOldAddress)) {
            AbToastUtil.showToast(this, getString(R.string.input_nothing));
        } else {
            saveLink(title, address);
        }
    }
    
    private void saveLink(String title, String address) {
        if (!address.contains("http://") && !address.contains("https://")) {
            address = "http://" + address;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        // id -1 means a new link, otherwise an existing one is edited
        if (id == -1) {
            MobclickAgent.onEvent(this, "add_share_link");
            map.put("key", "o_share_link_add");
        } else {
            MobclickAgent.onEvent(this, "edit_share_link");
            map.put("key", "o_share_link_edit");
            map.put("link_id", id);
        }
        map.put("title", title);
        map.put("link", address);
        // The request is tagged with this phone's Wi-Fi MAC as the device field.
        map.put("device", WiFiUtil.getWifiMAC(this));
        SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {
            
            @Override
            public void success(IoSession session, Object message, String key) {
                // Only the reply key that matches the kind of request closes the screen. Any other
                // key leaves the form open.
                if ((id == -1 && "o_share_link_add".equals(key)) || (id != -1 && "o_share_link_edit".equals(key))) {
                    savedHandler.sendEmptyMessage(0);
                }
                
            }
            
            @Override
            public void failure(IoSession session, Object message, String code) {
                
            }
            
            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                
            }
        });
        
    }
}
