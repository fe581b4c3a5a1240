/*
 * A bottom-sheet style dialog with a title, one text field and left and right buttons, built on
 * BaseDialog from the layout that getLayoutId returns. The constructor looks up the views and then
 * wires the buttons to the inherited mButtonClickListener. Callers read the typed text with
 * getEditTextStr. show() places the window at the bottom with the bottom animation unless position
 * or animation already holds a value other than -1.
 */
package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;

public class SetLiuLiangDialog extends BaseDialog {

	/**
	 * Defaults used by show() when position or animation is still -1.
	 */
	public interface DialogConstant {
		int POSITION_BOTTOM = Gravity.BOTTOM;
		int ANIMATION_BOTTOM = R.style.myAnimStyleDialog;
	}

	private Button mYesButton;
	private Button mNoButton;
	private TextView mTitleTextView;
	private EditText mEditText;
	/**
	 * -1 means unset; the first show() replaces it with Gravity.BOTTOM, which then stays.
	 */
	private int position = -1;
	private int animation = -1;
	private LinearLayout dialog;

	public SetLiuLiangDialog(Context context) {
		super(context);
		init();
		setOnListener();
	}

	/**
	 * All ids must exist in setliuliang_dialog, or later calls on these fields fail.
	 */
	private void init() {
		mYesButton = (Button) findViewById(R.id.btn_right);
		mNoButton = (Button) findViewById(R.id.btn_left);
		mTitleTextView = (TextView) findViewById(R.id.tv_dialog_title);
		mEditText = (EditText) findViewById(R.id.edittext);
		dialog =(LinearLayout)findViewById(R.id.dialog);
	}

	private void setOnListener() {
		// The right button is the confirm action (okClick) and the left one the cancel action
		// (cancleClick).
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
	
	public void setTitle(String title){
		mTitleTextView.setText(title);
	}
	
	public String getEditTextStr(){
		return mEditText.getText().toString();
	}
	
	/**
	 * Replaces the container's layout params as a whole, with full width and wrapped height, and
	 * these margins are in pixels.
	 */
	public void setDialogMargin(int left,int top,int right,int bottom){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(left, top, right, bottom);
		dialog.setLayoutParams(lp);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setliuliang_dialog;
	}

	@Override
	public void show() {
		// Gravity and animation are set on the window before super.show(), so the first appearance
		// already uses them.
		Window window = this.getWindow();
		if (position == -1) {
			position = DialogConstant.POSITION_BOTTOM;
		}
		window.setGravity(position);
		if (animation != -1) {
			window.setWindowAnimations(animation);
		} else {
			window.setWindowAnimations(DialogConstant.ANIMATION_BOTTOM);
		}
		super.show();
	}

}
