/*
 * App-wide mutable state. URL is the API base, and callers append a call name to it, e.g. URL +
 * "ad". The five fixed catids, 1 to 5, belong to the top tabs. Screen size, weather and device id
 * are filled in at runtime.
 */
package com.talledor.zswf.util;

import com.talledor.zswf.obj.Weather;

public class ShareVar {
	public static String URL = "http://localhost:8180/api?m=";
	public static final int HOTNEWS_CATID = 1;
	public static final int DUTU_CATID = 2;
	public static final int MINSHENG_CATID = 3;
	public static final int QIYE_CATID = 4;
	public static final int YUEDU_CATID = 5;
	public static Weather weather;
	public static int screenWidth;
	public static int screenHeight;
	public static String IMEI = "";
	public static String wxAppID = "";
}
