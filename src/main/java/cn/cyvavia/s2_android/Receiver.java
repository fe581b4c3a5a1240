/*
 * Declares a broadcast receiver whose onReceive ignores every intent it receives.
 */
package cn.cyvavia.s2_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
