/*
 * Teacher login page, built like the student page but with type "1". initView inflates the shared
 * login layout, injects its widgets and sets this object as click listener. onClick rebuilds the
 * login URL from the trimmed inputs and passes to changeView, which opens ForgetPass or checks the
 * inputs and calls getConn. getConn caches the asynchronous reply and gives it to doParse. doParse
 * saves the username, password and type, then opens BundlePhone or MainActivity depending on the
 * returned phone number.
 */
package com.example.happylearning.loginpage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.activity.BundlePhone;
import com.example.happylearning.activity.ForgetPass;
import com.example.happylearning.base.BasePager;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.loglibrary.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

public class LoginPager_teacher extends BasePager implements
        android.view.View.OnClickListener {
    /**
     * Used as the type query parameter, as the stored "type" preference and as an extra for
     * BundlePhone and ForgetPass.
     */
    private String type = "1";    
    private View view;
    @ViewInject(R.id.login_user)
    private EditText login_user;
    @ViewInject(R.id.login_passwd)
    private EditText login_pass;
    @ViewInject(R.id.login_confirm)
    private Button login_confirm;
    private String Surl;
    @ViewInject(R.id.login_forward)
    private TextView login_forward;
    /**
     * Replaced on every click with the trimmed field text; doParse saves the password value from
     * the latest click.
     */
    private String name;
    private String password;
    /**
     * Filled only by doParse; teacher stays null until a successful login, which changeView relies
     * on when choosing a name.
     */
    private User_Teacher u_teacher;
    private User_Teacher.Teacher teacher;

    public LoginPager_teacher(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.login_fragment_pager, null);
        // Must precede initV, which dereferences the injected button and link.
        ViewUtils.inject(this, view);
        initV();
        return view;
    }

    private void initV() {
        login_confirm.setOnClickListener(this);
        login_forward.setOnClickListener(this);

    }

    @Override
    public void initData() {
    }

    /**
     * Called for both views, so the URL is rebuilt on each click. Uri.encode keeps characters such
     * as spaces or "&" in the inputs from breaking the query, e.g. "x&y" becomes "x%26y".
     */
    @Override
    public void onClick(View v) {
        // 初始化网络请求链接
        name = login_user.getText().toString().trim();
        password = login_pass.getText().toString().trim();
        Surl = "http://learning.example:9080/app/Login" + "?type=" + type + "&username=" + Uri.encode(name) + "&password="
                + Uri.encode(password);
        changeView(v.getId());
    }

    private void changeView(int id) {
        switch (id) {
            case R.id.login_forward:
                Intent p_intent = new Intent(context, ForgetPass.class);
                p_intent.putExtra("type", type);
                // 未登录时使用输入框中的用户名
                p_intent.putExtra("name", teacher != null ? teacher.getUser() : name);
                p_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(p_intent);
                break;
            case R.id.login_confirm:
                // Trimmed values are checked, so a field holding only spaces counts as empty and
                // no request goes out.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, "请输入用户名", Toast.LENGTH_SHORT)
                            .show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    getConn(Surl);
                }
                break;
        }
    }

    /**
     * Fetches the Surl field set by the last onClick; onResponse caches the raw text under
     * HttpUtil.cacheKey(Surl) before parsing it.
     */
    protected void getConn(String url) {
        OkHttpClientManager.getAsyn(Surl, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure only the exception message is shown; teacher and the preferences keep
                // their earlier values.
                Toast.makeText(context, e.getMessage(), 1000).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logI(MainActivity.class, response);
                SharedpreferencesUtil.setStringSP(context, HttpUtil.cacheKey(Surl), response);
                doParse(response);
            }
        });
    }

    /**
     * A null parse result or a returnCode other than 0 ends in the failure toast with nothing
     * saved.
     */
    protected void doParse(String result) {
        u_teacher = GsonUtil.jsonParse(result, User_Teacher.class);
        if (u_teacher != null && u_teacher.returnCode == 0) {
            teacher = u_teacher.datas;
            String phnum = teacher.getTel();
            SharedpreferencesUtil.setStringSP(context,
                    "login_username", teacher.getUser());
            SharedpreferencesUtil.setStringSP(context,
                    "login_password", password);
            SharedpreferencesUtil.setStringSP(context, "type",
                    type);
            // A missing phone number, or one rejected by CommonUtil.isMobileNO, sends the user to
            // BundlePhone to bind one; otherwise MainActivity starts.
            if (TextUtils.isEmpty(phnum) || !CommonUtil.isMobileNO(phnum)) {
                // 跳转绑定手机号页面
                Intent intent = new Intent(context, BundlePhone.class);
                intent.putExtra("type", type);
                intent.putExtra("username", teacher.getUser());
                // Needed so startActivity succeeds when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // 跳转个人界面
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                System.exit(0);
            }
        } else {
            Toast.makeText(context, "登录失败，请检查用户名和密码", Toast.LENGTH_SHORT).show();
        }
    }
}
