package com.example.happylearning.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表结果页：加载失败或没有数据时用提示页换下列表，有数据时再换回列表
 */
public class CommonShowView {
	private Context context;
	private View content;
	private TextView tipView;

	public CommonShowView(Context context, View content) {
		this.context = context;
		this.content = content;
	}

	/**
	 * 显示内容(列表)
	 */
	public void setContextView(View view) {
		if (tipView != null) {
			swap(tipView, view);
		}
		content = view;
	}

	/**
	 * 显示提示页，1：加载失败/暂无数据
	 */
	public void showByType(int type) {
		if (tipView == null) {
			tipView = new TextView(context);
			tipView.setGravity(Gravity.CENTER);
			tipView.setTextColor(Color.GRAY);
			tipView.setTextSize(16);
		}
		if (type == 1) {
			tipView.setText("暂无数据或加载失败，请稍后再试");
		}
		swap(content, tipView);
	}

	// 在父布局的同一位置用to替换from
	private void swap(View from, View to) {
		ViewGroup parent = (ViewGroup) from.getParent();
		if (parent == null || to.getParent() != null) {
			return;
		}
		int index = parent.indexOfChild(from);
		parent.removeView(from);
		parent.addView(to, index, from.getLayoutParams());
	}
}
