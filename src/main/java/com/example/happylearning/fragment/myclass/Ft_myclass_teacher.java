/*
 * Loads a teacher's course items from a server into a pull-to-refresh grid and opens a detail
 * screen when an item is tapped. onCreateView reads the user and type from the arguments, fires
 * the first request and installs the refresh listener, and each pull repeats the same request.
 * getConn fetches asynchronously, caches the raw reply in shared preferences under its URL and
 * hands it to doParse. doParse refills ilist and installs a fresh WeiKeAdapter over it. The
 * adapter and its cell clicks read the enclosing fragment's user and type fields.
 */
package com.example.happylearning.fragment.myclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.activity.VideoDetailActivity_wk;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.loglibrary.LogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
 * 我的课堂 教师Fragment
 */
public class Ft_myclass_teacher extends Fragment {

    private View view;
    @ViewInject(R.id.myclass_weike_grid)
    private PullToRefreshGridView pullLV;
    /**
     * totalCount is taken from the reply's allCount, and currentPage and pages are derived from it
     * in steps of 15 items per page.
     */
    int totalCount, size;
    int currentPage = 1;
    int pages = 1;
    private WeiKeAdapter Tadapter;
    private List<GouWuInfo> ilist = new ArrayList<GouWuInfo>();
    private String Surl;
    private User_Teacher.Teacher user;
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.class_myclass_pullgv, container, false);
        ViewUtils.inject(this, view);
        Bundle bundle = getArguments();
        user = (User_Teacher.Teacher) bundle.getSerializable("user");
        type = bundle.getString("type");
        initData();
        return view;
    }

    private void initData() {
        getHttpDataForAll();
        initPulllistview();
    }


    private void getHttpDataForAll() {
        // The query uses the user's c_id and id, so user must be non-null before this runs.
        Surl = "http://parents.example/app/doclassfortea?cid="
                + user.getC_id() + "&sid=" + user.getId();
        getConn(Surl);
    }

    protected void getConn(final String url) {
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A reply that arrives after the fragment has left its activity is dropped, since
                // the Toast and the views need a live activity.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), e.getMessage(), 1000).show();
                pullLV.onRefreshComplete();
            }

            @Override
            public void onResponse(String result) {
                if (getActivity() == null) {
                    return;
                }
                LogUtils.logI(MainActivity.class, result);
                // The raw reply is stored with the full URL as its key, so each distinct cid and
                // sid pair keeps its own cached copy.
                SharedpreferencesUtil.setStringSP(getActivity(), url,result);
                doParse(result);
            }
        });
    }

    protected void doParse(String result) {
        GouWuChe  py= GsonUtil.jsonParse(result, GouWuChe.class);
        // returnCode 0 is treated as success, and every other value only ends the refresh
        // animation.
        if (py.returnCode==0) {
            totalCount=py.allCount;
            // Old rows are cleared even when datas is null, which leaves the list empty in that
            // case.
            ilist.clear();
            if (py.datas != null) {
                ilist.addAll(py.datas);
            }
            if (py.datas!= null) {
                // A new adapter is created and set on each load rather than notifying the old one,
                // so the grid rebinds every cell.
                Tadapter= new WeiKeAdapter(getActivity(), ilist);
                pullLV.getRefreshableView().setAdapter(Tadapter);
                    // The page count rounds up. With totalCount 31, 31/15 is 2 remainder 1, so
                    // pages becomes 3, while 30 gives exactly 2. At 15 or fewer items, pages keeps
                    // its previous value, which is 1 at first.
                    if (totalCount > 15 && totalCount % 15 == 0) {
                        pages = totalCount / 15;
                    } else if ((totalCount > 15) && (totalCount % 15 != 0)) {
                        pages = totalCount / 15 + 1;
                    }
                    // currentPage advances once per successful load and is then clamped to pages.
                    // With pages 1 it goes to 2 and straight back to 1.
                    currentPage++;
                    if (currentPage >= pages) {
                        currentPage = pages;
                    }
                    pullLV.onRefreshComplete();
            }

        } else if (py.returnCode==-3) {
            pullLV.onRefreshComplete();

        } else {
            pullLV.onRefreshComplete();
        }
    }

    /**
     * Binds each GouWuInfo into a grid cell showing its title, cidname, bidname and a remote
     * picture, and launches the detail screen on tap.
     */
    class WeiKeAdapter extends BaseAdapterUtil<GouWuInfo> {

        public WeiKeAdapter(Context context, List<GouWuInfo> mData) {
            super(context, mData);
        }

        private DisplayImageOptions options;  //展示图片的设置
        private AnimateFirstDisplayListener listener;

        {
            // The same placeholder drawable is shown while loading, for an empty URI and on
            // failure. Images are cached in memory and on disc.
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisc().cacheInMemory()
                    .showStubImage(R.drawable.bg_listview)//加载图片时的图片
                    .showImageForEmptyUri(R.drawable.bg_listview)
                    .showImageOnFail(R.drawable.bg_listview)  //下载失败的图片
                    .build();//构建完成

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // On a recycled view, this fresh holder is replaced by the one stored in the view's
            // tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_weike, null);
                //初始化控件
                holder.iv_jp_gv = (ImageView) convertView.findViewById(R.id.iv_wk_gv);
                holder.tv_jp_gv_name = (TextView) convertView.findViewById(R.id.tv_wk_gv_name);
                holder.tv_jp_gv_gd = (TextView) convertView.findViewById(R.id.tv_wk_gv_gd);
                holder.tv_jp_gv_lg = (TextView) convertView.findViewById(R.id.tv_wk_gv_lg);
                //2.打标记convertView
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_jp_gv_name.setText(mData.get(position).getTitle());
            holder.tv_jp_gv_gd.setText(mData.get(position).getCidname());
            holder.tv_jp_gv_lg.setText(mData.get(position).getBidname());
            // The picture value is appended to the fixed host, so it is used as a path under that
            // host.
            ImageLoader.getInstance().
                    displayImage("http://www.school.example" + mData.get(position).getPic(),
                            holder.iv_jp_gv, options, listener);

            // The listener is reset on every bind, so a recycled cell always opens the item at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // context must be a FragmentActivity, because the start-for-result call below
                    // casts it, and the request code is 1.
                    Intent intent = new Intent(context, VideoDetailActivity_wk.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("weikedata",mData.get(position));
                    bundle.putSerializable("user",user);
                    // type travels as a plain extra while the item and user travel in the bundle,
                    // and putExtras merges them into the same intent extras.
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
             * Remembers which URIs have already faded in, so later binds of the same image show it
             * without animation. The synchronized wrapper guards each single call.
             */
            final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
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
     * Holds the four cell views so getView can skip findViewById on recycled cells.
     */
    class ViewHolder {
        ImageView iv_jp_gv;
        TextView tv_jp_gv_name;
        TextView tv_jp_gv_gd;
        TextView tv_jp_gv_lg;
    }

    /**
     * 设置上拉下拉listView
     */

    private void initPulllistview() {

        // The last-updated label is set once at setup to the value CommonUtil.formatDate returns,
        // not on each refresh.
        String date = CommonUtil.formatDate();
        pullLV.setLastUpdatedLabel(date);
        pullLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                SharedpreferencesUtil.getStringSP(getActivity(), "peiyou_subId", "");
                SharedpreferencesUtil.getStringSP(getActivity(), "peiyou_gragId", "");
                // A pull re-requests the same URL, and doParse then replaces the grid contents
                // rather than appending to them.
                getHttpDataForAll();
            }
        });
    }

}
