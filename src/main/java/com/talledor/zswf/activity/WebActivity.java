/*
 * Opens a web page in a WebView under the AbActivity title bar, using the "url" and "title" extras
 * from the intent. The activity registers itself in ActivityController.activities for its lifetime
 * and reports resume and pause to the analytics agent. It shows a progress bar while a page loads,
 * and links that are followed load in the same WebView.
 */
package com.talledor.zswf.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.umeng.analytics.MobclickAgent;
import com.talledor.zswf.R;
import com.talledor.zswf.util.ActivityController;

public class WebActivity extends AbActivity {


	private WebView webView;
	private String url;
	private String title;

	private ProgressBar progress = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setAbContentView(R.layout.help);
		
		Bundle bdl = getIntent().getExtras();
		
		url = bdl.getString("url");
		title = bdl.getString("title");
		
		// Added here and removed in onDestroy, so the shared list holds this screen only while it
		// is alive.
		ActivityController.activities.add(this);
		
		webView = (WebView) this.findViewById(R.id.aboutus_webview);
		webView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A transparent background lets the layout behind the WebView show through.
		webView.setBackgroundColor(Color.TRANSPARENT);
		System.out.println("=========="+this.url);
		webView.loadUrl(url);
		
		// Looked up after loadUrl, but the client callbacks that use it run on the main thread
		// only after onCreate returns.
		progress = (ProgressBar) this.findViewById(R.id.progressbar);
		
		//初始化自定义标题栏
	    AbTitleBar mAbTitleBar = this.getTitleBar();
	    //标题可单独设置
	    mAbTitleBar.setTitleText(title);
	    //设置logo图标
	    mAbTitleBar.setLogo(R.drawable.button_selector_back);
	    //设置标题栏的背景色
	    mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.TitleBarBgColor));

	    mAbTitleBar.setTitleTextMargin(10, 10, 0, 10);
	    
	    // The logo serves as the back button and simply finishes the activity.
	    mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can track this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		ActivityController.activities.remove(this);
		super.onDestroy();
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the progress bar once a page finishes; onPageStarted shows it again for the
			// next page.
			progress.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link in this WebView and returns true to mark it handled, so no
			// other app is asked to open it.
			webView.loadUrl(url);
			return true;
		}

	}

}
