package com.example.happylearning.modle;

import java.io.Serializable;

/**
 * 上传图片的返回
 */
public class ImageLoad implements Serializable {
	private static final long serialVersionUID = 1L;
	private String return_code;
	private String max_url; // 图片路径

	public String getReturn_code() {
		return return_code;
	}
	public String getMax_url() {
		return max_url;
	}
}
