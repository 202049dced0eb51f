/*
 * Shows a teacher's homework list, loaded from the server each time the fragment resumes, and lets
 * the teacher view or publish each item. Each row has two buttons that report to a shared
 * callback: one opens ZuoYeChaKanActivity with that item's questions, the other opens openDialog.
 * openDialog fetches the teacher's classes and students into two grids, collects a deadline plus
 * selected class ids and student ids, and sends them to the server. The arguments read in
 * onCreateView must be in place before onResume calls initV. Requests share the Surl field, and
 * the list field backs the row adapter.
 */
package com.example.happylearning.fragment.myzuoye;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.R;
import com.example.happylearning.activity.ZuoYeChaKanActivity;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.FaBu_GetBJandStu;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.modle.ZuoYe_Tea;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyZuoye_tea extends Fragment {
	/**
	 * Bound by ViewUtils.inject in onCreateView, so it is null until that call runs.
	 */
	@ViewInject(R.id.plv_my_class1)
	private PullToRefreshListView pullLV;
	private View view;
	/**
	 * Surl is overwritten before every request, by initV, openDialog and the publish button alike.
	 */
	private String type,Surl;
	private Dialog dia;
	/**
	 * Kept as a field because GridAdapter.setcurrentItem invalidates this instance, not the
	 * adapter it is called on.
	 */
	GridAdapter gadapter;
	
	private User_Teacher.Teacher user;
	private ZuoYeAdapter adapter;
	private ZuoYe_Tea zuoye;
	/**
	 * Backs the row adapter; cleared and refilled on every successful load, and row positions
	 * stored in view tags index into it.
	 */
	private List<ZuoYe_Tea.FaBuZuoYe> list = new ArrayList<ZuoYe_Tea.FaBuZuoYe>();
	/**
	 * Shared toggle flag, recomputed from param_stu on every student tap.
	 */
	boolean ischoose = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.class_myclass_pullv1, container, false);
		ViewUtils.inject(this, view);
		Bundle bundle = getArguments();//从activity传过来的Bundle
		// Requires the arguments bundle to hold a Serializable "user"; without a bundle
		// getArguments returns null and this line throws.
		user = (User_Teacher.Teacher) bundle.getSerializable("user");
		type = bundle.getString("type");
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes returning to the fragment refresh the list.
		initV();
	}
	private void initV() {
		Surl="http://homework.example:9080/leexuewar/TeaHomework?cId="+user.getC_id();
		HttpUtil.getConn(getActivity(), Surl, 1, new HttpUtil.DoParse() {

			@Override
			public void doParse(String response, int sig) {
				// The response can arrive after the fragment is detached; getActivity is then null
				// and all UI work is skipped.
				if (getActivity() == null) {
					return;
				}
				switch (sig) {
					case 1:
						zuoye = GsonUtil.jsonParse(response, ZuoYe_Tea.class);
						// Only returnCode 0 replaces the list; -3 just stops the pull-to-refresh
						// indicator, and other codes change nothing.
						if (zuoye.returnCode == 0) {

							list.clear();
							if (zuoye.datas!=null) {
								list.addAll(zuoye.datas);
								// A new adapter is built on each load; the callback finds the
								// clicked item through the position that getView stores in the
								// button's tag.
								adapter = new ZuoYeAdapter(getActivity(), list, new BaseAdapterUtil.ButtonCallBack() {
									@Override
									public void click(View v) {
										switch (v.getId()) {
											case R.id.fubu_img_b:
												openDialog(list.get((int) v.getTag()));
												break;
											case R.id.chakan_img_b:
												Bundle bundle = new Bundle();
												// The questions list goes under the key "allquest",
												// and the cast requires its runtime type to be
												// Serializable.
												bundle.putSerializable("allquest",(Serializable) list.get((int) v.getTag()).getQuestions());
												Intent intent=new Intent(getActivity(), ZuoYeChaKanActivity.class);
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
								pullLV.onRefreshComplete();
							}
						} else if (zuoye.returnCode == -3) {
							pullLV.onRefreshComplete();
						}
						break;

					default:
						break;
				}

			}
		});
	}

	/**
	 * Builds and shows the publish dialog for one homework item. All selection state lives in
	 * local final lists captured by the listeners, so each opening of the dialog starts empty.
	 */
	public void openDialog(final ZuoYe_Tea.FaBuZuoYe fabu) {

		final Context context=getActivity();
		dia = new Dialog(context,R.style.edit_AlertDialog_style);
		dia.setContentView(R.layout.activity_start_dialog);
		final TextView et_dia_lasttime = (EditText)dia.findViewById(R.id.et_dia_lasttime);//截止时间
		// The date picker opens only when the field gains focus, so tapping it again while it
		// already has focus opens nothing.
		et_dia_lasttime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					 Calendar calendar = Calendar.getInstance();//生成一个日历对象
					DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
					                      int monthOfYear, int dayOfMonth) {
						        // monthOfYear is zero-based, hence the +1; month index 2 and day 5
						        // give year-3-5, with no zero padding.
						        String time= new StringBuilder().append(year)
						                .append("-").append(monthOfYear + 1).append("-").append(dayOfMonth)
						                .toString();
						        et_dia_lasttime.setText(time);
					}

					};
			    // The picker starts on the current date.
			    Dialog dialog = new DatePickerDialog(context, callback, calendar.get(Calendar.YEAR),
			                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			            dialog.show();
				}

			}
		});
		final CheckBox rb_dia_all = (CheckBox)dia.findViewById(R.id.rb_dia_all);//选择班级的全部
		Button btn_fabu = (Button) dia.findViewById(R.id.tv_bm_fabu);//发布作业生成任务
		// allclass holds every class from the server; allstu holds the students of the class
		// currently tapped in the grid.
		final List<FaBu_GetBJandStu.ShoolClass> allclass = new ArrayList<FaBu_GetBJandStu.ShoolClass>();
		final List<User_Teacher.Teacher> allstu = new ArrayList<User_Teacher.Teacher>();
		final List<User_Teacher.Teacher> bufenstu=new ArrayList<User_Teacher.Teacher>();

		// 选中的ID
		final List<String>param_bj = new ArrayList<String>();
		final List<String>param_stu = new ArrayList<String>();

		final GridView gv = (GridView)dia.findViewById(R.id.gv_dia_banji);
		final GridView gv_stu = (GridView)dia.findViewById(R.id.gv_dia_student);
		Surl = "http://homework.example:9080/leexuewar/GetClassStu?tId="+user.getId();//获取可以发布作业的班级和学生
		HttpUtil.getConn(getActivity(), Surl, 1, new HttpUtil.DoParse() {
			@Override
			public void doParse(String response, int sig) {
				if (getActivity() == null) {
					return;
				}
				FaBu_GetBJandStu getbjandstu = GsonUtil.jsonParse(response, FaBu_GetBJandStu.class);
				// Only returnCode 0 fills the class grid; otherwise both grids stay empty.
				if (getbjandstu.returnCode == 0) {
					allclass.clear();
					allclass.addAll(getbjandstu.datas);
					gadapter=new GridAdapter(getActivity(), allclass);
					gv.setAdapter(gadapter);
					gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@SuppressLint("NewApi")
						AdapterView.OnItemClickListener itemlistener=new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
							                        int position, long id) {
								LinearLayout ll_dia_gvf=(LinearLayout) view.findViewById(R.id.ll_dia_gvf);
								String chooseid=String.valueOf(allstu.get(position).getId());
								ischoose = param_stu.contains(chooseid);
								if(ischoose){
									ll_dia_gvf.setBackground(getResources().getDrawable(R.drawable.shape_tv3));
									// 判断已经点击过学生项有没有点击过 如果点击了 就移除
									for (int i = 0; i < param_stu.size(); i++) {
										String sid = param_stu.get(i);
										if (sid.equals(chooseid)) {
											param_stu.remove(i);
										}
									}
									ischoose = false;
								} else {
									if (ischoose == false) {
										ll_dia_gvf.setBackground(getResources().getDrawable(R.drawable.shape_tv2));
										param_stu.add(chooseid);
										ischoose = true; // 设置为选定状态；
									}
								}
								// Logs the current individual selection after each tap.
								for (int j=0;j<param_stu.size();j++){
									Log.i("param::::", param_stu.get(j));
								}
							}
						};
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
						                        final int position, long id) {
							// Replaces allstu with the tapped class's users and rebuilds the
							// student grid; GridStuAdapter draws no selection state, so earlier
							// picks are not highlighted.
							allstu.clear();
							allstu.addAll(allclass.get(position).getUserList());
							final GridStuAdapter sadapter =new GridStuAdapter(getActivity(), allstu);
							// Highlights the tapped class cell.
							gadapter.setcurrentItem(position);
							gv_stu.setAdapter(sadapter);//加载学生表格
							gv_stu.setClickable(true);
							gv_stu.setFocusable(true);
							gv_stu.setEnabled(true);
							gv_stu.setOnItemClickListener(itemlistener);
							// Detaching the listener first keeps setChecked, which restores this
							// class's saved state, from firing the add/remove logic; a new
							// listener is attached afterwards.
							rb_dia_all.setOnCheckedChangeListener(null);
							rb_dia_all.setChecked(param_bj.contains(String.valueOf(allclass.get(position).getId())));
							rb_dia_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									// 当全选被选中后的操作
									// 获取对应班级的ID
									if (isChecked) {
										param_bj.add(String.valueOf(allclass.get(position).getId()));
										for(int i=0;i<allstu.size();i++){
											param_stu.remove(String.valueOf(allclass.get(position).getUserList().get(i).getId()));
										}
										gv_stu.setClickable(false);
										gv_stu.setFocusable(false);
										gv_stu.setEnabled(false);
										Toast.makeText(getActivity(),"您选择了该班级的全部学生。", Toast.LENGTH_SHORT).show();

									} else {
										// Unchecking removes one occurrence of the class id and
										// re-enables the student grid.
										param_bj.remove(String.valueOf(allclass.get(position).getId()));
										gv_stu.setClickable(true);
										gv_stu.setFocusable(true);
										gv_stu.setEnabled(true);
										Toast.makeText(getActivity(), "您取消了全选，请选择要布置作业的学生。",Toast.LENGTH_SHORT).show();

									}
								}
							});
						}

					});
				}
			}
		});

		btn_fabu.setOnClickListener(new View.OnClickListener() { // 发布作业
			public void onClick(View v) {
				String param_t="";
				String param_s="";
				// Duplicates are dropped before joining, since repeated toggling can add the same
				// class id more than once.
				final List<String> param_okbj = CommonUtil.removeDuplicate(param_bj);
				List<String> param_okstu = CommonUtil.removeDuplicate(param_stu);
				// Joins the ids with commas; "3" and "7" become "3,7," and the trailing comma is
				// cut to "3,7". An empty list leaves an empty string.
				for (String tid : param_okbj) {
					param_t = param_t + tid + ",";
				}
				for (String sid : param_okstu) {
					param_s = param_s + sid + ",";
				}
				if (!TextUtils.isEmpty(param_t)) {
					param_t = param_t.substring(0, param_t.length() - 1);
				}
				if (!TextUtils.isEmpty(param_s)) {
					param_s = param_s.substring(0, param_s.length() - 1);
				}
				String time = et_dia_lasttime.getText().toString().trim();
				// The values are concatenated into the query string as they are, with no encoding.
				Surl = "http://homework.example:9080/leexuewar/SetTeaHomework?banji=" + param_t + "&stu=" + param_s + "&overtime=" +time + "&Id=" +fabu.getId();
				HttpUtil.getConn(getActivity(),Surl , 1, new HttpUtil.DoParse() {
					@Override
					public void doParse(String response, int sig) {
						if (getActivity() == null) {
							return;
						}
						ShouCangState stateGM = GsonUtil.jsonParse(response, ShouCangState.class);
						// For this response, returnCode 0 means published and -1 means failed.
						if (stateGM.returnCode == 0) {
							Toast.makeText(context, "success", Toast.LENGTH_SHORT).show();
							for(int i=0;i<param_okbj.size();i++){
								String id=param_okbj.get(i);
								int y=0;
								if(String.valueOf(allclass.get(y).getT_id()).equals(id)){
									bufenstu.addAll(allclass.get(y).getUserList());

									for(int x=0;x<bufenstu.size();){
										param_stu.add(String.valueOf(bufenstu.get(x).getId()));
										x++;
									}
								}
								y++;
								List<String> param_okstu = CommonUtil.removeDuplicate(param_stu);
							for(int b=0;b<param_okstu.size();b++){
							}
								// initV reloads the homework list; it sits inside the loop over
								// selected classes, so it runs once per class and not at all when
								// only students were chosen.
								initV();
							}
						} else if (stateGM.returnCode == -1) {
							Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// The dialog closes as soon as the request is sent, so the response toasts use the
				// context captured when the dialog opened.
				dia.cancel();

			}
		});
		dia.show();
		dia.setCanceledOnTouchOutside(false);
		// The window attributes are adjusted after show, moving the dialog 40 pixels on y.
		Window w = dia.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = 40;
		dia.onWindowAttributesChanged(lp);

	}
	/**
	 * Renders one homework row and passes both button clicks to the callback it was built with.
	 */
	class ZuoYeAdapter extends BaseAdapterUtil<ZuoYe_Tea.FaBuZuoYe> implements View.OnClickListener {
		private BaseAdapterUtil.ButtonCallBack callback;
		public ZuoYeAdapter(Context context, List<ZuoYe_Tea.FaBuZuoYe> mData, BaseAdapterUtil.ButtonCallBack callback) {
			super(context, mData, callback);
			this.callback = callback;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is created on each call but is replaced by the tagged one when the
			// row is recycled.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_myzuoye_tea, null);
				holder.biaoti_text_b = (TextView) convertView.findViewById(R.id.biaoti_text_b);
				holder.kemu_text_k = (TextView) convertView.findViewById(R.id.kemu_text_k);
				holder.chuangjian_text_c = (TextView) convertView.findViewById(R.id.chuangjian_text_c);
				holder.chakan_img_b = (TextView) convertView.findViewById(R.id.chakan_img_b);
				holder.fubu_img_b = (TextView) convertView.findViewById(R.id.fubu_img_b);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads the fragment's list, which is the list initV passes to this adapter.
			holder.biaoti_text_b.setText(list.get(position).getTitle());
			holder.kemu_text_k.setText(list.get(position).getBidname());
			String ctime= CommonUtil.getStrTime(list.get(position).getCtime());
			Log.i("ctime...",list.get(position).getCtime());
			holder.chuangjian_text_c.setText(ctime);
			// Both buttons carry the row position that the callback uses to pick the item.
			holder.chakan_img_b.setTag(position);
			holder.fubu_img_b.setTag(position);
			holder.chakan_img_b.setOnClickListener(this);
			holder.fubu_img_b.setOnClickListener(this);
			return convertView;
		}
		@Override
		public void onClick(View v) {

			callback.click(v);
		}
	}
	@SuppressLint("NewApi")
	class GridAdapter extends BaseAdapterUtil<FaBu_GetBJandStu.ShoolClass> {
		/**
		 * -1 means no class is highlighted yet.
		 */
		int currentItem=-1;
		public GridAdapter(Context context, List<FaBu_GetBJandStu.ShoolClass> mData) {
			super(context, mData);
		}
		public void setcurrentItem(int position){
			this.currentItem=position;
			gadapter.notifyDataSetInvalidated();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_gridview, null);
				holder.tv_dia_gv = (TextView) convertView.findViewById(R.id.tv_dia_gv);
				holder.ll_dia_gvt=(LinearLayout) convertView.findViewById(R.id.ll_dia_gvt);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_dia_gv.setText(mData.get(position).getName());
				// The chosen class uses shape_tv; every other cell is redrawn with shape_tv10,
				// which clears the previous highlight.
				if(currentItem==position){
					holder.ll_dia_gvt.setBackground(getResources().getDrawable(R.drawable.shape_tv));
				}else{
					holder.ll_dia_gvt.setBackground(getResources().getDrawable(R.drawable.shape_tv10));
				}
			return convertView;
		}
	}
	/**
	 * Shows only student names; selection highlighting is applied to the cell views by the click
	 * listener.
	 */
	class GridStuAdapter extends BaseAdapterUtil<User_Teacher.Teacher> {
		public GridStuAdapter(Context context, List<User_Teacher.Teacher> mData) {
			super(context, mData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_gridviewforstu, null);
				holder.tv_dia_gv = (TextView) convertView.findViewById(R.id.tv_dia_gvf);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_dia_gv.setText(mData.get(position).getName());

			return convertView;
		}
	}
	/**
	 * Shared by both grid adapters; ll_dia_gvt is filled only by GridAdapter.
	 */
	class Holder{
		TextView tv_dia_gv;
		LinearLayout ll_dia_gvt;
	}
	class ViewHolder {
		TextView chakan_img_b;
		TextView fubu_img_b;
		TextView biaoti_text_b;
		TextView kemu_text_k;
		TextView chuangjian_text_c;
	}
}
