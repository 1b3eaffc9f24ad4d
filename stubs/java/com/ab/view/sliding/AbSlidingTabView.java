package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the com.ab library's AbSlidingTabView: a row of tab titles over a ViewPager of
 * fragments of the hosting FragmentActivity. Each notifyTabDataSetChanged removes the fragments
 * shown before and pages the current ones with a fresh adapter.
 */
public class AbSlidingTabView extends LinearLayout {
	private final LinearLayout tabLayout;
	private final ViewPager viewPager;
	private final List<Fragment> pages = new ArrayList<Fragment>();
	private List<Fragment> shown = new ArrayList<Fragment>();
	private int textColor = Color.BLACK, selectColor = Color.BLUE, tabBackground;
	private int padLeft, padTop, padRight, padBottom;

	public AbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.setFillViewport(true);
		tabLayout = new LinearLayout(context);
		scroll.addView(tabLayout);
		addView(scroll, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setTabTextColor(int color) {
		textColor = color;
	}

	public void setTabSelectColor(int color) {
		selectColor = color;
	}

	public void setTabBackgroundResource(int resId) {
		tabBackground = resId;
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
	}

	public void removeAllItemViews() {
		pages.clear();
		tabLayout.removeAllViews();
	}

	public void addItemViews(List<String> titles, List<Fragment> fragments) {
		pages.addAll(fragments);
		for (String title : titles) {
			final int index = tabLayout.getChildCount();
			TextView tab = new TextView(getContext());
			tab.setText(title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padLeft, padTop, padRight, padBottom);
			if (tabBackground != 0) {
				tab.setBackgroundResource(tabBackground);
			}
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void notifyTabDataSetChanged() {
		FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
		viewPager.setAdapter(null);
		if (!shown.isEmpty()) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : shown) {
				ft.remove(f);
			}
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		final List<Fragment> current = new ArrayList<Fragment>(pages);
		shown = current;
		viewPager.setAdapter(new FragmentPagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				return current.get(position);
			}

			@Override
			public int getCount() {
				return current.size();
			}
		});
		select(0);
	}

	private void select(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? selectColor : textColor);
		}
	}
}
