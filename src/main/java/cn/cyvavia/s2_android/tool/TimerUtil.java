/*
 * Wraps a java.util.Timer to call a listener at a fixed period, counting ticks and optionally
 * stopping after a set number. timerDo cancels any earlier timer, resets the count, calls
 * timerBegin at once and schedules ticks that call timerRun on the Timer thread. setStop pauses
 * counting and callbacks while the timer keeps firing.
 */
package cn.cyvavia.s2_android.tool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器
 */
public class TimerUtil {
	private Timer timer;
	private TimerTask task;
	private int time = 0;

	public void setStop(boolean mStop) {
		this.mStop = mStop;
	}

	private boolean mStop = false;

	/**
	 * 
	 * 计次执行 timeout 为 true 时执行满 top 次后停止计时 delay 延时多少毫秒执行
	 * period 每隔多少毫秒执行一次
	 * */
	public  void timerDo(final boolean timeout, final int top,
			int delay, int period, final TimerListener timerListener) {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		time = 0;
		timerListener.timerBegin();
		task = new TimerTask() {
			public void run() {
				if (!mStop) {
					time++;
					timerListener.timerRun();
					if (timeout) {
						if (time >= top) {
							// Cancels from inside the task before the listener's timerOver, so no
							// further tick follows.
							timerOver();
							timerListener.timerOver();
						}
					}
				}
			}
		};
		timer.schedule(task, delay, period);
	}

	public void timerOver() {
		time = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public interface TimerListener {
		void timerBegin();

		void timerRun();

		void timerOver();
	}

}
