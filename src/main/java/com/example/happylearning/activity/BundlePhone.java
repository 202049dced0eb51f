/*
 * Binds a phone number to a logged-in account that has none. The user requests an SMS code through
 * the inherited sendCode. On confirm, codeOk checks the number and the code, and only then is a
 * SetUserInfo request sent with the account type, user name and number taken from the starting
 * intent. A zero returnCode opens the main screen as a fresh task and closes this one; any other
 * code only shows a failure toast.
 */
package com.example.happylearning.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @describe 登录后账号没有有效手机号时，绑定手机号再进入主界面
 */
public class BundlePhone extends SmsCodeActivity implements View.OnClickListener {

	@ViewInject(R.id.ib_return)
	private ImageView ib_return;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.bp_tel)
	private EditText bp_tel;
	@ViewInject(R.id.bp_code)
	private EditText bp_code;
	@ViewInject(R.id.bp_getcode)
	private Button bp_getcode;
	@ViewInject(R.id.bp_confirm)
	private Button bp_confirm;
	/**
	 * Both come from the starting intent in onCreate and go into the bind request; username is
	 * URI-encoded there, type is appended as it is.
	 */
	private String type, username;
	private String Surl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bundlephone);
		// Must run after setContentView, because it fills the @ViewInject fields from the inflated
		// layout; before that they are null.
		ViewUtils.inject(this);
		type = getIntent().getStringExtra("type");
		username = getIntent().getStringExtra("username");
		tv_title.setText("绑定手机号");
		ib_return.setImageDrawable(getResources().getDrawable(
				R.drawable.return_selector)); // 返回按钮
		ib_return.setOnClickListener(this);
		bp_getcode.setOnClickListener(this);
		bp_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including back, because both the code request and the bind use it.
		String tel = bp_tel.getText().toString().trim();
		switch (v.getId()) {
		case R.id.ib_return:
			finish();
			break;
		case R.id.bp_getcode:// 发送手机号验证码
			sendCode(tel);
			break;
		case R.id.bp_confirm:// 绑定
			String yznum = bp_code.getText().toString().trim();
			// codeOk shows its own toast when it fails, so a false result needs no further
			// handling here.
			if (codeOk(tel, yznum)) {
				Surl = "http://appserver.example:9080/leexuewar/SetUserInfo?setId=5&type=" + type + "&user="
						+ Uri.encode(username) + "&tel=" + Uri.encode(tel);
				HttpUtil.getConn(getApplicationContext(), Surl, 2,
						new HttpUtil.DoParse() {
							@Override
							public void doParse(String result, int sig) {
								ShouCangState state = GsonUtil.jsonParse(result,
										ShouCangState.class);
								if (state.returnCode == 0) {
									Toast.makeText(getApplicationContext(), "绑定成功",
											Toast.LENGTH_SHORT).show();
									// 进入主界面，并关掉登录页
									Intent intent = new Intent(BundlePhone.this, MainActivity.class);
									// CLEAR_TASK only works together with NEW_TASK; the pair
									// removes every activity already in the task, so back from the
									// main screen does not return to this flow.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(getApplicationContext(), "绑定失败，请重新绑定！",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
			break;
		default:
			break;
		}
	}
}
