/*
 * Shows one notice received as the "inform" extra with its title, formatted time and body. While
 * building the view it also sends the notice id to the SetMessageszt endpoint. The parsed return
 * code is stored in a local variable, and the screen does not change based on the response.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.happylearning.R;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.modle.TongZhi;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;

/**
 * 通知详情
 */
public class TongZhiXiangQingActivity extends Activity {

    private ImageView ib_return;
    private TongZhi.Inform inform;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_content;
    private TextView tv_title;
    private String Surl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tongzhixiangqing);
        // initView dereferences inform immediately, so the intent has to carry this extra.
        inform = (TongZhi.Inform) getIntent().getSerializableExtra("inform");
        initView();

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_tzxq_name);
        tv_time = (TextView) findViewById(R.id.tv_tzxq_time);
        tv_content = (TextView) findViewById(R.id.tv_tzxq_content);
        tv_name.setText(inform.getTitle());
        // Formats ctime with the same CommonUtil.getStrTime call the list rows use.
        tv_time.setText(CommonUtil.getStrTime(inform.getCtime()));
        tv_content.setText(inform.getCentent());
        ib_return = (ImageView) findViewById(R.id.ib_return);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("通知");
        ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result.
                finish();
            }
        });
        // Sent on every creation of this screen, so opening the notice with id 42 twice sends
        // id=42 twice.
        Surl = "http://learnserver.example:9080/leexuewar/SetMessageszt?id=" + inform.getId();
        HttpUtil.getConn(getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {
            @Override
            public void doParse(String response, int sig) {
                ShouCangState state = GsonUtil.jsonParse(response, ShouCangState.class);
                int returnCode = state.returnCode;
            }
        });
    }

}
