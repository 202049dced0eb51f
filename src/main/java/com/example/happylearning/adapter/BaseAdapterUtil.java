/*
 * Base list adapter over a list owned by the caller. Count and item come from the list, the item
 * id is the position, and subclasses supply getView. Two optional click hooks can be passed in.
 * MyClickListener reads the row position from the clicked view's Integer tag, so rows using it
 * must set that tag.
 */
package com.example.happylearning.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * 适配器基类：子类只需实现getView
 */
public abstract class BaseAdapterUtil<T> extends BaseAdapter {
	protected Context context;
	protected List<T> mData;
	private ButtonCallBack callback;
	private MyClickListener mListener;

	public BaseAdapterUtil(Context context, List<T> mData) {
		this.context = context;
		// The list is kept by reference, so changes the caller makes appear after
		// notifyDataSetChanged.
		this.mData = mData;
	}

	public BaseAdapterUtil(Context context, List<T> mData, ButtonCallBack callback) {
		this(context, mData);
		this.callback = callback;
	}

	public BaseAdapterUtil(Context context, List<T> mData, MyClickListener mListener) {
		this(context, mData);
		this.mListener = mListener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 条目中按钮的点击回调，位置放在View的tag里
	 */
	public interface ButtonCallBack {
		void click(View v);
	}

	/**
	 * 点击监听：从View的tag取出条目位置
	 */
	public static abstract class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The cast and unboxing fail if the tag is missing or is not an Integer, so the view
			// must carry its position as its tag.
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}
}
