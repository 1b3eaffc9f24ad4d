package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for the com.ab library's load-more footer row. */
public class AbListViewFooter extends AbPullRowView {

	AbListViewFooter(Context context) {
		super(context);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}
}
