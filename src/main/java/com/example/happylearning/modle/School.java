package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 学校的平安校园价格
 */
public class School implements Serializable {
	private static final long serialVersionUID = 1L;
	public int returnCode;
	public String message;
	public List<SchoolInfo> datas;

	public static class SchoolInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private float peace_price;
		private int peace_leibie; // 1一个月 2一学期 3一年

		public float getPeace_price() {
			return peace_price;
		}
		public int getPeace_leibie() {
			return peace_leibie;
		}
	}
}
