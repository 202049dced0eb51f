/*
 * Shows and edits the signed-in teacher's profile: photo, name, sex, birthday, phone and password.
 * Each time the screen resumes, it resends the stored login credentials and fills the views from
 * the returned teacher record (getConn with signal 1, then doParse case 1). Name, sex and birthday
 * edits each build a SetUserInfo URL with its own setId and send it with signal 3. A success reply
 * triggers another login fetch, so the screen shows the saved values. A photo change runs through
 * camera or gallery, then a crop activity, a background upload thread, and finally a Handler that
 * posts the new picture path with setId 1.
 */
package com.example.happylearning.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.modle.ImageLoad;
import com.example.happylearning.modle.ShouCangState;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.FileUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.HttpConnUtl;
import com.example.happylearning.util.HttpUtil;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.happylearning.view.CircleImg;
import com.example.happylearning.view.SelectPicPopupWindow;
import com.example.loglibrary.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that a single onClick can handle every profile row by view id.
 */
public class GeRenInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * What-code that the upload thread sends to handler. It shares the value 1 with
	 * REQUESTCODE_TAKE, but the two travel on separate channels, so they never meet.
	 */
	private static final int SUCCESS = 1; // 上传图片成功

	private static final int FAIL = 2; // 上传图片失败

	/**
	 * Assigned in onCreate; it refers to the same activity as mcontext, which is set when the
	 * object is built.
	 */
	private Context mContext;

	final Context mcontext = this;

	/**
	 * android返回按钮
	 */
	@ViewInject(R.id.ib_return)
	private ImageView ib_return;
	/**
	 * android中间的标题
	 */
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/**
	 * 头像
	 */
	@ViewInject(R.id.head_photo)
	private CircleImg head_photo;
	/**
	 * 姓名
	 */
	@ViewInject(R.id.rl_grinfo_name)
	private RelativeLayout rl_grinfo_name;
	
	@ViewInject(R.id.tv_grinfo_nameinfo)
	private TextView tv_grinfo_nameinfo;
	/**
	 * 性别
	 */
	@ViewInject(R.id.rl_grinfo_gander)
	private RelativeLayout rl_grinfo_gander;
	
	@ViewInject(R.id.sex_s)
	private TextView tv_sex_s;

	/**
	 * 生日
	 */

	@ViewInject(R.id.rl_grinfo_chushengdate)
	private RelativeLayout rl_shengri;
	@ViewInject(R.id.date)
	private TextView tv_shengri;

	// 联系方式
	@ViewInject(R.id.rl_grinfo_phone)
	private RelativeLayout rl_phone;

	@ViewInject(R.id.num_n)
	private TextView tv_phone;

	// 密码修改
	@ViewInject(R.id.rl_grinfo_pass)
	private RelativeLayout rl_password;

	/**
	 * Sex dialog; every updateSexDialog call builds a new Dialog and overwrites this field.
	 */
	private Dialog dia;
	/**
	 * Name dialog, rebuilt on every updateNameDialog call.
	 */
	private Dialog dianame;

	/*************************************************** 修改头像 *******************************************************/

	private SelectPicPopupWindow menuWindow; // 自定义的弹出框类

	/**
	 * Upload endpoint read by uploadImageRunnable, which stops early if this is empty.
	 */
	private String imgUrl = "http://study-server.example/app/uploadimg.php"; // 上传文件服务器地址

	/**
	 * Request codes matched in onActivityResult to tell camera, gallery and crop results apart.
	 */
	private static final int REQUESTCODE_TAKE = 1; // 相机拍照

	private static final int REQUESTCODE_PICK = 0; // 相册选图

	private static final int REQUESTCODE_CUTTING = 2; // 图片裁切

	/**
	 * The camera writes to this name under the external storage root, and onActivityResult reads
	 * the same path back.
	 */
	private static final String IMAGE_FILE_NAME = "headphoto.jpg";// 头像文件名称

	private AnimateFirstDisplayListener listener;

	/**
	 * Rebuilt by initData on every resume and passed to every displayImage call for the head
	 * photo.
	 */
	private DisplayImageOptions options;

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissed first, so the popup closes whichever button was tapped.
			menuWindow.dismiss();// 隐藏弹出窗口
			switch (v.getId()) {
			case R.id.takePhotoBtn:// 拍照
				Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image to this file, which the
				// REQUESTCODE_TAKE branch then crops.
				takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
				// 指定调用相机拍照后照片的储存路径
				startActivityForResult(takeIntent, REQUESTCODE_TAKE);
				break;
			case R.id.pickPhotoBtn:// 相册选择图片
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				// Limits the picker to images in external media; the chosen Uri comes back in
				// data.getData().
				pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(pickIntent, REQUESTCODE_PICK);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Cropped bitmap saved by setPicToView and read by the upload thread.
	 */
	private File file;

	/**
	 * Static progress dialog shown during an upload; it is dismissed by handler on SUCCESS or
	 * FAIL, and in onDestroy.
	 */
	private static ProgressDialog pd;

	/*************************************************** 结束 *******************************************************/

	private String type;

	/**
	 * Teacher record taken first from the "user" intent extra and then replaced by each successful
	 * login fetch; the edit URLs and the phone and password screens read its fields.
	 */
	private User_Teacher.Teacher user;

	/**
	 * The last SetUserInfo URL built by an edit flow. onResume and doParse case 3 declare a local
	 * Surl that hides this field.
	 */
	private String Surl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android only accepts window features before the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gerenxinxi);
		
		// Fills the @ViewInject fields from the layout just set, so it has to run after
		// setContentView.
		ViewUtils.inject(this);

		user = (User_Teacher.Teacher) getIntent().getSerializableExtra("user");
		
		type = getIntent().getStringExtra("type");
		mContext = this;
		initView();
	}

	private void initView() {

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the phone and password screens, so
		// changes made there reappear.
		initData();
		retrunBacke();
		String username = SharedpreferencesUtil.getStringSP(mContext, "login_username", "");
		String password = SharedpreferencesUtil.getStringSP(mContext, "login_password", "");// 从缓存中获取密码
		// Uri.encode keeps special characters from breaking the query; for example, a username of
		// "a b" is sent as "a%20b".
		String Surl = "http://study-server.example:9080/leexuewar/Login?type=" + type + "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
		getConn(Surl, 1);

	}

	/**
	 * 初始化控件
	 */
	private void initData() {
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory().showStubImage(R.drawable.bg_listview).showImageForEmptyUri(R.drawable.bg_listview).showImageOnFail(R.drawable.bg_listview).build();

		tv_title.setText("个人信息");// 标题中间显示的文字
		ib_return.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));

		head_photo.setOnClickListener(this);
		rl_grinfo_name.setOnClickListener(this);
		rl_grinfo_gander.setOnClickListener(this);
		rl_shengri.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_password.setOnClickListener(this);

	}

	// 返回
	private void retrunBacke() {
		// The back arrow returns result code 0 to the caller and closes the screen.
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(0);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_photo:// 修改头像
			menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
			// The popup is anchored at the bottom centre of the root view activity_geren.
			menuWindow.showAtLocation((View) findViewById(R.id.activity_geren), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 设置layout在PopupWindow中显示的位置
			break;
		case R.id.rl_grinfo_name:// 修改姓名点击事件
			updateNameDialog();
			break;
		case R.id.rl_grinfo_gander:// 修改性别
			updateSexDialog();
			break;
		case R.id.rl_grinfo_chushengdate:// 生日
			showDateDialog();
			break;
		case R.id.rl_grinfo_phone:// 联系方式
			Intent it = new Intent(mContext, DetailPhoneActivity.class);
			it.putExtra("type", type);
			// Passes the user and tel fields from the latest login fetch, so the phone screen
			// shows the current number.
			it.putExtra("name", user.getUser());
			it.putExtra("tel", user.getTel());
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			break;
		case R.id.rl_grinfo_pass:// 密码修改
			Intent inten = new Intent(mContext, UpdatePassActivity.class);
			inten.putExtra("type", type);
			inten.putExtra("name", user.getUser());
			inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(inten);
			break;
		default:
			break;
		}
	}

	// 修改姓名
	private void updateNameDialog() {

		// A fresh dialog is built on each tap, so the input box always starts empty.
		dianame = new Dialog(mContext, R.style.edit_AlertDialog_style);
		dianame.setContentView(R.layout.xiugaixingming);
		TextView tv_titlexm = (TextView) dianame.findViewById(R.id.tv_title);
		ImageView ib_returnxm = (ImageView) dianame.findViewById(R.id.ib_return);
		tv_titlexm.setText("姓名");// 标题中间显示的文字
		ib_returnxm.setImageDrawable(getResources().getDrawable(R.drawable.return_selector));// 显示图标
		ib_returnxm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dianame.cancel();
			}
		});

		Button button_qd_butt = (Button) dianame.findViewById(R.id.button_qd_butt);// 确定或者修改按钮
		final EditText xiugai_name = (EditText) dianame.findViewById(R.id.xiugai_name);// 姓名输入框

		button_qd_butt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = xiugai_name.getText().toString().trim();
				// The input is trimmed first, so an entry made only of spaces counts as empty and
				// only shows the toast.
				if (!name.equals("") && name != null) {
					Surl = "http://study-server.example:9080/leexuewar/SetUserInfo?setId=2&type=" + type + "&user=" + user.getUser() + "&name=" + name;
					// Signal 3 routes the reply to doParse case 3, which reloads the profile on
					// success.
					getConn(Surl, 3);
					dianame.cancel();
				} else {
					Toast.makeText(getApplicationContext(), "请输入要修改的姓名！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dianame.show();
		dianame.setCanceledOnTouchOutside(false);
		// 将弹出的对话框宽度调整。

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp;
		// The attributes are read after show(); the dialog is then stretched to the full display
		// width and height.
		lp = dianame.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		lp.height = display.getHeight();
		dianame.getWindow().setAttributes(lp);
	}

	// 修改性别
	public void updateSexDialog() {

		dia = new Dialog(mcontext, R.style.edit_AlertDialog_style);
		dia.setContentView(R.layout.activity_xiugaixingbie);
		RadioGroup rg_upsex = (RadioGroup) dia.findViewById(R.id.rg_upsex);
		Button btn_upsex = (Button) dia.findViewById(R.id.btn_upsex);
		final RadioButton btn_nan = (RadioButton) dia.findViewById(R.id.btn_nan);
		final RadioButton btn_nv = (RadioButton) dia.findViewById(R.id.btn_nv);
		// Holds only the chosen sex. It stays empty until a radio button is checked, and the
		// confirm button tests that.
		final Map<String, String> map = new HashMap<>();
		rg_upsex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 设置sex的值与选取的值一致
				if (checkedId == btn_nan.getId()) {
					map.put("sex", "男");
				} else if (checkedId == btn_nv.getId()) {
					map.put("sex", "女");
				}
			}
		});
		btn_upsex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (map.isEmpty()) {
					Toast.makeText(mcontext, "请选择性别", Toast.LENGTH_SHORT).show();
				} else {
					Surl = "http://study-server.example:9080/leexuewar/SetUserInfo?setId=3&type=" + type + "&user=" + user.getUser() + "&sex=" + map.get("sex");
					getConn(Surl, 3);
				}
				// The dialog closes after a confirm tap, whether or not a sex was chosen.
				dia.cancel();
			}
		});

		dia.show();
		dia.setCanceledOnTouchOutside(false);
		Window w = dia.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// Moves the dialog 40 pixels down from its gravity position; x stays at 0.
		lp.x = 0;
		lp.y = 40;
		dia.onWindowAttributesChanged(lp);
	}

	/*
	 * 时间编辑
	 */
	public void showDateDialog() {
		// The picker opens on today's date.
		Calendar calendar = Calendar.getInstance();
		final DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months start at zero, hence the +1. For example, year 2000, month 0,
				// day 5 gives "2000-1-5", with no zero padding.
				String birthday = new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth).toString();
				Surl = "http://study-server.example:9080/leexuewar/SetUserInfo?setId=4&type=" + type + "&user=" + user.getUser() + "&birthday=" + birthday;
				Log.e("Surl", Surl);
				getConn(Surl, 3);
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(this, callback, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		dialog.show();
	}

	// 网络数据交换
	private void getConn(final String url, final int si) {

		// Asynchronous GET. On success the raw reply is stored in shared preferences under
		// HttpUtil.cacheKey(url), and si is passed through to doParse.
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(mContext, e.getMessage(), 1000).show();
			}

			@Override
			public void onResponse(String response) {
				LogUtils.logI(MainActivity.class, response);
				SharedpreferencesUtil.setStringSP(GeRenInfoActivity.this, HttpUtil.cacheKey(url), response);
				doParse(response, si);
			}
		});
	}

	/*
	 * 解析数据
	 */
	protected void doParse(String response, int sig) {
		// Signal 1 means a login reply that carries the teacher record; signal 3 means the result
		// of a SetUserInfo edit.
		switch (sig) {
		case 1:
			User_Teacher Tuser = GsonUtil.jsonParse(response, User_Teacher.class);
			// Code 0 refreshes the views and the user field; code -3 sends the user to the login
			// screen. Any other code leaves the screen as it is.
			if (Tuser.returnCode == 0) {
				User_Teacher.Teacher us = Tuser.datas;
				user = us; // 联系方式页要用最新的手机号
				// 头像
				ImageLoader.getInstance().displayImage("http://www.study-server.example" + us.getPic(), head_photo, options, listener);
				// 姓名
				tv_grinfo_nameinfo.setText(us.getName());
				// 性别
				tv_sex_s.setText(us.getSex());
				
				// 生日
				tv_shengri.setText(us.getBirthday());
				// 联系方式，中间部分用*遮挡
				String tel = us.getTel();
				// Both a null number and an empty number show the unbound text.
				if (tel == null || TextUtils.equals(tel, "")) {
					tv_phone.setText("未绑定");
				} else {
					// Keeps the first 3 and last 2 characters and stars out the rest. For
					// "13812345678", the middle "123456" becomes six stars, giving "138******78".
					// The number needs at least 5 characters for these substrings.
					String tou = tel.substring(0, 3);
					String wei = tel.substring(tel.length() - 2, tel.length());
					String zhongjian = tel.substring(3, tel.length() - 2);
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < zhongjian.length(); i++) {
						sb.append("*");
					}
					String xing = sb.toString();
					String phone = tou + xing + wei;
					tv_phone.setText(phone);
				}
				// 头像
				ImageLoader.getInstance().displayImage("http://www.study-server.example" + us.getPic(), head_photo, options, listener);
				// 姓名
				tv_grinfo_nameinfo.setText(us.getName());
				// 性别
				tv_sex_s.setText(us.getSex());
				// 生日
				tv_shengri.setText(us.getBirthday());
				
				
			} else if (Tuser.returnCode==-3){
				// Stored credentials were rejected, so the login screen is opened and this screen
				// finishes.
				Toast.makeText(mContext, "登录信息有误，或者密码已经更改，请重新登录", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
			break;
		case 3:
			// Edit replies are parsed with ShouCangState, since only returnCode is read.
			ShouCangState stateGM = GsonUtil.jsonParse(response, ShouCangState.class);
			if (stateGM.returnCode == 0) {
				Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
				String username = SharedpreferencesUtil.getStringSP(mContext, "login_username", "");
				String password = SharedpreferencesUtil.getStringSP(mContext, "login_password", "");// 从缓存中获取密码
				String Surl = "http://study-server.example:9080/leexuewar/Login?type=" + type + "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
				// After a successful edit, the profile is fetched again so the views show what the
				// server saved.
				getConn(Surl, 1);
			} else if (stateGM.returnCode == -3) {
				Toast.makeText(mContext, "修改失败，请重新修改！", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/*************************************************** 上传图片，点击修改 头像 *******************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Chooses the next step from requestCode alone.
		switch (requestCode) {
		case REQUESTCODE_PICK:// 直接从相册获取
			try {
				// Cancelling the picker leaves data null; the resulting NullPointerException is
				// caught and printed, and no crop starts.
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;

		case REQUESTCODE_TAKE:// 调用相机拍照
			// The same path that the camera intent was told to write to.
			File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case REQUESTCODE_CUTTING:// 取得裁剪后的图片
			// Cancelling the crop returns null data, and in that case nothing is uploaded.
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks for a square 300x300 crop. return-data true puts the bitmap in the "data" extra,
		// which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Saves the cropped bitmap to temphead.jpg, shows progress, then uploads on a new
			// thread so the network work runs off the main thread.
			file = FileUtil.saveFile(mContext, "temphead.jpg", photo);
			pd = ProgressDialog.show(mContext, null, "正在上传图片，请稍候...");
			new Thread(uploadImageRunnable).start();
		}
	}

	/*
	 * 上传头像
	 */
	Runnable uploadImageRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(imgUrl)) {
				Toast.makeText(mContext, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT).show();
				return;
			}
			// A non-null reply becomes a SUCCESS message that carries the response text; a null
			// reply becomes FAIL.
			String result = HttpConnUtl.getImageLoade(imgUrl, file);
			Message msg = handler.obtainMessage();
			if (result != null) {
				Bundle data = new Bundle();
				data.putString("response", result);
				msg.setData(data);
				msg.what = SUCCESS;
			} else {
				msg.what = FAIL;
			}
			// handler was created on the main thread during field setup, so handleMessage runs
			// there and can touch views.
			handler.sendMessage(msg);

		}
	};

	@SuppressWarnings("deprecation")
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				pd.dismiss();
				String response = msg.getData().getString("response");
				// Keeps only the text after the last '>' for JSON parsing. For example,
				// "<br>{...}" becomes "{...}"; with no '>', the index is -1 + 1 = 0 and the whole
				// reply is kept.
				String result = response.substring(response.lastIndexOf(">") + 1, response.length());

				ImageLoad imageurl = GsonUtil.jsonParse(result, ImageLoad.class);
				if (imageurl.getReturn_code().equals("0")) {

					// Removes the backslashes of escaped JSON slashes, so "\/img\/a.jpg" becomes
					// "/img/a.jpg" before it goes into the pic parameter.
					String imgurl = imageurl.getMax_url().replace("\\", "");
					Log.i("imageurl", imgurl);
					ImageLoader.getInstance().displayImage("http://www.study-server.example" + imageurl.getMax_url(), head_photo, options, listener);
					Surl = "http://study-server.example:9080/leexuewar/SetUserInfo?setId=1&type=" + type + "&user=" + user.getUser() + "&pic=" + imgurl;
					// Stores the new picture path in the profile with setId 1. The reply only
					// produces a toast and does not reload the profile.
					HttpUtil.getConn(GeRenInfoActivity.this.getApplicationContext(), Surl,1,new HttpUtil.DoParse() {
						
						@Override
						public void doParse(String response, int sig) {
							ShouCangState stateGM = GsonUtil.jsonParse(response, ShouCangState.class);
							if (stateGM.returnCode == 0) {
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
							} else if (stateGM.returnCode == -1) {
								Toast.makeText(getApplicationContext(), "修改失败，请重新修改！", Toast.LENGTH_SHORT).show();
							} else if (stateGM.returnCode == -2) {
								Toast.makeText(getApplicationContext(), "修改失败，请重新修改！", Toast.LENGTH_SHORT).show();
							} else if (stateGM.returnCode == -3) {
								Toast.makeText(getApplicationContext(), "修改失败，请重新修改！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				break;
			case FAIL:
				pd.dismiss();
				break;
			default:
				break;
			}
			// Returning false reports the message as not handled by this callback.
			return false;
		}
	});

	/**
	 * 图片首次加载完成时淡入显示
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Records the URIs that have already faded in, so each URI animates only the first time it
		 * finishes loading.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the freshly loaded bitmap in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/*************************************************** 上传图片，点击修改 结束 *******************************************************/

	@Override
	protected void onDestroy() {
		// pd is null until the first upload; otherwise it is dismissed so no dialog stays tied to
		// the finished activity.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

}
