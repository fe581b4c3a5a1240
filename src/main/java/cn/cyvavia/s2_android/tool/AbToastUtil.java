package cn.cyvavia.s2_android.tool;

import android.content.Context;
import android.widget.Toast;

public class AbToastUtil {

	/** A short toast; call it on a thread with a Looper (the callers post to handlers first). */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
