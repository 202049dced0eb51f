/*
 * "My homework" screen built the same way as the courses screen, reusing its layout and fl_myclass
 * container. The "type" extra selects MyZuoye_tea for "1" or MyZuoye_stu for "2", and the user and
 * type are passed to the fragment as arguments. The back icon reports RESULT_CANCELED and
 * finishes.
 */
package com.example.happylearning.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.happylearning.R;
import com.example.happylearning.fragment.myzuoye.MyZuoye_stu;
import com.example.happylearning.fragment.myzuoye.MyZuoye_tea;
import com.example.happylearning.modle.User_Teacher;

/**
 * 我的作业
 */
public class MyZuoYeActivity extends FragmentActivity {
	private User_Teacher.Teacher user;
	private String type;
	private ImageView ib_return;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_myclass);
		init();
		bundleFragment();
	}

	private void init() {
		// The serializable "user" extra is cast to a Teacher; a missing extra becomes null and is
		// forwarded as is.
		user = (User_Teacher.Teacher) getIntent().getSerializableExtra("user");
		type = getIntent().getStringExtra("type");
		ib_return = (ImageView) findViewById(R.id.ib_return);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText("我的作业");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancelled result goes to any caller that used startActivityForResult.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Fragment的切换
	 */
	private void bundleFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fs = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		bundle.putString("type", type);
		// Because equals is called on type, the "type" extra must be present. Values other than
		// "1" and "2" add no fragment, but the transaction is still committed.
		if (type.equals("1")) {
			MyZuoye_tea ft_tea = new MyZuoye_tea();
			ft_tea.setArguments(bundle);
			fs.replace(R.id.fl_myclass, ft_tea);
		} else if (type.equals("2")) {
			MyZuoye_stu ft_stu = new MyZuoye_stu();
			ft_stu.setArguments(bundle);
			fs.replace(R.id.fl_myclass, ft_stu);
		}
		fs.commit();
	}
}
