// Stand-in for the Qihoo 360 camera SDK (com.qihoo.jiasdk, not served): the recording timeline
// view. It only keeps the current play time.
package com.qihoo.jiasdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TimeLineView extends View {
	private long time;

	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateTime(long time) {
		this.time = time;
		invalidate();
	}

	public static interface OnTimeLineUpdateListener {
		void onUpdateTime(long time);

		void onMoving(long time);

		void onChooseComplete(long time);

		void onChooseInvalid();

		void onInterrupted(String reason);

		void onCurrTimeAreaChanged(int prevSum, int currSum);

		void onGoon();
	}
}
