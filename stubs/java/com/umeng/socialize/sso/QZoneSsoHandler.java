// Stand-in for the Umeng share service's QZone sign-in handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity) {
		super(1);
	}
}
