package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 教师的班级和班级学生
 */
public class FaBu_GetBJandStu implements Serializable {
	private static final long serialVersionUID = 1L;
	public int returnCode;
	public String message;
	public List<ShoolClass> datas;

	public static class ShoolClass implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id; // 班级id
		private int t_id;
		private String name; // 班级名
		private String grade; // 年级
		private String pic;
		private int student; // 学生人数
		private List<User_Teacher.Teacher> userList;

		public int getId() {
			return id;
		}
		public int getT_id() {
			return t_id;
		}
		public String getName() {
			return name;
		}
		public String getGrade() {
			return grade;
		}
		public String getPic() {
			return pic;
		}
		public int getStudent() {
			return student;
		}
		public List<User_Teacher.Teacher> getUserList() {
			return userList;
		}
	}
}
