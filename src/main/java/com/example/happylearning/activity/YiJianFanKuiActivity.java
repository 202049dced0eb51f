/*
 * Sends user feedback. The send button rejects empty text, then reads the account type and user
 * name saved at login from shared preferences. It calls the feedback endpoint with the text as a
 * query parameter. A zero returnCode closes the screen with thanks; any other code keeps the text
 * so it can be sent again.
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
import com.example.happylearning.util.SharedpreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 意见反馈
 */
public class YiJianFanKuiActivity extends Activity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.ib_return)
	private ImageView ib_return;
	@ViewInject(R.id.et_yijian)
	private EditText et_yijian;
	@ViewInject(R.id.button_fasong)
	private Button button_fasong;
	private String Surl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yijianfankui);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		tv_title.setText("意见反馈");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_fasong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces counts as empty.
				String content = et_yijian.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(getApplicationContext(), "请输入您的意见或建议！", Toast.LENGTH_SHORT).show();
					return;
				}
				// 设置页不传用户，从登录时保存的信息里取
				String type = SharedpreferencesUtil.getStringSP(getApplicationContext(), "type", "");
				// Missing preferences fall back to empty strings, so the request still goes out,
				// with an empty type or user.
				String user = SharedpreferencesUtil.getStringSP(getApplicationContext(), "login_username", "");
				// The user and content are URI-encoded so spaces, ampersands and Chinese text
				// survive in the query; type is appended as stored.
				Surl = "http://appserver.example:9080/leexuewar/YiJianFanKui?type=" + type + "&user=" + Uri.encode(user) + "&content=" + Uri.encode(content);
				HttpUtil.getConn(getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {
					@Override
					public void doParse(String response, int sig) {
						ShouCangState state = GsonUtil.jsonParse(response, ShouCangState.class);
						if (state.returnCode == 0) {
							Toast.makeText(getApplicationContext(), "提交成功，感谢您的反馈！", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "提交失败，请重新提交！", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
}
