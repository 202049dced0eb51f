/*
 * Response with message and returnCode whose payload PAXY_tea wraps a single list of Peace items.
 * PAXY_tea is a non-static inner class, so each instance keeps a hidden reference to its enclosing
 * response.
 */
package com.example.happylearning.modle;

import java.io.Serializable;
import java.util.List;

public class PingAnXiaoYuan_tea implements Serializable{


	/**
	 * 教师端平安校园model
	 */
	private static final long serialVersionUID = 4366745023135071596L;
	public String message;
	public int returnCode;
	public PAXY_tea datas;
	
	
	public class PAXY_tea implements Serializable{
		private static final long serialVersionUID = 1L;
		private List<Peace> myArrayList;

		public List<Peace> getMyArrayList() {
			return myArrayList;
		}

		public void setMyArrayList(List<Peace> myArrayList) {
			this.myArrayList = myArrayList;

		}
	}
}
