/*
 * Hosts a four-page bottom-tab screen and drives an ongoing status notification. Pages change only
 * through tab taps, since swiping is turned off. onCreate injects views, builds the fragments and
 * adapter, opens page 1 when launched with "is_from_file", then posts or cancels the notification
 * according to a stored switch. setNotification builds one of two layouts into the shared
 * mRemoteViews and mNotification; the battery, flow and SSID setters write into the connected
 * layout and re-post it under id 1000. Back presses go first to the fragment registered through
 * setSelectedFragment, then to a two-press exit, and each resume sends an authorization request
 * whose success sets the static isAuth flag.
 */
package cn.cyvavia.s2_android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.cyvavia.s2_android.activity.NotificationBatteryInterface;
import cn.cyvavia.s2_android.activity.NotificationFlowInterface;
import cn.cyvavia.s2_android.activity.NotificationSSIDInterface;
import cn.cyvavia.s2_android.activity.NotificationSwitchInterface;
import cn.cyvavia.s2_android.activity.base.BackHandledInterface;
import cn.cyvavia.s2_android.activity.base.BaseFragmentActivity;
import cn.cyvavia.s2_android.activity.base.LazyFragment;
import cn.cyvavia.s2_android.activity.more.MoreFragment;
import cn.cyvavia.s2_android.fragment.MallFragment;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.fragment.SocialFragment;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.MacAddressUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;
import cn.cyvavia.s2_android.view.NoScrollViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class TabMainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BackHandledInterface,
NotificationSSIDInterface,NotificationFlowInterface,NotificationBatteryInterface,NotificationSwitchInterface{

	/**
	 * These fields are filled by ViewUtils.inject in onCreate and are null before it, so that call
	 * must follow setContentView and come before initDatas touches any view.
	 */
	@ViewInject(R.id.tabmain_viewPager)
	private NoScrollViewPager mViewPager;
	@ViewInject(R.id.shouye)
	private LinearLayout mShouyeLinear;
	@ViewInject(R.id.shouye_icon)
	private ImageView mShouYeIcon;
	@ViewInject(R.id.shouye_text)
	private TextView mShouYeText;
	@ViewInject(R.id.wenjian)
	private LinearLayout mMallLinear;
	@ViewInject(R.id.wenjian_icon)
	private ImageView mMallIcon;
	@ViewInject(R.id.wenjian_text)
	private TextView mMallText;
	@ViewInject(R.id.gengduo)
	private LinearLayout mGengDuoLinear;
	@ViewInject(R.id.gengduo_icon)
	private ImageView mGengDuoIcon;
	@ViewInject(R.id.gengduo_text)
	private TextView mGengDuoText;
	@ViewInject(R.id.fenxiang)
	private LinearLayout mFenXiangLinear;
	@ViewInject(R.id.fenxiang_icon)
	private ImageView mFenXiangIcon;
	@ViewInject(R.id.fenxiang_text)
	private TextView mFenXiangText;
	@ViewInject(R.id.bottom_main)
	private LinearLayout mBottomMain;
	
	/**
	 * Exposes the pager so other code can change or read the current page.
	 */
	public NoScrollViewPager getViewPager() {
		return mViewPager;
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden bar also gives up its layout space.
	 */
	public void showBottom(boolean isShow){
		if(isShow){
			mBottomMain.setVisibility(View.VISIBLE);
		}else{
			mBottomMain.setVisibility(View.GONE);
		}
	}
	
	/**
	 * List order fixes the page indexes: 0 home, 1 mall, 2 social, 3 more. resetOtherTabs and
	 * onClick use the same numbering.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;

	/**
	 * Fragment that gets the first chance at a back press; null until some fragment calls
	 * setSelectedFragment.
	 */
	private LazyFragment mBackHandledFragment;
	
	@Override
	public void setSelectedFragment(LazyFragment selectedFragment) {
		this.mBackHandledFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// A true return from the fragment means it consumed the press. With no fragment, or a
		// false return, the double-press exit runs.
		if (mBackHandledFragment == null || !mBackHandledFragment.onBackPressed()) {
			back();
		}
	}

	/**
	 * Stays true for 2000 ms after a first back press; a second press inside that window finishes
	 * the activity.
	 */
	private boolean doubleBackToExitPressedOnce;

	private RemoteViews mRemoteViews;
	private Context mContext;

	private Notification mNotification;

	private NotificationCompat.Builder mBuilder;

	private NotificationManager mNotificationManager;

	private void back() {
		if (doubleBackToExitPressedOnce) {
			finish();
		} else {
			this.doubleBackToExitPressedOnce = true;
			AbToastUtil.showToast(TabMainActivity.this, "再按一次退出程序");
			// Clears the flag after 2 seconds. For example, presses at 0 s and 1.5 s exit, while
			// presses at 0 s and 2.5 s only show the toast again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);
		ViewUtils.inject(this);
		mContext = this;
		setNotificationSwitchInterface(this);
		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the extra absent the default false applies, the pager stays on its first page and
		// no tab restyling happens here.
		boolean isFile = getIntent().getBooleanExtra("is_from_file", false);
		initDatas();
		if(isFile){
			// Has to come after initDatas, because the adapter is only set there; no animation is
			// used.
			mViewPager.setCurrentItem(1,false);
			resetOtherTabs(1);
		}
		// The default false means no notification is posted until the stored switch has been
		// turned on.
		switchNotification(AbSharedUtil.getBoolean(mContext,"notification_switcher", false));
	}
	
	/**
	 * Only builds the views and Notification and never posts; callers follow with notify. The
	 * connected branch gives an ongoing notification that opens MainActivity. The unconnected
	 * branch fills in its texts, opens this activity and is cancelled on tap.
	 */
	private void setNotification(boolean isConnect){
		if(isConnect){
			mBuilder = new NotificationCompat.Builder(mContext);
			mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_notification);
			mBuilder.setContent(mRemoteViews).setTicker("手由宝")
			.setSmallIcon(R.drawable.ic_launcher);
			mNotification = mBuilder.build();
			// Plain assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone,
			// so the user cannot swipe it away.
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Both branches use request code 0, but their intents target different activities, so
			// they are distinct PendingIntents.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
			mNotification.contentView = mRemoteViews;
			mNotification.contentIntent = pendingIntent;
		}else{
			mBuilder = new NotificationCompat.Builder(mContext);
			mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_notification_unconnect);
			mBuilder.setContent(mRemoteViews).setTicker("手由宝")
			.setSmallIcon(R.drawable.ic_launcher).setOngoing(false);
			mRemoteViews.setTextViewText(R.id.unconnected_notification_text,"未连接手由宝");
			mRemoteViews.setTextViewText(R.id.notification_button,"连接手由宝");
			mNotification = mBuilder.build();
			// Again replaces all flags, here with FLAG_AUTO_CANCEL, so tapping the notification
			// also dismisses it.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent(mContext, TabMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
			mNotification.contentView = mRemoteViews;
			mNotification.contentIntent = pendingIntent;
		}
	}

	private void initDatas() {
		mFragments.add(new NewMainFragment());
		mFragments.add(new MallFragment());
		mFragments.add(new SocialFragment());
		mFragments.add(new MoreFragment());

		// The adapter hands out the instances held in mFragments. FragmentPagerAdapter asks
		// getItem only when the FragmentManager has no fragment stored for that position.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

		};

		mViewPager.setAdapter(mAdapter);
		// A limit of 3 with 4 pages keeps every page alive once it is created, so switching tabs
		// does not rebuild fragment views.
		mViewPager.setOffscreenPageLimit(3);

		mViewPager.setOnPageChangeListener(this);

		mViewPager.setNoScroll(true);

		initTabIndicator();
	}

	/**
	 * Highlights tab `now` with its "_pre" icon and blue text and greys the other three. Any value
	 * outside 0–3 changes nothing. Index 2 is the fenxiang (social) tab and 3 is gengduo (more),
	 * matching the fragment order.
	 */
	private void resetOtherTabs(int now) {
		if (now == 0) {
			mShouYeIcon.setImageResource(R.drawable.nav_home_pre);
			mShouYeText.setTextColor(getResources().getColor(R.color.blue_text));
			mMallIcon.setImageResource(R.drawable.nav_mall);
			mMallText.setTextColor(getResources().getColor(R.color.grey_main_text));
			mGengDuoIcon.setImageResource(R.drawable.nav_more);
			mGengDuoText.setTextColor(getResources().getColor(R.color.grey_main_text));
			mFenXiangIcon.setImageResource(R.drawable.nav_socially);
			mFenXiangText.setTextColor(getResources().getColor(R.color.grey_main_text));
		} else if (now == 1) {
			mShouYeIcon.setImageResource(R.drawable.nav_home);
			mShouYeText.setTextColor(getResources().getColor(R.color.grey_main_text));
			mMallIcon.setImageResource(R.drawable.nav_mall_pre);
			mMallText.setTextColor(getResources().getColor(R.color.blue_text));
			mGengDuoIcon.setImageResource(R.drawable.nav_more);
			mGengDuoText.setTextColor(getResources().getColor(R.color.grey_main_text));
			mFenXiangIcon.setImageResource(R.drawable.nav_socially);
			mFenXiangText.setTextColor(getResources().getColor(R.color.grey_main_text));
		} else if (now == 2) {
			mShouYeIcon.setImageResource(R.drawable.nav_home);
			mShouYeText.setTextColor(getResources().getColor(R.color.grey_main_text));
			mMallIcon.setImageResource(R.drawable.nav_mall);
			mMallText.setTextColor(getResources().getColor(R.color.grey_main_text));
			mFenXiangIcon.setImageResource(R.drawable.nav_socially_pre);
			mFenXiangText.setTextColor(getResources().getColor(R.color.blue_text));
			mGengDuoIcon.setImageResource(R.drawable.nav_more);
			mGengDuoText.setTextColor(getResources().getColor(R.color.grey_main_text));
		} else if (now == 3) {
			mShouYeIcon.setImageResource(R.drawable.nav_home);
			mShouYeText.setTextColor(getResources().getColor(R.color.grey_main_text));
			mMallIcon.setImageResource(R.drawable.nav_mall);
			mMallText.setTextColor(getResources().getColor(R.color.grey_main_text));
			mFenXiangIcon.setImageResource(R.drawable.nav_socially);
			mFenXiangText.setTextColor(getResources().getColor(R.color.grey_main_text));
			mGengDuoIcon.setImageResource(R.drawable.nav_more_pre);
			mGengDuoText.setTextColor(getResources().getColor(R.color.blue_text));
		}
	}
	private void initTabIndicator() {
		mShouyeLinear.setOnClickListener(this);
		mMallLinear.setOnClickListener(this);
		mGengDuoLinear.setOnClickListener(this);
		mFenXiangLinear.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Sends key "g_authorize", the OS name and the Wi-Fi MAC through the shared socket. Only a
	 * success reply with the same key sets isAuth. Failures and exceptions leave it as it was, and
	 * nothing here resets it to false.
	 */
	private void getAuthState(){
		HashMap<String, Object> authInfos = new HashMap<String, Object>();
		authInfos.put("key", "g_authorize");
		authInfos.put("os", "Android");
		authInfos.put("device", WiFiUtil.getWifiMAC(mContext));
		SocketUtil.getInstance().sendMessage(authInfos, new MessageCallBack() {
			
			@Override
			public void success(IoSession session, Object message, String key) {
				if ("g_authorize".equals(key)) {
					isAuth = true;
				}
			}
			
			@Override
			public void failure(IoSession session, Object message, String status) {
				
			}
			
			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so authorization is requested again each time the screen returns
		// to the foreground.
		getAuthState();
	}

	/**
	 * Static, so it is shared by all instances and other classes can read it without holding this
	 * activity.
	 */
	public static boolean isAuth = false;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {

		// Each tab records an analytics event, restyles the bar, then jumps to its page without
		// animation. The ids map to pages in list order.
		switch (v.getId()) {
		case R.id.shouye:
			resetOtherTabs(0);
			MobclickAgent.onEvent(this, "main_fragment");
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.wenjian:
			MobclickAgent.onEvent(this, "file_fragment");
			resetOtherTabs(1);
			mViewPager.setCurrentItem(1, false);
			break;
		case R.id.fenxiang:
			MobclickAgent.onEvent(this, "share_fragment");
			resetOtherTabs(2);
			mViewPager.setCurrentItem(2, false);
			break;
		case R.id.gengduo:
			MobclickAgent.onEvent(this, "more_fragment");
			resetOtherTabs(3);
			mViewPager.setCurrentItem(3, false);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Updates the connected RemoteViews and re-posts under id 1000, which replaces the
	 * notification already shown.
	 */
	@Override
	public void setBattery(String battery) {
		// When the connected layout is not in use, both the text write and the re-post are
		// skipped.
		if (!connectedViews()) return;
		mRemoteViews.setTextViewText(R.id.battery_text, battery);
		mNotificationManager.notify(1000, mNotification);
	}

	@Override
	public void setFlow(String flow) {
		if (!connectedViews()) return;
		mRemoteViews.setTextViewText(R.id.flow_text, flow);
		mNotificationManager.notify(1000, mNotification);
	}

	@Override
	public void setSSID(String ssid) {
		if (!connectedViews()) return;
		mRemoteViews.setTextViewText(R.id.ssid_text, ssid);
		mNotificationManager.notify(1000, mNotification);
	}

	/**
	 * The set* write only into the connected layout; it is built here when the box came after the
	 * switch went on.
	 */
	private boolean connectedViews() {
		// If the box is now connected but the unconnected layout is showing, the connected one is
		// rebuilt here. The caller's following notify then replaces the old notification under id
		// 1000.
		if (mRemoteViews.getLayoutId() != R.layout.layout_notification && MacAddressUtil.isConnectBox(mContext)) setNotification(true);
		// Returns false while the box is still disconnected, which leaves the unconnected
		// notification untouched.
		return mRemoteViews.getLayoutId() == R.layout.layout_notification;
	}

	/**
	 * Id 1000 is shared with the set* methods, so cancel(1000) removes whatever they last posted.
	 * The connection state is checked when the switch is turned on, and again by the set*.
	 */
	@Override
	public void switchNotification(boolean isOpen) {
		if(isOpen){
			// For example, turning the switch on while disconnected posts the unconnected layout.
			// A later setSSID with the box connected rebuilds the connected layout and posts it
			// over that one.
			setNotification(MacAddressUtil.isConnectBox(mContext));
			mNotificationManager.notify(1000, mNotification);
		}else{
			// Only removes the shown notification; mRemoteViews and mNotification keep their last
			// build.
			mNotificationManager.cancel(1000);
		}
		
	}
}
