/*
 * FragmentActivity base that overlays the same slide-in notice banner on every screen and tracks
 * whether the device is on the box network. onResume registers one receiver for Wi-Fi state and
 * "s2_notice" broadcasts, and inflates the banner once. The receiver fills the banner and slides
 * it in while resumed, and mHandler slides it out three seconds later or when tapped. Network
 * broadcasts are handled only while the static isProgressDialogNeedShow is true; they then refresh
 * the static isConnectBox, which all instances share. setRegist lets subclasses change the flag
 * that onResume and onDestroy check before registering and unregistering.
 */
package cn.cyvavia.s2_android.activity.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.NotificationSwitchInterface;
import cn.cyvavia.s2_android.activity.fileexplore.TransferFragmentActivity;
import cn.cyvavia.s2_android.activity.message.MessageDetailActivity;
import cn.cyvavia.s2_android.bean.MessageBean;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.MacAddressUtil;
import cn.cyvavia.s2_android.tool.NoticeUtil;
import cn.cyvavia.s2_android.view.GeneralDialog;

public class BaseFragmentActivity extends FragmentActivity{
	
	/**
	 * Static switch shared by all instances. While it is false, Wi-Fi broadcasts neither refresh
	 * isConnectBox nor show the disconnect toast.
	 */
	public static boolean isProgressDialogNeedShow = true;
	
	/**
	 * Stores the context as a NotificationSwitchInterface. The context must implement that
	 * interface, or the cast throws ClassCastException.
	 */
	public void setNotificationSwitchInterface(Context context) {  
		this.mNotificationSwitchInterface = (NotificationSwitchInterface) context; 
	}  
	
	/**
	 * Static, so every instance shares one value, set by whichever instance last ran onCreate or
	 * handled a network broadcast.
	 */
	public static boolean isConnectBox = false;
    /** 声明上下文 */
    private Context mContext;
    /**
     * Read by onResume before registering and by onDestroy before unregistering. setRegist can
     * overwrite it.
     */
    private boolean isRegist = false;
    private NotificationSwitchInterface mNotificationSwitchInterface;	
    
    private TextView mNoticeMessage,mNoticeTitle;
    private ImageView mNoticeIcon;
    private RelativeLayout mNoticeRel;
    /**
     * True between onResume and onPause. While it is false, incoming notices update the banner but
     * do not slide it in.
     */
    private boolean isShow;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 获取当前上下文 */
        mContext = this;
        
        /** 初始化控件 */
        mGeneralDialog = new GeneralDialog(mContext);
        
