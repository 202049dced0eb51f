// Stand-in for the Qihoo 360 camera SDK (com.qihoo.jiasdk, not served): the view the player draws
// into. There is no stream here, so it shows a solid dark picture, 16:9 of its width.
package com.qihoo.jiasdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CameraVideoView extends View {

	public CameraVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF263238);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : w * 9 / 16;
		setMeasuredDimension(w, h);
	}

	// Nothing renders in the background, so there is nothing to resume, pause or release.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
