/*
 * Full-screen, zoomable image gallery for one news item. onCreate reads the News extra, wires the
 * back and share buttons, and prepares the downloader, the slide animations and the Umeng share
 * service. It then requests the image list from ShareVar.URL + "dutushow&id=" plus the news id.
 * When the reply is a non-empty JSON array, the list replaces imagelist, one page per image is
 * inflated into pageViews, GuidePageAdapter and a page listener are installed, and the first
 * caption is shown. Tapping any photo toggles the top and bottom bars with slide animations, and
 * selecting a page updates the title, the image caption and an "n/total" counter. imagelist and
 * pageViews are shared state read by the adapter, the listener and setSelectedContent.
 */
package com.talledor.zswf.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.talledor.zswf.obj.Image;
import com.talledor.zswf.obj.News;
import com.talledor.zswf.util.ShareVar;
import com.talledor.zswf.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailActivity extends Activity {
	private Context context;
	private News news;
	private AbImageDownloader mAbImageDownloader = null;
	private RelativeLayout relativeLayout_top;
	private LinearLayout linearLayout_bottom;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mShowAction_bottom;
	private TranslateAnimation mHiddenAction;
	private TranslateAnimation mHiddenAction_bottom;
	private ImageButton back_btn;
	private ImageButton share_btn;
	private UMSocialService mController;


	private TextView text_title;
	private TextView text_intro;
	private TextView text_pagenumber;


	private HackyViewPager viewPager;
	/**
	 * Holds the server's images in page order. The adapter and setSelectedContent index it by page
	 * position.
	 */
	private List<Image> imagelist=new ArrayList<Image>();

	/**
	 * Its size is the page count reported by GuidePageAdapter, which builds its own view for each
	 * position from imagelist.
	 */
	private ArrayList<View> pageViews;
	private LayoutInflater mInflater;
	private GuidePageAdapter adapter;
	private String TAG=ImageDetailActivity.class.getSimpleName();
	private AbHttpUtil mAbHttpUtil=null;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pager_layout);
		context=this;

		// The caller must pass a News under "news"; its id builds the request URL and its title
		// fills the caption bar.
		news = (News) this.getIntent().getSerializableExtra("news");
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mInflater = getLayoutInflater();
		relativeLayout_top=(RelativeLayout) findViewById(R.id.relativeLayout_top);
		linearLayout_bottom=(LinearLayout) findViewById(R.id.linearLayout_bottom);
		back_btn=(ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageDetailActivity.this.finish();
			}
		});
		share_btn=(ImageButton) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mController is set by initShare during onCreate, before the user can tap this
				// button.
				mController.openShare(ImageDetailActivity.this, false);

			}
		});

		mAbImageDownloader = new AbImageDownloader(this);
		mAbImageDownloader.setType(2);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);

		mInflater = getLayoutInflater();

		pageViews = new ArrayList<View>();
		viewPager=(HackyViewPager) findViewById(R.id.guidePages);
		text_intro=(TextView) findViewById(R.id.text_intro);
		text_title=(TextView) findViewById(R.id.text_title);
		text_pagenumber=(TextView) findViewById(R.id.text_pagenumber);

		// Animations and sharing are set up before the request, so both exist by the time the
		// reply arrives and pages can be tapped.
		initAnimation();
		initShare();
		getImageList();
	}
	public void getImageList(){
		String url = ShareVar.URL + "dutushow&id=" + news.getId();
		Log.d(TAG,url);
		mAbHttpUtil.get(url,new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson =new Gson();
				try{
					// A TypeToken keeps the generic element type so Gson builds Image objects from
					// the JSON array. A null or empty result leaves the previous list and pages
					// untouched.
					List<Image> list=gson.fromJson(content, new TypeToken<ArrayList<Image>>() {}.getType());
					if (list!=null&&list.size()>0){
						imagelist.clear();
						imagelist.addAll(list);
						// A fresh list is built on each successful load, so the page count always
						// matches the newly loaded imagelist.
						pageViews = new ArrayList<View>();
						for (final Image img : imagelist) {
							final View view = mInflater.inflate(R.layout.image_datails_viewpager_item, null);
							ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
							String url = img.getUrl();
							// Attaching PhotoViewAttacher makes the image pinch-zoomable and
							// routes taps to showTool. The onDisplay callback calls update once
							// the downloaded bitmap is shown, so the attacher works with the real
							// image rather than the placeholder.
							final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
							mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
								@Override
								public void onPhotoTap(View arg0, float arg1, float arg2) {
									showTool();
								}
							});
							mAbImageDownloader.display(imageView, url, new AbImageDownloader.OnDisplayListener() {
								@Override
								public void onDisplay() {
									mAttacher.update();
								}
							});
							pageViews.add(view);
						}
						adapter = new GuidePageAdapter();
						viewPager.setAdapter(adapter);
						viewPager.setOnPageChangeListener(new GuidePageChangeListener());
						// Fills the caption bar for page 0, since the page listener only fires on
						// later page changes.
						setSelectedContent(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("出错了，解析内容："+content);
				}
				super.onSuccess(statusCode, content);
			}
			// 开始执行前
			@Override
			public void onStart() {
				super.onStart();

			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				super.onFinish();
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				super.onFailure(statusCode, content, error);
			}
		});
	}
	void initShare() {
		// Registers SSO handlers for QZone, Sina Weibo and Tencent Weibo on the "com.umeng.share"
		// social service; openShare uses this configuration.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
		mController.getConfig().supportQQPlatform(this, "http://www.portal.example/");
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}
	void initAnimation() {
		// Values are fractions of each bar's own height. The top bar slides in from -1 (fully
		// above) to 0 and the bottom bar from +1 (fully below); the hide animations reverse this.
		// Each runs for 500 ms.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		mShowAction_bottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction_bottom.setDuration(500);

		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500);
		mHiddenAction_bottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction_bottom.setDuration(500);
	}
	void showTool() {
		// The top bar's visibility alone decides the direction, and both bars are toggled together
		// so they stay in step. Each animation starts before the visibility change so the slide is
		// seen.
		if (relativeLayout_top.getVisibility() == View.GONE) {
			relativeLayout_top.startAnimation(mShowAction);
			relativeLayout_top.setVisibility(View.VISIBLE);
			linearLayout_bottom.startAnimation(mShowAction_bottom);
			linearLayout_bottom.setVisibility(View.VISIBLE);

		} else {
			relativeLayout_top.startAnimation(mHiddenAction);
			relativeLayout_top.setVisibility(View.GONE);
			linearLayout_bottom.startAnimation(mHiddenAction_bottom);
			linearLayout_bottom.setVisibility(View.GONE);

		}
	}
	void setSelectedContent(int position) {
		// Returns early until a list has loaded, since imagelist would otherwise have no entry to
		// read.
		if (pageViews.size() == 0) {
			return;
		}
		text_title.setText(news.getTitle());
		text_intro.setText(imagelist.get(position).getAlt());
		// Positions are zero-based, so page 0 of 5 shows "1/5".
		text_pagenumber.setText((position + 1) + "/" + pageViews.size());
	}

	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((HackyViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Stays null if the size check below fails; otherwise it holds a newly inflated page,
			// built the same way as in getImageList and added to the pager at index 0.
			View view = null;
			Log.i(TAG, "instantiateItem: - position: " + position);
			if (ImageDetailActivity.this.imagelist.size()>=position){
				final Image img = ImageDetailActivity.this.imagelist.get(position);
				view = mInflater.inflate(R.layout.image_datails_viewpager_item, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.imageView);

				String url = img.getUrl();
			    final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
			    mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			        @Override
			        public void onPhotoTap(View arg0, float arg1, float arg2) {
						showTool();
			        }
			    });
			    mAbImageDownloader.display(imageView, url,new AbImageDownloader.OnDisplayListener() {
					@Override
					public void onDisplay() {
						mAttacher.update();
					}
				});
				((HackyViewPager) container).addView(view, 0);
			}
			return view;

		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the title, caption and counter in step with the page the user swipes to.
			setSelectedContent(position);
		}
	}
}
