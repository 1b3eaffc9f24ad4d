// Stand-in for the Baidu push service's CustomPushNotificationBuilder: keeps the layout, views,
// flags, defaults and icons a push notification would be built with.
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {

	public final int layoutId, iconId, titleId, textId;
	public int notificationFlags, notificationDefaults, statusbarIcon, layoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		notificationFlags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		notificationDefaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		layoutDrawable = drawable;
	}
}
