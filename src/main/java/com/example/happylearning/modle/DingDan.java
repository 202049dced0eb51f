package com.example.happylearning.modle;

import java.io.Serializable;

/**
 * 订单查询结果，returnCode为0表示已购买
 */
public class DingDan implements Serializable {
	private static final long serialVersionUID = 1L;
	public int returnCode;
	public String message;

	public static class DingDaninfo implements Serializable {
		private static final long serialVersionUID = 1L;
	}
}
