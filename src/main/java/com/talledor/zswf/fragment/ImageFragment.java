/*
 * Shows one category's image news items in a pull-to-refresh grid. The items are fetched page by
 * page over HTTP as JSON, and tapping one opens a detail screen. onCreateView reads catid from the
 * arguments, builds the grid and routes refresh and load-more to getList and getMoreList.
 * onViewCreated attaches the adapter and starts the first load. Both loaders parse the reply into
 * mNewImageList and copy it into mImageList, the list the adapter and the click handler share.
 * They change currentPage only when the parsed page has items.
 */
package com.talledor.zswf.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.talledor.zswf.activity.ImageDetailActivity;
import com.talledor.zswf.activity.R;
import com.talledor.zswf.adapter.ImageGridAdapter;
import com.talledor.zswf.obj.Category;
import com.talledor.zswf.obj.News;
import com.talledor.zswf.util.ShareVar;

import java.util.ArrayList;

/**
 * The lint check is suppressed because of the constructor that takes a Category; the framework
 * only ever re-creates the fragment through the no-argument one, and catid comes back from the
 * arguments.
 */
@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment {
	private Activity mActivity = null;
	private ArrayList<News> mImageList = null;
	private ArrayList<News> mNewImageList = null;
	private GridView mGridView = null;
	private AbPullGridView mAbPullGridView = null;
	/**
	 * The last page shown: getList resets it to 1, and getMoreList asks for currentPage + 1.
	 */
	private int currentPage = 1;
	private AbHttpUtil mAbHttpUtil;
	private ImageGridAdapter myGridViewAdapter = null;

	private int total = 50;
	private int pageSize = 5;
	/**
	 * Sent as the catid query parameter, and zero until it is set from the constructor or the
	 * arguments.
	 */
	private int catid = 0;
	private Category category;
	
	/**
	 * When built this way, category stays null; onCreateView reads catid from the arguments.
	 */
	public ImageFragment(){
		
	}
	
	/**
	 * Puts the category id into the arguments bundle, so it is still there when the framework
	 * re-creates the fragment through the no-argument constructor.
	 */
	public ImageFragment(Category category) {
		this.category = category;
		catid = this.category.getCatid();
		Bundle args = new Bundle();
		args.putInt("catid", catid);
		setArguments(args);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Bundle.getInt returns 0 when the "catid" key is absent.
		catid = getArguments().getInt("catid");
		mActivity = getActivity();

		View view = inflater.inflate(R.layout.program_activity, null);
		mAbPullGridView = (AbPullGridView) view
				.findViewById(R.id.mPhotoGridView);
		mAbPullGridView.setPullRefreshEnable(true);
		mAbPullGridView.setPullLoadEnable(false);
		mAbPullGridView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullGridView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mGridView = mAbPullGridView.getGridView();
		// Sizes columns to roughly half the screen after 50 pixels of padding and spacing; for
		// example, a 720-pixel screen gives (720 - 50) / 2 = 335 per column.
		mGridView.setColumnWidth((ShareVar.screenWidth - 50) / 2);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setHorizontalSpacing(5);
		
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		
		// AUTO_FIT makes the column count follow from the column width above, and
		// STRETCH_COLUMN_WIDTH spreads any leftover space.
		mGridView.setNumColumns(GridView.AUTO_FIT);
		mGridView.setPadding(5, 5, 5, 5);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(5);
		// 实例化列表
		mImageList = new ArrayList<News>();
		// 得到一个自定义适配器
		myGridViewAdapter = new ImageGridAdapter(getActivity(), mImageList);

		// A pull-down reloads page 1, and a load-more gesture fetches the next page.
		mAbPullGridView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				getList();
			}

			@Override
			public void onLoadMore() {
				getMoreList();
			}
		});
		
		mAbPullGridView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),ImageDetailActivity.class);
				// The position indexes mImageList, the same list the adapter was built on.
				intent.putExtra("news", mImageList.get(position));
				startActivity(intent);
			}

		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The adapter is attached before getList, so the first response's notifyDataSetChanged
		// reaches the grid.
		mAbPullGridView.setAdapter(myGridViewAdapter);

		getList();
		super.onViewCreated(view, savedInstanceState);
	}

	public void getList(){
		// This always requests page 1; the query is appended to ShareVar.URL as written.
		String url = ShareVar.URL + "dutulist&catid=" + catid + "&page=1";
		mAbHttpUtil.get(url,new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				try {
					mNewImageList = gson.fromJson(content,new TypeToken<ArrayList<News>>() {}.getType());
					// A null or empty result leaves both mImageList and currentPage unchanged, so
					// the grid keeps what it already shows.
					if(mNewImageList!=null&&mNewImageList.size()>0){
						currentPage = 1;
						mImageList.clear();
						mImageList.addAll(mNewImageList);
						myGridViewAdapter.notifyDataSetChanged();
						// Its items are already copied into mImageList, so only this temporary
						// list is emptied.
						mNewImageList.clear();
					}
				} catch (Exception e) {
					// JSON that Gson cannot parse lands here; the raw content is printed and the
					// grid keeps its old items.
					System.out.println("出错了，解析内容：" + content);
				}
				
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				// Ends the header's refresh animation once the request is over.
				mAbPullGridView.stopRefresh();
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
			}
		});
	}
	

	public void getMoreList(){
		// For example, after a refresh currentPage is 1, so this asks for page=2; currentPage
		// becomes 2 only if that page has items.
		String url = ShareVar.URL + "dutulist&catid=" + catid + "&page=" + (currentPage + 1);
		mAbHttpUtil.get(url,new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new Gson();
				try {
					mNewImageList = gson.fromJson(content,new TypeToken<ArrayList<News>>() {}.getType());
					if(mNewImageList!=null&&mNewImageList.size()>0){
						currentPage = currentPage+1;
						// The new page replaces the current items rather than being appended, so
						// tap positions index only this page.
						mImageList.clear();
						mImageList.addAll(mNewImageList);
						myGridViewAdapter.notifyDataSetChanged();
						mNewImageList.clear();
					}
				} catch (Exception e) {
					System.out.println("出错了，解析内容：" + content);
				}
				
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				// Ends the footer's load-more animation once the request is over.
				mAbPullGridView.stopLoadMore();
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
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
		// Every instance reports the same fixed page name; the start here pairs with the end in
		// onPause.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

}
