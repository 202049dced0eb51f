/*
 * Settings screen that can clear stored preferences, dial the support number, open the feedback
 * and product-info screens, share the app through the Umeng share panel, save a Wi-Fi-only toggle
 * in shared preferences and log out to the login screen. onCreate injects the views. initView runs
 * on every onStart, binds the handlers and restores the toggle. onClick dispatches on the view id,
 * and share results come back as toasts through umShareListener.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.R;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SheZhiActivity extends Activity implements OnClickListener {
	/**
	 * Filled by ViewUtils.inject in onCreate, before onStart calls initView, which uses these
	 * fields.
	 */
	@ViewInject(R.id.cache)
	private RelativeLayout cache;
	@ViewInject(R.id.cache_text_b)
	private TextView cache_text_b;
	@ViewInject(R.id.opinion)
	private RelativeLayout opinion;
	@ViewInject(R.id.product)
	private RelativeLayout product;
	@ViewInject(R.id.show)
	private RelativeLayout show;
	@ViewInject(R.id.service)
	private RelativeLayout service;
	@ViewInject(R.id.service_text_b)
	private TextView service_text_b;
	@ViewInject(R.id.wifi_cb)
	private CheckBox wifi_img_b;
	@ViewInject(R.id.button_quit)
	private Button button_quit;
	// 标题
	private TextView tv_title;
	// 返回键
	private ImageView ib_return;
	// 判断仅wifi下更新是否被选中
	private boolean isCheck;

	// 友盟分享监听回调
	private UMShareListener umShareListener = new UMShareListener() {
		// The platform's enum name is compared so that the favorites target reports "saved" and
		// every other target reports "shared".
		@Override
		public void onResult(SHARE_MEDIA platform) {
			com.umeng.socialize.utils.Log.d("plat", "platform" + platform);

			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(SheZhiActivity.this,
						platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SheZhiActivity.this,
						platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
			}
		}

		// The failure toast is always shown; the throwable's message is logged only when a
		// throwable is present.
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(SheZhiActivity.this, platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();
			if (t != null) {
				com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(SheZhiActivity.this, platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shezhi);
		ViewUtils.inject(this);
	}

	/**
	 * initView runs on every start, so the handlers are bound again and the checkbox is reread
	 * from preferences each time the screen becomes visible.
	 */
	protected void onStart() {
		super.onStart();
		initView();
	}

	private void initView() {
		// These two views are looked up by hand rather than injected.
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		cache.setOnClickListener(this);
		service.setOnClickListener(this);
		opinion.setOnClickListener(this);
		product.setOnClickListener(this);
		show.setOnClickListener(this);

		tv_title.setText("设置");
		ib_return.setImageDrawable(getResources().getDrawable(
				R.drawable.return_selector));
		retrunBacke();
		// 退出登录
		button_quit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the login screen as a new task and finishes only this activity.
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		// 记住是否被选中
		isCheck = SharedpreferencesUtil.getBooleanSP(getApplicationContext(),
				"isCheck", false);
		// The checkbox is restored before this start's listener is attached; the stored flag
		// defaults to false when the key has never been written.
		wifi_img_b.setClickable(true);
		wifi_img_b.setChecked(isCheck);
		wifi_img_b
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Writes the new state under the same "isCheck" key that initView reads.
						if (isChecked) {
							SharedpreferencesUtil.setBooleanSP(
									getApplicationContext(), "isCheck", true);
						} else {
							SharedpreferencesUtil.setBooleanSP(
									getApplicationContext(), "isCheck", false);
						}
					}
				});
	}

	private void retrunBacke() {
		ib_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A result code of 0 equals Activity.RESULT_CANCELED.
				setResult(0);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cache:// 清除缓存
			// Clears the data that SharedpreferencesUtil manages and then confirms with a toast.
			SharedpreferencesUtil.clearData(getApplicationContext());
			Toast.makeText(getApplicationContext(), "清除成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.service:// 客服
			// ACTION_DIAL opens the dialer with the number from the service text view already
			// filled in, and does not place the call itself.
			String phone = (String) service_text_b.getText();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phone));
			startActivity(intent);
			break;
		case R.id.opinion:// 意见反馈
			Intent yijian_intent = new Intent(getApplicationContext(),
					YiJianFanKuiActivity.class);
			yijian_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(yijian_intent);
			break;
		case R.id.product://关于产品
			Intent gycp_intent = new Intent(getApplicationContext(), GuanYuChanPin.class);
			gycp_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(gycp_intent);
			break;
		case R.id.show://推荐我们
			// The share panel offers three WEIXIN targets with a fixed title, text and link, and
			// reports the result to umShareListener.
			new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.WEIXIN_CIRCLE)
					.withTitle("hello!weixin").withText("——来自乐e学APP")
					.withTargetUrl("http://www.server.example")
					.setCallback(umShareListener).open();
			break;
		default:
			break;
		}
	}
}
