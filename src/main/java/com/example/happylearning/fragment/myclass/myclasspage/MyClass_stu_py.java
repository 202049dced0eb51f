/*
 * Lists a student's courses, fetched from a server into a pull-to-refresh list, and opens a detail
 * screen for a tapped course. The two-argument constructor stores user and type in the fragment
 * arguments, and onCreate reads them back, so the values survive when the system recreates the
 * fragment through the empty constructor. onCreateView binds the views and calls initV, which
 * builds the request URL and passes signal 1 through getConn to doParse. doParse refills plist and
 * installs a new PeiYouAdapter, whose rows show course details and an expiry line.
 */
package com.example.happylearning.fragment.myclass.myclasspage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.activity.VideoDetailActivity_py;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.modle.PeiYouModel;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.loglibrary.LogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 我的课堂：学生 培优  Fragment
 */
public class MyClass_stu_py extends Fragment {

    private View view;
    /**
     * pages and currentPage are derived from totalCount in steps of 15 items per page.
     */
    int totalCount,size;
    int currentPage = 1;
    int pages = 1;
    private PeiYouAdapter adapter;
    private List<GouWuInfo> plist = new ArrayList<GouWuInfo>();
    private String Surl;
    @ViewInject(R.id.plv_my_class1) private PullToRefreshListView pullLV;
    private User_Teacher.Teacher user;
    private String type;
    /**
     * The framework uses this constructor to recreate the fragment, and the fields are then
     * restored from the arguments in onCreate.
     */
    public MyClass_stu_py() {
    }
    public MyClass_stu_py(User_Teacher.Teacher user,String type) {
        this.user = user;
        this.type = type;
        Bundle b = new Bundle();
        b.putSerializable("user", user);
        b.putString("type", type);
        // Setting arguments here, and not only fields, is what lets onCreate recover user and type
        // after recreation.
        setArguments(b);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This requires arguments to have been set, as the two-argument constructor does.
        user = (User_Teacher.Teacher) getArguments().getSerializable("user");
        type = getArguments().getString("type");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.class_myclass_pullv1, container,false);
        ViewUtils.inject(this, view);
        initV();
        return view;
    }

    private void initV() {

        // Both ids come from user, so it must have been restored before onCreateView runs.
        Surl="http://school.example:9080/app/MyCourseData?cId="+
                user.getC_id()+"&sid="+user.getId();
        // Signal 1 selects the course-list parse branch in doParse.
        getConn(Surl,1);

    }

    protected void getConn(final String url,final int si) {
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A reply that arrives after the fragment detaches is dropped, since the Toast
                // needs a live activity.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String result) {
                if (getActivity() == null) {
                    return;
                }
                LogUtils.logI(MainActivity.class, result);
                // The raw reply is cached with its own URL as the key before it is parsed.
                SharedpreferencesUtil.setStringSP(getActivity(), url,result);
                doParse(result,si);
            }
        });
    }
    protected void doParse(String result, int Sig) {
        // Sig picks how the reply is parsed. Only 1 has a branch, and any other value is ignored.
        switch (Sig) {
            case 1:
                PeiYouModel py= GsonUtil.jsonParse(result, PeiYouModel.class);
                // returnCode 0 refills the list, -3 only ends the refresh animation, and any other
                // code does nothing.
                if (py.returnCode==0) {
                    plist.clear();
                    if (py.Pdatas != null) {
                        plist.addAll(py.Pdatas);
                    }
                    if (py.Pdatas!= null) {
                        adapter= new PeiYouAdapter(getActivity(), plist);
                        pullLV.getRefreshableView().setAdapter(adapter);
                        // The page count rounds up. With totalCount 46, 46/15 is 3 remainder 1, so
                        // pages becomes 4, while 45 gives 3. At 15 or fewer, pages stays at its
                        // last value.
                        if (totalCount > 15 && totalCount % 15 == 0) {
                            pages = totalCount / 15;
                        } else if ((totalCount > 15) && (totalCount % 15 != 0)) {
                            pages = totalCount / 15 + 1;
                        }
                        // currentPage advances and is then clamped. From 3 with pages 4 it becomes
                        // 4, and a further load keeps it at 4.
                        currentPage++;
                        if (currentPage >= pages) {
                            currentPage = pages;
                        }
                        pullLV.onRefreshComplete();
                    }
                } else if (py.returnCode==-3) {
                    pullLV.onRefreshComplete();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Binds each GouWuInfo into a list row and launches the course detail screen on tap. Rows read
     * the fragment's user and type.
     */
    class PeiYouAdapter extends BaseAdapterUtil<GouWuInfo> {

        public PeiYouAdapter(Context context, List<GouWuInfo> mData) {
            super(context, mData);
        }

        private DisplayImageOptions options;  //展示图片的设置
        private AnimateFirstDisplayListener listener;

        {
            // One placeholder serves for loading, for an empty URI and on failure. Images are
            // cached in memory and on disc.
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisc().cacheInMemory()
                    .showStubImage(R.drawable.bg_listview)//加载图片时的图片
                    .showImageForEmptyUri(R.drawable.bg_listview)
                    .showImageOnFail(R.drawable.bg_listview)  //下载失败的图片
                    .build();//构建完成

        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // This holder is replaced by the tagged one when the row is recycled.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_peyouketang, null);
                //初始化控件
                holder.iv_pykt_item = (ImageView) convertView.findViewById(R.id.iv_pykt_item);
                holder.tv_classname = (TextView) convertView.findViewById(R.id.tv_classname);
                holder.tv_py_nj = (TextView) convertView.findViewById(R.id.tv_py_nj);
                holder.tv_py_km = (TextView) convertView.findViewById(R.id.tv_py_km);
                holder.tv_py_zjls = (TextView) convertView.findViewById(R.id.tv_py_zjls);
                holder.tv_py_price = (TextView) convertView.findViewById(R.id.tv_py_price);
                //图标
                holder.iv_price_img = (ImageView) convertView.findViewById(R.id.iv_price_img);
                //2.打标记convertView
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_classname.setText(mData.get(position).getTitle());
            holder.tv_py_nj.setText(mData.get(position).getCidname());
            holder.tv_py_km.setText(mData.get(position).getBidname());
            holder.tv_py_zjls.setText(mData.get(position).getTeacher());
            // The price icon is hidden on every bind, since this row shows an expiry line in the
            // price slot instead.
            holder.iv_price_img.setVisibility(View.GONE);
            String ctime=mData.get(position).getCtime();
            // The expiry text is whatever CommonUtil.getYearAgo derives from the item's ctime
            // string, shown after a fixed label.
            String usertime= CommonUtil.getYearAgo(ctime);
            holder.tv_py_price.setText("到期时间为："+usertime);
            // Color and size are set on each bind, so every row, recycled or new, shows the same
            // style.
            holder.tv_py_price.setTextColor(getResources().getColor(R.color.black));
            holder.tv_py_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The picture value is appended to the fixed host as a path.
            ImageLoader.getInstance().
                    displayImage("http://www.school.example" + mData.get(position).getPic(),
                            holder.iv_pykt_item, options, listener);

            // The listener is reset on every bind, so a recycled row opens the course at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // context must be a FragmentActivity, because the start-for-result call casts
                    // it, and the request code is 1.
                    Intent intent =new Intent(context,VideoDetailActivity_py.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("peiyoudata",mData.get(position));
                    // The detail screen gets the user's cid and id as separate extras rather than
                    // the whole user object, and the item itself goes in the bundle.
                    intent.putExtra("cid", user.getC_id());
                    intent.putExtra("userid", user.getId());
                    intent.putExtra("type",type);
                    intent.putExtras(bundle);
                    ((FragmentActivity)context).startActivityForResult(intent, 1);
                }
            });


            return convertView;
        }
        //图片显示的监听器
        private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

            /**
             * Tracks URIs that have already faded in, so only the first display of each image
             * animates, over 10000 ms. The synchronized wrapper guards each single call.
             */
            final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // A null bitmap means nothing was loaded, so no fade starts and the URI is not
                // recorded.
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 10000);//10000毫秒的动画
                        displayedImages.add(imageUri);
                    }
                }
            }
        }
    }
    /**
     * Caches the row views so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView iv_pykt_item;    //图标
        TextView tv_classname;     //课程名称
        TextView tv_py_nj;
        TextView tv_py_km;
        TextView tv_py_zjls;
        TextView tv_py_price;
        ImageView iv_price_img;
    }
}
