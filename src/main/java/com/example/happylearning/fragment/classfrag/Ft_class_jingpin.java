/*
 * Premium-course list that reuses the micro-course list fragment and replaces only a few fields in
 * its constructor: the saved-filter key, the list endpoint, the grade and subject parameter names,
 * the detail screen and the extra key for the chosen item.
 */
package com.example.happylearning.fragment.classfrag;

import com.example.happylearning.activity.VideoDetailActivity_jx;
import com.example.happylearning.modle.User_Teacher;

/**
 * 精品课堂界面：与微课同样的列表，只换筛选的保存键、接口和详情页
 */
public class Ft_class_jingpin extends Ft_class_weike {

    // 系统重建时用：参数由保存的arguments恢复，这里只设精品自己的几项
    public Ft_class_jingpin() {
        this(null, null);
    }

    public Ft_class_jingpin(User_Teacher.Teacher user, String type) {
        // The fields below are assigned after super returns, so these values win over any the
        // parent constructor set.
        super(user, type);
        spIndex = "2";
        // 精品列表用树中唯一的精品接口Jingpicontents(详情页目录也用它)，年级、科目按它的参数名classId、bid传
        listUrl = "http://cloud.example:9080/service/Jingpicontents?cId=";
        gradeParam = "&classId=";
        subjectParam = "&bid=";
        detailClass = VideoDetailActivity_jx.class;
        detailKey = "jingpindata";
    }
}
