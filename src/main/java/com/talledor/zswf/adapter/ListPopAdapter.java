/*
 * Binds AbMenuItem entries to rows inflated from a layout the caller supplies. Each row's icon
 * comes from the item's icon id, and its text comes from the item's text. The layout must contain
 * views with the ids itemsIcon and itemsText. Recycled rows are reused through convertView.
 */
package com.talledor.zswf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.global.AbMenuItem;
import com.talledor.zswf.activity.R;

import java.util.List;

/**
 * Rows of the title bar's pop-up menu: icon and text.
 */
public class ListPopAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<AbMenuItem> mData;
	private int mResource;

	public ListPopAdapter(Context context, List<AbMenuItem> data, int resource) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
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
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; both its icon and its text are set again below, so
		// nothing from the earlier item remains.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
		}
		AbMenuItem item = mData.get(position);
		((ImageView) convertView.findViewById(R.id.itemsIcon)).setImageResource(item.getIconId());
		((TextView) convertView.findViewById(R.id.itemsText)).setText(item.getText());
		return convertView;
	}
}
