/*
 * Marks authorization as lost when the unauthorized broadcast arrives, by clearing the static
 * isAuth flags on NewMainFragment and TabMainActivity.
 */
package cn.cyvavia.s2_android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.cyvavia.s2_android.TabMainActivity;
import cn.cyvavia.s2_android.activity.more.UnauthorizedActivity;
import cn.cyvavia.s2_android.fragment.NewMainFragment;

/**
 * 接收未授权广播，未授权页面未显示时将授权状态标记为失效
 */
public class CheckUnauthorizedBroad extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // While UnauthorizedActivity is showing, the broadcast is ignored and both flags keep
        // their current values.
        if (UnauthorizedActivity.isShowing){

        }else {
            NewMainFragment.isAuth = false;
            TabMainActivity.isAuth = false;
        }
    }
}
