// Stand-in for the Umeng share service's UMSocialService: openShare hands the share content set
// last to Android's own share chooser (ACTION_SEND, text/plain).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private String content;
	private UMImage media;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
