// Stand-in for the Umeng share service's configuration (returned by UMSocialService.getConfig()):
// keeps the sign-in handlers by request code and the WeChat handlers.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;

public class SocializeConfig {

	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

	public void supportQQPlatform(Activity activity, String url) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.requestCode, handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
		return new UMWXHandler();
	}
}
