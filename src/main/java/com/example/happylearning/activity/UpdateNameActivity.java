/*
 * Shows the name screen with the title "姓名" and a back arrow that finishes the activity. The
 * title, icon and click listener are set in onStart, so they are applied again whenever the
 * activity returns to view.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.happylearning.R;

public class UpdateNameActivity extends Activity {

	private ImageView ib_return;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugaixingming);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The layout set in onCreate must already exist for these lookups to succeed.
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);

		tv_title.setText("姓名");

		ib_return.setImageDrawable(getResources().getDrawable(
				R.drawable.return_selector)); // 返回按钮
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
