/*
 * Lets the user replace their phone number after proving it with a five-digit code. Tapping the
 * code button checks the typed number, draws a random code and sends both to a server, whose reply
 * body is stored as a flag. Tapping confirm checks that the typed number matches the one the code
 * was requested for, that the stored flag is "1" and that the typed code equals the drawn one. If
 * all three hold, it sends an update request and closes on success. The shared map carries the
 * number, code and flag from the first click and its callback to the second, so a code request
 * must come first.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.R;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class UpPhoneActivity extends Activity implements View.OnClickListener {

	/**
	 * Number the last code was requested for; the "0" default is only what initView seeds into the
	 * map before any request.
	 */
	private String phnum = "0";// 获取验证码时的手机号
	private String yznum = "";
	/**
	 * Defaults to "-1" so the confirm check for "1" fails until a code request has been answered.
	 */
	private String code = "-1";
	// 随机数
	private int num = 0;
	private String Surl;

	private EditText new_num_E, code_E;
	private ImageButton code_img;
	/**
	 * Holds phnum, num and code across the code click, its network callback and the confirm click;
	 * confirm reads these values from the map rather than the fields.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private TextView tv_title;
	private ImageView ib_return;
	private Button button_qd;
	private String username, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gehuanshoujihao);

		initView();
		initData();

	}

	private void initView() {
		type = getIntent().getStringExtra("type");
		username = getIntent().getStringExtra("name");
		ib_return = (ImageView) findViewById(R.id.ib_return);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText("手机号");
		new_num_E = (EditText) findViewById(R.id.new_num_E);
		code_E = (EditText) findViewById(R.id.code_E);
		code_img = (ImageButton) findViewById(R.id.code_img);
		// 将默认手机号、随机数和标记存入表
		map.clear();
		map.put("phnum", phnum);
		map.put("num", String.valueOf(num));
		map.put("code", code);// 默认标记为-1
		button_qd = (Button) findViewById(R.id.button_qd);
		ib_return.setImageDrawable(getResources().getDrawable(
				R.drawable.return_selector)); // 返回按钮

	}

	private void initData() {
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpPhoneActivity.this.finish();
			}
		});

		code_img.setOnClickListener(this);
		button_qd.setOnClickListener(this);

	}

	// 生成五位随机验证码
	private int randomCode() {
		// nextDouble lies in [0, 1), so after truncation the result runs from 10000 to 99999; for
		// example 0.5 gives 55000.
		SecureRandom random = new SecureRandom();
		return (int) (random.nextDouble() * 90000.0 + 10000.0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.code_img:// 点击生成验证码
			// Clearing drops any earlier reply, so confirm fails the "1" check until this
			// request's callback stores a new flag.
			map.clear();
			num = randomCode();
			String num2 = String.valueOf(num);
			phnum = new_num_E.getText().toString().trim();
			// num is stored before the number is checked, so a rejected number leaves num but no
			// phnum, and confirm then reports the information as incomplete.
			map.put("num", num2);
			if (TextUtils.isEmpty(phnum) || !CommonUtil.isMobileNO(phnum)) {
				Toast.makeText(this.getApplicationContext(), "请输入手机号或有效的手机号！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			map.put("phnum", phnum);
			Toast.makeText(this.getApplicationContext(), "请耐心等待,尽量避免反复点击......",
					Toast.LENGTH_SHORT).show();
			// The phone is URL-encoded; the code is an int and needs no encoding.
			Surl = "http://www.appserver.example/login/tels.html?tel=" + Uri.encode(phnum) + "&yzm=" + num;
			// 发送手机号验证码
			HttpUtil.getConn(this.getApplicationContext(), Surl, 1,
					new HttpUtil.DoParse() {
						@Override
						public void doParse(String result, int sig) {

							// The raw response body becomes the flag that confirm compares with
							// "1".
							map.put("code", result);
						}
					});
			break;

		case R.id.button_qd:// 点击完成
			String phnumnew = new_num_E.getText().toString().trim();
			yznum = code_E.getText().toString().trim();
			if (TextUtils.isEmpty(phnumnew)
					|| !CommonUtil.isMobileNO(phnumnew)) {
				Toast.makeText(this.getApplicationContext(), "请输入手机号或有效的手机号！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(yznum)) { // 判断验证码不为空
				Toast.makeText(this.getApplicationContext(), "请输入验证码",
						Toast.LENGTH_SHORT).show();
				break;
			}
			String phnum_new = (String) map.get("phnum");
			String num_new = (String) map.get("num");
			// 判断生成验证码步骤里的手机号，随机数不为空
			if (phnum_new == null || phnum_new.equals("") || num_new == null
					|| num_new.equals("")) {
				Toast.makeText(this.getApplicationContext(), "请确认以上信息是否完整......",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The number being saved must be exactly the one the code was sent for, after
			// trimming.
			if (phnum_new.equals(phnumnew)) {// 两个手机号码是否吻合
				code = (String) map.get("code");// 手机发送验证码的返回标记
				if ("1".equals(code)) {// 验证成功，弹出信息
					// num_new is already a String, so valueOf returns it unchanged; the typed text
					// must match the five digits exactly.
					if (yznum.equals(String.valueOf(num_new))) {// 填写的验证码跟随机数是否一致，如果一致验证成功
						// setId=5 saves the new number, with type and user taken from the intent
						// extras and the phone URL-encoded.
						Surl = "http://appserver.example:9080/leexuewar/SetUserInfo?setId=5&type=" + type + "&user="
								+ username + "&tel=" + Uri.encode(phnum_new);
						HttpUtil.getConn(UpPhoneActivity.this
								.getApplicationContext(), Surl, 1,
								new HttpUtil.DoParse() {

									@Override
									public void doParse(String result, int sig) {
										ShouCangState stateGM = GsonUtil
												.jsonParse(result,
														ShouCangState.class);
										// 0 shows success and closes the screen; -1, -2 and -3
										// show the same failure toast and keep it open.
										if (stateGM.returnCode == 0) {
											Toast
													.makeText(
															getApplicationContext(),
															"修改成功",
															Toast.LENGTH_SHORT)
													.show();
											finish();

										} else if (stateGM.returnCode == -1) {
											Toast
													.makeText(
															getApplicationContext(),
															"修改失败，请重新修改！",
															Toast.LENGTH_SHORT)
													.show();
										} else if (stateGM.returnCode == -2) {
											Toast
													.makeText(
															getApplicationContext(),
															"修改失败，请重新修改！",
															Toast.LENGTH_SHORT)
													.show();
										} else if (stateGM.returnCode == -3) {
											Toast
													.makeText(
															getApplicationContext(),
															"修改失败，请重新修改！",
															Toast.LENGTH_SHORT)
													.show();
										}
									}
								});

					} else {
						Toast.makeText(this.getApplicationContext(),
								"请保证输入的验证码有效......", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this.getApplicationContext(),
							"请保证输入的验证码有效......", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this.getApplicationContext(),
						"请确认是否和获取验证码的手机号一致......", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
