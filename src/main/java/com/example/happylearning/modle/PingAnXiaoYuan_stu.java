package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 学生端平安校园model
 */
public class PingAnXiaoYuan_stu implements Serializable {
	private static final long serialVersionUID = 1L;
	public int returnCode;
	public String message;
	public List<PAXY_stu> datas;

	public static class PAXY_stu implements Serializable {
		private static final long serialVersionUID = 1L;
		private Peace peace;

		public Peace getPeace() {
			return peace;
		}
	}
}
