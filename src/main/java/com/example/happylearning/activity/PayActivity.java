/*
 * Confirms and pays an order described by a serialized GouMaiParam. showOrder turns the order kind
 * code (0 to 3) into a heading, an item text and a total. The confirm button hands the query
 * string built by order() to BillingClient.pay. Success closes the screen with a toast; failure
 * leaves it open so the user can try again.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.billing.BillingClient;
import com.example.happylearning.R;
import com.example.happylearning.modle.GouMaiParam;
import com.example.happylearning.modle.GouWuChe;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付界面：显示订单（培优0、直播1、平安校园2、购物车3），通过支付服务付款
 */
public class PayActivity extends Activity {
	@ViewInject(R.id.ib_return)
	private ImageView ib_return;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_pay_title)
	private TextView tv_pay_title;
	@ViewInject(R.id.tv_pay_items)
	private TextView tv_pay_items;
	@ViewInject(R.id.tv_pay_price)
	private TextView tv_pay_price;
	@ViewInject(R.id.tv_pay_confirm)
	private TextView tv_pay_confirm;
	/**
	 * Read in onCreate before showOrder, which dereferences it directly.
	 */
	private GouMaiParam gmParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		ViewUtils.inject(this);
		gmParam = (GouMaiParam) getIntent().getSerializableExtra("gmParam");
		tv_title.setText("确认订单");
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showOrder();
		tv_pay_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BillingClient.pay(order(), new BillingClient.PayListener() {
					@Override
					public void onPayResult(boolean success) {
						if (success) {
							Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "支付失败，订单未支付", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	// 订单内容
	private void showOrder() {
		String items = "";
		// A code outside 0 to 3 matches no case and leaves the item text empty.
		switch (gmParam.getGMcode()) {
		case 0:
			items = "培优课程　" + gmParam.getCidname() + "　" + gmParam.getBidname();
			break;
		case 1:
			items = "直播课程　" + gmParam.getCidname() + "　" + gmParam.getBidname();
			break;
		case 2:
			// Index 0 is empty, so leibie values 1 to 3 map to a month, a term and a year; for
			// example leibie 2 shows 一个学期.
			String[] times = { "", "一个月", "一个学期", "一年" };
			items = gmParam.getNianji() + gmParam.getBanji() + "　" + times[gmParam.getPeace_leibie()];
			break;
		case 3:
			for (GouWuChe.GouWuInfo info : gmParam.getGlist()) {
				// One line per cart item; the trim below removes the trailing newline from the
				// last one.
				items += info.getTitle() + "　￥" + info.getPrice() + "\n";
			}
			break;
		}
		// Cart orders get a fixed heading because they span several items; other kinds use the
		// order's own title.
		tv_pay_title.setText(gmParam.getGMcode() == 3 ? "购物车结算" : gmParam.getTitle());
		tv_pay_items.setText(items.trim());
		tv_pay_price.setText("合计：￥" + gmParam.getPrice());
	}

	// 交给支付服务的订单参数，付款后由支付服务通知后台
	private String order() {
		// The course id and class names go through enc, while the user id and price are appended
		// unencoded.
		String order = "code=" + gmParam.getGMcode() + "&cid=" + enc(gmParam.getCid()) + "&sid=" + gmParam.getUserid()
				+ "&price=" + gmParam.getPrice();
		// Campus orders (code 2) carry class and period fields and no items list.
		if (gmParam.getGMcode() == 2) {
			return order + "&classid=" + gmParam.getClassid() + "&leibie=" + gmParam.getPeace_leibie() + "&nianji="
					+ enc(gmParam.getNianji()) + "&banji=" + enc(gmParam.getBanji());
		}
		String items = "";
		// Cart orders list every item as leixing_id joined by commas with no leading comma, e.g.
		// items (1,5) and (2,9) give "1_5,2_9"; code 0 or 1 sends one item, e.g. code 0 with pyid
		// 12 gives "1_12".
		if (gmParam.getGMcode() == 3) {
			for (GouWuChe.GouWuInfo info : gmParam.getGlist()) {
				items += (items.length() > 0 ? "," : "") + info.getLeixing() + "_" + info.getId();
			}
		} else {
			// 培优为1，直播为2
			items = (gmParam.getGMcode() + 1) + "_" + gmParam.getPyid();
		}
		return order + "&items=" + items;
	}

	private String enc(String s) {
		try {
			// A null field becomes an empty value rather than the text "null"; UTF-8 support is
			// required on every Java platform, so the catch branch is not reached in practice.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
