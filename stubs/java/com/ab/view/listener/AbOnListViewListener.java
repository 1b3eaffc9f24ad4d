package com.ab.view.listener;

/** Stand-in for the com.ab library's AbOnListViewListener: pull-to-refresh and load-more callbacks. */
public interface AbOnListViewListener {
	void onRefresh();

	void onLoadMore();
}
