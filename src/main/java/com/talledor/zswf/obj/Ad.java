/*
 * Gson target for the ad answer, holding a list of News items and an int time; it is Serializable
 * so it can travel as an intent extra.
 */
package com.talledor.zswf.obj;

import java.io.Serializable;
import java.util.List;

public class Ad implements Serializable {
	public List<News> ad;
	private int time;

	public int getTime() {
		return time;
	}
}
