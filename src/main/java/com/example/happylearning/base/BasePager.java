/*
 * Base for pager pages that builds its view lazily: on its first call getRootView runs initView
 * and then initData once, and caches the view for later calls.
 */
package com.example.happylearning.base;

import android.content.Context;
import android.view.View;

/**
 * @describe ViewPager 页面的基类，页面视图在第一次显示时才创建
 */
public abstract class BasePager {
	protected Context context;
	private View rootView;

	public BasePager(Context context) {
		this.context = context;
	}

	/**
	 * 创建页面视图
	 */
	public abstract View initView();

	/**
	 * 加载页面数据
	 */
	public void initData() {
	}

	/**
	 * 取页面视图；在构造后才调用 initView，子类的字段此时已初始化
	 */
	public View getRootView() {
		if (rootView == null) {
			rootView = initView();
			initData();
		}
		return rootView;
	}
}
