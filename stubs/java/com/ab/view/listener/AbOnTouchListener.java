package com.ab.view.listener;

import android.view.MotionEvent;

/** Stand-in for the com.ab library's AbOnTouchListener: receives every touch event of a view. */
public interface AbOnTouchListener {
	void onTouch(MotionEvent event);
}
