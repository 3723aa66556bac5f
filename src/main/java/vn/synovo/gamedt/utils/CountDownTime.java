/*
 * Wraps CountDownTimer so callers can attach tick and finish callbacks instead of subclassing it,
 * and each callback is skipped while its listener is unset. The total time and interval passed to
 * the constructor are in milliseconds, and counting begins when start() is called.
 */
package vn.synovo.gamedt.utils;

import android.os.CountDownTimer;

public class CountDownTime extends CountDownTimer {
	private OnFinishListener onFinish;
	private OnTickListener onTick;

	public CountDownTime(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Passes the remaining milliseconds through unchanged.
		if (onTick != null)
			onTick.onTich(millisUntilFinished);

	}

	@Override
	public void onFinish() {
		if (onFinish != null)
			onFinish.onFinish();

	}

	public void setOnFinishListener(OnFinishListener onFinish) {
		this.onFinish = onFinish;
	}

	public void setOnTickListener(OnTickListener onTick) {
		this.onTick = onTick;
	}

	public interface OnTickListener {
		public void onTich(long millisUntilFinished);
	}

	public interface OnFinishListener {
		public void onFinish();
	}
}
