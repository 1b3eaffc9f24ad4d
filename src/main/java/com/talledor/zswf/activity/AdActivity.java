/*
 * Shows an ad's items as a full-screen swipeable slideshow, with one indicator dot per page, and
 * advances the pages on a timer. onCreate reads the Ad extra and sizes the image downloader to the
 * screen, then builds one page per News item and a matching row of dots. While the activity is
 * resumed, a single-thread scheduled executor sends the next page index to a main-thread Handler.
 * The ViewPager's page-selected callback moves the dot and currentIndex, and the timer task
 * finishes the activity once no page is left after the current one. A new executor is created in
 * each onResume and shut down in each onPause.
 */
package com.talledor.zswf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.talledor.zswf.adapter.AdViewPagerAdapter;
import com.talledor.zswf.obj.Ad;
import com.talledor.zswf.obj.News;
import com.talledor.zswf.util.ShareVar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdActivity extends Activity implements ViewPager.OnPageChangeListener{
	private ViewPager vp;
	private AdViewPagerAdapter vpAdapter;
	private List<View> views;
	private Ad ad;
	private AbImageDownloader mAbImageDownloader = null;//下载器
	private ScheduledExecutorService scheduledExecutorService;

	//引导图片下标
	private int currentIndex;
	
	private View[] dots; 
	private LinearLayout dot_layout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		// The caller must put an Ad under the key "ad": initViews, initDots and onResume all
		// dereference it.
		ad=(Ad) getIntent().getSerializableExtra("ad");
		mAbImageDownloader = new AbImageDownloader(this);
		mAbImageDownloader.setWidth(ShareVar.screenWidth);
		mAbImageDownloader.setHeight(ShareVar.screenHeight);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		//初始化引导页视图
		initViews();
		
		//初始化小圆点
		initDots();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		dot_layout=(LinearLayout) findViewById(R.id.dot_layout);
		
		TextView skip=(TextView) findViewById(R.id.skip);
		skip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	     
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();

		// Each News item becomes one page, so views has exactly ad.ad.size() entries. The item is
		// final so the click listener can capture it and pass it to NewsDetailActivity.
		for (final News aditem : ad.ad){
			View view = inflater.inflate(R.layout.what_new_one, null);
			ImageView img=(ImageView) view.findViewById(R.id.ad_imageview);
			mAbImageDownloader.display(img,aditem.getThumb());
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(AdActivity.this, NewsDetailActivity.class);
					intent.putExtra("news", aditem);
					startActivity(intent);
				}
			});
			views.add(view);
		}
		
		
		vpAdapter = new AdViewPagerAdapter(views,this);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		//绑定ViewPager 的监听器
		vp.setOnPageChangeListener(this);
	}
	/**
	    * 初始化dots相关 
	   */
	   private void initDots() {


	           // The array is sized by ad.ad but the loop below runs over views; the two lengths
	           // match because initViews added one view per item.
	           dots = new View[ad.ad.size()];


	           // 循环取得小点图片
	           for (int i = 0; i < views.size(); i++) {
	               View view = new View(this);
	               view.setBackgroundResource(R.drawable.dot_no_selected);
	               LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	                                                             15, 15);
	               layoutParams.leftMargin = 10;
	               layoutParams.rightMargin = 10;
	               dot_layout.addView(view, layoutParams);
	               dots[i] = view;
	               // A dot is marked as current by being disabled, so every dot starts enabled
	               // here and dot 0 is disabled just below.
	               dots[i].setEnabled(true);
	           }

	           currentIndex = 0;
	           dots[currentIndex].setEnabled(false);
	       }




/**
	    * 设置当前小圆点
	    */
	   private void setCurrentDot(int position) {
	       try{
	              // Out-of-range positions and the already-current page are ignored. Otherwise the
	              // old and new dots swap background and enabled state. Moving from page 0 to page
	              // 2, for example, re-enables dot 0, disables dot 2 and sets currentIndex to 2.
	              if(position <0 || position > views.size() - 1||currentIndex == position) {
	                  return;
	              }


	              dots[currentIndex].setBackgroundResource(R.drawable.dot_no_selected);	
	              dots[position].setBackgroundResource(R.drawable.dot_selected);
	              dots[position].setEnabled(false);
	              dots[currentIndex].setEnabled(true);
	              currentIndex = position;
	       }catch(Exception e){}
	   }


	@Override
	public void onPageScrollStateChanged(int arg0) {		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int arg0) {
		setCurrentDot(arg0);
	}
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch the ViewPager. msg.what carries the target page
	 * index.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			vp.setCurrentItem(msg.what);
		};
	};
	
	@Override
	protected void onResume() {
		//当Activity显示出来后，按广告设定的间隔（秒）切换图片显示
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
				// ad.getTime() is used as both the initial delay and the period. A value of 5
				// gives the first switch after 5 s and then one every 5 s.
				scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), ad.getTime(), ad.getTime(), TimeUnit.SECONDS);
		super.onResume();
	}
	@Override
	protected void onPause() {
		//当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onPause();
	}
	/**
	 * 自动换页任务，翻过最后一页后关闭
	 *
	 */
	private class ViewPagerTask implements Runnable{
		/**
		 * Runs on the executor thread; page changes go through the handler, and currentIndex follows
		 * them in setCurrentDot. With 3 pages, ticks show pages 1 and 2, and the third tick finishes.
		 */
		public void run() {
			if(currentIndex + 1 > views.size() - 1){
				finish();
			}else{
				// This only asks for the page change. currentIndex advances later through
				// onPageSelected, so a tick that runs before then posts the same index again.
				handler.obtainMessage(currentIndex + 1).sendToTarget();
			}
		}
		
	}
}
