package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;

/**
 * Dialog whose views come from cancel_button_dialog, returned by getLayoutId(); they are looked
 * up right after the base constructor, so those ids must exist there.
 */
public class HaveCancelBtnDialog extends BaseDialog {
	private TextView mContactNumber;
	private TextView mPhoneType;
	private TextView mYear;
	private TextView mTime;
	private Button mCancel;
	private Button mRestore;

	public HaveCancelBtnDialog(Context context) {
		super(context);
		init();
		setListener();
	}

	/**
	 * Runs before setListener(), which dereferences mCancel and mRestore.
	 */
	private void init() {
		mContactNumber = (TextView) findViewById(R.id.tv_contact_number);
		mPhoneType = (TextView) findViewById(R.id.tv_phone_type);
		mYear = (TextView) findViewById(R.id.tv_year);
		mTime = (TextView) findViewById(R.id.tv_time);
		mCancel = (Button) findViewById(R.id.btn_cancel);
		mRestore = (Button) findViewById(R.id.btn_restore);
	}

	public void setContactNumber(String contactNumber) {
		mContactNumber.setText(contactNumber);
	}

	public void setPhoneType(String phoneType) {
		mPhoneType.setText(phoneType);
	}

	public void setYear(String year) {
		mYear.setText(year);
	}

	public void setTime(String time) {
		mTime.setText(time);
	}
	
	/**
	 * mButtonClickListener is read at click time, so it must be set before the user can tap either
	 * button. Cancel fires cancleClick and restore fires okClick.
	 */
	public void setListener(){
		this.mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButtonClickListener.cancleClick();
			}
		});
		
		this.mRestore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButtonClickListener.okClick();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cancel_button_dialog;
	}

}
