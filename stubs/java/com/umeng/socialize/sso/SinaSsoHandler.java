// Stand-in for the Umeng share service's Sina Weibo sign-in handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(2);
	}
}
