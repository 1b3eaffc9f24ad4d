// Stand-in for the Umeng share service's Tencent Weibo sign-in handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super(3);
	}
}
