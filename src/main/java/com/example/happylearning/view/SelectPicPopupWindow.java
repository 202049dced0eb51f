package com.example.happylearning.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.happylearning.R;

/**
 * 修改头像的弹出框：拍照 / 从相册选择 / 取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = View.inflate(context, R.layout.pop_selectpic, null);
		Button takePhotoBtn = (Button) view.findViewById(R.id.takePhotoBtn);
		Button pickPhotoBtn = (Button) view.findViewById(R.id.pickPhotoBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		// 拍照和相册由调用者处理
		takePhotoBtn.setOnClickListener(itemsOnClick);
		pickPhotoBtn.setOnClickListener(itemsOnClick);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 点击弹出框外部时关闭
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		setOutsideTouchable(true);
	}
}
