/*
 * Resets a forgotten password. The user name is prefilled from the intent, and an SMS code is
 * requested for the entered number through the inherited sendCode. On confirm the inputs are
 * checked in order; the first failing check shows its toast and stops. When all checks pass, a
 * SetUserInfo request sends the type, user, number and new password. A zero returnCode closes the
 * screen with a success toast; any other code keeps it open so the inputs can be corrected.
 */
package com.example.happylearning.activity;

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

import com.example.happylearning.R;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @describe 忘记密码：用账号绑定的手机号收验证码，验证后设置新密码
 */
public class ForgetPass extends SmsCodeActivity implements View.OnClickListener {

	@ViewInject(R.id.ib_return)
	private ImageView ib_return;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.fp_user)
	private EditText fp_user;
	@ViewInject(R.id.fp_tel)
	private EditText fp_tel;
	@ViewInject(R.id.fp_code)
	private EditText fp_code;
	@ViewInject(R.id.fp_getcode)
	private Button fp_getcode;
	@ViewInject(R.id.fp_newpass)
	private EditText fp_newpass;
	@ViewInject(R.id.fp_confirmpass)
	private EditText fp_confirmpass;
	@ViewInject(R.id.fp_confirm)
	private Button fp_confirm;
	private String type;
	private String Surl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpass);
		ViewUtils.inject(this);
		type = getIntent().getStringExtra("type");
		// When no name was passed the extra is null, and setText then leaves the field empty.
		fp_user.setText(getIntent().getStringExtra("name"));
		tv_title.setText("找回密码");
		ib_return.setImageDrawable(getResources().getDrawable(
				R.drawable.return_selector)); // 返回按钮
		ib_return.setOnClickListener(this);
		fp_getcode.setOnClickListener(this);
		fp_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch because the send branch and the confirm branch use the same
		// number.
		String tel = fp_tel.getText().toString().trim();
		switch (v.getId()) {
		case R.id.ib_return:
			finish();
			break;
		case R.id.fp_getcode:// 发送手机号验证码
			sendCode(tel);
			break;
		case R.id.fp_confirm:// 重置密码
			String user = fp_user.getText().toString().trim();
			String yznum = fp_code.getText().toString().trim();
			String newpwd = fp_newpass.getText().toString().trim();
			// Both passwords are trimmed, so surrounding spaces are neither sent nor counted in
			// the comparison; for example " abc" and "abc " match.
			String con_pass = fp_confirmpass.getText().toString().trim();
			// Checks run in this order: user name, then number and code, then a non-empty new
			// password, then equality with the confirmation.
			if (TextUtils.isEmpty(user)) {
				Toast.makeText(getApplicationContext(), "请输入用户名",
						Toast.LENGTH_SHORT).show();
			} else if (!codeOk(tel, yznum)) {
				// codeOk 已提示原因
			} else if (TextUtils.isEmpty(newpwd)) {
				Toast.makeText(getApplicationContext(), "请输入新密码！",
						Toast.LENGTH_SHORT).show();
			} else if (!newpwd.equals(con_pass)) {
				Toast.makeText(getApplicationContext(), "输入的新密码两次不一致，请检查后重新输入！",
						Toast.LENGTH_SHORT).show();
			} else {
				// setId=7：手机号须是该账号绑定的手机号，才改为新密码
				Surl = "http://appserver.example:9080/leexuewar/SetUserInfo?setId=7&type=" + type + "&user="
						+ Uri.encode(user) + "&tel=" + Uri.encode(tel) + "&newPwd=" + Uri.encode(newpwd);
				HttpUtil.getConn(getApplicationContext(), Surl, 2,
						new HttpUtil.DoParse() {
							@Override
							public void doParse(String result, int sig) {
								ShouCangState state = GsonUtil.jsonParse(result,
										ShouCangState.class);
								if (state.returnCode == 0) {
									Toast.makeText(getApplicationContext(), "密码已重置，请用新密码登录",
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(getApplicationContext(), "重置失败，请确认用户名和绑定的手机号！",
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
