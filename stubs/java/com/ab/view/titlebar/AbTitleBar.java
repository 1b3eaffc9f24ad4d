package com.ab.view.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the com.ab library's AbTitleBar: a row holding a logo, a second logo, the title
 * text and a container for right-hand views, plus a popup window shown under an anchor.
 */
public class AbTitleBar extends LinearLayout {
	private final ImageView logoView;
	private final ImageView logoView2;
	private final TextView titleTextView;
	private final LinearLayout rightLayout;
	private PopupWindow popupWindow;

	public AbTitleBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		logoView = new ImageView(context);
		addView(logoView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoView2 = new ImageView(context);
		logoView2.setVisibility(GONE);
		addView(logoView2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextView = new TextView(context);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(20);
		addView(titleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(rightLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public void setTitleText(String text) {
		titleTextView.setText(text);
	}

	public void setTitleTextMargin(int left, int top, int right, int bottom) {
		((LayoutParams) titleTextView.getLayoutParams()).setMargins(left, top, right, bottom);
		titleTextView.requestLayout();
	}

	public void setLogo(int resId) {
		logoView.setImageResource(resId);
	}

	public void setLogo2(int resId) {
		logoView2.setImageResource(resId);
		logoView2.setVisibility(VISIBLE);
	}

	public ImageView getLogoView() {
		return logoView;
	}

	public void setTitleBarBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void addRightView(View view) {
		rightLayout.addView(view);
	}

	public void clearRightView() {
		rightLayout.removeAllViews();
	}

	public void showWindow(View anchor, View content, boolean focusable) {
		hideWindow();
		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		popupWindow = new PopupWindow(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, focusable);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchor);
	}

	public void hideWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
