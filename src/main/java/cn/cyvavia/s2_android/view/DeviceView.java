/*
 * Card for one device in the Wi-Fi management list. A tap opens the device's details, and in edit
 * mode a tap asks the server to block the device. setBean must come first, because setEdit and
 * onClick read the bean. A long press enters edit mode, which fades in the delete mark and starts
 * an endless rotation shake. A tap in that mode sends a request through SocketUtil, and its
 * callback posts to mHandler. On success the whole card shrinks, fades out and is removed from its
 * FrameLayout parent, and the host is told if it implements AddToBlackListSuccessInterface.
 */
package cn.cyvavia.s2_android.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.AddToBlackListSuccessInterface;
import cn.cyvavia.s2_android.activity.DeviceDetailActivity;
import cn.cyvavia.s2_android.bean.DevicesInfoBean;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.MacAddressUtil;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.apache.mina.core.session.IoSession;

/**
 * wifi管理时候的added_devi
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class DeviceView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {


    public static final String KICK_OUT = "com.android.wifi.KICK_OUT";
    public static final String TAG = "SharekeyHM";

    @ViewInject(R.id.del)
    private View del;
    @ViewInject(R.id.icon)
    private ImageView icon;
    @ViewInject(R.id.name)
    private TextView name;


    private Context mContext;
    /**
     * Edit mode is off by default, so init hides the delete mark.
     */
    private boolean isEdit = false;
    private DevicesInfoBean bean;
    private MacAddressUtil macAddressUtil;
    private ValueAnimator shakeAnimator;
    /**
     * The socket callback posts here, so the card and the toast change on the thread that created
     * this view. 1 = blocked, 2 = the block failed and the card stays.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Animating from 1 to 0 makes playAnimate remove the card from its parent when
                    // the animation ends.
                    playAnimate(DeviceView.this, 300, 1f, 0f);
                    AbToastUtil.showToast(mContext,"踢出成功!");
                    if (mContext instanceof AddToBlackListSuccessInterface) {
                        ((AddToBlackListSuccessInterface) mContext).addSuccess();
                    }
                    break;
                case 2:
                    AbToastUtil.showToast(mContext, mContext.getString(R.string.connect_failure));
                    break;
                default:
                    break;
            }
        }
    };

    public DeviceView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public DeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // The layout must be inflated before ViewUtils.inject, or the injected fields have no
        // views to find.
        LayoutInflater.from(getContext()).inflate(R.layout.item_device, this);
        ViewUtils.inject(this);
        del.setVisibility(isEdit ? VISIBLE : GONE);
        icon.setOnClickListener(this);
        icon.setOnLongClickListener(this);
        initShakeAnimate();
    }



    @SuppressLint("NewApi") private void initShakeAnimate() {
        // Each 200 ms cycle rotates the card from -2 to +2 degrees. A repeat count of -1 is
        // ValueAnimator.INFINITE, so the shake runs until it is cancelled.
        shakeAnimator = ValueAnimator.ofFloat(-2, +2);
        shakeAnimator.setRepeatCount(-1);
        shakeAnimator.setDuration(200);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float currentValue = (float) animator.getAnimatedValue();
                setRotation(currentValue);
            }
        });
    }


    public void setBean(DevicesInfoBean deviceInfoBean){
        bean = deviceInfoBean;
        // The icon is chosen from the device MAC through MacAddressUtil.
        macAddressUtil = new MacAddressUtil();
        name.setText(bean.getDevice_name());
        icon.setImageResource(macAddressUtil.findLogoByMac(bean.getMac(),mContext));
    }


    /**
     * The mark shows only in edit mode, where it blocks the device as a tap on the icon does.
     */
    @OnClick(R.id.del) public void black(View v){
        onClick(v);
    }

    public boolean isEdit() {
        return isEdit;
    }

    @SuppressLint("NewApi")
    public void setEdit(boolean isEdit) {
        // The bean MAC is normalised before comparing, e.g. "AB:CD" becomes "ab-cd". A device
        // matching this phone's Wi-Fi MAC never enters edit mode, shows the delete mark or shakes.
        if (!WiFiUtil.getWifiMAC(mContext).equals(bean.getMac().replaceAll(":","-").toLowerCase())){
            // The flag changes only for other devices, so for this phone isEdit stays false and a
            // tap always opens the details screen.
            this.isEdit = isEdit;
            // The visibility checks stop repeated calls from replaying the fade or restarting the
            // shake. Entering edit mode needs the mark GONE, and leaving it needs the mark
            // VISIBLE.
            if (isEdit && del.getVisibility() == GONE) {
                playAnimate(del, 100, 0f, 1f);
                shakeAnimator.start();
            }
            if (!isEdit && del.getVisibility() == VISIBLE) {
                playAnimate(del, 100, 1f, 0f);
                shakeAnimator.cancel();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each card grows and fades in from nothing over one second when it is attached.
        playAnimate(this, 1000, 0f, 1f);
    }

    /**
     * Runs scale and alpha animations over the same range together. From 0 to 1 the target grows
     * and fades in, and from 1 to 0 it shrinks and fades out.
     */
    @SuppressLint("NewApi")
    private void playAnimate(final View target, final int duration, final float from, final float to) {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(from, to);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value =  (float) animator.getAnimatedValue();
                target.setScaleX(value);
                target.setScaleY(value);
            }
        });

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(from, to);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value =  (float) animator.getAnimatedValue();
                target.setAlpha(value);
            }
        });

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A growing animation makes the target visible at its start, so the target can be
                // seen while it grows.
                if (from < to) {
                    target.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (from > to) {
                    // A shrinking delete mark is only hidden, so it can return. Any other target
                    // is removed, and the cast needs its parent to be a FrameLayout.
                    if (target.getId() == R.id.del) {
                        target.setVisibility(GONE);
                    } else {
                        FrameLayout parent = (FrameLayout) target.getParent();
                        if (parent != null) {
                            parent.removeView(target);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(duration).playTogether(scaleAnimator, alphaAnimator);
        animatorSet.start();
    }

    public void setName(String text) {
        name.setText(text);
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    @SuppressLint("NewApi")
    @Override public void setTag(Object tag) {
        super.setTag(tag);
        // Any tag set on this view must be a String, as the cast throws for other types.
        String s = (String) tag;
    }

    public DevicesInfoBean getDeviceInfo() {
        return bean;
    }

    @Override public void onClick(View v) {
        if (isEdit){
            // The card animates out and is removed once the server confirms. Failure and
            // exception replies keep it and say so.
            HashMap<String,Object> map = new HashMap<String,Object>();
            // The request carries the MAC of the device to block and this phone's Wi-Fi MAC.
            map.put("key", "o_wifi_add_black");
            map.put("mac",bean.getMac());
            map.put("device", WiFiUtil.getWifiMAC(mContext));
            SocketUtil.getInstance().sendMessage(map,new MessageCallBack() {
                @Override
                public void success(IoSession session, Object message, String key) {
                    // Success replies with any other key are ignored, so the card stays.
                    if ("o_wifi_add_black".equals(key)) {
                        mHandler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void failure(IoSession session, Object message, String code) {
                    mHandler.sendEmptyMessage(2);
                }

                @Override
                public void exceptionCaught(IoSession session, Throwable cause) {
                    mHandler.sendEmptyMessage(2);
                }
            });
        }else {
            Bundle bundle = new Bundle();
            // The bean goes to the detail screen as a Serializable extra under "bean".
            bundle.putSerializable("bean",bean);
            Intent intent = new Intent(mContext,DeviceDetailActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    @Override public boolean onLongClick(View v) {
        // A long press turns on edit mode, in which a tap blocks the device. Returning true
        // consumes the long press, so the click does not also fire.
        setEdit(true);
        return true;
    }
}
