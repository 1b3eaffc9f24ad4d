// Stand-in for the Umeng share service's UMSsoHandler: a sign-in handler known by its request code.
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {

	final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * Does nothing in this stub, unlike Umeng's handler, which finishes the sign-in from the
	 * returned result.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
