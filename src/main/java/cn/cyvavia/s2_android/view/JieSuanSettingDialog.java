/*
 * Confirmation dialog built from the wheel_view layout: sure_text fires okClick and canle_text
 * fires cancleClick on the listener held by BaseDialog, and the window is pinned to the bottom
 * with the myAnimStyleDialog animation.
 */
package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;

public class JieSuanSettingDialog extends BaseDialog {
	private TextView mYesButton;
	private TextView mNoButton;
	
	public JieSuanSettingDialog(Context context) {
		super(context);
		// init must run before setOnListener, since the listeners attach to the views it looks up.
		init();
		setOnListener();
		Window mWindow = this.getWindow();
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setWindowAnimations(R.style.myAnimStyleDialog);
	}
	
	private void init(){
		mYesButton = (TextView) findViewById(R.id.sure_text);
		mNoButton = (TextView) findViewById(R.id.canle_text);
	}
	
	private void setOnListener(){
		mYesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	@Override
	protected int getLayoutId() {
		return R.layout.wheel_view;
	}

	
	
}
