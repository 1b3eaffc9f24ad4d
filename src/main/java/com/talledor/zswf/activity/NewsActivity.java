/*
 * Shows one channel's subcategories as sliding tabs, the channel being chosen by the "catid"
 * intent extra. For most channels, categories cached in FinalDb under parentcatid=catid become
 * tabs first. getCategoryList then fetches the children from the server, rebuilds the tabs and
 * saves the list back. The picture channel instead gets one fixed tab built locally. Each tab
 * holds a NewsFragment, or an ImageFragment for the picture channel, and the title bar carries a
 * weather block filled from the "weather" endpoint plus a button to MoreActivity.
 */
package com.talledor.zswf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.util.AbAppUtil;
import com.ab.view.sliding.AbSlidingTabView;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.talledor.zswf.fragment.ImageFragment;
import com.talledor.zswf.fragment.NewsFragment;
import com.talledor.zswf.obj.Category;
import com.talledor.zswf.obj.Weather;
import com.talledor.zswf.util.ShareVar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 *
 * @描述：下载多层分类
 */
public class NewsActivity extends AbActivity {

	private final String TAG = "NewsActivity";
	/**
	 * Parent category id from the intent. It picks the title logo and the fragment type, and it is
	 * the parentcatid used by both the database query and the server request.
	 */
	private int catid;
	//本地数据库
	private FinalDb db;
	/**
	 * Loads cached categories and then starts the network refresh; it is built in initTask and run
	 * from initUI.
	 */
	private AbTaskItem getDbListTask;
	/**
	 * Writes categorylist to the database; it runs after each successful fetch.
	 */
	private AbTaskItem saveDbListTask;
	private long lastupdate;
	
	//文本分类列表
	private List<Category> categorylist = new ArrayList<Category>();
	//临时分类
	private List<Category> tmpCategorylist = new ArrayList<Category>();
	//Tab顶部tab文本集合
	private List<String> tabTexts = new ArrayList<String>();
	//fragment集合
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	//获取在线数据
	private AbHttpUtil mAbHttpUtil = null;
		
	//获取离线数据
	private AbTaskQueue mAbTaskQueue = null;
	
	/**
	 * Visible while getCategoryList's request is running.
	 */
	private ProgressBar progressBar;
	
	//标题栏上的天气与PM值
	private LinearLayout weather_layout;
	private ProgressBar weather_progressbar;
	private TextView main_titlebar_pm_value;
	private TextView main_titlebar_weather_name;
	private ImageView weather_image;
	private TextView main_titlebar_weather_temperature;
	
	/**
	 * Used only for the weather icon.
	 */
	private AbImageDownloader mAbImageDownloader;
	
