/*
 * Feeds a ViewPager from a fixed list of ready-made views, one page per view. A page's view is
 * added to the container when the pager asks for it and removed when the pager drops the page. The
 * list reference from the caller is kept as it is, so later changes to that list change the pages.
 */
package com.talledor.zswf.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the ad pager, one view per ad item.
 */
public class AdViewPagerAdapter extends PagerAdapter {
	/**
	 * Page i is views.get(i); the page count is the list size.
	 */
	private List<View> views;

	public AdViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The key object for each page is its view itself, as returned by instantiateItem.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view is added to the container and returned as the page key that
		// isViewFromObject compares against.
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
