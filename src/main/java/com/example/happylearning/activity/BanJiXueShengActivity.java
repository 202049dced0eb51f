/*
 * Shows the students of one class in a list. The students arrive serialized in the starting intent
 * under "allstu" and are copied into a field. An inner adapter renders each entry with avatar,
 * name and sex. It reuses row views through a Holder stored as the view tag, and loads avatars
 * through the shared image loader with a placeholder while loading, for an empty address and on
 * failure.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.happylearning.R;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.User_Teacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级学生：所在班级里点"查看"进入，学生列表由上一页传入
 */
public class BanJiXueShengActivity extends Activity {

	private ImageView ib_return;
	private TextView tv_title;
	private ListView lv_xuesheng;
	/**
	 * Never null, so the adapter always has a list; it stays empty when the intent carried no
	 * students.
	 */
	private List<User_Teacher.Teacher> allstu = new ArrayList<>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_banjixuesheng);
		// 班级没有学生时为null
		List<User_Teacher.Teacher> list = (List<User_Teacher.Teacher>) getIntent().getSerializableExtra("allstu");
		if (list != null) {
			allstu.addAll(list);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_return = (ImageView) findViewById(R.id.ib_return);
		lv_xuesheng = (ListView) findViewById(R.id.lv_xuesheng);
		tv_title.setText("班级学生");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter holds this same list instance rather than a copy.
		lv_xuesheng.setAdapter(new XueShengAdapter(this, allstu));
	}

	class XueShengAdapter extends BaseAdapterUtil<User_Teacher.Teacher> {

		private DisplayImageOptions options;

		public XueShengAdapter(Context context, List<User_Teacher.Teacher> mData) {
			super(context, mData);
			// Built once per adapter rather than once per row; it caches in memory and on disk and
			// shows bg_listview while loading, for an empty URI and on failure.
			options = new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory().showStubImage(R.drawable.bg_listview).showImageForEmptyUri(R.drawable.bg_listview).showImageOnFail(R.drawable.bg_listview).build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A null convertView means no recycled row is available, so one is inflated and its
			// child views are cached in a Holder tag; otherwise the tag's views are reused.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.item_banjixuesheng, null);
				holder.iv_xs_touxiang = (ImageView) convertView.findViewById(R.id.iv_xs_touxiang);
				holder.tv_xs_name = (TextView) convertView.findViewById(R.id.tv_xs_name);
				holder.tv_xs_sex = (TextView) convertView.findViewById(R.id.tv_xs_sex);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			User_Teacher.Teacher stu = mData.get(position);
			// The avatar URL is the host text with getPic appended unchanged; no separator is
			// added between them.
			ImageLoader.getInstance().displayImage("http://www.learnserver.example" + stu.getPic(), holder.iv_xs_touxiang, options);
			holder.tv_xs_name.setText(stu.getName());
			holder.tv_xs_sex.setText(stu.getSex());
			return convertView;
		}
	}

	class Holder {
		ImageView iv_xs_touxiang;
		TextView tv_xs_name;
		TextView tv_xs_sex;
	}
}
