/*
 * Shows a layout given by resource id in a popup that spans the screen width and wraps its content
 * height; getAllItemList returns the ListView with id lv_pup found in that layout. initAllPop does
 * all setup from the constructor and reads the screen size through the context cast to Activity,
 * so any other context type throws ClassCastException.
 */
package com.example.happylearning.pop;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.happylearning.R;

public class ListPopkm extends PopupWindow {
	private Context context;
	private ListView allItemList;
	public View allView;
	private LayoutInflater layoutInflater;
	private int resId;


	public ListPopkm(Context context,int resId) {
		super(context);
		this.context = context;
		this.resId = resId;
		initAllPop();
	}

	public void initAllPop() {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// No parent is passed, so layout params on the root are ignored and the popup's own width
		// and height settings below apply.
		allView = layoutInflater.inflate(resId, null);
		allView.setFocusable(true); // 这个很重要
		allView.setFocusableInTouchMode(true);
		allItemList = (ListView) allView.findViewById(R.id.lv_pup);
		allView.setFocusableInTouchMode(true);
		allView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// While shown, every key press closes the popup and is reported as handled; when
				// hidden, keys are left to other handlers.
				if (isShowing()) {
					dismiss();// 这里写明模拟menu的PopupWindow退出就行
					return true;
				}
				return false;
			}
		});
		// 配置 PopupWindow
		// 设置PopupWindow的View
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		this.setContentView(allView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(dm.widthPixels);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setTouchable(true);
		// 设置PopupWindow弹出窗体可聚焦
		this.setFocusable(true);
		this.setOutsideTouchable(true);

	}

	public ListView getAllItemList() {
		return allItemList;
	}


	

}
