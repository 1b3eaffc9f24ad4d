/*
 * Lets the user toggle push delivery, notification sound and vibration, keeping each as a boolean
 * in the "zswf" preferences, where all three default to true. onCreate restores the boxes before
 * attaching listeners. The push box stops or resumes the push service, while the sound and vibrate
 * boxes rebuild the push notification style through chgPush.
 */
package com.talledor.zswf.activity;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.ab.activity.AbActivity;
import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.talledor.zswf.util.ActivityController;

/**
 * 设置中心
 */
@SuppressWarnings("deprecation")
public class SettingActivity extends AbActivity {
	private SharedPreferences sp;
	@AbIocView(id = R.id.cb_push)
	CheckBox cb_push;
	@AbIocView(id = R.id.cb_sound)
	CheckBox cb_sound;
	@AbIocView(id = R.id.cb_vibrate)
	CheckBox cb_vibrate;
	private Editor editor;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制为竖屏 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 设置布局内容
		setAbContentView(R.layout.setting);
		sp = getSharedPreferences("zswf", Context.MODE_PRIVATE);
		// One editor is shared by all three listeners, and each change is committed right away.
		editor = sp.edit();
		// Boxes are only ever cleared here, so a stored true leaves a box as the layout defines
		// it. This runs before the listeners below are attached, so restoring state triggers none
		// of them.
		if (false == sp.getBoolean("isPushEnabled", true)) {
			cb_push.setChecked(false);

		}
		if (false == sp.getBoolean("isSoundEnabled", true)) {
			cb_sound.setChecked(false);

		}
		if (false == sp.getBoolean("isVibrateEnabled", true)) {
			cb_vibrate.setChecked(false);

		}
		// Stops or resumes the push service to match the box, then saves the choice; it does not
		// rebuild the notification style.
		cb_push.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					// 用百度推送SDK stopWork 接口，来停止百度推送服务。
					// 此接口与 resumeWork 接口结合使用。
					// 可适用于应用希望主动停止推送服务的场景，
					// 比如：需要某段时间不接收消息，可以主动调用 stopWork
					// 在需要时，可以调用 resumeWork 重新启动推送服务
					PushManager.stopWork(SettingActivity.this);
				} else {
					PushManager.resumeWork(SettingActivity.this);

				}
				editor.putBoolean("isPushEnabled", isChecked);
				editor.commit();
			}
		});
		cb_sound.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				editor.putBoolean("isSoundEnabled", isChecked);
				editor.commit();
				chgPush();

			}
		});
		cb_vibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				editor.putBoolean("isVibrateEnabled", isChecked);
				editor.commit();
				chgPush();

			}
		});

		ActivityController.activities.add(this);
		// 设置初始title bar
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("设置");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.TitleBarBgColor));
		mAbTitleBar.setTitleTextMargin(10, 10, 0, 10);
		mAbTitleBar.getLogoView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Rebuilds the custom notification from the current sound and vibrate preferences and
	 * registers it under builder id 1. Layout and view ids are looked up by name, which yields 0
	 * when a resource is missing. Example: sound on and vibrate off give DEFAULT_SOUND | 0, so
	 * notifications play the default sound without vibrating.
	 */
	void chgPush() {
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();
		// 自定义的notification布局，含icon,title,text
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				this.getApplicationContext(),
				resource.getIdentifier("notification_custom_builder", "layout",
						pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName),
				resource.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		// Notifications clear themselves when tapped.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);// 设置flags
		cBuilder.setNotificationDefaults((sp.getBoolean(
				"isSoundEnabled", true) ? Notification.DEFAULT_SOUND : 0) | (sp.getBoolean(
				"isVibrateEnabled", true) ? Notification.DEFAULT_VIBRATE : 0));// 设置通知为声音，震动的组合方式
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);// 设置状态拦icon
		cBuilder.setLayoutDrawable(resource.getIdentifier("ic_launcher",
				"drawable", pkgName)); // 设置下拉icon
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Paired with the add in onCreate, so a closed screen leaves the shared activity list.
		ActivityController.activities.remove(this);
		super.onDestroy();
	}
}
