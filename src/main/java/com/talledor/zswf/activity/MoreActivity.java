/*
 * Shows the more menu: a title bar whose logo works as a back button, and a list of four entries
 * that each open another screen. Entry 0 opens SettingActivity and entry 1 opens FeedbackActivity.
 * Entries 2 and 3 open WebActivity on a server page built from ShareVar.URL, with the entry's
 * label as the page title. The activity stays in ActivityController.activities while it is alive,
 * so MainActivity's back handling can close it.
 */
package com.talledor.zswf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.talledor.zswf.util.ActivityController;
import com.talledor.zswf.util.ShareVar;

/**
 * 更多：设置、意见反馈、帮助、关于我们
 */
public class MoreActivity extends AbActivity {
	/**
	 * onItemClick chooses its target by position, so reordering these labels requires changing its
	 * branches to match.
	 */
	private final String[] items = {"设置", "意见反馈", "帮助", "关于我们"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.morefeatures);
		ActivityController.activities.add(this);
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("更多");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackgroundColor(getResources().getColor(
				R.color.TitleBarBgColor));
		mAbTitleBar.setTitleTextMargin(10, 10, 0, 10);
		// The logo is drawn with the back selector, and tapping it only finishes this screen.
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.morefeatures_list_item, items));
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				if (position == 0) {
					intent = new Intent(MoreActivity.this, SettingActivity.class);
				} else if (position == 1) {
					intent = new Intent(MoreActivity.this, FeedbackActivity.class);
				} else {
					// Every position above 1 ends up here: position 2 yields URL + "help", and any
					// other position yields URL + "about". For example, position 3 gives URL +
					// "about" titled items[3].
					intent = new Intent(MoreActivity.this, WebActivity.class);
					intent.putExtra("url", ShareVar.URL + (position == 2 ? "help" : "about"));
					intent.putExtra("title", items[position]);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The activity is removed before super.onDestroy so the shared list never keeps a
		// destroyed screen.
		ActivityController.activities.remove(this);
		super.onDestroy();
	}
}
