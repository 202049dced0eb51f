/*
 * Hosts a web-view fragment in a title-less screen. onCreate first runs init, which reads the
 * intent extras and wires the header. It then runs bundleFragment, which places a
 * FragmentWebViewforzhibo built from the passed path into the fl_myclass container. The return
 * button simply finishes the activity.
 */
package com.example.happylearning.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.happylearning.R;
import com.example.happylearning.fragment.video.FragmentWebViewforzhibo;

public class ZhiBoWebView extends FragmentActivity {
	private String path;
	private ImageView ib_return;
	private TextView tv_title;
	private int code ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_myclass);
		init();
		bundleFragment();
	}

	private void init() {
		path = getIntent().getStringExtra("path");
		code = getIntent().getIntExtra("code", 0);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		tv_title = (TextView) findViewById(R.id.tv_title);		
		// The result handed back to the caller equals the incoming code only for 0, 1 or 2; any
		// other value leaves the result unset, and a missing extra defaults to 0.
		if (code == 0) {
			setResult(0);
		}
		if (code== 1) {
			setResult(1);
		}
		if (code==2) {
			setResult(2);
		}
		
		tv_title.setText("直播");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bundleFragment() {
		// 准备fragment对象
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		FragmentWebViewforzhibo myclass = new FragmentWebViewforzhibo(path);
		// replace swaps out whatever fragment the container holds, so the call also works if one
		// is already present.
		ft.replace(R.id.fl_myclass, myclass);
		ft.commit();
	}
}
