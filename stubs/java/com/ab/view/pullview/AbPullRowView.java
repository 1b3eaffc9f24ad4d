package com.ab.view.pullview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the com.ab library's pull list header/footer rows: a spinner and a text; with no
 * text the row collapses to nothing.
 */
class AbPullRowView extends LinearLayout {
	final ProgressBar progressBar;
	private final TextView textView;

	AbPullRowView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		progressBar = new ProgressBar(context);
		addView(progressBar, size, size);
		textView = new TextView(context);
		textView.setPadding(size / 2, size / 2, size / 2, size / 2);
		addView(textView);
		show(null, false, 0);
	}

	void show(String text, boolean busy, int top) {
		textView.setText(text);
		textView.setVisibility(text == null ? GONE : VISIBLE);
		progressBar.setVisibility(busy ? VISIBLE : GONE);
		setPadding(0, top, 0, 0);
	}
}
