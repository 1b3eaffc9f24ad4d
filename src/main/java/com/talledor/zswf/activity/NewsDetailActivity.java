/*
 * Shows one news article in a WebView, with a header image, a title-bar popup for sharing and text
 * size, and taps on .jpg links sent to ShowImageActivity. The article arrives in the launching
 * intent as a serialized News. onCreate first builds the image downloader and popup, then runs
 * getIntentInfo, initView, initFontSetting, dealWithWeb and initShare in that order, because each
 * later step reads the news or webView set by an earlier one. The text size level, from 1 to 5, is
 * read from preferences at start and written back in onDestroy.
 */
package com.talledor.zswf.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ab.activity.AbActivity;
import com.ab.bitmap.AbImageDownloader;
import com.ab.global.AbMenuItem;
import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.talledor.zswf.adapter.ListPopAdapter;
import com.talledor.zswf.obj.News;
import com.talledor.zswf.util.ActivityController;
import com.talledor.zswf.util.ShareVar;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailActivity extends AbActivity implements OnClickListener {

	private Intent intent;
	private WebView webView;
	private ProgressBar pBar;
	private News news;
	@AbIocView(id = R.id.img_image)
	ImageView img_image;
	private ImageView imv_sub_back, imv_contribute, imv_favor, imv_comment;
	private ImageView imv_share;
	private Bundle bundle;
	private SharedPreferences sp;
	/**
	 * Text size level from 1 (smallest) to 5 (largest); 3 maps to NORMAL and is the default when
	 * nothing is stored. The wheel shows it as index fontSize - 1.
	 */
	private int fontSize = 3;
	private WebSettings fontsetting;
	private String title;
	/**
	 * Share controller built in initShare; the share menu item and onActivityResult both use it,
	 * so it must exist before either can run.
	 */
	private UMSocialService mController;
	/** 定义一个显示图片对象 */
	private AbImageDownloader mAbImageDownloader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setAbContentView(R.layout.newsdetail);
		// Registered in a shared activity list and removed again in onDestroy; the two calls must
		// stay paired.
		ActivityController.activities.add(this);
		final AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.TitleBarBgColor));
		mAbTitleBar.setTitleTextMargin(10, 10, 0, 10);

		// Created before getIntentInfo, which uses it to show the header image.
		mAbImageDownloader = new AbImageDownloader(this);
		mAbImageDownloader.setWidth(diaplayWidth);
		mAbImageDownloader.setHeight(diaplayHeight);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);

		View popView = mInflater.inflate(R.layout.list_pop, null);
		ListView popListView = (ListView) popView.findViewById(R.id.pop_list);

		View mDataView1 = mInflater.inflate(R.layout.choose_one, null);
		initWheelData1(mDataView1);
		// Popup rows follow the order of the menu list built below: position 0 is the share item
		// and any other position is the font item, so reordering that list changes what each tap
		// does.
		popListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == 0) {
					mAbTitleBar.hideWindow();
					mController.openShare(NewsDetailActivity.this, false);

				} else {
					mAbTitleBar.hideWindow();
					((AbWheelView) mDataView1.findViewById(R.id.wheelView1)).setCurrentItem(fontSize - 1);
					// Dialog id 1 matches the removeDialog(1) calls in the wheel's OK and Cancel
					// handlers.
					showDialog(1, mDataView1);
				}

			}
		});

		List<AbMenuItem> list = new ArrayList<AbMenuItem>();
		AbMenuItem shareItem = new AbMenuItem("分享");
		shareItem.setIconId(R.drawable.button_selector_menu_share);
		list.add(shareItem);

		AbMenuItem fontItem = new AbMenuItem("字体");
		fontItem.setIconId(R.drawable.fontsize_btn);
		list.add(fontItem);

		ListPopAdapter mListPopAdapter = new ListPopAdapter(this, list,
				R.layout.list_pop_item);

		popListView.setAdapter(mListPopAdapter);

		final View rightViewApp = mInflater.inflate(R.layout.app_btn, null);
		mAbTitleBar.addRightView(rightViewApp);
		Button moreBtn = (Button) rightViewApp.findViewById(R.id.moreBtn);
		moreBtn.setBackgroundResource(R.drawable.button_selector_menu_more);

		moreBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mAbTitleBar.showWindow(rightViewApp, popView, true);
			}
		});

		// Order matters: getIntentInfo fills news, initView creates webView, initFontSetting needs
		// webView, and dealWithWeb and initShare read news.
		getIntentInfo();
		initView();
		initFontSetting();
		dealWithWeb();
		initShare();
	}

	/**
	 * Configures the share controller. It registers SSO handlers whose results onActivityResult
	 * dispatches, and sets the share text to the title followed by the URL, with the list picture
	 * as the image. It also adds WX and WX circle targets that open the news URL under the news
	 * title.
	 */
	void initShare() {

		mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);

		mController.getConfig().supportQQPlatform(this,
				"http://www.portal.example/");

		// 添加QQ空间回调
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));

		// 添加sina sso授权回调
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		// 设置分享内容
		mController.setShareContent(news.getTitle() + news.getUrl());
		mController.setShareMedia(new UMImage(NewsDetailActivity.this, news
				.getList_pic()));

		String appID = ShareVar.wxAppID;

		// 添加微信平台
		String targetUrl = news.getUrl();
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(
				NewsDetailActivity.this, appID, targetUrl);
		wxHandler.setWXTitle(news.getTitle());
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = mController.getConfig()
				.supportWXCirclePlatform(this, appID, targetUrl);
		wxCircleHandler.setCircleTitle(news.getTitle());

	}

	/**
	 * Fills the text-size wheel with five labels whose indexes 0 to 4 correspond to fontSize 1 to
	 * 5. OK stores index + 1 and applies it to the page at once; for example, index 3 gives
	 * fontSize 4 and TextSize.LARGER. Cancel closes without change, and the level is only
	 * persisted in onDestroy.
	 */
	public void initWheelData1(View mDataView1) {
		// 获取控件引用
		final AbWheelView mWheelView1 = (AbWheelView) mDataView1
				.findViewById(R.id.wheelView1);

		List<String> fl = new ArrayList<String>();
		fl.add("极小号");
		fl.add("小号");
		fl.add("正常");
		fl.add("大号");
		fl.add("特大号");

		AbStringWheelAdapter adapter1 = new AbStringWheelAdapter(fl);
		mWheelView1.setAdapter(adapter1);
		// Non-cyclic, so scrolling stops at the first and last size instead of wrapping around.
		mWheelView1.setCyclic(false);
		mWheelView1.setLabel("大小");
		mWheelView1.setCurrentItem(fontSize - 1);
		mWheelView1.setValueTextSize(35);
		mWheelView1.setLabelTextSize(35);

		mWheelView1.setLabelTextColor(Color.argb(128, 0, 0, 0));
		mWheelView1.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));

		Button okBtn = (Button) mDataView1.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDataView1.findViewById(R.id.cancelBtn);

		okBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				fontSize = mWheelView1.getCurrentItem() + 1;
				fontsetting.setTextSize(fontSizeToTextsSize(fontSize));
				removeDialog(1);
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				removeDialog(1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Hands the authorization result to the SSO handler registered for this request code;
		// results for other requests find no handler and are ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		// Saves the current level so the next article opens at the same size; commit writes
		// synchronously before the activity goes away.
		Editor editor = sp.edit();
		editor.putInt("fontSize", fontSize);
		editor.commit();
		ActivityController.activities.remove(this);
		super.onDestroy();
	}

	private void dealWithWeb() {
		// The IMEI is joined with '&', so the news URL is expected to already carry a query
		// string.
		webView.loadUrl(news.getUrl() + "&uid=" + ShareVar.IMEI);

	}

	@Override
	public void onClick(View v) {
		if (v == imv_share) {
			doShare();

		}

		if (v == imv_sub_back) {
			this.finish();
		}
	}

	/** 获取从上一个页面传来的参数 */
	private void getIntentInfo() {
		intent = getIntent();
		// The launching intent must carry a News under the key "news"; every later setup step
		// reads it.
		news = (News) intent.getSerializableExtra("news");
		title = news.getTitle();
		// The header image changes its visibility only when the news has a non-null, non-empty
		// image address.
		if (null != news.getImg() && !news.getImg().equals("")) {
			img_image.setVisibility(View.VISIBLE);
			 mAbImageDownloader.display(img_image, news.getImg());
		}
	}

	/** 初始化控件 */
	private void initView() {
		pBar = (ProgressBar) findViewById(R.id.newsdetail_pbar);
		webView = (WebView) findViewById(R.id.newsdetail_webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		// Routes page events to MyWebViewClient, which drives the progress bar and intercepts link
		// taps.
		webView.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * Maps level 1 to 5 onto WebSettings.TextSize. Zero or negative gives SMALLEST through the
	 * first check, and 6 or more returns null because the switch has no matching case.
	 */
	private TextSize fontSizeToTextsSize(int fontSize) {
		TextSize textSize = null;
		if (fontSize <= 0) {
			textSize = TextSize.SMALLEST;

		}
		switch (fontSize) {
		case 1:
			textSize = TextSize.SMALLEST;
			break;
		case 2:
			textSize = TextSize.SMALLER;
			break;
		case 3:
			textSize = TextSize.NORMAL;
			break;
		case 4:
			textSize = TextSize.LARGER;
			break;
		case 5:
			textSize = TextSize.LARGEST;
			break;
		default:
			break;
		}
		return textSize;
	}

	/**
	 * Last image URL handed to the viewer, kept across taps by shouldOverrideUrlLoading.
	 */
	private String tempUrl = "";

	/**
	 * Shows the progress bar from page start to page finish, and replaces a failed load with a
	 * short failure message.
	 */
	class MyWebViewClient extends WebViewClient {

		public void onPageFinished(WebView view, String url) {

			pBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			pBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.getSettings().setDefaultTextEncodingName("utf-8");
			view.loadDataWithBaseURL("", "数据获取失败，请稍后重试~", "text/html",
					"UTF-8", null);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every tapped URL loads in this same WebView, and returning true stops the WebView
			// from handling it a second time. For a .jpg link, goBack undoes that load and the
			// image opens in ShowImageActivity instead. Example: a first tap on pic.jpg stores it
			// in tempUrl and passes pic.jpg; a repeat tap on the same link takes the second
			// branch, which passes tempUrl, the same address.
			webView.loadUrl(url);
			if (url.endsWith(".jpg") && !tempUrl.equals(url)) {
				tempUrl = url;
				webView.goBack();
				Intent intent = new Intent(NewsDetailActivity.this,
						ShowImageActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			} else if (url.endsWith(".jpg")) {
				webView.goBack();
				Intent intent = new Intent(NewsDetailActivity.this,
						ShowImageActivity.class);
				intent.putExtra("url", tempUrl);
				startActivity(intent);
			}

			return true;
		}
	}

	/** 分享 */
	private void doShare() {
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_launcher);
		Bitmap image = drawable.getBitmap();
	}

	/** 获取上次设置的值 */
	private void initFontSetting() {
		// Must run after initView because it reads the WebView's settings; the stored level
		// applies before dealWithWeb starts the page load.
		fontsetting = webView.getSettings();
		fontsetting.setSupportZoom(true);
		sp = getSharedPreferences("FONTSIZE", Context.MODE_PRIVATE);
		fontSize = sp.getInt("fontSize", 3);
		fontsetting.setTextSize(fontSizeToTextsSize(fontSize));

	}

}
