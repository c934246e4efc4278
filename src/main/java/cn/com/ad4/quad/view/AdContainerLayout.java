/*
 * A RelativeLayout for the ad that records the latest touch-down and touch-up positions, truncated
 * to whole pixels in view coordinates, and still passes every touch on to RelativeLayout. init
 * stores the close listener and activity. It also listens to a CountdownTextView, but its
 * countdown callbacks are empty.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.com.ad4.quad.listener.AdCloseListener;

public final class AdContainerLayout extends RelativeLayout implements CountdownTextView.CountdownListener {
	private Activity activity;
	private AdCloseListener listener;
	private int downX;
	private int downY;
	private int upX;
	private int upY;

	public final void init(AdCloseListener listener, Activity activity){
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only exact ACTION_DOWN and ACTION_UP values are matched. Moves and cancels leave the
		// stored coordinates unchanged.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			downX = (int)event.getX();
			downY = (int)event.getY();
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			upX = (int)event.getX();
			upY = (int)event.getY();
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onCountDownStart() {
	}

	@Override
	public void onCountDownLoading(int second) {
	}

	@Override
	public void onCountDownFinish() {
	}

	public AdContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
