/*
 * Shows the launch splash and then hands over to MainActivity. The image URL cached under
 * "StartPage" in the "zswf" preferences is displayed, or a bundled drawable with a fade when none
 * is cached. A request to the "startpage" endpoint then refreshes that cached URL for the next
 * launch. When the request reaches onFinish, jump() waits one second and replaces this activity
 * with MainActivity. onCreate also drops the FinalDb database once per app version code, tracked
 * by a per-version flag in the same preferences.
 */
package com.talledor.zswf.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ab.activity.AbActivity;
import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talledor.zswf.util.ShareVar;
import com.talledor.zswf.util.Utils;

import net.tsz.afinal.FinalDb;

/**
 * 启动页
 */
public class MainFace extends AbActivity {
	private final String TAG="MainFace";	
	
	private ImageView logoImage;
	private AbHttpUtil mAbHttpUtil;  
	AbImageDownloader mAbImageDownloader;
	/**
	 * Image URL stored by an earlier launch; empty means none was stored yet, which makes
	 * getStarPage show the bundled drawable.
	 */
	private String last = "";
	private SharedPreferences sp;
	private FinalDb db;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //设置View层
        this.setAbContentView(R.layout.splash);
        this.getTitleBar().setVisibility(View.GONE);
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        
        // Image loader sized to diaplayHeight by diaplayWidth, used only for the cached start page
        // image.
        mAbImageDownloader = new AbImageDownloader(this);
        mAbImageDownloader.setHeight(diaplayHeight);
        mAbImageDownloader.setWidth(diaplayWidth);
        mAbImageDownloader.setType(2);
        sp = getSharedPreferences("zswf", Context.MODE_PRIVATE);
        logoImage = (ImageView)this.findViewById(R.id.logoImage);
       
        //最后一次加载的首页
        last = sp.getString("StartPage", "");
        // Starts the image display and the network request; it uses preferences, views and the
        // network but not db, so running it before the database reset below does not affect it.
        getStarPage();
        // The first-run flag key embeds the version code, so version 7 reads "isFirstRun7". It
        // defaults to true, so the first launch of each new version drops the database once and
        // then stores false.
        db= FinalDb.create(this);
        //如果版本更新，则清空数据库，要不然再更新没有效果
        if(sp.getBoolean("isFirstRun"+Utils.getVersionCode(this), true)){
        	db.dropDb();
        	SharedPreferences.Editor mEditor = sp.edit();
			mEditor.putBoolean("isFirstRun"+Utils.getVersionCode(this), false);
			mEditor.commit();
        }
    }

    /**
     * 获取启动页面
     */
    void getStarPage(){
    	
        // An empty cache means no thumb was ever saved, so the packaged image is used.
        if(last.equals("")){
        	logoImage.setImageResource(R.drawable.for_pic);
        	// Fade from 30% to full opacity over 300 ms.
        	AlphaAnimation aa = new AlphaAnimation(0.3f,1.0f);  
        	aa.setDuration(300);
        	logoImage.startAnimation(aa);
		}
        else{
        	mAbImageDownloader.setAnimation(true);
        	// Shows the cached URL. A thumb fetched below only changes the preference, so a new
        	// image appears on the next launch, not this one.
        	mAbImageDownloader.display(logoImage, last);
        }
        
        logoImage.setVisibility(View.VISIBLE);
        
		// Request URL is ShareVar.URL with "startpage" appended.
		String mUrl = ShareVar.URL+"startpage";
    	Log.d(TAG, mUrl);
    	   	
    	mAbHttpUtil.setTimeout(5*1000);//5秒超时
    	//再次平台上获取数据
    	mAbHttpUtil.get(mUrl,new AbStringHttpResponseListener() {

			//获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
    		    //使用GSON处理json数据            
                Gson gson = new Gson();
                try{
                	StartPage start = gson.fromJson(content, new TypeToken<StartPage>(){}.getType());
                   
                	// Writes only a non-empty thumb that differs from the cached one ignoring
                	// case; cached "a.JPG" and fetched "a.jpg" cause no write.
                	if(start!=null&&!start.thumb.equals("")&&!last.equalsIgnoreCase(start.thumb)){
    					//保持到首选项
                		SharedPreferences.Editor mEditor = sp.edit();
                		mEditor.putString("StartPage", start.thumb);
                		mEditor.commit();
                							
                	}
                	
                }catch(Exception e){
        			
        			e.printStackTrace();
        			
        			System.out.println("出错了，解析内容："+content);
        		}
                
                
                super.onSuccess(statusCode, content);
            }
            
            /**
             * 开始执行前
             */
            @Override
            public void onStart() {
            	super.onStart();
            }

            /**
             * 完成后调用，失败，成功
             */
            @Override
            public void onFinish() {
               Log.i(TAG, "onFinish");
               // Navigation depends on this callback, so MainActivity opens only after the request
               // reaches onFinish.
               jump();
               super.onFinish();
            }
            
            /**
             * 下载数据失败会调用这里
             */
            @Override
            public void onFailure(int statusCode, String content,Throwable error) {
            	Log.i(TAG, "onFailure");
            	super.onFailure(statusCode, content, error);
            }
            
            
            // Gson target for the response body; only thumb is read by onSuccess.
            class StartPage{
            	public int success = 0;
            	public String thumb = "";
				public int getSuccess() {
					return success;
				}
				public void setSuccess(int success) {
					this.success = success;
				}
				public String getThumb() {
					return thumb;
				}
				public void setThumb(String thumb) {
					this.thumb = thumb;
				}
            
            }
            
    	});


    }
    
    /**
     * 跳转
     */
    private void jump() {
    	// After a 1000 ms delay on a Handler, opens MainActivity and finishes this activity so it
    	// leaves the back stack.
    	new Handler().postDelayed(new Runnable() {
    	    @Override
    	    public void run() {
    	    	Intent intent = new Intent();
    			intent.setClass(MainFace.this, MainActivity.class);
    			startActivity(intent);
    			MainFace.this.finish();
    	    }
    	}, 1000);
	}

	@Override
	protected void onStart() {

		super.onStart();
	}
}
