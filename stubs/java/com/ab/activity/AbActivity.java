package com.ab.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;

import java.lang.reflect.Field;

/**
 * Stand-in for the com.ab library's AbActivity: a FragmentActivity whose screen is an AbTitleBar
 * above the content given to setAbContentView, which also fills the @AbIocView fields.
 */
public class AbActivity extends FragmentActivity {
	public LayoutInflater mInflater;
	public int diaplayWidth;
	public int diaplayHeight;
	private AbTitleBar mAbTitleBar;
	private FrameLayout contentLayout;
	private final SparseArray<View> dialogViews = new SparseArray<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		diaplayWidth = dm.widthPixels;
		diaplayHeight = dm.heightPixels;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mAbTitleBar = new AbTitleBar(this);
		root.addView(mAbTitleBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout = new FrameLayout(this);
		root.addView(contentLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(root);
	}

	public void setAbContentView(int layoutResID) {
		contentLayout.removeAllViews();
		mInflater.inflate(layoutResID, contentLayout);
		for (Class<?> c = getClass(); c != AbActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				AbIocView ioc = field.getAnnotation(AbIocView.class);
				if (ioc != null) {
					field.setAccessible(true);
					try {
						field.set(this, findViewById(ioc.id()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showDialog(int id, View view) {
		dialogViews.put(id, view);
		showDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		View view = dialogViews.get(id);
		if (view == null) {
			return super.onCreateDialog(id);
		}
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}
}
