/*
 * Drives a ProcessButton to 100 in steps of 10. Each step runs after a random 0 to 999 ms delay on
 * a Handler bound to the calling thread's looper, and onComplete is called at the end.
 */
package cn.cyvavia.s2_android.tool;

import android.os.Handler;

import cn.cyvavia.s2_android.view.processbutton.ProcessButton;

import java.util.Random;

public class ProgressGenerator {

	public interface OnCompleteListener {
		public void onComplete();
	}

	private OnCompleteListener mListener;
	private int mProgress;
	private Random random = new Random();

	public ProgressGenerator(OnCompleteListener listener) {
		mListener = listener;
	}

	public void start(final ProcessButton button) {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// mProgress is never reset, so a second start continues from 100 and completes
				// after a single step at 110.
				mProgress += 10;
				button.setProgress(mProgress);
				if (mProgress < 100) {
					handler.postDelayed(this, generateDelay());
				} else {
					mListener.onComplete();
				}
			}
		}, generateDelay());
	}

	private int generateDelay() {
		return random.nextInt(1000);
	}

}
