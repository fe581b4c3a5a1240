/*
 * Header row for the contact backup history list, showing a device's icon and name and a label
 * that marks whether it is the current device. Callers fill it through the three setters.
 */
package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;

/**
 * 通讯录备份记录listview的头部
 */
public class ContactBackupHistoryListviewHeader extends LinearLayout{
	private ImageView DeviceIcon;
	private TextView DeviceName,isThisDeviceText;
	private Context mContext;
	
	public ContactBackupHistoryListviewHeader(Context context) {
		super(context);
		// Inflating with no root drops the inflated root's own layout parameters. addView then
		// gives it this LinearLayout's default ones.
		View view = LayoutInflater.from(context).inflate(R.layout.contact_backup_history_listview_header, null);
		addView(view);
		this.mContext = context;
		DeviceIcon = (ImageView) view.findViewById(R.id.device_icon);
		DeviceName = (TextView) view.findViewById(R.id.device_name);
		isThisDeviceText = (TextView) view.findViewById(R.id.this_device);
	}
    public void setDeviceIcon(int resouceID){
    	DeviceIcon.setImageResource(resouceID);
    }
    public void setDeviceName(String name){
    	DeviceName.setText(name);
    }
    public void setIsThisDevice(boolean isThisDevice){
    	if (isThisDevice) {
    		isThisDeviceText.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE keeps the label's space, so the row does not shift when the label is
			// hidden.
			isThisDeviceText.setVisibility(View.INVISIBLE);
		}
    }
}
