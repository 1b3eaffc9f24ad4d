package com.ab.task;

/** Stand-in for the com.ab library's AbTaskItem: a unit of work for AbTaskQueue. */
public class AbTaskItem {
	AbTaskListener listener;

	public void setListener(AbTaskListener listener) {
		this.listener = listener;
	}
}