	//Tab条
	private AbSlidingTabView mAbSlidingTabView;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.news_activity);
		
		
		Bundle bundle=this.getIntent().getExtras();
		// Falls back to 0 when the extra is absent.
		catid = bundle.getInt("catid", 0);
	
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleBarBackgroundColor(this.getResources().getColor(R.color.TitleBarBgColor)); 	
		

		// A catid matching none of these channel ids leaves the title bar without a logo.
		if(catid==ShareVar.HOTNEWS_CATID){//新闻
			mAbTitleBar.setLogo2(R.drawable.top_logo_news);
		}		
		else if(catid==ShareVar.DUTU_CATID){//读图
			mAbTitleBar.setLogo2(R.drawable.top_logo_photo);
		}
		else if(catid==ShareVar.MINSHENG_CATID){//民生
			mAbTitleBar.setLogo2(R.drawable.top_logo_minsheng);
		}
		else if(catid==ShareVar.QIYE_CATID){//企业
			mAbTitleBar.setLogo2(R.drawable.top_logo_qiye);
		}
		else if(catid==ShareVar.YUEDU_CATID){//阅读
			mAbTitleBar.setLogo2(R.drawable.top_logo_read);
		}
		mAbTitleBar.setPadding(10, 0, 0, 0);
		
			
		//设置头部右侧布局
		initTitleRightLayout();
		// The database and task queue are created before initTask and initUI, because initUI
		// immediately executes getDbListTask, which needs both.
		db = FinalDb.create(this);
		
		mAbTaskQueue = AbTaskQueue.getInstance();
		//加载图片类
		mAbImageDownloader = new AbImageDownloader(this);
		mAbImageDownloader.setType(2);
		//初始化另外AbHttp
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		//初始异步任务
		initTask();
		//初始化UI
		initUI();
		
		// Runs after initTitleRightLayout, because its callbacks show and hide the weather views
		// that method looks up.
		getWeather();
		
	}
	
	
	/**
	 * 获取天气
	 */
	public void getWeather() {
	    	
    	String mUrl = ShareVar.URL+"weather";
    	Log.d(TAG, mUrl);
    	//再次平台上获取数据
    	mAbHttpUtil.get(mUrl,new AbStringHttpResponseListener() {
    		      
    		//获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
    		    //使用GSON处理json数据            
                Gson gson = new Gson();
                try{
                	Weather weather = gson.fromJson(content, new TypeToken<Weather>(){}.getType());
                    if(weather!=null){
                    	// Stored in the shared ShareVar.weather, which setWeatherValue reads
                    	// instead of this local.
                    	ShareVar.weather = weather;
                    	setWeatherValue();
                    	weather_layout.setVisibility(View.VISIBLE);
                    }
                }catch(Exception e){
        			// Any parse error shows a toast, and the weather block stays hidden from
        			// onStart.
        			showToast("获取天气数据失败，请稍后再试~");
        			System.out.println("出错了，解析内容："+content);
        		}
                
                super.onSuccess(statusCode, content);
            }
            
            @Override
            public void onStart() {                
            	// The weather block stays hidden and the spinner shows until a parsed result
            	// arrives; a failed request leaves the block hidden.
            	weather_layout.setVisibility(View.GONE);
            	weather_progressbar.setVisibility(View.VISIBLE);
                super.onStart();
            }
            
            @Override
            public void onFinish() {
            	weather_progressbar.setVisibility(View.GONE);
                super.onFinish();
            }
            
            @Override
            public void onFailure(int statusCode, String content,Throwable error) {
            	super.onFailure(statusCode, content, error);
            }
    	});
 
		
    }
	
	
	
/**
 * 获取分类
 */
public void getCategoryList() {
    	
    	// Asks for the direct children of catid; for catid 5 the URL ends in
    	// "getNextChildren&catid=5".
    	String mUrl = ShareVar.URL+"getNextChildren&catid="+catid;
    	Log.d(TAG, mUrl);

    	//再次平台上获取数据
    	mAbHttpUtil.get(mUrl,new AbStringHttpResponseListener() {
    		      
    		//获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
    		    //使用GSON处理json数据            
                Gson gson = new Gson();
                try{
                	List<Category> list = gson.fromJson(content, new TypeToken<ArrayList<Category>>(){}.getType());
                    // A null or empty list leaves the tabs built from the database cache in place
                    // and skips the save.
                    if(list!=null && list.size()>0){
                    	categorylist.clear();
                    	categorylist.addAll(list);
                    	tabTexts.clear();
            			mFragments.clear();
            			// These are the same objects now in categorylist, so setting parentcatid
            			// here makes the saved rows match getDbListTask's parentcatid query on the
            			// next visit.
            			for(Category ctg:list){
            				Log.d(TAG, ctg.getCatid()+"=>"+ctg.getCatname());
            				//设置父编号
            				ctg.setParentcatid(catid);
            				//加入到文本列表
            				tabTexts.add(ctg.getCatname());
            				if (catid == ShareVar.DUTU_CATID) {
        						//生成图形列表
                        		mFragments.add(new ImageFragment(ctg));
                    		}
                    		else{
                    			//生成分类列表
                    			mFragments.add(new NewsFragment(ctg));
                    		}
            			}       			
            			// Tabs are rebuilt from tabTexts and mFragments, which stay index-aligned
            			// because each category adds one entry to both. saveDbListTask, run just
            			// after, iterates categorylist, which now holds the fetched list.
            			mAbSlidingTabView.removeAllItemViews();
            			mAbSlidingTabView.addItemViews(tabTexts, mFragments);
            			mAbSlidingTabView.notifyTabDataSetChanged();
            			lastupdate = System.currentTimeMillis();
                    	//将数据保存到数据库中
            			mAbTaskQueue.execute(saveDbListTask);

                    }
                }catch(Exception e){
        			// Parse errors only print the raw response, and the current tabs stay.
        			System.out.println("出错了，解析内容："+content);
        		}
                super.onSuccess(statusCode, content);
            }
            
            @Override
            public void onStart() {                
            	progressBar.setVisibility(View.VISIBLE);
                super.onStart();
            }
            
            @Override
            public void onFinish() {
            	progressBar.setVisibility(View.GONE);
                super.onFinish();
            }
            
            @Override
            public void onFailure(int statusCode, String content,Throwable error) {
            	// Hides the spinner on failure; the tabs from the database cache, if any, remain.
            	progressBar.setVisibility(View.GONE);
            	super.onFailure(statusCode, content, error);
            }
    	});
 
		
    }

