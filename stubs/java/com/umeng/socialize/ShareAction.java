// Stand-in for the Umeng social share SDK's ShareAction (com.umeng.socialize.ShareAction), which is
// not served. There is no WeChat here: open() shows a plain share board of the listed platforms;
// the picked one hands title, text and link to the system share sheet (ACTION_SEND) and reports
// onResult, or onError when nothing can take it. "取消" closes the board without a callback.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
	private Activity activity;
	private SHARE_MEDIA[] list = new SHARE_MEDIA[0];
	private String title, text, url;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.list = list;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		this.url = url;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void open() {
		String[] labels = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			labels[i] = list[i].getLabel();
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(list[which]);
			}
		}).setNegativeButton("取消", null).show();
	}

	private void share(SHARE_MEDIA platform) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + (url == null ? "" : " " + url));
		try {
			activity.startActivity(Intent.createChooser(send, platform.getLabel()));
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(platform, e);
			}
			return;
		}
		if (callback != null) {
			callback.onResult(platform);
		}
	}
}
