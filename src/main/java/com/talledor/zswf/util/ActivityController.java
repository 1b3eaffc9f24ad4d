/*
 * Shared list of live activities that MainActivity finishes all at once on back; screens add
 * themselves when they are created.
 */
package com.talledor.zswf.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityController {
	public static List<Activity> activities = new ArrayList<Activity>();
}
