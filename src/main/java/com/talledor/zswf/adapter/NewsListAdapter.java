/*
 * Binds News items to rows inflated from a layout the caller supplies, setting the title text and
 * loading a picture through one AbImageDownloader. The downloader shows the loading, error and
 * no-image drawables while fetching or when no picture is available. Subclasses choose which
 * picture url to show by overriding picture, as ImageGridAdapter does. setmData only swaps the
 * list reference and does not notify the view.
 */
package com.talledor.zswf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.talledor.zswf.activity.R;
import com.talledor.zswf.obj.News;

import java.util.List;

/**
 * News rows: title and list picture.
 */
public class NewsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<News> mData;
	private int mResource;
	/**
	 * One downloader per adapter, set up once in the constructor and shared by all rows.
	 */
	private AbImageDownloader mAbImageDownloader;

	public NewsListAdapter(Context context, List<News> data, int resource) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
		mAbImageDownloader = new AbImageDownloader(context);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must trigger
	 * the refresh.
	 */
	public void setmData(List<News> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its views; the title and picture are both set again below, so it
		// shows only the current item.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
		}
		News news = mData.get(position);
		((TextView) convertView.findViewById(R.id.itemsTitle)).setText(news.getTitle());
		// The url comes from the picture hook, so a subclass changes which field is loaded without
		// touching getView.
		mAbImageDownloader.display((ImageView) convertView.findViewById(R.id.itemsIcon), picture(news));
		return convertView;
	}

	/**
	 * Hook for subclasses; the default shows the item's list_pic.
	 */
	protected String picture(News news) {
		return news.getList_pic();
	}
}