/**
 * 初始化任务
 */
void initTask(){
	//获取列表项目的任务
	getDbListTask = new AbTaskItem();
	getDbListTask.setListener(new AbTaskListener() {

		@Override
		public void update() {
			// get() has filled tmpCategorylist from the database. When it holds rows, tabs are
			// built from them the same way getCategoryList does, so cached tabs appear before the
			// server answers.
			if(tmpCategorylist!=null && tmpCategorylist.size()>0){
        		categorylist.clear();
            	categorylist.addAll(tmpCategorylist);
            	tabTexts.clear();
    			mFragments.clear();
    			for(Category ctg:tmpCategorylist){
    				Log.d(TAG, ctg.getCatid()+"=>"+ctg.getCatname());
    				//设置父编号
    				ctg.setParentcatid(catid);
    				//加入到文本列表
    				tabTexts.add(ctg.getCatname());
    				if (catid == ShareVar.DUTU_CATID) {
						//生成图形列表
                		mFragments.add(new ImageFragment(ctg));
            		}
            		else{
            			//生成分类列表
            			mFragments.add(new NewsFragment(ctg));
            		}
    			}      			
    			mAbSlidingTabView.removeAllItemViews();
    			mAbSlidingTabView.addItemViews(tabTexts, mFragments);
    			mAbSlidingTabView.notifyTabDataSetChanged();
    			lastupdate = System.currentTimeMillis();
        	} 

			// The server refresh runs whether or not the cache had rows, so a first visit with an
			// empty table still gets tabs once the fetch succeeds.
			getCategoryList();
			
			
		}

		@Override
		public void get() { 
			// Rows whose parentcatid equals catid, ordered by _id ascending.
			tmpCategorylist = db.findAllByWhere(Category.class, "parentcatid="+catid, "_id asc");
		}
	});
	
	//保存到数据库的任务
	saveDbListTask = new AbTaskItem();
	saveDbListTask.setListener(new AbTaskListener() {

		@Override
		public void update() {
		}

		@Override
		public void get() {
			//保存到数据库中
			for(Category c:categorylist){
				// Saves or updates by catid: a category with no stored row is saved, and one with
				// any matching row is updated.
				if(db.findAllByWhere(Category.class, "catid="+c.getCatid()).size()<1){
					db.save(c);
				}
				else{
					db.update(c);
				}
		   	}
		}
	});
}		


/**
 * 设置天气
 */
void setWeatherValue() {
	main_titlebar_weather_name.setText(ShareVar.weather.getWeather());
	main_titlebar_pm_value.setText(""+ShareVar.weather.getPm());
	main_titlebar_weather_temperature.setText(ShareVar.weather.getTemp());
	mAbImageDownloader.display(weather_image,ShareVar.weather.getImg());
	int tmp_style;
	// Colour bands for the PM value: below 100 is green, above 200 is black, otherwise yellow, so
	// 100 and 200 both give yellow and 201 gives black.
	if(ShareVar.weather.getPm()<100){
		tmp_style = R.style.weather_pm_value_green;
	}
	else if(ShareVar.weather.getPm()>200){
		tmp_style = R.style.weather_pm_value_black;
	}
	else{
		tmp_style = R.style.weather_pm_value_yellow;
	}
	main_titlebar_pm_value.setTextAppearance(this, tmp_style);
}

/**
 * 初始化标题栏
 */
