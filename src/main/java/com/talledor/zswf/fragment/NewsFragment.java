/*
 * Shows one news category as a pull-to-refresh list with a sliding carousel of focus items as its
 * header, and caches both in a local FinalDb table. When the view is created, two queued tasks
 * read the cached focus and list rows and show them, and each then starts the matching network
 * request. A successful reply replaces focusList or newsList, rebuilds the carousel or refreshes
 * the adapter, and queues a save task that writes the rows back with flag 'focus' or 'list'.
 * Pull-to-refresh repeats both requests, and load-more fetches the next page and appends it.
 * focusHeader records whether the carousel is attached, and item clicks use it to turn list
 * positions into newsList indexes.
 */
package com.talledor.zswf.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnChangeListener;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.listener.AbOnTouchListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.talledor.zswf.activity.NewsDetailActivity;
import com.talledor.zswf.activity.R;
import com.talledor.zswf.adapter.NewsListAdapter;
import com.talledor.zswf.obj.Category;
import com.talledor.zswf.obj.News;
import com.talledor.zswf.util.ShareVar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.tsz.afinal.FinalDb;

/**
 * The no-argument constructor is what Android uses when it recreates the fragment. That leaves
 * category null; onCreateView takes catid, parentcatid and both method names back from the
 * arguments that the Category constructor set.
 */
@SuppressLint("ValidFragment")
public class NewsFragment extends Fragment {

	private final String TAG = "NewsFragment";
	private boolean isFirst = true;
	/**
	 * Hold the rows read by the load tasks' get() until their update() copies them into the shown
	 * lists.
	 */
	private List<News> tmpFocusList = null;
	private List<News> tmpNewsList = null;
	private List<News> newsList = null;
	private List<News> focusList = null;
	public LayoutInflater mInflater;
	private AbPullListView mAbPullListView = null;
	/**
	 * The last page shown. A refresh or a cached load resets it to 1, and load-more asks for
	 * currentPage + 1: after page 1 and two load-mores it is 3, so the next request asks for
	 * page=4.
	 */
	private int currentPage = 1;
	private NewsListAdapter myListViewAdapter = null;
	private FinalDb db;
	private AbHttpUtil mAbHttpUtil;
	private AbImageDownloader mAbImageDownloader = null;
	private AbSlidingPlayView mSlidingPlayView;
	private AbTaskQueue mAbTaskQueue = null;
	/**
	 * 1 while the carousel is attached as a list header, 0 otherwise.
	 */
	private int focusHeader = 0;
	
	private int catid = 0;
	private Category category;
	/**
	 * Server method names appended to ShareVar.URL when building the focus and list requests.
	 */
	private String focusMethod;
	private String listMethod;
	private int parentcatid;
	
	public NewsFragment(){
		
	}
	
