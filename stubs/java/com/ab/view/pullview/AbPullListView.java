package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ab.view.listener.AbOnListViewListener;

/**
 * Stand-in for the com.ab library's AbPullListView: a ListView whose first header row is its own
 * refresh header and whose last footer is its load-more row, neither selectable.
 */
public class AbPullListView extends ListView {
	private final AbPullController pull;

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new AbPullController(context);
		addHeaderView(pull.header, null, false);
		addFooterView(pull.footer, null, false);
		setOnScrollListener(pull);
	}

	public void setPullRefreshEnable(boolean enable) {
		pull.setRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		pull.setLoadEnable(enable);
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		pull.setListener(listener);
	}

	public void stopRefresh() {
		pull.stopRefresh();
	}

	public void stopLoadMore() {
		pull.stopLoadMore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		pull.touch(event, getFirstVisiblePosition() == 0);
		return super.dispatchTouchEvent(event);
	}
}