private void initTitleRightLayout() {
	// Clears any existing right-side views, then adds the weather block and the More button in
	// that order.
	this.getTitleBar().clearRightView();
	//获取天气View
	View weatherView  = mInflater.inflate(R.layout.weather, null);
	weather_layout = (LinearLayout)weatherView.findViewById(R.id.weather_layout);
	weather_progressbar = (ProgressBar)weatherView.findViewById(R.id.weather_progressbar);	  
	main_titlebar_pm_value =  (TextView)weatherView.findViewById(R.id.main_titlebar_pm_value);						
	main_titlebar_weather_name =  (TextView) weatherView.findViewById(R.id.main_titlebar_weather_name);
	weather_image = (ImageView)weatherView.findViewById(R.id.weather_image);
	main_titlebar_weather_temperature = (TextView)weatherView.findViewById(R.id.main_titlebar_weather_temperature);	
	
	//获取更多按钮
	View rightViewApp  = mInflater.inflate(R.layout.app_btn, null);
	
	
	// 添加到标题栏
	this.getTitleBar().addRightView(weatherView);
	this.getTitleBar().addRightView(rightViewApp);
	
	Button moreBtn = (Button) rightViewApp.findViewById(R.id.moreBtn);

	//设置监听
	moreBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent intent=new Intent(NewsActivity.this,MoreActivity.class);
			startActivity(intent);
		}
	});
}


/**
 * 初始化控件
 */
void initUI(){
	progressBar = (ProgressBar)findViewById(R.id.progressbar);
	mAbSlidingTabView = (AbSlidingTabView)findViewById(R.id.mAbSlidingTabView);		
	// The ViewPager keeps one page on each side of the current tab alive.
	mAbSlidingTabView.getViewPager().setOffscreenPageLimit(1);
	mAbSlidingTabView.setTabTextColor(getResources().getColor(R.color.tab_noselected));
	mAbSlidingTabView.setTabSelectColor(getResources().getColor(R.color.white));
	mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
	
	mAbSlidingTabView.setTabPadding(10, 15, 10, 15);
	
	//读图直接加载fragment，不需要分类，同时页面高度取消
	if (catid == ShareVar.DUTU_CATID) {

		// Picture channel: the tab strip is moved by the toptab_margin_hide dimension, and one
		// fixed "读图" tab with an ImageFragment is built locally, so no database or network
		// category load runs.
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin=getResources().getDimensionPixelSize(R.dimen.toptab_margin_hide);
		mAbSlidingTabView.setLayoutParams(params);
		  
		categorylist.clear();
	 	categorylist.addAll(tmpCategorylist);
	 	tabTexts.clear();
		mFragments.clear();
		//读图直接添加
		Category ctg = new Category();
		ctg.setParentcatid(catid);
		ctg.setCatid(catid);
		ctg.setCatname("读图");		
		tabTexts.add(ctg.getCatname());
		mFragments.add(new ImageFragment(ctg));
		mAbSlidingTabView.removeAllItemViews();
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);
		mAbSlidingTabView.notifyTabDataSetChanged();
		// Hidden here because this branch starts no request that would hide it.
		progressBar.setVisibility(View.GONE);
		
				
	}
	//其他页面通过任务获取，同时判断分类是否需要动态获取
	else{
		// Every other channel loads its tabs through getDbListTask, which in turn calls
		// getCategoryList.
		mAbTaskQueue.execute(getDbListTask);	
	}
}


@Override
public boolean onCreateOptionsMenu(Menu menu) {

	return true;
}


@Override
public void onResume() {
	//判断是否有网络
	if(!AbAppUtil.isNetworkAvailable(this)){
		// Only warns; the activity still resumes, and nothing here repeats the requests issued in
		// onCreate.
		showToast("网络不给力");
	}
	super.onResume();	
	//统计
	MobclickAgent.onResume(this);
}

@Override
public void onPause() {
	super.onPause();
	
	//统计
	MobclickAgent.onPause(this);
}


@Override
public boolean onKeyDown(int keyCode, KeyEvent event)  {
    // For back presses, super.onKeyDown is skipped, so the base activity's back handling is not
    // run from here, and false reports the key as not consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        return false;  
    }
    else {
        return super.onKeyDown(keyCode, event);
    }
}  





}
