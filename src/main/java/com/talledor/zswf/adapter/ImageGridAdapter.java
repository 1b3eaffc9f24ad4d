/*
 * Reuses NewsListAdapter's row binding for a grid layout and changes only which picture is shown:
 * each item's thumb instead of its list_pic.
 */
package com.talledor.zswf.adapter;

import android.content.Context;

import com.talledor.zswf.activity.R;
import com.talledor.zswf.obj.News;

import java.util.List;

/**
 * Grid cells of the read-image category: thumbnail and title.
 */
public class ImageGridAdapter extends NewsListAdapter {

	public ImageGridAdapter(Context context, List<News> data) {
		super(context, data, R.layout.photo_grid_items);
	}

	@Override
	protected String picture(News news) {
		return news.getThumb();
	}
}
