package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 教师可发布的作业
 */
public class ZuoYe_Tea implements Serializable {
	private static final long serialVersionUID = 1L;
	public int returnCode;
	public String message;
	public List<FaBuZuoYe> datas;

	public static class FaBuZuoYe implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String title;
		private String bidname; // 科目
		private String ctime; // 创建时间（秒）
		private List<HomeWork_fb.HomeWork_T.Question> questions;

		public int getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public String getBidname() {
			return bidname;
		}
		public String getCtime() {
			return ctime;
		}
		public List<HomeWork_fb.HomeWork_T.Question> getQuestions() {
			return questions;
		}
	}
}
