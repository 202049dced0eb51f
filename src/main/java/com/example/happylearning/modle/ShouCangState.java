/*
 * Response with returnCode, message and an int datas; the two-argument constructor leaves datas at
 * 0.
 */
package com.example.happylearning.modle;

import java.io.Serializable;

public class ShouCangState implements Serializable{
	/**
	 * 收藏状态
	 */
	public int returnCode;
	public String message;
	public int datas;
	
	public ShouCangState(int returnCode, String message) {
		super();
		this.returnCode = returnCode;
		this.message = message;
	}

	public ShouCangState() {
		super();
	}
	
}
