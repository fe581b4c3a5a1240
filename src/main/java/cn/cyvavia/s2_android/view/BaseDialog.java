/*
 * Base for dialogs whose subclasses supply a layout id. The constructor inflates that layout,
 * keeps it in mDialogView and holds a button listener for subclasses to call. The context must be
 * an Activity, because both the constructor and setWidthFullScreen cast it. Each show first sets
 * the window width to the screen width.
 */
package cn.cyvavia.s2_android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.cyvavia.s2_android.R;

public abstract class BaseDialog extends Dialog {
	protected Context mContext;
	protected View mDialogView;
	protected ButtonClickListener mButtonClickListener;

	public BaseDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		// getLayoutId is called from this constructor before subclass field initializers run, so
		// it must not depend on subclass instance fields.
		mDialogView = View.inflate(context, getLayoutId(), null);
		setContentView(mDialogView);
		setOwnerActivity((Activity) context);
	}

	protected abstract int getLayoutId();

	public void setClickListener(ButtonClickListener buttonClickListener) {
		this.mButtonClickListener = buttonClickListener;
	}

	public interface ButtonClickListener {

		public void okClick();

		public void cancleClick();

	}

	public void setWidthFullScreen() {
		WindowManager windowManager = ((Activity) mContext).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = dm.widthPixels;

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = width;
	}

	@Override
	public void show() {
		setWidthFullScreen();
		super.show();
	}
}
