package com.ab.view.listener;

/** Stand-in for the com.ab library's AbOnChangeListener: reports the newly shown position. */
public interface AbOnChangeListener {
	void onChange(int position);
}
