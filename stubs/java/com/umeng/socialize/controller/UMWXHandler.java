// Stand-in for the Umeng share service's WeChat handler: keeps the titles it is given.
package com.umeng.socialize.controller;

public class UMWXHandler {

	String wxTitle;
	String circleTitle;

	public void setWXTitle(String title) {
		wxTitle = title;
	}

	public void setCircleTitle(String title) {
		circleTitle = title;
	}
}
