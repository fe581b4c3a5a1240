/*
 * Centered loading dialog in the custom progress style. setMessage finds its label in the content
 * view set by the constructor, so it works right after construction.
 */
package cn.cyvavia.s2_android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import cn.cyvavia.s2_android.R;

public class AbCommonProgressDialog extends Dialog {

	public AbCommonProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.commonprogressdialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	public void setMessage(String message) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(message);
	}

}
