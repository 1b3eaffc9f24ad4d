// Stand-in for the Baidu push service's PushManager: keeps whether push works and the
// notification builder set under each id.
package com.baidu.android.pushservice;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class PushManager {

	public static boolean working = true;
	public static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static void stopWork(Context context) {
		working = false;
	}

	public static void resumeWork(Context context) {
		working = true;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}
}