        isConnectBox  = MacAddressUtil.isConnectBox(mContext);
        
    }
    
    /** 关闭界面 */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	/** 注销广播 */
    	if (isRegist) {
    		unregisterReceiver(mReceiver);
    		isRegist = false;
    	}
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
    }
    

	
    /** 显示界面 */
    @Override
    protected void onResume() {
    	super.onResume();
    	/** 注册广播 */
    	IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    	intentFilter.addAction("s2_notice");
    	// The guard keeps the one registration alive across pause and resume, so later resumes do
    	// not register again.
    	if (!isRegist) {
    		// Not exported: the notices come only from this app, the network changes from the system.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    			registerReceiver(mReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
    		} else {
    			registerReceiver(mReceiver, intentFilter);
    		}
    		isRegist = true;
    	}
    	isShow = true;
    	// Runs on every resume but inflates the banner only the first time.
    	addNoticeView();
    }
    
    /**
     * Creates the banner once, full width and wrapped height, on top of the content view, and
     * hides it until a notice arrives.
     */
    private void addNoticeView(){
    	if(mNoticeRel == null){
    		mNoticeRel = (RelativeLayout) getLayoutInflater().inflate(R.layout.notice_app_view, null);
    		mNoticeMessage = (TextView) mNoticeRel.findViewById(R.id.notice_message);
    		mNoticeTitle = (TextView) mNoticeRel.findViewById(R.id.notice_title);
    		mNoticeIcon = (ImageView) mNoticeRel.findViewById(R.id.notice_icon);
    		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				LinearLayout.LayoutParams.WRAP_CONTENT);
    		addContentView(mNoticeRel, relLayoutParams);
    		mNoticeRel.setVisibility(View.GONE);
    	}
    }
    
    /** 监听网络状态和通知的广播接收器 */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
    	@Override
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction();
            
            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
                     
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);  
                // Network state is handled only when a NetworkInfo extra is present and the static
                // switch is on.
                if (null != parcelableExtra && isProgressDialogNeedShow){  
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;  
                    State state = networkInfo.getState();  
                    isConnectBox = MacAddressUtil.isConnectBox(mContext);
                    if(state == State.DISCONNECTED){
                        AbToastUtil.showToast(mContext,"网络不给力，请重试");
                    }
                }
            }else if("s2_notice".equals(action)){
            	// The banner exists only after the first onResume; notices received before then
            	// are ignored.
            	if(mNoticeRel != null){
            		// Declared final so the listeners can read it. Values other than upload,
            		// download or message keep the old banner content but still show the banner.
            		final String from = intent.getStringExtra("from");
            		if(from.equals("upload")||from.equals("download")){
            			int successNum = intent.getIntExtra("successNum", 0);
            			int failNum = intent.getIntExtra("failNum", 0);
            			String message = NoticeUtil.getNoticeLoadMessage(BaseFragmentActivity.this, successNum, failNum);
            			mNoticeMessage.setText(message);
            			if(from.equals("upload")){
            				mNoticeTitle.setText(getString(R.string.notice_upload));
            				mNoticeIcon.setImageResource(R.drawable.notice_upload_icon);
            			}else{
            				mNoticeTitle.setText(getString(R.string.notice_download));
            				mNoticeIcon.setImageResource(R.drawable.notice_download_icon);
            			}
            			// A tap sends message 0 so the banner slides away, then opens the transfer
            			// screen; only download notices add download=true.
            			mNoticeRel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mHandler.sendEmptyMessage(0);
								Intent i = new Intent(BaseFragmentActivity.this, TransferFragmentActivity.class);
								if(from.equals("download")){
									i.putExtra("download", true);
								}
								startActivity(i);
							}
						});
            		}else if(from.equals("message")){
            			mNoticeTitle.setText(getString(R.string.notice_message));
            			mNoticeIcon.setImageResource(R.drawable.notice_message_icon);
            			mNoticeMessage.setText(intent.getStringExtra("content"));
            			mNoticeRel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mHandler.sendEmptyMessage(0);
								Intent i = new Intent(BaseFragmentActivity.this, MessageDetailActivity.class);
								Bundle bundle = new Bundle();
								MessageBean mMessageBean = (MessageBean) intent.getSerializableExtra("bean");
								// getSerializableExtra returns null when the sender put no "bean"
								// extra, so the logged and forwarded value can be null.
								Log.e("love", "mMessageBean="+mMessageBean);
								bundle.putSerializable("bean", mMessageBean);
								i.putExtras(bundle);
								startActivity(i);
							}
						});
            		}
            		// Only a resumed activity animates the banner in.
            		if(isShow){
            			mNoticeRel.setVisibility(View.VISIBLE);
            			// Starts one banner height above (-1 of its own height) and ends at its
            			// laid-out position (0), holding there afterward through fillAfter.
            			TranslateAnimation showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0F);
            			showAnim.setDuration(300);
            			showAnim.setFillAfter(true);
            			showAnim.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								mHandler.sendEmptyMessageDelayed(0, 3000);
							}
						});
            			// Before the first layout the height is 0, so the self-relative animation
            			// is used. After that, the banner's real y is animated in pixels.
            			if(mNoticeRel.getHeight() == 0){
            				mNoticeRel.startAnimation(showAnim);
            			}else{
							
							// For example, a 120 px banner goes from y=-120 to 0 in 300 ms, then
							// waits 3000 ms before the hide message.
							PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", -mNoticeRel.getHeight(),0f);
							ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mNoticeRel, pvhY).setDuration(300);
							anim.addListener(new AnimatorListenerAdapter() {
								
								public void onAnimationEnd(Animator animation) {
					            	super.onAnimationEnd(animation);
					            	mHandler.sendEmptyMessageDelayed(0, 3000);
					            }
							});
							anim.start();
            			}
            		}
            	}
            }
        }
    };
    /**
     * Created on the main thread while the activity is constructed. Any message slides the banner
     * up, but only if it is currently shown.
     */
    private Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		/** 通知视图向上收起的动画*/
    		if(mNoticeRel.isShown()){
    			// Moves the banner from y=0 to minus its height, just above the top edge, while
    			// leaving its visibility unchanged.
    			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", 0,-mNoticeRel.getHeight());
    			ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mNoticeRel, pvhY).setDuration(300);
    			anim.addListener(new AnimatorListenerAdapter() {
    				
    				public void onAnimationEnd(Animator animation) {
    					super.onAnimationEnd(animation);
    				}});
    			anim.start();
    		}
    	};
    };
    
    /**
     * Built in onCreate; package-private.
     */
    GeneralDialog mGeneralDialog;
    
    /**
     * Writing false makes the next onResume register mReceiver again. Writing true makes onResume
     * skip registering and makes onDestroy call unregisterReceiver. The value must therefore match
     * whether mReceiver is actually registered.
     */
    protected void setRegist(boolean isRegist){
    	this.isRegist = isRegist;
    }
    
}
