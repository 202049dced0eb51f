package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 年级、科目下拉列表
 */
public class Select implements Serializable {
	private static final long serialVersionUID = 1L;
	public int returnCode;
	public String message;
	public List<SelectInfo> datas;

	public static class SelectInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private int sid; // 年级对应的科目查询id
		private String title;

		public int getId() {
			return id;
		}
		public int getSid() {
			return sid;
		}
		public String getTitle() {
			return title;
		}
	}
}
