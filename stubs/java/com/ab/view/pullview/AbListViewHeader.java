package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for the com.ab library's pull-to-refresh header row. */
public class AbListViewHeader extends AbPullRowView {

	AbListViewHeader(Context context) {
		super(context);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}
}
