package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 学生的作业、错题、自测试卷
 */
public class HomeWork_fb implements Serializable {
	private static final long serialVersionUID = 1L;
	public int returnCode;
	public String message;
	public List<HomeWork_T> datas;

	public static class HomeWork_T implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private int t_id; // 试卷id
		private String title;
		private String bidname; // 科目
		private String aidname;
		private String teacher_name;
		private String time; // 截止时间（秒）
		private String ftime; // 发布时间（秒）
		private String ctime;
		private int zt; // 0未完成 1完成
		private String daan; // 学生的答案，逗号分隔
		private List<Question> questions;

		public int getId() {
			return id;
		}
		public int getT_id() {
			return t_id;
		}
		public String getTitle() {
			return title;
		}
		public String getBidname() {
			return bidname;
		}
		public String getAidname() {
			return aidname;
		}
		public String getTeacher_name() {
			return teacher_name;
		}
		public String getTime() {
			return time;
		}
		public String getFtime() {
			return ftime;
		}
		public String getCtime() {
			return ctime;
		}
		public int getZt() {
			return zt;
		}
		public String getDaan() {
			return daan;
		}
		public List<Question> getQuestions() {
			return questions;
		}

		public static class Question implements Serializable {
			private static final long serialVersionUID = 1L;
			private int id;
			private String title;
			private String xinxi; // 选项，以 |,| 分隔
			private String answer; // 正确答案，多选以 | 分隔
			private int leixing; // 2多选 3判断 其他单选
			private String centent; // 解析

			public int getId() {
				return id;
			}
			public String getTitle() {
				return title;
			}
			public String getXinxi() {
				return xinxi;
			}
			public String getAnswer() {
				return answer;
			}
			public int getLeixing() {
				return leixing;
			}
			public String getCentent() {
				return centent;
			}
		}
	}
}
