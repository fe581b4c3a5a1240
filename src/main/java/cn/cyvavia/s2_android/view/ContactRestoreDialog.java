/*
 * Confirmation dialog for restoring contacts that shows the contact count, source device and
 * backup date and time. Its two button taps go to the click listener inherited from BaseDialog.
 * The constructor looks up the views first and then wires the buttons, and every setter relies on
 * those lookups.
 */
package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.bean.FormatBean;

/**
 * 联系人恢复Dialog
 */
public class ContactRestoreDialog extends BaseDialog{
	private Button mYesButton,mNoButton;
	private TextView contactNum,contactDevice,updateDate,updateTime;
	private RelativeLayout dialog;
	public ContactRestoreDialog(Context context) {
		super(context);
		init();
		setOnListener();
	}

	private void init(){
		// The btn_cancel view is the one that triggers okClick, and btn_start triggers
		// cancleClick.
		mYesButton = (Button) findViewById(R.id.btn_cancel);
		mNoButton = (Button) findViewById(R.id.btn_start);
		contactNum = (TextView) findViewById(R.id.contact_number_text);
		contactDevice = (TextView) findViewById(R.id.update_device);
		updateDate = (TextView) findViewById(R.id.update_date);
		updateTime = (TextView) findViewById(R.id.update_time);
		dialog = (RelativeLayout) findViewById(R.id.dialog_layout);
	}
	private void setOnListener(){
		mYesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read only when a button is pressed, so it must be set before the
				// first tap.
				mButtonClickListener.okClick();
			}
		});
		mNoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButtonClickListener.cancleClick();
			}
		});
	}
	
	public void setContactNum(int num) {
		// The count gets the fixed suffix 联系人, so 12 shows as 12联系人.
		contactNum.setText(num+"联系人");
	 }	  
	 public void setContactDevice(String device) {
		 contactDevice.setText(device);
	 }	  
	 public void setContactDate(String date) {
		 // One date string feeds three FormatBean calls: date and day joined by a dot go in one
		 // view and the time goes in the other.
		 updateDate.setText(FormatBean.DateToShow(date)+"."+FormatBean.DayToShow(date));
		 updateTime.setText(FormatBean.toTime(date));
	 }	
	
	public void setButtonText(String yes,String no){
		mYesButton.setText(yes);
		mNoButton.setText(no);
	}
	public void setDialogMargin(int left,int top,int right,int bottom){
		// LinearLayout.LayoutParams only fits if dialog_layout's parent is a LinearLayout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(left, top, right, bottom);
		dialog.setLayoutParams(lp);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.dialog_contact_restore;
	}
	
}
