/*
 * Shows the phone number bound to an account, or a "not bound" label when the tel extra is missing
 * or empty, and offers a button to change it. The account type and name from the intent are passed
 * on to UpPhoneActivity. This screen then closes itself.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.happylearning.R;

/**
 * 联系方式：显示绑定的手机号，可更换
 */
public class DetailPhoneActivity extends Activity {

	private TextView tv_title;
	private ImageView ib_return;
	private TextView tv_phone;
	private Button button_genghuan;
	/**
	 * All three come from the starting intent; the user name is read with the key "name", not
	 * "username".
	 */
	private String type, username, tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detailphone);
		type = getIntent().getStringExtra("type");
		username = getIntent().getStringExtra("name");
		tel = getIntent().getStringExtra("tel");
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		button_genghuan = (Button) findViewById(R.id.button_genghuan);

		tv_title.setText("联系方式");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector)); // 返回按钮
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// TextUtils.isEmpty covers both a missing extra (null) and an empty string.
		if (TextUtils.isEmpty(tel)) {
			tv_phone.setText("未绑定");
		} else {
			tv_phone.setText(tel);
		}
		// 更换手机号，个人信息页返回时会重新加载
		button_genghuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailPhoneActivity.this, UpPhoneActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("name", username);
				startActivity(intent);
				// Closing here means back from the change screen does not land on this page, which
				// still shows the number read at start.
				finish();
			}
		});
	}
}
