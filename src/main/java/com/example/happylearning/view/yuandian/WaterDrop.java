package com.example.happylearning.view.yuandian;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 未读数量小红点：红色圆里显示数字，可以拖走消除(由CoverManager完成)
 */
public class WaterDrop extends TextView {

	public WaterDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.RED);
		setBackgroundDrawable(circle);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return CoverManager.getInstance().onDropTouch(this, event) || super.onTouchEvent(event);
	}
}
