package com.ab.view.listener;

/** Stand-in for the com.ab library's AbOnItemClickListener: reports the tapped position. */
public interface AbOnItemClickListener {
	void onClick(int position);
}
