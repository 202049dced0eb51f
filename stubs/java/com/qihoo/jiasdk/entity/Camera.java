// Stand-in for the Qihoo 360 camera SDK (com.qihoo.jiasdk, not served): a camera device, known by
// its serial number.
package com.qihoo.jiasdk.entity;

import java.io.Serializable;

public class Camera implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sn;

	public Camera(String sn) {
		this.sn = sn;
	}

	public String getSn() {
		return sn;
	}
}
