package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.view.listener.AbOnChangeListener;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.listener.AbOnTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the com.ab library's AbSlidingPlayView: views added with addView become pages of
 * a ViewPager, with a row of dots marking the shown page. While a page is dragged, the parent
 * list is kept from taking the gesture.
 */
public class AbSlidingPlayView extends FrameLayout {
	private final ViewPager viewPager;
	private final LinearLayout dotLayout;
	private final List<View> pages = new ArrayList<View>();
	private AbOnItemClickListener itemClickListener;
	private AbOnChangeListener changeListener;
	private AbOnTouchListener touchListener;
	private ListView parentListView;

	public AbSlidingPlayView(Context context) {
		super(context);
		viewPager = new ViewPager(context);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots();
				if (changeListener != null) {
					changeListener.onChange(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING && parentListView != null) {
					parentListView.requestDisallowInterceptTouchEvent(true);
				}
			}
		});
		super.addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotLayout = new LinearLayout(context);
		dotLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		dotLayout.setPadding(pad, pad, pad, pad);
		super.addView(dotLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	@Override
	public void addView(View page) {
		page.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onClick(pages.indexOf(v));
				}
			}
		});
		pages.add(page);
		viewPager.getAdapter().notifyDataSetChanged();
		updateDots();
	}

	@Override
	public void removeAllViews() {
		pages.clear();
		viewPager.getAdapter().notifyDataSetChanged();
		updateDots();
	}

	public int getCount() {
		return pages.size();
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnPageChangeListener(AbOnChangeListener listener) {
		changeListener = listener;
	}

	public void setOnTouchListener(AbOnTouchListener listener) {
		touchListener = listener;
	}

	public void setPageLineHorizontalGravity(int gravity) {
		dotLayout.setGravity(gravity);
	}

	public void setParentListView(ListView listView) {
		parentListView = listView;
	}

	/**
	 * Empty in this stub, which never turns its pages by itself and so has nothing to stop; the
	 * library's AbSlidingPlayView can play its pages in turn on a timer, and stopPlay halts that.
	 */
	public void stopPlay() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
		return super.dispatchTouchEvent(event);
	}

	private void updateDots() {
		dotLayout.removeAllViews();
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pages.size(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : Color.GRAY);
			View view = new View(getContext());
			view.setBackgroundDrawable(dot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			dotLayout.addView(view, params);
		}
	}
}
