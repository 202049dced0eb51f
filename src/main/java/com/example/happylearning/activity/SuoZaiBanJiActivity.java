/*
 * Shows the classes a teacher belongs to in a pull-to-refresh list, loaded once per creation from
 * the server by the teacher id in the launching intent. onCreate calls initView to bind views and
 * read the intent extras, then initData to send the request. The response callback refills
 * allclass, builds a GridAdapter over it and attaches it to the list. Each row's view button
 * carries its row position as a tag. The click callback uses that tag to pick the class from
 * allclass and passes its user list to BanJiXueShengActivity. Every row shows the same teacher
 * name taken from the intent.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.R;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.FaBu_GetBJandStu;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 所在班级
 */
public class SuoZaiBanJiActivity extends Activity {


    private ImageView ib_return;
    private TextView tv_title;
    private PullToRefreshListView pullLV;
    /**
     * The adapter reads this same list object, so a response clears and refills it instead of
     * assigning a new list.
     */
    List<FaBu_GetBJandStu.ShoolClass> allclass = new ArrayList<>();
    List<User_Teacher.Teacher> allstu = new ArrayList<>();
    /**
     * Defaults to 0 when the intent has no "tid" extra; the value goes into the query string
     * unchanged.
     */
    private int tid;


    private String name;
    private GridAdapter adapter;
    private String Surl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView; calling it after the
        // content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tea_suozaibanji);
        // initView has to run first because initData reads tid and its callback uses pullLV.
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_return = (ImageView) findViewById(R.id.ib_return);
        pullLV = (PullToRefreshListView) findViewById(R.id.plv_my_class1);
        tid = getIntent().getIntExtra("tid", 0);
        name = getIntent().getStringExtra("name");
        tv_title.setText("所在班级");
        ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 0 is the same value as RESULT_CANCELED.
                setResult(0);
                finish();
            }
        });
    }

    private void initData() {
        // tid is appended as is, so tid 7 gives a query ending in tId=7.
        Surl = "http://learnserver.example:9080/leexuewar/GetClassStu?tId=" + tid;
        // The request is tagged with sig 1; this callback ignores sig and branches only on the
        // parsed return code.
        HttpUtil.getConn(getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {
            @Override
            public void doParse(String response, int sig) {
                FaBu_GetBJandStu getbjandstu = GsonUtil.jsonParse(response, FaBu_GetBJandStu.class);
                // Return code 0 fills the list; -1, -2 and -3 each show their own toast and stop
                // the refresh indicator. Any other code changes nothing and leaves the indicator
                // as it is.
                if (getbjandstu.returnCode == 0) {
                    allclass.clear();
                    allclass.addAll(getbjandstu.datas);
                    // A new adapter is created on every successful response rather than notifying
                    // the existing one.
                    adapter = new GridAdapter(getApplicationContext(), allclass, new BaseAdapterUtil.ButtonCallBack() {
                        @Override
                        public void click(View v) {
                            switch (v.getId()) {
                                case R.id.tv_bj_chakan:

                                    Bundle bundle = new Bundle();
                                    // The tag is the row position set in getView, so the button on
                                    // the third row gives 2 and sends
                                    // allclass.get(2).getUserList(). That list must implement
                                    // Serializable or the cast fails at runtime.
                                    bundle.putSerializable("allstu", (Serializable) allclass.get((Integer) v.getTag()).getUserList());
                                    Intent intent = new Intent(SuoZaiBanJiActivity.this, BanJiXueShengActivity.class);
                                    intent.putExtras(bundle);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    break;
                                default:
                                    break;
                            }
                        }
                    });


                    pullLV.getRefreshableView().setAdapter(adapter);
                    // Ends the pull-to-refresh animation once the new adapter is in place.
                    pullLV.onRefreshComplete();
                } else if (getbjandstu.returnCode == -1) {
                    Toast.makeText(getApplicationContext(), "初始化失败！", Toast.LENGTH_SHORT).show();
                    pullLV.onRefreshComplete();
                } else if (getbjandstu.returnCode == -2) {
                    Toast.makeText(getApplicationContext(), "老师的id获取失败！", Toast.LENGTH_SHORT).show();
                    pullLV.onRefreshComplete();
                } else if (getbjandstu.returnCode == -3) {
                    Toast.makeText(getApplicationContext(), "查询失败！", Toast.LENGTH_SHORT).show();
                    pullLV.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Binds each class to an item_banjiguanli row and forwards clicks on the row's view button to
     * the activity's callback. As an inner class it reads the activity's name field for every row.
     */
    class GridAdapter extends BaseAdapterUtil<FaBu_GetBJandStu.ShoolClass> implements View.OnClickListener {

        private ButtonCallBack callback;
        private AnimateFirstDisplayListener listener;
        private DisplayImageOptions options;

        /**
         * 显示图片
         */
        private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

            /**
             * Records image URIs that have already faded in, so only the first completed load of a
             * URI animates. A row scrolled back into view with the same URI appears without a
             * fade.
             */
            final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        // Fade-in length is in milliseconds, so 10000 is ten seconds.
                        FadeInBitmapDisplayer.animate(imageView, 10000);
                        displayedImages.add(imageUri);
                    }
                }
            }
        }

        public GridAdapter(Context context, List<FaBu_GetBJandStu.ShoolClass> mData, ButtonCallBack callback) {
            super(context, mData, callback);
            this.callback = callback;
            // Images are cached on disk and in memory. bg_listview is shown while loading, for an
            // empty URI and on failure. Loaded bitmaps get rounded corners of radius 100.
            options = new DisplayImageOptions.Builder().cacheOnDisc()
                    .cacheInMemory()
                    .showStubImage(R.drawable.bg_listview)
                    .showImageForEmptyUri(R.drawable.bg_listview)
                    .showImageOnFail(R.drawable.bg_listview)
                    .displayer(new RoundedBitmapDisplayer(100))
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh holder is made on each call but is replaced by the cached one whenever a
            // recycled row is passed in.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_banjiguanli, null);
                holder.iv_bj = (ImageView) convertView.findViewById(R.id.iv_bj);
                holder.tv_bj_name = (TextView) convertView.findViewById(R.id.tv_bj_name);
                holder.tv_bj_bzrname = (TextView) convertView.findViewById(R.id.tv_bj_bzrname);
                holder.tv_bj_bzrshu = (TextView) convertView.findViewById(R.id.tv_bj_bzrshu);
                holder.tv_bj_chakan = (TextView) convertView.findViewById(R.id.tv_bj_chakan);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The image URL is the fixed host prefix followed by the path from getPic().
            ImageLoader.getInstance().displayImage("http://www.learnserver.example" + mData.get(position).getPic(), holder.iv_bj, options, listener);

            // Grade and class name are joined with no separator.
            holder.tv_bj_name.setText(mData.get(position).getGrade() + mData.get(position).getName());

            holder.tv_bj_bzrname.setText(name);

            // The student count gets a unit suffix, so 35 is shown as "35人".
            holder.tv_bj_bzrshu.setText(String.valueOf(mData.get(position).getStudent()) + "人");
            // Rows are recycled, so the position tag is reset on every bind; otherwise the button
            // would keep the position of the row it last showed.
            holder.tv_bj_chakan.setTag(position);

            holder.tv_bj_chakan.setOnClickListener(this);


            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Passes the view, including its position tag, to the callback given to the
            // constructor.
            callback.click(v);
        }
    }

    /**
     * Caches a row's child views so findViewById runs only once, when the row is inflated; the
     * holder is stored as the row's tag.
     */
    class Holder {
        ImageView iv_bj;
        TextView tv_bj_name;
        TextView tv_bj_bzrname;
        TextView tv_bj_bzrshu;
        TextView tv_bj_chakan;
    }


}
