/*
 * Shows a pull-to-refresh grid of video items loaded page by page from a list service, filtered by
 * a grade dropdown and a subject dropdown held in two popup lists. Every request goes through
 * getConn, which stores the raw response in shared preferences under its URL and passes it to
 * doParse with a code: 1 for the item list, 2 for grade options, 3 for subject options. The chosen
 * grade and subject ids are kept in shared preferences under keys suffixed with spIndex, so
 * dropdown clicks and pull gestures read the same filter, and initData blanks both first. Picking
 * a grade also requests that grade's subject options, and tapping a grid item opens detailClass
 * with the item, user and type.
 */
package com.example.happylearning.fragment.classfrag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.happylearning.R;
import com.example.happylearning.activity.VideoDetailActivity_wk;
import com.example.happylearning.adapter.BaseAdapterUtil;
import com.example.happylearning.modle.GouWuChe;
import com.example.happylearning.modle.Select;
import com.example.happylearning.modle.User_Teacher;
import com.example.happylearning.pop.ListPop;
import com.example.happylearning.util.CommonUtil;
import com.example.happylearning.util.GsonUtil;
import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.example.happylearning.view.CommonShowView;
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
 * 微课界面
 */
public class Ft_class_weike extends Fragment implements View.OnClickListener {

    /**
     * Filled by ViewUtils.inject in onCreateView from the inflated layout; initView looks the grid
     * up again from the same view.
     */
    @ViewInject(R.id.pull_weike_grid)
    private PullToRefreshGridView pullGV;

    @ViewInject(R.id.ll_class_pupleft)
    private LinearLayout ll_class_pupleft;
    @ViewInject(R.id.ll_class_pupright)
    private LinearLayout ll_class_pupright;
    @ViewInject(R.id.tv_allg)
    private TextView tv_allg;
    @ViewInject(R.id.iv_allg)
    private ImageView iv_allg;
    @ViewInject(R.id.tv_allc)
    private TextView tv_allc;
    @ViewInject(R.id.iv_allc)
    private ImageView iv_allc;

    /**
     * The two dropdown popups; lv_nj and lv_km are their inner list views, taken from the popups
     * in initView.
     */
    private ListPop listpopnj;
    private ListPop listpopkm;
    private ListView lv_nj;
    private ListView lv_km;
    private View view;

    private WeiKeAdapter adapter;

    /**
     * Items backing the grid; each successful list response clears and refills it, so a pull shows
     * another page in place of the old one rather than appending to it.
     */
    private List<GouWuChe.GouWuInfo> jlist = new ArrayList<GouWuChe.GouWuInfo>();
    private CommonShowView mShowView;

    private MyPOpAdapter popnjdapter;
    private MyPOpAdapter popkmdapter;
    /**
     * Dropdown labels; index 0 is always the "all" entry, so a label at position p maps to entry
     * p-1 of the parsed Select data.
     */
    private List<String> nianjlist = new ArrayList<String>();
    private List<String> kemlist = new ArrayList<String>();
    /**
     * Last item-list URL, kept apart from surl, which holds the last dropdown-options URL.
     */
    private String Surl;



    private String surl;
    /**
     * Parsed dropdown responses, kept so the click handlers can turn a list position into a grade
     * or subject id.
     */
    private Select subjectSelect;
    private Select gradeSelect;
    /**
     * Paging state: nextPage is set to the requested page before each list request and doParse
     * then moves it and prevPage to the neighbouring pages.
     */
    int nextPage = 1, prevPage = 1, pages = 1;
    private User_Teacher.Teacher user;
    private String type;
    /**
     * totalCount holds allCount from the last successful list response and drives the page count.
     */
    int size, totalCount;
    // 精品页(Ft_class_jingpin)沿用本页，只换下面几项
    protected String spIndex = "3";
    /**
     * getHttpDataForAll builds each list URL as listUrl, then the class id, then the optional
     * grade and subject parameters, then the page.
     */
    protected String listUrl = "http://cloud.example:9080/service/SmallVideo?cId=";
    protected String gradeParam = "&gragId=", subjectParam = "&subId=";
    /**
     * Activity started by a grid tap and the extra key the tapped item is stored under.
     */
    protected Class<?> detailClass = VideoDetailActivity_wk.class;
    protected String detailKey = "weikedata";

    /**
     * No-argument constructor for the framework to recreate the fragment; it relies on the
     * arguments bundle restored with it.
     */
    public Ft_class_weike() {
    }

