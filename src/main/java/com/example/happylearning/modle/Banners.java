package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 首页轮播图
 */
public class Banners implements Serializable {
	private static final long serialVersionUID = 1L;
	public int returnCode;
	public String message;
	public List<Banner> datas;

	public static class Banner implements Serializable {
		private static final long serialVersionUID = 1L;
		private String urls; // 图片路径

		public String getUrls() {
			return urls;
		}
	}
}
