/*
 * Shared SMS code flow for subclasses. sendCode validates the number, creates a five-digit code,
 * remembers the number and the code, and asks a server to send it, storing the raw reply. codeOk
 * later compares the entered number and code with the remembered values and requires the stored
 * reply to be "1". The calls must come in that order, and each new send replaces the remembered
 * number and code.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.HttpUtil;

import java.security.SecureRandom;

/**
 * @describe 短信验证码：发到手机号，再核对手机号和验证码（绑定手机号、找回密码共用）
 */
public abstract class SmsCodeActivity extends Activity {

	private String phnum = "";// 获取验证码时的手机号
	private String num = "";// 生成的验证码
	private String code = "-1";// 发送验证码的返回标记，"1"为已发送

	// 生成五位随机验证码
	private int randomCode() {
		SecureRandom random = new SecureRandom();
		// nextDouble lies in [0, 1), so the result lies in 10000 to 99999; for example 0.5 gives
		// 55000.
		return (int) (random.nextDouble() * 90000.0 + 10000.0);
	}

	// 发送手机号验证码
	protected void sendCode(String tel) {
		if (!CommonUtil.isMobileNO(tel)) {
			Toast.makeText(getApplicationContext(), "请输入手机号或有效的手机号！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		phnum = tel;
		num = String.valueOf(randomCode());
		// Reset on each send, so codeOk fails until a reply of "1" arrives after this point.
		code = "-1";
		Toast.makeText(getApplicationContext(), "请耐心等待,尽量避免反复点击......",
				Toast.LENGTH_SHORT).show();
		String Surl = "http://www.appserver.example/login/tels.html?tel=" + Uri.encode(phnum) + "&yzm=" + num;
		HttpUtil.getConn(getApplicationContext(), Surl, 1,
				new HttpUtil.DoParse() {
					@Override
					public void doParse(String result, int sig) {
						code = result;
					}
				});
	}

	// 手机号和验证码都有效时返回true，否则提示原因
	protected boolean codeOk(String tel, String yznum) {
		String msg = null;
		if (!CommonUtil.isMobileNO(tel)) {
			msg = "请输入手机号或有效的手机号！";
		} else if (TextUtils.isEmpty(yznum)) {
			msg = "请输入验证码";
		} else if (!tel.equals(phnum)) {
			msg = "请确认是否和获取验证码的手机号一致......";
		} else if (!"1".equals(code) || !yznum.equals(num)) {
			msg = "请保证输入的验证码有效......";
		}
		if (msg != null) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
		return msg == null;
	}
}