    /**
     * Stores user and type in the arguments bundle as well as in fields, so onCreate can read them
     * back after recreation.
     */
    public Ft_class_weike(User_Teacher.Teacher user, String type) {
        super();
        this.user = user;
        this.type = type;
        Bundle b = new Bundle();
        b.putSerializable("user", user);
        b.putString("type", type);
        setArguments(b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through the
        // two-argument constructor first.
        user = (User_Teacher.Teacher) getArguments().getSerializable("user");
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.class_weike, container, false);
        ViewUtils.inject(this, view);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: initData binds adapters to the popup list views and reports
        // into the grid that initView creates.
        initView();
        initData();
        initPulllistview();

    }

    // 初始化View
    private void initView() {
        pullGV = (PullToRefreshGridView) view.findViewById(R.id.pull_weike_grid);
        // Wraps the grid so doParse can show a state view (showByType) when a list request returns
        // a non-zero code.
        mShowView = new CommonShowView(getActivity(), pullGV);
        ll_class_pupleft.setOnClickListener(this);
        ll_class_pupright.setOnClickListener(this);
        iv_allg.setOnClickListener(this);
        iv_allc.setOnClickListener(this);

        listpopkm = new ListPop(getActivity(), R.layout.pup_win);
        listpopnj = new ListPop(getActivity(), R.layout.pup_win);
        // Both popups share one dismiss listener that undims the window and resets both arrows and
        // labels.
        listpopnj.setOnDismissListener(new poponDismissListener());
        listpopkm.setOnDismissListener(new poponDismissListener());
        // Starts with the window fully opaque; showing a popup dims it to 0.4 and dismissing
        // restores it.
        backgroundAlpha(1);
        lv_nj = listpopnj.getAllItemList();
        lv_km = listpopkm.getAllItemList();

    }

    // 初始化数据
    private void initData() {
        // 新的列表不带上次的筛选
        SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_gragId" + spIndex, "");
        SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_subId" + spIndex, "");
        // Null grade and subject take the first branch of getHttpDataForAll: an unfiltered page 1.
        getHttpDataForAll(null,null,1);
        // Both lists are seeded with the "all" entry so position 0 exists before any dropdown
        // response arrives; doParse rebuilds them the same way.
        nianjlist.clear();
        nianjlist.add("全部年级");
        kemlist.clear();
        kemlist.add("全部科目");
        // Asynchronous; the grade adapter built next wraps the same nianjlist object that the
        // code-2 response refills.
        getHttpDataForSelectForNJ();
        getNjAdapter();
        getKMAdapter();
    }


    // 请求年级下拉网络适配器
    private void getHttpDataForSelectForNJ() {
        // Grade options depend on type and the user name; the response is parsed with code 2.
        surl = "http://cloud.example:9080/service/DropGrade?type="+type+"&username=" + user.getUser();
        getConn(surl, 2);
    }

    // 请求科目下拉网络适配器
    private void getHttpDataForSelectForKM(String sid) {
        // Subject options are requested for a grade's sid (not its id); the response is parsed
        // with code 3.
        surl = "http://cloud.example:9080/service/DropSubject?type="+type+"&username=" + user.getUser()+"&gragId="+sid;
        getConn(surl, 3);
    }

