package com.example.happylearning.modle;

import java.io.Serializable;

/**
 * 平安校园的班级摄像头
 */
public class Peace implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String sn; // 摄像头序列号
	private int class_id;
	private String grade;
	private String banji;
	private String pic;

	public int getId() {
		return id;
	}
	public String getSn() {
		return sn;
	}
	public int getClass_id() {
		return class_id;
	}
	public String getGrade() {
		return grade;
	}
	public String getBanji() {
		return banji;
	}
	public String getPic() {
		return pic;
	}
}
