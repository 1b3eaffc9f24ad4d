package com.ab.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the com.ab library's AbTaskQueue: one background worker runs the items in the
 * order given; each item's update() is posted to the main thread once its get() has returned.
 */
public class AbTaskQueue {
	private static AbTaskQueue instance;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static synchronized AbTaskQueue getInstance() {
		if (instance == null) {
			instance = new AbTaskQueue();
		}
		return instance;
	}

	public void execute(AbTaskItem item) {
		final AbTaskListener listener = item.listener;
		worker.execute(new Runnable() {
			public void run() {
				listener.get();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.update();
					}
				});
			}
		});
	}
}
