package com.ab.task;

/** Stand-in for the com.ab library's AbTaskListener: get() runs on the worker, update() on the main thread afterwards. */
public interface AbTaskListener {
	void get();

	void update();
}
