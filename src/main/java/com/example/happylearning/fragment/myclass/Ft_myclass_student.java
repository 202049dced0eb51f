/*
 * Shows two child pages for a student in a swipeable ViewPager with a tab strip above it.
 * onCreateView inflates the layout, binds the annotated views through xUtils and reads the user
 * and type from the fragment arguments. initData then builds both child fragments from those
 * values, attaches them to the pager through an adapter and wires the tab indicator to the pager.
 */
package com.example.happylearning.fragment.myclass;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.happylearning.R;
import com.example.happylearning.adapter.AdapterMyclass;
import com.example.happylearning.fragment.myclass.myclasspage.MyClass_stu_py;
import com.example.happylearning.fragment.myclass.myclasspage.MyClass_stu_zb;
import com.example.happylearning.modle.User_Teacher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课堂 学生 Fragment
 */
public class Ft_myclass_student extends Fragment {

    private View view;
    @ViewInject(R.id.pager_duration)
    private ViewPager vp;                                    //课程上的viewpager
    @ViewInject(R.id.indicator_duration)
    private TabPageIndicator indicator;                     //课程上的标签
    private AdapterMyclass Sadapter;
    /**
     * Tab titles are matched by index to the fragments added in initData, so both must keep the
     * same order and count.
     */
    private String[] title = {"培优课堂", "直播课堂"};
    private List<Fragment> list;
    private User_Teacher.Teacher user;
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_duration_info,
                container, false);
        ViewUtils.inject(this, view);
        // getArguments must be non-null here, and the user and type read from it are handed to
        // both child pages.
        Bundle bundle = getArguments();
        user = (User_Teacher.Teacher) bundle.getSerializable("user");
        type = bundle.getString("type");
        initData();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        list = new ArrayList<Fragment>();
        list.clear();
        list.add(new MyClass_stu_py(user, type));
        list.add(new MyClass_stu_zb(user, type));
        setAdatper();
        setIndicator();
    }

    /**
     * 设置 adapter
     */
    private void setAdatper() {
        // The child fragment manager ties the nested pages to this fragment's lifecycle rather
        // than the activity's.
        Sadapter = new AdapterMyclass(getChildFragmentManager());      //适配
        Sadapter.setList(list);
        Sadapter.setTitle(title);
        vp.setAdapter(Sadapter);
        vp.setCurrentItem(0);       //设置当前页
        // The indicator builds its tabs from the pager's adapter, so this call must come after
        // setAdapter.
        indicator.setViewPager(vp);
    }

    /**
     * 设置 标签点击跳转viewpager
     */
    private void setIndicator() {
        // The listener is set on the indicator, which receives the pager's page events, and it
        // moves the pager to whichever page is selected.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                vp.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

}
