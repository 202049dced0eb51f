package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 课程列表（购物车、培优、微课、直播等）
 */
public class GouWuChe implements Serializable {
	private static final long serialVersionUID = 1L;
	public int returnCode;
	public String message;
	public int allCount;
	public List<GouWuInfo> datas;

	public static class GouWuInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String title;
		private String pic; // 图片路径
		private String video; // 视频路径或直播地址
		private float price;
		private String priceen;
		private String cidname; // 年级
		private String bidname; // 科目
		private String teacher; // 主讲老师
		private int leixing; // 类型
		private int did; // 直播状态 1未开始 2正在直播 3已结束
		private String ctime; // 购买时间（秒）
		private String content; // 课程介绍
		private String tea_content; // 老师介绍
		private String c_id;
		private String bid;
		private String cid;
		private List<GouWuInfo> pew; // 培优课程的课时

		public int getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public String getPic() {
			return pic;
		}
		public String getVideo() {
			return video;
		}
		public float getPrice() {
			return price;
		}
		public String getPriceen() {
			return priceen;
		}
		public String getCidname() {
			return cidname;
		}
		public String getBidname() {
			return bidname;
		}
		public String getTeacher() {
			return teacher;
		}
		public int getLeixing() {
			return leixing;
		}
		public int getDid() {
			return did;
		}
		public String getCtime() {
			return ctime;
		}
		public String getContent() {
			return content;
		}
		public String getTea_content() {
			return tea_content;
		}
		public String getC_id() {
			return c_id;
		}
		public String getBid() {
			return bid;
		}
		public String getCid() {
			return cid;
		}
		public List<GouWuInfo> getPew() {
			return pew;
		}
	}
}
