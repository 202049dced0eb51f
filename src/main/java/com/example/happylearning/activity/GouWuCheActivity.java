/*
 * Shows the user's shopping cart as a pull-to-refresh list, reloaded from the server on every
 * resume by merging two item lists from one response. Each row's check box feeds the shared
 * selectid map, keyed by list position, and the listeners keep a running total in both prices and
 * fmap's "price" entry, shown in the footer. An edit toggle swaps the total and checkout controls
 * for favorite and delete controls, which act on every selected item. Checkout packs the selection
 * and total into a GouMaiParam for PayActivity; delete sends one request per item and reloads the
 * cart after each success.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.R;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.GouMaiParam;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.modle.PeiYouModel;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

/**
 * 购物车界面类
 */
public class GouWuCheActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.ib_return)
	private ImageView ib_return;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_bianji_gwc)
	private TextView bianji;

	@ViewInject(R.id.tv_gwc_jg)
	private TextView tv_gwc_jg;
	@ViewInject(R.id.tv_gwc_quanxuan)
	private TextView tv_gwc_quanxuan;
	@ViewInject(R.id.tv_gwc_js)
	private TextView tv_gwc_js;
	@ViewInject(R.id.tv_gwc_sc)
	private TextView tv_gwc_sc;
	@ViewInject(R.id.tv_gwc_scs)
	private TextView tv_gwc_scs;
	@ViewInject(R.id.cb_gwc)
	private CheckBox cb_gwc;

	@ViewInject(R.id.ll_checkall)
	private LinearLayout ll_checkall;
	
	
	@ViewInject(R.id.plv_my_class)
	private PullToRefreshListView pullLV;
	private String Surl;
	private User_Teacher.Teacher user;// 接受的对象
	private String type;// 接受的类型
	private Adapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so a reused
	 * adapter sees new data without being rebuilt.
	 */
	private List<GouWuInfo> array = new ArrayList<GouWuInfo>();
	private GouMaiParam gmParam;
	/**
	 * Selected items keyed by row position as a string, so checking the same row twice overwrites
	 * rather than duplicates.
	 */
	private HashMap<String, GouWuChe.GouWuInfo> selectid = new HashMap<String, GouWuChe.GouWuInfo>();
	int j = 0;
	/**
	 * True while edit mode shows the favorite and delete controls instead of total and checkout.
	 */
	boolean flagForbj = false;
	int size;// －－－－－－－－－－－－－－－－－－－－－－－－公用数据－－－－－－－－－－－－
	int totalCount;
	int i = 1;
	int pages = 1;
	/**
	 * checkall sets every row's box on each redraw; uncheckall is a one-shot flag telling the next
	 * unchecked box to clear the whole selection.
	 */
	boolean checkall;
	boolean uncheckall;
	boolean ischoose;
	/**
	 * Running total of selected prices, rounded to cents after every change.
	 */
	float prices = 0;
	/**
	 * The "price" entry mirrors prices as a string; checkout parses it as the amount to pay.
	 */
	HashMap<String, String> fmap = new HashMap<String, String>();
	boolean isChecked = false;
	/**
	 * Records positions that were checked; the value stored is always true.
	 */
	HashMap<String, Boolean> bmap = new HashMap<String, Boolean>();

	// 合计保留到分，免得浮点误差显示成 220.79999
	private static float toCent(float price) {
		// Math.round gives whole cents, then dividing by 100f restores the unit, e.g. 220.79999
		// becomes 22080 and then 220.8.
		return Math.round(price * 100) / 100f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and ViewUtils.inject needs the
		// inflated layout to find the annotated views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gouwuche);
		ViewUtils.inject(this);
		// Every request URL below is built from this user's c_id and id and the type string.
		user = (User_Teacher.Teacher) getIntent().getSerializableExtra("user");
		type = getIntent().getStringExtra("type");

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebinds titles and listeners each time the screen becomes visible.
		retrunBacke();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reloads on every resume, so returning from payment or a detail screen shows the server's
		// current cart.
		initData();

	}

	// 初始化界面
	private void retrunBacke() {

		tv_title.setText("购物车");
		bianji.setText("编辑");
		bianji.setVisibility(View.VISIBLE);
		bianji.setOnClickListener(this);
		ll_checkall.setOnClickListener(this);
		// Kept unclickable until gethttp receives data, because the check-all handler calls
		// adapter, which is null before then.
		ll_checkall.setClickable(false);

		tv_gwc_js.setOnClickListener(this);
		tv_gwc_sc.setOnClickListener(this);
		tv_gwc_scs.setOnClickListener(this);

		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));// 通过代码修改图片
		ib_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 0 is reported to whichever screen started the cart.
				setResult(0);
				finish();
			}
		});

	}

	// 监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bianji_gwc:
			// Toggles edit mode: edit shows favorite and delete, normal shows total and checkout.
			if (flagForbj) {
				bianji.setText("编辑");
				tv_gwc_sc.setVisibility(View.GONE);
				tv_gwc_scs.setVisibility(View.GONE);
				tv_gwc_jg.setVisibility(View.VISIBLE);
				tv_gwc_js.setVisibility(View.VISIBLE);
				flagForbj = false;
			} else if (!flagForbj) {
				bianji.setText("完成");
				tv_gwc_sc.setVisibility(View.VISIBLE);
				tv_gwc_scs.setVisibility(View.VISIBLE);
				tv_gwc_jg.setVisibility(View.GONE);
				tv_gwc_js.setVisibility(View.GONE);
				flagForbj = true;
			}

			break;

		case R.id.ll_checkall:
			if (checkall) {
				checkall = false;
				// Setting uncheckall makes the first box that turns off during the redraw clear
				// the whole selection at once.
				uncheckall = true;
				cb_gwc.setChecked(checkall);
				adapter.notifyDataSetChanged();

			} else if (!checkall) {
				checkall = true;
				uncheckall = false;
				cb_gwc.setChecked(checkall);
				adapter.notifyDataSetChanged();

			}
			break;

		case R.id.tv_gwc_sc:
			for (final String key : selectid.keySet()) {
				// The item is captured here because Surl is a shared field that later iterations
				// rewrite before this callback runs.
				final GouWuInfo item = selectid.get(key);

				// Type 1 items are checked and favorited with leixing=3, type 2 with leixing=4;
				// other types are skipped.
				if (selectid.get(key).getLeixing() == 1) {
					Surl = "http://learning.example:9080/appwar/GetIsShouCang?leixing=3" + "&cId=" + user.getC_id() + "&type=" + type + "&sid=" + user.getId() + "&vId=" + selectid.get(key).getId();
					HttpUtil.getConn(GouWuCheActivity.this.getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {

						@Override
						public void doParse(String response, int sig) {
							ShouCangState scstate = GsonUtil.jsonParse(response, ShouCangState.class);
							// From the check request, returnCode 0 means the item is already
							// favorited; any other code goes on to the favorite request.
							if (scstate.returnCode == 0) {

								Toast.makeText(getApplicationContext(), "您已收藏该课程", Toast.LENGTH_SHORT).show();
							} else {
								Surl = "http://learning.example:9080/appwar/ShouCangVideo?leixing=3" + "&cId=" + user.getC_id() + "&type=" + type + "&sid=" + user.getId() + "&vId=" + item.getId();
								HttpUtil.getConn(GouWuCheActivity.this.getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {

									@Override
									public void doParse(String response, int sig) {
										ShouCangState stateSC = GsonUtil.jsonParse(response, ShouCangState.class);
										if (stateSC.returnCode == 0) {
											Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}
					});

				} else if (selectid.get(key).getLeixing() == 2) {
					Surl = "http://learning.example:9080/appwar/GetIsShouCang?leixing=4" + "&cId=" + user.getC_id() + "&type=" + type + "&sid=" + user.getId() + "&vId=" + selectid.get(key).getId();
					HttpUtil.getConn(GouWuCheActivity.this.getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {

						@Override
						public void doParse(String response, int sig) {
							ShouCangState scstate = GsonUtil.jsonParse(response, ShouCangState.class);
							if (scstate.returnCode == 0) {

								Toast.makeText(getApplicationContext(), "您已收藏该课程", Toast.LENGTH_SHORT).show();
							} else {
								Surl = "http://learning.example:9080/appwar/ShouCangVideo?leixing=4" + "&cId=" + user.getC_id() + "&type=" + type + "&sid=" + user.getId() + "&vId=" + item.getId();
								HttpUtil.getConn(GouWuCheActivity.this.getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {

									@Override
									public void doParse(String response, int sig) {
										ShouCangState stateSC = GsonUtil.jsonParse(response, ShouCangState.class);
										if (stateSC.returnCode == 0) {
											Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}
					});
				}
			}
			break;
		case R.id.tv_gwc_js:

			// With nothing selected, checkout stops at a toast; duration 0 is the short length.
			if (selectid.isEmpty()) {
				Toast.makeText(getApplicationContext(), "请选择要结算的课程", 0).show();
				break;
			}
			List<GouWuInfo> glist = new ArrayList<GouWuChe.GouWuInfo>();
			// The total comes from fmap, which the row listeners keep in step with the selection.
			float pc = Float.valueOf(fmap.get("price"));
			for (String key : selectid.keySet()) {
				glist.add(selectid.get(key));
			}

			gmParam = new GouMaiParam(3, user.getC_id(), user.getId(), pc, glist);

			Intent intent = new Intent(this, PayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("gmParam", gmParam);
			intent.putExtras(bundle);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 以新任务栈方式启动
			startActivity(intent);
			break;
		case R.id.tv_gwc_scs:
			for (final String key : selectid.keySet()) {
				// One delete request is sent per selected item, carrying that item's type and id.
				Surl = "http://learning.example:9080/App_war/deletegouwuche?cid=" + user.getC_id() + "&sid=" + user.getId() + "&leixing=" + selectid.get(key).getLeixing() + "&vid=" + selectid.get(key).getId();
				HttpUtil.getConn(GouWuCheActivity.this.getApplicationContext(), Surl, 1, new HttpUtil.DoParse() {

					@Override
					public void doParse(String response, int sig) {
						ShouCangState state = GsonUtil.jsonParse(response, ShouCangState.class);
						// 判断返回的状态码 请求成功
						if (state.returnCode == 0) {
							Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
							// The key may already be gone, for example if the row was unchecked
							// before the response arrived, so 0 is subtracted then; e.g. a total
							// of 30.5 minus 10.5 gives 20.0.
							float price = selectid.containsKey(key) ? selectid.get(key).getPrice() : 0;
							prices = toCent(prices - price);
							fmap.put("price", String.valueOf(prices));
							tv_gwc_jg.setText("合计：￥" + prices);
							selectid.remove(key);
							Surl = "http://learning.example:9080/appwar/MyGwcData?" + "cId=" + user.getC_id() + "&" + "sid=" + user.getId();
							// Each successful delete triggers its own reload, so deleting three
							// items reloads three times.
							gethttp(Surl);
						}
					}
				});

			}

			break;
		}
	}

	// 加载购物车数据
	private void initData() {
		Surl = "http://learning.example:9080/appwar/MyGwcData?" + "cId=" + user.getC_id() + "&" + "sid=" + user.getId();
		gethttp(Surl);

	}

	// 请求网络
	public void gethttp(String url) {

		HttpUtil.getConn(GouWuCheActivity.this.getApplicationContext(), url, 1, new HttpUtil.DoParse() {

			@Override
			public void doParse(String response, int sig) {
				// 用GsonUtil解析json数据

				PeiYouModel py = GsonUtil.jsonParse(response, PeiYouModel.class);
				// 判断返回状态码，请求成功
				if (py.returnCode == 0) {

					// Pdatas go first, then Ldatas, so positions of the second group follow the
					// first group.
					array.clear();
					array.addAll(py.Pdatas);
					array.addAll(py.Ldatas);

					// 判断数据是否为空
					if (array != null) {

						// 判断是否勾选
						if (selectid.isEmpty()) {

							// With no selection a fresh adapter is set, forcing every row to be
							// rebuilt from the new data.
							adapter = new Adapter(getApplicationContext(), array);
							pullLV.getRefreshableView().setAdapter(adapter);

						} else {

							// With a selection the existing adapter is only notified, reusing the
							// refilled array.
							if (adapter == null) {
								adapter = new Adapter(getApplicationContext(), array);
								pullLV.getRefreshableView().setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
						// Data is now present, so the check-all row may act on the adapter.
						ll_checkall.setClickable(true);
					}
				} else if (py.returnCode == -1) {
					// Codes -1 to -3 only stop the refresh indicator and leave the list as it was.
					pullLV.onRefreshComplete();

				} else if (py.returnCode == -2) {
					pullLV.onRefreshComplete();

				} else if (py.returnCode == -3) {
					pullLV.onRefreshComplete();

				} else if (py.returnCode == -4) {
					// Code -4 means an empty cart: the list is emptied and a new adapter shows no
					// rows.
					pullLV.onRefreshComplete();
					array.clear();
					adapter = new Adapter(getApplicationContext(), array);
					pullLV.getRefreshableView().setAdapter(adapter);
					Toast.makeText(getApplicationContext(), "空空如也~~~!", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Binds cart items to rows and turns check-box changes into updates of selectid, prices, fmap
	 * and the footer total.
	 */
	class Adapter extends BaseAdapterUtil<GouWuChe.GouWuInfo> {

		private AnimateFirstDisplayListener listener;
		/**
		 * Caches images on disk and in memory and shows the same placeholder while loading, for an
		 * empty URI and on failure.
		 */
		private DisplayImageOptions options = // 配置图片加载和显示选项
		new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory().showStubImage(R.drawable.bg_listview).showImageForEmptyUri(R.drawable.bg_listview).showImageOnFail(R.drawable.bg_listview)
				.build();

		public Adapter(Context context, List<GouWuInfo> mData) {
			super(context, mData);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// listview的优化
			ViewHolder holder = null;
			// Rows are inflated once and their views kept in a ViewHolder tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_gouwuche_list, null);
				holder.gouwuche_text_title = (TextView) convertView.findViewById(R.id.gouwuche_text_title);
				holder.gouwuche_text_nianji = (TextView) convertView.findViewById(R.id.gouwuche_text_nianji);
				holder.gouwuche_text_kecheng = (TextView) convertView.findViewById(R.id.gouwuche_text_kecheng);
				holder.gouwuche_price = (TextView) convertView.findViewById(R.id.gouwuche_price);
				holder.gouwuche_item_img = (ImageView) convertView.findViewById(R.id.gouwuche_item_img);
				holder.gouwuche_box = (CheckBox) convertView.findViewById(R.id.gouwuche_box);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.gouwuche_text_title.setText(mData.get(position).getTitle());
			holder.gouwuche_text_nianji.setText(mData.get(position).getCidname());
			holder.gouwuche_text_kecheng.setText(mData.get(position).getBidname());

			float price = mData.get(position).getPrice();
			holder.gouwuche_price.setText("￥" + String.valueOf(price));

			// The item holds a relative picture path that is appended to the site host.
			ImageLoader.getInstance().displayImage("http://www.learning.example" + mData.get(position).getPic(), holder.gouwuche_item_img, options, listener);
			holder.gouwuche_box.setTag(position);

			// Every bind forces the box to the global check-all state, so a rebound row shows
			// checkall rather than its own earlier tick.
			if (checkall) {
				holder.gouwuche_box.setChecked(true);
			} else if (!checkall) {
				holder.gouwuche_box.setChecked(false);
			}

			// A new listener is attached on every bind, capturing this row's position.
			holder.gouwuche_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {

						ischoose = true;
						uncheckall = false;// 有勾选，全不选的重绘已过
						bmap.put(String.valueOf(position), ischoose);
						// The total is rebuilt from scratch over the whole selection, e.g. items
						// at 10.5 and 20 give 30.5 however often they were checked.
						prices = 0;
						// 判断是否全选
						if (checkall) {
							// Under check-all every row is added, not just this one, so the first
							// box checked in a redraw selects all.
							for (int i = 0; i < mData.size(); i++) {
								selectid.put(String.valueOf(i), mData.get(i));
							}
						} else if (!checkall) {

							selectid.put(String.valueOf(position), mData.get(position));
						}

						for (final Entry<String, GouWuChe.GouWuInfo> entry : selectid.entrySet()) {

							float price = entry.getValue().getPrice();
							prices = toCent(prices + price);
							tv_gwc_jg.setText("合计：￥" + prices);
							fmap.put("price", String.valueOf(prices));

						}
					} else {

						// Clearing everything on the first unchecked box of an uncheck-all redraw,
						// then resetting the flag, keeps later unchecks in the same redraw from
						// subtracting again.
						if (uncheckall && !checkall) {
							selectid.clear();
							fmap.put("price", "");
							tv_gwc_jg.setText("合计：￥0.0");
							uncheckall = false;
						} else {

							// Outside uncheck-all, only this row's price is subtracted from the
							// stored total, or 0 if the row was not selected.
							if (!selectid.isEmpty()) {

								if (!fmap.isEmpty()) {
									String pric = fmap.get("price");
									float pr = Float.valueOf(pric);
									float price = selectid.containsKey(String.valueOf(position)) ? selectid.get(String.valueOf(position)).getPrice() : 0;
									float npric = toCent(pr - price);
									fmap.put("price", String.valueOf(npric));
									prices = npric;
									tv_gwc_jg.setText("合计：￥" + String.valueOf(npric));

								} else {
									tv_gwc_jg.setText("合计：￥0.0");
								}

							}

							// Removal comes after the subtraction so the price lookup above still
							// finds the entry.
							selectid.remove(String.valueOf(position));

						}

					}

				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping a row opens a detail screen chosen by type: 1 passes the item and
					// ids as extras, 2 passes the item and the whole user; other types do nothing.
					if (mData.get(position).getLeixing() == 1) {

						Intent intent = new Intent(context, VideoDetailActivity_py.class);
						// 携带对象
						Bundle bundle = new Bundle();
						bundle.putSerializable("peiyoudata", mData.get(position));
						intent.putExtra("cid", user.getC_id());
						intent.putExtra("userid", user.getId());
						intent.putExtra("type", type);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}

					if (mData.get(position).getLeixing() == 2) {

						Intent intent = new Intent(context, VideoDetailActivity_zb.class);
						// 携带对象
						Bundle bundle = new Bundle();
						bundle.putSerializable("zhibodata", mData.get(position));
						bundle.putSerializable("user", user);
						intent.putExtra("type", type);
						intent.putExtras(bundle);
						startActivityForResult(intent, 2);
					}
				}
			});

			return convertView;
		}

		/**
		 * Fades each image in only the first time its URI finishes loading; the synchronized list
		 * remembers URIs already shown.
		 */
		private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						// Runs the fade over 10000 milliseconds.
						FadeInBitmapDisplayer.animate(imageView, 10000);
						displayedImages.add(imageUri);
					}
				}
			}
		}

		/**
		 * Holds a row's child views so recycled rows can be rebound without another lookup.
		 */
		class ViewHolder {

			TextView gouwuche_text_title;
			TextView gouwuche_text_nianji;
			TextView gouwuche_text_kecheng;
			TextView gouwuche_price;
			ImageView gouwuche_item_img;
			CheckBox gouwuche_box;
		}

	}

}