	/**
	 * Picks the request method pair from the parent category. Any parentcatid other than the four
	 * ShareVar constants keeps getFocus and getNewslist.
	 */
	public NewsFragment(Category category){
		this.category = category;
		catid = this.category.getCatid();
		focusMethod = "getFocus";
		listMethod = "getNewslist";
		parentcatid = category.getParentcatid();
		if(parentcatid == ShareVar.DUTU_CATID){
			focusMethod = "dutufocus";
			listMethod= "dutulist";
		}else if(parentcatid == ShareVar.QIYE_CATID){
			focusMethod = "qiyefocus";
			listMethod= "qiyelist";
		}else if(parentcatid == ShareVar.YUEDU_CATID){
			focusMethod = "yuedufocus";
			listMethod= "yuedulist";
		}else if(parentcatid == ShareVar.MINSHENG_CATID){
			focusMethod = "minshengfocus";
			listMethod= "minshenglist";
		}
		Bundle args = new Bundle();
		args.putInt("catid", catid);
		args.putInt("parentcatid", parentcatid);
		args.putString("focusMethod", focusMethod);
		args.putString("listMethod", listMethod);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needs the arguments bundle that the Category constructor stores; getInt returns 0 for a
		// key that is missing.
		catid = getArguments().getInt("catid");
		parentcatid = getArguments().getInt("parentcatid");
		focusMethod = getArguments().getString("focusMethod");
		listMethod = getArguments().getString("listMethod");
		mInflater = LayoutInflater.from(getActivity());
		db = FinalDb.create(getActivity());
		mAbTaskQueue = AbTaskQueue.getInstance();
		// Must run before onViewCreated queues the load tasks. The tasks read newsList and
		// focusList only when they run, so those lists being assigned below is fine.
		initTask();
		View view = inflater.inflate(R.layout.pull_list, null);
		mAbPullListView = (AbPullListView)view.findViewById(R.id.mListView);
		mAbPullListView.setPullLoadEnable(true);
		mAbPullListView.setPullRefreshEnable(true);
		// Copy-on-write, so the save tasks iterate a snapshot while replies change the lists.
		newsList = new CopyOnWriteArrayList<News>();
		focusList = new CopyOnWriteArrayList<News>();
		// The YUEDU parent category uses its own row layout; every other category uses list_items.
		if(parentcatid == ShareVar.YUEDU_CATID){
			myListViewAdapter = new NewsListAdapter(getActivity(), newsList, R.layout.list_items_yuedu);
		}else{
			myListViewAdapter = new NewsListAdapter(getActivity(), newsList, R.layout.list_items);
		}
		mAbPullListView.setAdapter(myListViewAdapter);
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener(){
			@Override
			public void onRefresh() {
				getFocusList();
				getNewsList();
			}
			@Override
			public void onLoadMore() {
				getMoreNewsList();
			}
		});
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Subtracts one leading row, and also the carousel header when it is attached.
				// With the carousel shown, position 3 maps to newsList index 1; without it,
				// position 3 maps to index 2.
				int realposition = position - 1 - focusHeader;
				Log.i(TAG,"item被点击事件=>" + position);
				Log.i(TAG,"realposition=>" + realposition);
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("news", newsList.get(realposition));
				startActivity(intent);
			}
		});
		// Built once per view. It is added to the list as a header only when there are focus items
		// to show.
		mSlidingPlayView = new AbSlidingPlayView(getActivity());
		mSlidingPlayView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.toptab_margin_top), 0,getResources().getDimensionPixelSize(R.dimen.toptab_margin_top));
		mSlidingPlayView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,getResources().getDimensionPixelSize(R.dimen.slider_height)));
		// Decides, while a finger drags the carousel, whether the enclosing list may take over the
		// gesture.
		mSlidingPlayView.setOnTouchListener(abOnTouchListener);
		mSlidingPlayView.setPageLineHorizontalGravity(Gravity.RIGHT);
		mSlidingPlayView.setParentListView(mAbPullListView);
		mSlidingPlayView.setOnItemClickListener(new AbOnItemClickListener(){
			@Override
			public void onClick(int position) {
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("news", focusList.get(position));
				startActivity(intent);
			}
		});
		// Keeps curPosition on the visible page so the touch listener can tell when the carousel
		// is at its first or last page.
		mSlidingPlayView.setOnPageChangeListener(new AbOnChangeListener() {
			@Override
			public void onChange(int position) {
				curPosition = position;
			}
		});
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbImageDownloader = new AbImageDownloader(getActivity());
		mAbImageDownloader.setWidth(320);
		mAbImageDownloader.setHeight(165);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Cached focus rows, then cached list rows; each task's update() then requests fresh data,
		// so the cache shows first and the network reply replaces it.
		mAbTaskQueue.execute(getDbFocusTask);
		mAbTaskQueue.execute(getDbListTask);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * x_tmp1 and y_tmp1 store the ACTION_DOWN point; x_tmp2 stores the latest x.
	 */
	private float x_tmp1,x_tmp2;
	private float y_tmp1;
	private int curPosition;
	
	private AbOnTouchListener abOnTouchListener = new AbOnTouchListener() {
		@Override
		public void onTouch(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				x_tmp1 = x;
				y_tmp1 = y;
				break;
			case MotionEvent.ACTION_MOVE:
				x_tmp2 = x;
				// Skips the direction checks while either stored DOWN coordinate is 0.
				if(x_tmp1 != 0 && y_tmp1 != 0){
					// A drag of more than 8 pixels to the left, with a page still to the right,
					// tells the parent not to intercept, so the carousel gets the swipe. With 3
					// pages and curPosition 2 no request is made, and the list keeps the gesture.
					if((x_tmp1 - x_tmp2) > 8){
						Log.i(TAG,"向左滑动");
						if(curPosition < mSlidingPlayView.getCount() - 1){
							mSlidingPlayView.getParent().requestDisallowInterceptTouchEvent(true);
						}
					}
					// The mirror case: a drag of more than 8 pixels to the right keeps the swipe
					// only when a page lies to the left.
					if((x_tmp2 - x_tmp1) > 8){
						Log.i(TAG,"向右滑动");
						if(curPosition > 0){
							mSlidingPlayView.getParent().requestDisallowInterceptTouchEvent(true);
						}
					}
				}
				break;
			// On release the direction is only logged; nothing changes.
			case MotionEvent.ACTION_UP:
				x_tmp2 = x;
				Log.i(TAG,"滑动参值 x1=" + x_tmp1 + "; x2=" + x_tmp2);
				if(x_tmp1 != 0 && y_tmp1 != 0){
					if((x_tmp1 - x_tmp2) > 8){
						Log.i(TAG,"向左滑动");
					}
					if((x_tmp2 - x_tmp1) > 8){
						Log.i(TAG,"向右滑动");
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Requests the focus items for catid and rebuilds the carousel from the JSON array in the
	 * reply.
	 */
	public void getFocusList(){
		String url = ShareVar.URL+ focusMethod +"&catid="+ catid;
		Log.d(TAG, url);
		mAbHttpUtil.get(url,new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				try{
					List<News> list = gson.fromJson(content, new TypeToken<ArrayList<News>>() {}.getType());
					// The carousel is stopped and detached before rebuilding, so it is never added
					// as a header twice. If the reply is empty or fails to parse, it stays
					// detached and focusHeader stays 0, while focusList keeps its old items.
					mSlidingPlayView.stopPlay();
					mAbPullListView.removeHeaderView(mSlidingPlayView);
					focusHeader = 0;
					if(list != null && list.size() > 0){
						focusList.clear();
						focusList.addAll(list);
						mSlidingPlayView.removeAllViews();
						View mPlayView;
						for(News f:list){
							mPlayView = mInflater.inflate(R.layout.play_view_item, null);
							ImageView mPlayImage = (ImageView)mPlayView.findViewById(R.id.mPlayImage);
							TextView mPlayText = (TextView)mPlayView.findViewById(R.id.mPlayText);
							mPlayText.setText(f.getTitle());
							// Passes this item's progress bar to the downloader before starting
							// its image load.
							mAbImageDownloader.setLoadingView(mPlayView.findViewById(R.id.progressBar));
							mAbImageDownloader.display(mPlayImage,f.getFocus_pic());
							mSlidingPlayView.addView(mPlayView);
						}
						mAbPullListView.addHeaderView(mSlidingPlayView);
						focusHeader = 1;
						// Queued only after focusList holds the new items, because the task saves
						// whatever focusList contains when it runs.
						mAbTaskQueue.execute(saveDbFocusTask);
					}
				}catch(Exception e){
					e.printStackTrace();
					System.out.println("出错了，解析内容："+content);
				}
				super.onSuccess(statusCode, content);
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
			}
		});
	}
	
	/**
	 * Requests page 1 and, on a non-empty reply, replaces every row in newsList.
	 */
	public void getNewsList(){
		String url = ShareVar.URL + listMethod + "&catid=" + catid + "&page=1";
		Log.d(TAG, url);
		mAbHttpUtil.get(url,new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				try{
					List<News> newList = gson.fromJson(content, new TypeToken<ArrayList<News>>() {}.getType());
					// An empty or unparsable reply leaves the current rows and currentPage
					// unchanged.
					if(newList != null && newList.size() > 0){
						currentPage = 1;
						newsList.clear();
						newsList.addAll(newList);
						myListViewAdapter.setmData(newsList);
						myListViewAdapter.notifyDataSetChanged();
						mAbTaskQueue.execute(saveDbListTask);
						newList.clear();
					}
				}catch(Exception e){
					System.out.println("出错了，解析内容："+content);
				}
				super.onSuccess(statusCode, content);
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				// Runs after success and after failure alike, so the refresh indicator always
				// stops.
				mAbPullListView.stopRefresh();
				super.onFinish();
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				// getActivity() is null once the fragment is detached; in that case the toast is
				// skipped.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络不给力", 0).show();
				}
				super.onFailure(statusCode, content, error);
			}
		});
	}
	
	public void getMoreNewsList(){
		// With currentPage 2, this asks for page=3.
		String url = ShareVar.URL+ listMethod +"&catid="+ catid +"&page="+ (currentPage + 1);
		Log.d(TAG, url);
		mAbHttpUtil.get(url,new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				try{
					List<News> newList = gson.fromJson(content, new TypeToken<ArrayList<News>>() {}.getType());
					if(newList != null && newList.size() > 0){
						// The page count goes up only when the reply has rows, so an empty last
						// page can be asked for again.
						currentPage++;
						newsList.addAll(newList);
						myListViewAdapter.setmData(newsList);
						myListViewAdapter.notifyDataSetChanged();
						newList.clear();
						mAbTaskQueue.execute(saveDbListTask);
					}
				}catch(Exception e){
					System.out.println("出错了，解析内容："+content);
				}
				super.onSuccess(statusCode, content);
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				// Stops the load-more indicator whatever the outcome.
				mAbPullListView.stopLoadMore();
				super.onFinish();
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
			}
		});
	}
	
	/**
	 * 数据库抓取任务
	 */
	private AbTaskItem getDbListTask;
	private AbTaskItem getDbFocusTask;
	/**
	 * 更新新闻列表数据
	 */
	private AbTaskItem saveDbListTask;
	private AbTaskItem saveDbFocusTask;
	/**
	 * Builds the four queue items. In each, get() does the database work and update() applies the
	 * result to the views. The save items leave update() empty.
	 */
	void initTask(){
		//从数据库中获取新闻列表
		getDbListTask = new AbTaskItem();
		getDbListTask.setListener(new AbTaskListener() {
			@Override
			public void update() {
				// Cached rows replace the list only when some exist. getNewsList is called either
				// way, so the network request always follows the cache read.
				if(tmpNewsList != null && tmpNewsList.size() > 0){
					currentPage = 1;
					newsList.clear();
					newsList.addAll(tmpNewsList);
					myListViewAdapter.setmData(newsList);
					myListViewAdapter.notifyDataSetChanged();
					tmpNewsList.clear();
				}
				getNewsList();
			}
			@Override
			public void get() {
				Log.d(TAG, "从数据库中获取新闻列表数据。。。。");
				// Reads cached list rows for this category, highest id first.
				tmpNewsList = db.findAllByWhere(News.class, "flag='list' and catid="+ catid, "id desc");
			}
		});
		//从数据库中获取焦点列表
		getDbFocusTask = new AbTaskItem();
		getDbFocusTask.setListener(new AbTaskListener() {
			@Override
			public void update() {
				// The carousel is attached here only when cached focus rows exist. getFocusList,
				// called next either way, detaches it and attaches it again from the reply.
				focusHeader = 0;
				if(tmpFocusList != null && tmpFocusList.size() > 0){
					focusList.clear();
					focusList.addAll(tmpFocusList);
					mSlidingPlayView.removeAllViews();
					View mPlayView;
					for(News f:tmpFocusList){
						mPlayView = mInflater.inflate(R.layout.play_view_item, null);
						ImageView mPlayImage = (ImageView)mPlayView.findViewById(R.id.mPlayImage);
						TextView mPlayText = (TextView)mPlayView.findViewById(R.id.mPlayText);
						mPlayText.setText(f.getTitle());
						mAbImageDownloader.setLoadingView(mPlayView.findViewById(R.id.progressBar));
						mAbImageDownloader.display(mPlayImage,f.getFocus_pic());
						mSlidingPlayView.addView(mPlayView);
					}
					mAbPullListView.addHeaderView(mSlidingPlayView);
					focusHeader = 1;
				}
				getFocusList();
			}
			@Override
			public void get() {
				// Reads cached focus rows for this category, highest id first.
				tmpFocusList = db.findAllByWhere(News.class, "flag='focus' and catid="+ catid, "id desc");
			}
		});
		saveDbListTask = new AbTaskItem();
		saveDbListTask.setListener(new AbTaskListener(){
			@Override
			public void update() {
			}
			@Override
			public void get() {
				// Upsert by flag and id: the row is saved when no 'list' row has this id, and
				// updated otherwise. The flag is set first so the cached query at load time finds
				// the row.
				for (News n : newsList) {
					n.setFlag("list");
					if(db.findAllByWhere(News.class, "flag='list' and id="+ n.getId()).size()<1){
						db.save(n);
					}else{
						db.update(n);
					}
				}
			}
		});
		saveDbFocusTask = new AbTaskItem();
		saveDbFocusTask.setListener(new AbTaskListener(){
			@Override
			public void update() {
			}
			@Override
			public void get() {
				// The same upsert for carousel items, under flag 'focus'.
				for (News n : focusList) {
					n.setFlag("focus");
					if(db.findAllByWhere(News.class, "flag='focus' and id="+ n.getId()).size()<1){
						db.save(n);
					}else{
						db.update(n);
					}
				}
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing: onResume starts it under "MainScreen" and onPause ends it under
		// the same name.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

}
