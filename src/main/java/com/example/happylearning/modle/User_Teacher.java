package com.example.happylearning.modle;

import java.io.Serializable;

/**
 * 登录返回的用户（教师或学生）
 */
public class User_Teacher implements Serializable {
	private static final long serialVersionUID = 1L;
	public int returnCode;
	public String message;
	public Teacher datas;

	public static class Teacher implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String c_id; // 学校id
		private String user; // 登录名
		private String name; // 姓名
		private String tel;
		private String pic; // 头像路径
		private String sex;
		private String birthday;
		private String grade; // 年级
		private String class_name; // 班级
		private String class_mingcheng; // 班级名称
		private String class_id;
		private String teacher_name; // 班主任
		private String school_name;
		private String logo; // 学校logo路径

		public int getId() {
			return id;
		}
		public String getC_id() {
			return c_id;
		}
		public String getUser() {
			return user;
		}
		public String getName() {
			return name;
		}
		public String getTel() {
			return tel;
		}
		public String getPic() {
			return pic;
		}
		public String getSex() {
			return sex;
		}
		public String getBirthday() {
			return birthday;
		}
		public String getGrade() {
			return grade;
		}
		public String getClass_name() {
			return class_name;
		}
		public String getClass_mingcheng() {
			return class_mingcheng;
		}
		public String getClass_id() {
			return class_id;
		}
		public String getTeacher_name() {
			return teacher_name;
		}
		public String getSchool_name() {
			return school_name;
		}
		public String getLogo() {
			return logo;
		}
	}
}
