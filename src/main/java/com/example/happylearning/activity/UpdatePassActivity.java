/*
 * Lets the user change their password. The confirm button checks that the old, new and repeated
 * passwords are filled in and that the two new ones match. It then sends them with the account
 * type and name from the intent to the server, and shows a toast based on the returnCode in the
 * parsed JSON reply. A returnCode of 0 also closes the screen.
 */
package com.example.happylearning.activity;

import android.app.Activity;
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

public class UpdatePassActivity extends Activity {
	private EditText old_pass_E, new_pass_E, confir_pass_E;
	private TextView tv_title;
	private ImageView ib_return;
	private Button button_qd_b;
	private String Surl;
	private String username, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xiugaimima);

	}

	@Override
	protected void onStart() {
		super.onStart();
		initView();
	}

	/**
	 * Runs from onStart, so the extras are reread and both listeners are attached again each time
	 * the activity becomes visible.
	 */
	private void initView() {

		type = getIntent().getStringExtra("type");
		username = getIntent().getStringExtra("name");
		old_pass_E = (EditText) findViewById(R.id.old_pass_E);
		new_pass_E = (EditText) findViewById(R.id.new_pass_E);
		confir_pass_E = (EditText) findViewById(R.id.confir_pass_E);

		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		button_qd_b = (Button) findViewById(R.id.button_qd_b);

		tv_title.setText("修改密码");
		ib_return.setImageDrawable(getResources().getDrawable(
				R.drawable.return_selector)); // 返回按钮
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_qd_b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 完成按钮
				String oldpwd = old_pass_E.getText().toString().trim();
				String newpwd = new_pass_E.getText().toString().trim();
				String con_pass = confir_pass_E.getText().toString().trim();
				// Checks stop at the first failure, in this order: old empty, new empty,
				// confirmation empty, then new and confirmation unequal. Values are trimmed first,
				// so surrounding spaces are ignored.
				if (TextUtils.isEmpty(oldpwd)) {
					Toast.makeText(getApplicationContext(), "请输入原始密码！",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(newpwd)) {
					Toast.makeText(getApplicationContext(), "请输入新密码！",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(con_pass)) {
					Toast.makeText(getApplicationContext(), "请输入确认的新密码！",
							Toast.LENGTH_SHORT).show();
				} else if (!newpwd.equals(con_pass)) {
					Toast.makeText(getApplicationContext(), "输入的新密码两次不一致，请检查后重新输入！",
							Toast.LENGTH_SHORT).show();
				} else {

					// setId=6; both passwords are URL-encoded, while type and user are appended as
					// read from the extras.
					Surl = "http://appserver.example:9080/leexuewar/SetUserInfo?setId=6&type=" + type + "&oldPwd="
							+ Uri.encode(oldpwd) + "&newPwd=" + Uri.encode(newpwd) + "&user="
							+ username;
					HttpUtil.getConn(getApplicationContext(), Surl, 3,
							new HttpUtil.DoParse() {
								@Override
								public void doParse(String result, int sig) {

									ShouCangState stateGM = GsonUtil
											.jsonParse(result,
													ShouCangState.class);
									// Only 0, -3 and -4 produce feedback: 0 closes the screen, and
									// any other code leaves it open with no message.
									if (stateGM.returnCode == 0) {
										Toast
												.makeText(getApplicationContext(),
														"修改成功",
														Toast.LENGTH_SHORT)
												.show();
										finish();

									} else if (stateGM.returnCode == -3) {
										Toast
												.makeText(getApplicationContext(),
														"修改失败，请重新修改！",
														Toast.LENGTH_SHORT)
												.show();
									} else if (stateGM.returnCode == -4) {
										Toast
												.makeText(getApplicationContext(),
														"修改失败，原始密码输入有误，请重新输入！",
														Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
				}
			}
		});

	}

}
