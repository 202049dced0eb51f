/*
 * Lists notices for the user passed in the intent and offers an edit mode that reveals a delete
 * control on each row. Every onStart builds a query from the user's c_id, the "type" extra and the
 * user id, then fetches it asynchronously. The response is parsed into TongZhi and copied into
 * ilist, and a new TongZhiAdapter is built over that list. The edit button flips bFlag, which
 * getView reads to show or hide each row's delete area. A delete tap goes through the adapter
 * callback to the delete endpoint and removes the notice on success. Tapping a row opens
 * TongZhiXiangQingActivity with that notice.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.modle.TongZhi;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.loglibrary.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 */
public class TongZhiActivity extends Activity implements View.OnClickListener {
    private String Surl;
    private ListView lv_tongzhi;
    private TongZhiAdapter adapter;
    private ImageView ib_return;
    private TextView tv_title;
    /**
     * Set by ViewUtils.inject and null before that, so inject has to run before initView calls
     * setText on it.
     */
    @ViewInject(R.id.tv_bianji_gwc)
    private TextView bianji;
    private List<TongZhi.Inform> ilist = new ArrayList<>();
    private User_Teacher.Teacher user;
    /**
     * Sent to the server as the position query parameter.
     */
    private String type;
    private TongZhi tongzhi;
    /**
     * flagForbj and bFlag are always changed together. flagForbj decides which way the next tap
     * toggles; bFlag is what the adapter reads while binding rows.
     */
    boolean flagForbj = false;
    boolean bFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tongzhi);
        // initData later calls user.getC_id(), so the "user" extra has to be present.
        user = (User_Teacher.Teacher) getIntent().getSerializableExtra("user");
        type = getIntent().getStringExtra("type");
        ViewUtils.inject(this);
        initView();

    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_tongzhi = (ListView) findViewById(R.id.lv_tongzhi);
        ib_return = (ImageView) findViewById(R.id.ib_return);
        bianji.setText("编辑");
        bianji.setVisibility(View.VISIBLE);
        bianji.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the fetch runs in onStart, returning from the detail screen loads the list again
        // from the server.
        initData();
        retrunBacke();

    }

    private void retrunBacke() {
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(0);
                finish();
            }
        });
    }

    private void initData() {
        // With c_id 3, type "1" and id 12, the query is cId=3&position=1&tsId=12.
        Surl = "http://learnserver.example:9080/leexuewar/MessagesServlet?cId=" + user.getC_id() + "&position=" + type + "&tsId=" + user.getId();

        getConn(Surl);
        tv_title.setText("通知");
        ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
    }

    private void getConn(String url) {
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a failed request only the exception message is shown; the current list stays
                // as it is.
                Toast.makeText(getApplicationContext(), e.getMessage(), 1000).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logI(MainActivity.class, response);
                doParse(response);
            }
        });
    }

    private void doParse(String result) {
        tongzhi = GsonUtil.jsonParse(result, TongZhi.class);
        // Only return code 0 replaces the entries, and null datas leaves an empty list. Other
        // codes keep the old entries, but setAdapter still runs, so the list is rebuilt in every
        // case.
        if (tongzhi.returnCode == 0) {
            ilist.clear();
            if (tongzhi.datas != null) {
                ilist.addAll(tongzhi.datas);
            }

        }
        setAdapter();
    }



    private void setAdapter() {

        // The callback is reached only through the delete text, the one view the adapter wires to
        // its own onClick.
        adapter = new TongZhiAdapter(getApplicationContext(), ilist, new BaseAdapterUtil.ButtonCallBack() {
            @Override
            public void click(View v) {
                final TongZhi.Inform inform = ilist.get((Integer) v.getTag());
                int id = inform.getId();
                // Reuses the Surl field, replacing the list query with the delete URL for this
                // notice's id.
                Surl = "http://learnserver.example:9080/leexuewar/DelectMessage?id=" + id;
                HttpUtil.getConn(getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {
                    @Override
                    public void doParse(String response, int sig) {
                        ShouCangState state = GsonUtil.jsonParse(response, ShouCangState.class);
                        // Any non-zero code leaves the notice in the list.
                        if (state.returnCode == 0) {
                            // The item tapped is removed: the tag may point elsewhere by now.
                            // notifyDataSetInvalidated rebuilds the rows from the shortened list.
                            ilist.remove(inform);
                            adapter.notifyDataSetInvalidated();
                        }
                    }
                });
            }
        });
        lv_tongzhi.setAdapter(adapter);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bianji_gwc://编辑
                // Each tap swaps the label and the edit flags, then redraws the existing rows so
                // every row picks up the new visibility of its delete area.
                if (flagForbj) {
                    bianji.setText("编辑");
                    bFlag = false;
                    flagForbj = false;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (!flagForbj) {
                    bianji.setText("完成");
                    bFlag = true;
                    flagForbj = true;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    class TongZhiAdapter extends BaseAdapterUtil<TongZhi.Inform> implements View.OnClickListener {

        private ButtonCallBack callback;

        public TongZhiAdapter(Context context, List<TongZhi.Inform> mData, ButtonCallBack callback) {
            super(context, mData, callback);
            this.callback = callback;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_tongzhi, null);
                holder.xhd = (ImageView) convertView.findViewById(R.id.xhd);
                holder.tv_tz_title = (TextView) convertView.findViewById(R.id.tv_tz_username);
                holder.tv_tz_time = (TextView) convertView.findViewById(R.id.tv_tz_time);
                holder.tv_tz_content = (TextView) convertView.findViewById(R.id.tv_tz_xiangqing);
                holder.ll_tzsc = (LinearLayout) convertView.findViewById(R.id.ll_tzsc);
                holder.tv_tz_del = (TextView) convertView.findViewById(R.id.tv_tz_del);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Title, ctime and content are dereferenced with toString, so each must be non-null
            // for the row to bind.
            holder.tv_tz_title.setText(mData.get(position).getTitle().toString());
            holder.tv_tz_time.setText(CommonUtil.getStrTime(mData.get(position).getCtime().toString()));
            final String content = mData.get(position).getCentent().toString();
            // The position tag is reset on every bind so a recycled row's delete control points at
            // its current notice.
            holder.tv_tz_del.setTag(position);
            // Outside edit mode the delete area is only hidden. A listener attached earlier stays
            // on the view but cannot be tapped while the area is gone.
            if (!bFlag) {
                holder.ll_tzsc.setVisibility(View.GONE);
            } else if (bFlag) {
                holder.ll_tzsc.setVisibility(View.VISIBLE);
                holder.tv_tz_del.setOnClickListener(this);
            }

            // zt 0 shows the xhd indicator and 1 hides it. Any other value keeps whatever
            // visibility the recycled row last had.
            int zt = mData.get(position).getZt();
            if (content != null) {
                holder.tv_tz_content.setText(content);

            }

            if (zt == 0) {
                holder.xhd.setVisibility(View.VISIBLE);
            }
            if (zt == 1) {
                holder.xhd.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind, so it always opens the notice at this row's
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("inform", mData.get(position));
                    Intent intent = new Intent(context, TongZhiXiangQingActivity.class);
                    intent.putExtras(bundle);
                    // The adapter holds the application context, and starting an activity from a
                    // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });


            return convertView;
        }

        @Override
        public void onClick(View v) {
            callback.click(v);
        }


    }

    /**
     * Holds a notice row's child views and is stored as the row's tag so recycled rows skip the
     * lookups.
     */
    class ViewHolder {
        ImageView xhd;
        TextView tv_tz_title;
        TextView tv_tz_time;
        TextView tv_tz_content;
        LinearLayout ll_tzsc;
        TextView tv_tz_del;
    }


}
