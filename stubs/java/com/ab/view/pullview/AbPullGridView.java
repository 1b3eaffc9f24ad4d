package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ab.view.listener.AbOnListViewListener;

/**
 * Stand-in for the com.ab library's AbPullGridView: a refresh header, a GridView and a load-more
 * footer stacked vertically.
 */
public class AbPullGridView extends LinearLayout {
	private final AbPullController pull;
	private final GridView gridView;

	public AbPullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pull = new AbPullController(context);
		gridView = new GridView(context);
		gridView.setOnScrollListener(pull);
		addView(pull.header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(pull.footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public GridView getGridView() {
		return gridView;
	}

	public AbListViewHeader getHeaderView() {
		return pull.header;
	}

	public AbListViewFooter getFooterView() {
		return pull.footer;
	}

	public void setAdapter(ListAdapter adapter) {
		gridView.setAdapter(adapter);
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
		pull.touch(event, gridView.getFirstVisiblePosition() == 0);
		return super.dispatchTouchEvent(event);
	}
}