    private void getNjAdapter() {
        popnjdapter = new MyPOpAdapter(getActivity(), nianjlist);
        lv_nj.setAdapter(popnjdapter);
        lv_nj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Closes the popup on selection; its dismiss listener then resets the window alpha
                // and arrows.
                if (listpopnj.isShowing()) {
                    listpopnj.dismiss();
                    tv_allg.setTextColor(getResources().getColor(R.color.black));
                }
                tv_allg.setText(nianjlist.get(position));
                String gradeid;
                // Position 0 means all grades: a blank id is stored and subject options are left
                // as they are. Otherwise position p reads gradeSelect entry p-1, e.g. p = 2 uses
                // entry 1, storing its id as the filter and using its sid to reload subjects.
                if (position == 0) {
                    gradeid = "";
                    SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_gragId" + spIndex,gradeid);
                } else {
                    gradeid = String.valueOf(gradeSelect.datas.get(position - 1).getId());
                    SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_gragId" + spIndex,gradeid);
                    getHttpDataForSelectForKM(String.valueOf(gradeSelect.datas.get(position - 1).getSid()));
                }
                // The current subject filter is read back (blank by default) and the list reloads
                // from page 1 with both filters.
                String suid = SharedpreferencesUtil.getStringSP(getActivity(), "peiyou_subId" + spIndex,"");
                if (suid!=null){
                    getHttpDataForAll(gradeid, suid,1);
                }
            }
        });
    }

    private void getKMAdapter() {
        // A new adapter and listener are bound on every call; doParse calls this again after each
        // subject response.
        popkmdapter = new MyPOpAdapter(getActivity(), kemlist);
        lv_km.setAdapter(popkmdapter);
        lv_km.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (listpopkm.isShowing()) {
                    listpopkm.dismiss();
                    tv_allc.setTextColor(getResources().getColor(R.color.black));
                }
                tv_allc.setText(kemlist.get(position));
                String subId;
                // Same mapping as grades: position 0 stores a blank subject id, position p stores
                // subjectSelect entry p-1's id.
                if (position == 0) {
                    subId="";
                    SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_subId" + spIndex,subId);
                } else {
                    subId = String.valueOf(subjectSelect.datas.get(position - 1).getId());
                    SharedpreferencesUtil.setStringSP(getActivity(), "peiyou_subId" + spIndex,subId);
                }

                // The stored grade filter is combined with the new subject and the list reloads
                // from page 1.
                String grdid = SharedpreferencesUtil.getStringSP(getActivity(), "peiyou_gragId" + spIndex,"");
                if (grdid==null){
                    getHttpDataForAll(null, subId,1);
                }else if (grdid!=null){
                    getHttpDataForAll(grdid, subId,1);
                }
            }
        });
    }


    // 请求全部网络数据适配器
    private void getHttpDataForAll(String nianji, String kemu,int page) {
        nextPage = page; // 下一页、上一页从所请求的页算起
        // Branches are tested in order on null versus empty values. Null and null gives the
        // unfiltered URL; grade "5" with subject "" gives the grade parameter only; grade "" with
        // subject "7" fails the grade branch's empty-subject test and falls to the subject-only
        // branch; two non-empty values send both parameters.
        if (nianji == null && kemu == null) {
            Surl = listUrl + user.getC_id()+"&page="+page;
            getConn(Surl, 1);
        } else if (nianji != null&&TextUtils.isEmpty(kemu)) {
            Surl = listUrl + user.getC_id() + gradeParam
                    + nianji+"&page="+page;
            getConn(Surl, 1);
        } else if (TextUtils.isEmpty(nianji)&&kemu != null) {
            Surl = listUrl + user.getC_id() + subjectParam
                    + kemu+"&page="+page;
            getConn(Surl, 1);
        } else if (!TextUtils.isEmpty(nianji)&&!TextUtils.isEmpty(kemu)) {
            Surl = listUrl + user.getC_id() + gradeParam
                    + nianji + subjectParam + kemu+"&page="+page;
            getConn(Surl, 1);
        }else if (TextUtils.isEmpty(nianji)&&TextUtils.isEmpty(kemu)){
            Surl = listUrl + user.getC_id() +"&page="+page;
            getConn(Surl, 1);
        }

    }


    /**
     * si selects the parse branch in doParse. Both callbacks return early when the fragment has no
     * activity, since the toast, shared preferences and parsing all need one.
     */
    protected void getConn(final String url, final int si) {
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the error message is shown and the refresh spinner is stopped so the
                // grid does not stay in the loading state.
                Toast.makeText(getActivity(), e.getMessage(), 1000).show();
                pullGV.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                LogUtils.logI(MainActivity.class, response);
                // The raw response is written to shared preferences with the full request URL as
                // its key.
                SharedpreferencesUtil.setStringSP(getActivity(), url, response);
                doParse(response, si);
            }
        });
    }

    // 数据解析
    protected void doParse(String result, int sig) {
        switch (sig) {
            case 1:
                GouWuChe py = GsonUtil.jsonParse(result, GouWuChe.class);
                // A returnCode of 0 marks success; any other code stops the spinner and shows the
                // state view instead.
                if (py.returnCode == 0) {
                    totalCount = py.allCount;
                    jlist.clear();
                    if (py.datas!=null){
                        jlist.addAll(py.datas);
                        // A new adapter is created and set on every successful page rather than
                        // notifying the old one.
                        adapter = new WeiKeAdapter(getActivity(), jlist);
                        pullGV.getRefreshableView().setAdapter(adapter);
                        mShowView.setContextView(pullGV);
                        // Page count is totalCount divided by 15, rounded up: 30 items give 2
                        // pages, 31 give 3.
                        if(totalCount%15==0){
                            pages=totalCount/15;
                        }else if(totalCount%15!=0){
                            pages=totalCount/15+1;
                        }
                        // nextPage held the requested page, so this yields page+1 and page-1,
                        // clamped to the range 1..pages. Page 1 of 3 gives next 2 and prev 1 (0
                        // clamped); page 3 of 3 gives next 3 (4 clamped) and prev 2.
                        nextPage++;
                        prevPage=nextPage-2;
                        if (prevPage<=0){
                            prevPage=1;
                        }
                        if (nextPage>pages){
                            nextPage=pages;
                        }
                    }
                    pullGV.onRefreshComplete();
                } else {
                    pullGV.onRefreshComplete();
                    mShowView.showByType(1);
                }
                break;
            case 2:
                // Grade options are rebuilt with "all" first; when returnCode is non-zero only the
                // "all" entry remains.
                gradeSelect = GsonUtil.jsonParse(result, Select.class);
                nianjlist.clear();
                nianjlist.add("全部年级");
                if (gradeSelect.returnCode==0){
                    for (int i = 0; i < gradeSelect.datas.size(); i++) {
                        nianjlist.add(gradeSelect.datas.get(i).getTitle());
                    }
                }
                break;
            case 3:
                subjectSelect = GsonUtil.jsonParse(result, Select.class);
                kemlist.clear();
                kemlist.add("全部科目");
                if (subjectSelect.returnCode==0){
                    for (int i = 0; i < subjectSelect.datas.size(); i++) {
                        kemlist.add(subjectSelect.datas.get(i).getTitle());
                    }
                }
                // Rebinds the subject popup so its list and click handler use the freshly parsed
                // subjectSelect.
                getKMAdapter();
                break;
            default:
                break;
        }

    }


    @Override
    public void onClick(View v) {
        // The whole layout and its arrow icon both toggle the same popup. Showing it dims the
        // window, drops the list under the clicked view, switches the arrow on and colours the
        // label; a second click dismisses it.
        switch (v.getId()) {
            case R.id.ll_class_pupleft:
            case R.id.iv_allg:
                if (null != listpopnj) {
                    if (listpopnj.isShowing()) {
                        listpopnj.dismiss();
                        tv_allg.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        backgroundAlpha(0.4f);
                        listpopnj.showAsDropDown(v);
                        iv_allg.setImageResource(R.drawable.sanjiao_on);
                        tv_allg.setTextColor(getResources().getColor(R.color.lansebg));
                    }
                }
                break;
            case R.id.ll_class_pupright:
            case R.id.iv_allc:
                if (null != listpopkm) {
                    if (listpopkm.isShowing()) {
                        listpopkm.dismiss();
                        tv_allc.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        backgroundAlpha(0.4f);
                        listpopkm.showAsDropDown(v);
                        iv_allc.setImageResource(R.drawable.sanjiao_on);
                        tv_allc.setTextColor(getResources().getColor(R.color.lansebg));
                    }
                }
                break;
            default:
                break;
        }
    }

    // 设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, so the fragment must be attached to an
        // activity when this runs.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Resets both dropdowns' arrows and labels whichever popup closed, since only one is expected
     * to be open at a time.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
            iv_allg.setImageResource(R.drawable.sanjiao_off);
            iv_allc.setImageResource(R.drawable.sanjiao_off);
            tv_allg.setTextColor(getResources().getColor(R.color.black));
            tv_allc.setTextColor(getResources().getColor(R.color.black));
        }
    }

    // grid适配器
    class WeiKeAdapter extends BaseAdapterUtil<GouWuChe.GouWuInfo> {


        /**
         * Images are cached in memory and on disc, and the same placeholder is shown while
         * loading, for an empty URI and on failure.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory()
                .showStubImage(R.drawable.bg_listview).showImageForEmptyUri(R.drawable.bg_listview)
                .showImageOnFail(R.drawable.bg_listview).build();// 缓存图片
        private AnimateFirstDisplayListener listener;// 首次显示渐显动画

        public WeiKeAdapter(Context context, List<GouWuChe.GouWuInfo> mData) {
            super(context, mData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and kept in its tag; on reuse the holder
            // comes back from the tag and the fresh one is discarded.
            ViewHolder holder = new ViewHolder();
            if(convertView == null){
                convertView = View.inflate(context, R.layout.item_weike, null);
                holder.iv_jp_gv = (ImageView) convertView.findViewById(R.id.iv_wk_gv);
                holder.tv_jp_gv_name = (TextView) convertView.findViewById(R.id.tv_wk_gv_name);
                holder.tv_jp_gv_gd = (TextView) convertView.findViewById(R.id.tv_wk_gv_gd);
                holder.tv_jp_gv_lg = (TextView) convertView.findViewById(R.id.tv_wk_gv_lg);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_jp_gv_name.setText(mData.get(position).getTitle());
            holder.tv_jp_gv_gd.setText(mData.get(position).getCidname());
            holder.tv_jp_gv_lg.setText(mData.get(position).getBidname());
            // The image URL is a fixed host prefix followed by the item's pic path.
            ImageLoader.getInstance().displayImage("http://www.cloud.example" + mData.get(position).getPic(),
                    holder.iv_jp_gv, options, listener);
            // The click listener is set again on every bind so a recycled row opens the item now
            // at this position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tapped item goes under detailKey; context is cast to FragmentActivity,
                    // so the adapter must be built with the hosting activity, as getActivity() is
                    // in doParse.
                    Intent intent = new Intent(getActivity(),detailClass);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(detailKey, mData.get(position));
                    bundle.putSerializable("user", user);
                    intent.putExtra("type",type);
                    intent.putExtras(bundle);
                    ((FragmentActivity) context).startActivityForResult(intent,1);
                }
            });
            return convertView;
        }

        // 图片首次加载完成时渐显
        private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

            /**
             * URIs that have already faded in; the list is synchronized because loading callbacks
             * may come from several threads, and each URI animates only once per listener.
             */
            final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        // Fades the image in over 10000 milliseconds, only on the first completed
                        // load of that URI.
                        FadeInBitmapDisplayer.animate(imageView, 10000); // 渐显动画
                        displayedImages.add(imageUri);
                    }
                }
            }
        }


    }

    /**
     * Holds the four row views of a grid item so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        ImageView iv_jp_gv;
        TextView tv_jp_gv_name;
        TextView tv_jp_gv_gd;
        TextView tv_jp_gv_lg;

    }
    /**
     *
     * @Description: gridview下拉菜单适配器
     */
    class MyPOpAdapter extends BaseAdapterUtil<String> {

        // 构造方法
        public MyPOpAdapter(Context context, List<String> mData) {
            super(context, mData);
        }

        // 获取item项
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on each call but replaced by the tagged one when the row is
            // recycled.
            ViewHold vh = new ViewHold();
            if (null == convertView) {
                convertView = View.inflate(context,
                        R.layout.item_pupwin, null);

                vh.tv_pup = (TextView) convertView.findViewById(R.id.tv_pup);
                convertView.setTag(vh);
            } else {
                vh = (ViewHold) convertView.getTag();
            }
            vh.tv_pup.setText(mData.get(position));
            return convertView;
        }

    }

    /**
     * Holds the single label view of a dropdown row.
     */
    class ViewHold {
        TextView tv_pup;
    }

    /**
     * 加载数据回调
     */
    private void initPulllistview() {
        //设置拉动标签
        String date = CommonUtil.formatDate();
        pullGV.setLastUpdatedLabel(date);
        //下拉刷新 上拉加载更多
        pullGV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				 //上拉加载更多
				if (refreshView.isShownFooter()) {
                    // Pulling up from the footer reloads with the stored filters at nextPage, so
                    // the grid switches to the following page.
                    String suid = SharedpreferencesUtil.getStringSP(getActivity(), "peiyou_subId" + spIndex,"");
                    String grdid = SharedpreferencesUtil.getStringSP(getActivity(), "peiyou_gragId" + spIndex,"");
					getHttpDataForAll(grdid, suid, nextPage);
				}
				if (refreshView.isShownHeader()){
                    // Pulling down from the header reloads with the stored filters at prevPage,
                    // which is never below 1.
                    String suid = SharedpreferencesUtil.getStringSP(getActivity(), "peiyou_subId" + spIndex,"");
                    String grdid = SharedpreferencesUtil.getStringSP(getActivity(), "peiyou_gragId" + spIndex,"");
					getHttpDataForAll(grdid, suid, prevPage);
				}
            }
        });
    }

}
