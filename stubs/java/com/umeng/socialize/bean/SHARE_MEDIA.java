// Stand-in for the Umeng social share SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA),
// which is not served: only the platforms the app lists, each with the label the share board shows.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_FAVORITE("微信收藏"), WEIXIN_CIRCLE("微信朋友圈");

	final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
