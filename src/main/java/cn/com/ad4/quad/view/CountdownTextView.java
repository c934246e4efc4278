/*
 * A text view that counts down from 5 seconds and shows the count followed by a fixed suffix.
 * start runs a Timer that ticks once per second with no initial delay. Each tick posts the current
 * count to a Handler, which updates the text and the listener on the thread that built the view.
 * pause stops further ticks from posting or decrementing.
 */
package cn.com.ad4.quad.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTextView extends TextView {

	public interface CountdownListener {
		public void onCountDownStart();

		public void onCountDownLoading(int second);

		public void onCountDownFinish();
	}

	private int totalSeconds = 5;
	private int remainingSeconds;
	private String suffix = "秒后跳过广告";
	private Timer timer = null;
	private Handler handler;
	private Boolean paused = false;

	private CountdownListener listener;

	public void setCountdownListener(CountdownListener countdownListener) {
		listener = countdownListener;
	}

	public CountdownTextView(Context context) {
		super(context);
		remainingSeconds = totalSeconds;
		this.setText(remainingSeconds + suffix);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The first tick carries 5, so it only reports start; the constructor has already
				// set the "5" text. The ticks for 4 to 1 report loading and update the text. The
				// sixth tick carries 0, so it reports finish, cancels the timer and shows "0",
				// about 5 seconds after start.
				if (msg.arg1 == totalSeconds) {
					if (listener != null) {
						listener.onCountDownStart();
					}
				} else if (msg.arg1 <= 0) {
					if (listener != null) {
						listener.onCountDownFinish();
					}
					timer.cancel();
					setText("0" + suffix);
				} else {
					if (listener != null) {
						listener.onCountDownLoading(msg.arg1);
					}
					setText(msg.arg1 + suffix);
				}
			}
		};
	}

	public void start() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			// run为计时操作
			public void run() {
				if (!paused) {
					Message message = new Message();
					message.arg1 = remainingSeconds;
					handler.sendMessage(message);
					// The count is decremented on the timer thread after the message is built, so
					// each message holds the value from before the decrement.
					remainingSeconds--;
				}
			}
			// 第二个参数为延迟时间，单位毫秒。 第三个参数为每隔多少时间周期执行，单位毫秒。
		}, 0, 1000);
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
	}

	public void pause() {
		paused = true;
	}

}
