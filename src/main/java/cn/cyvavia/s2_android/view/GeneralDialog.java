/*
 * General-purpose dialog with a title, content, an optional second content, an optional text field
 * and two buttons. Button taps go to the click listener inherited from BaseDialog. Callers set
 * texts, visibility, position and animation after construction. show then applies position and
 * animation to the window, so those two setters must be called before show.
 */
package cn.cyvavia.s2_android.view;

import android.content.Context;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.bean.FileBean;

/**
 * 自定义弹窗
 */

public class GeneralDialog extends BaseDialog{
	private Button mYesButton,mNoButton;
	private TextView mTitleTextView,mContentTextView,mSecContentTextView;
	private EditText mEditText;
	private LinearLayout mDialogLayout;
	private View mDivider;
	public GeneralDialog(Context context) {
		super(context);
		init();
		setOnListener();
	}
	/**
	 * -1 means unset, and show replaces it with bottom gravity.
	 */
	private int position = -1;
	/**
	 * -1 means unset, and show then uses ANIMATION_BOTTOM.
	 */
	private int animation = -1;
	/**
	 * Values meant for setAnimation and setShowPosition.
	 */
	public static interface DialogConstant{
		 int ANIMATION_BOTTOM = R.style.myAnimStyleDialog;
		 int POSITION_BOTTOM = Gravity.BOTTOM;
		 int POSITION_CENTER = Gravity.CENTER;
	 }
	private void init(){
		// btn_right is the confirm button and btn_left the cancel button, as setOnListener wires
		// them.
		mYesButton = (Button) findViewById(R.id.btn_right);
		mNoButton = (Button) findViewById(R.id.btn_left);
		mContentTextView = (TextView) findViewById(R.id.tv_dialog_content);
		mTitleTextView = (TextView) findViewById(R.id.tv_dialog_title);
		mSecContentTextView = (TextView) findViewById(R.id.dialog_second_content);
		mEditText = (EditText) findViewById(R.id.edittext);
		mDialogLayout = (LinearLayout) findViewById(R.id.dialog);
		mDivider = findViewById(R.id.view);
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
	/**设置动画样式*/
	public void setAnimation(int style){animation = style;}
	/**设置窗口的出现的位置*/
	public void setShowPosition(int showPosition){position = showPosition;}
	public void setTitle(String string) {mTitleTextView.setText(string);}
	public void setContent(String string) {mContentTextView.setText(string);}
	public void setContent(CharSequence string) {mContentTextView.setText(string);}
	/**
	 * Setting the text also makes the second content visible.
	 */
	public void SetSecContent(String string){
		mSecContentTextView.setText(string);
		mSecContentTextView.setVisibility(View.VISIBLE);
	}
	public void setEditTextShow(boolean show){
		mEditText.setVisibility(show?View.VISIBLE:View.GONE);
	}
	public void setEditText(FileBean file){
		String message=file.getName();
		// For types other than 1, the extension from the last "." is dropped, as the rename puts
		// it back. For example, "photo.jpeg" becomes "photo" and "a.b.c" becomes "a.b".
		if(file.getType() != 1&&message!=null){
			if(message.contains(".")){
				message=message.substring(0, message.lastIndexOf("."));
			}
		}
		mEditText.setText(message);
		// The cursor first goes to the end, and then the whole name is selected so typing replaces
		// it. For "photo" the selection spans 0 to 5.
		mEditText.setSelection(message.length());
		Selection.setSelection(mEditText.getText(), 0, message.length());
	}
	public String getEditTextStr(){
		return mEditText.getText().toString();
	}
	public void setYes(String yes) {mYesButton.setText(yes);}
	public void setNo(String message) {mNoButton.setText(message);}
	public void setYesTextColor(int color){mYesButton.setTextColor(color);}
	public void setNoTextColor(int color){mNoButton.setTextColor(color);}
	/**
	 * Both buttons share one divider, so hiding either button hides the divider and showing either
	 * shows it.
	 */
	public void setYesButtonVisibility(int mVisibility){ mDivider.setVisibility(mVisibility);mYesButton.setVisibility(mVisibility);}
	public void setNoButtonVisibility(int mVisibility){ mDivider.setVisibility(mVisibility);mNoButton.setVisibility(mVisibility);}
	public void setDialogMargin(int left,int top,int right,int bottom){
		// LinearLayout.LayoutParams only fits if the dialog's parent is a LinearLayout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(left, top, right, bottom);
		mDialogLayout.setLayoutParams(lp);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.general_dialog;
	}

	@Override
	public void show() {
		Window window = getWindow();
		// Position and animation are read on every show, so a change made before a later show
		// applies to that show.
		if (position==-1){position = DialogConstant.POSITION_BOTTOM;}
		window.setGravity(position );
		if (animation!=-1){window.setWindowAnimations(animation);}
		else{
			window.setWindowAnimations(DialogConstant.ANIMATION_BOTTOM);
		}
		super.show();
	}
}
