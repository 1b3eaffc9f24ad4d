/*
 * Builds the home screen as a tab host of five category tabs, each running a NewsActivity started
 * with that tab's catid. Before the tabs are built it stores the screen size and the device's
 * ANDROID_ID in ShareVar for other screens to read. After the tabs are set up it asks the server
 * for an ad and opens AdActivity over the tabs when any items come back. It registers itself in
 * ActivityController.activities, and a back press finishes every registered activity, closing the
 * whole app.
 */
package com.talledor.zswf.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.talledor.zswf.obj.Ad;
import com.talledor.zswf.util.ActivityController;
import com.talledor.zswf.util.ShareVar;

/**
 * 主界面：五个顶级分类的标签页
 */
public class MainActivity extends TabActivity {
	private final String TAG = "MainActivity";
	/**
	 * tabNames and tabCatids are parallel arrays: index i names a tab and gives its catid, so both
	 * must keep the same length and order.
	 */
	private final String[] tabNames = {"新闻", "读图", "民生", "企业", "阅读"};
	private final int[] tabCatids = {ShareVar.HOTNEWS_CATID, ShareVar.DUTU_CATID,
			ShareVar.MINSHENG_CATID, ShareVar.QIYE_CATID, ShareVar.YUEDU_CATID};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ShareVar.screenWidth = dm.widthPixels;
		ShareVar.screenHeight = dm.heightPixels;
		// The field is named IMEI, but the value stored here is the Settings.Secure ANDROID_ID.
		ShareVar.IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		ActivityController.activities.add(this);

		TabHost tabHost = getTabHost();
		for (int i = 0; i < tabNames.length; i++) {
			// Inflated with attachToRoot false so the TabHost attaches the indicator itself when
			// the tab is added.
			View indicator = getLayoutInflater().inflate(R.layout.tab_indicator, getTabWidget(), false);
			((TextView) indicator.findViewById(R.id.tab_title)).setText(tabNames[i]);
			Intent intent = new Intent(this, NewsActivity.class);
			intent.putExtra("catid", tabCatids[i]);
			// Each tab's tag is its display name, so a tab can be found again by that name.
			tabHost.addTab(tabHost.newTabSpec(tabNames[i]).setIndicator(indicator).setContent(intent));
		}
		getAd();
	}

	/**
	 * 获取广告，有内容时打开广告页
	 */
	void getAd() {
		String mUrl = ShareVar.URL + "ad";
		Log.d(TAG, mUrl);
		// The answer arrives asynchronously, so the ad screen can open after the tabs are already
		// showing.
		AbHttpUtil.getInstance(this).get(mUrl, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Ad ad = new Gson().fromJson(content, Ad.class);
					// AdActivity opens only when the body parses into an Ad whose list is present
					// and non-empty; a null result, a missing list or an empty list leave the home
					// screen as it is.
					if (ad != null && ad.ad != null && ad.ad.size() > 0) {
						Intent intent = new Intent(MainActivity.this, AdActivity.class);
						intent.putExtra("ad", ad);
						startActivity(intent);
					}
				} catch (Exception e) {
					// A parse failure prints the raw body to standard output and is otherwise
					// ignored, so a bad ad answer never stops the app.
					System.out.println("出错了，解析内容：" + content);
				}
				super.onSuccess(statusCode, content);
			}
		});
	}

	/**
	 * 退出程序
	 */
	@Override
	public void onBackPressed() {
		// This activity is in the list too, since onCreate added it, so the loop finishes it along
		// with every other tracked screen.
		for (Activity activity : ActivityController.activities) {
			activity.finish();
		}
		// Clearing afterwards leaves no reference to a finished activity in the shared list.
		ActivityController.activities.clear();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to onBackPressed and is consumed by returning true, so back from here
		// always exits the whole app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
