/*
 * Micro-course contents pager; it is the same as the premium one except that newItem builds a
 * FragmentDurationItem_wk_1 page for the same course argument.
 */
package com.example.happylearning.fragment.kechenginfo.wk;

import android.support.v4.app.Fragment;

import com.example.happylearning.fragment.kechenginfo.jinpin.FragmentDuration_jp;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;

/**
 * 微课详情下方的目录（参数键沿用"jingpindata"）
 */
public class FragmentDuration_wk extends FragmentDuration_jp {

	@Override
	protected Fragment newItem(GouWuInfo data) {
		return new FragmentDurationItem_wk_1(data);
	}
}
