/*
 * Walks the launch path end to end under Robolectric: the splash, then MainActivity, then the
 * current tab's NewsActivity. It asserts each hand-off and prints what each screen shows. Every
 * answer comes from the stub server that AppTest starts, and await runs the main looper until each
 * asynchronous result lands. Screens the app would open are read from the started-activity queue
 * and then started by hand with the same intent.
 */
package com.talledor.zswf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talledor.zswf.obj.Ad;
import com.talledor.zswf.obj.News;
import com.talledor.zswf.util.ShareVar;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app from its launcher activity against the stub news server and lets it take its
 * own course, printing each screen it opens; doubles as the splash job's test.
 * Run alone: mvn -q test -Dtest=AppLaunchTest
 */
public class AppLaunchTest extends AppTest {

	static void say(String line) {
		System.out.println(line);
	}

	@Test
	public void launch() {
		say("== MainFace (splash), news server at " + ShareVar.URL);
		MainFace splash = start(MainFace.class, intent(MainFace.class));
		ImageView logo = splash.findViewById(R.id.logoImage);
		// The check is by resource id: a fresh test has no saved start picture, so the splash must
		// fall back to the bundled drawable.
		assertEquals(R.drawable.for_pic, shadowOf(logo.getDrawable()).getCreatedFromResId());
		say("  shows the bundled for_pic picture (no start picture cached yet)");
		String thumb = pic("blue.png");
		// Waits until the splash has stored the startpage answer's picture url under StartPage in
		// the "zswf" preferences; the url must match pic("blue.png") on this server.
		await("the startpage answer", () -> thumb.equals(splash.getSharedPreferences("zswf", 0).getString("StartPage", "")));
		say("  startpage answered; cached for the next launch: " + thumb);
		// Nothing may start before the splash delay has passed.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		// Moves the looper clock forward one second so the splash's delayed start runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = next(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		say("  one second later: opens MainActivity and finishes");

		// Starts the home screen with exactly the intent the splash produced.
		MainActivity main = start(MainActivity.class, next);
		TabHost host = main.getTabHost();
		// The shadow keeps its tab specs in a private field named tabSpecs, so the field is read
		// by reflection.
		List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
		say("== MainActivity: " + tabs.size() + " tabs");
		for (TabHost.TabSpec tab : tabs) {
			TextView title = shadowOf(tab).getIndicatorAsView().findViewById(R.id.tab_title);
			say("  tab " + title.getText() + " -> NewsActivity catid=" + shadowOf(tab).getContentAsIntent().getIntExtra("catid", 0));
		}
		Intent[] ad = new Intent[1];
		// Lambdas cannot assign locals, so the intent goes into a one-element array; the wait ends
		// once any started activity is queued.
		await("the ad", () -> (ad[0] = next(main)) != null);
		say("  opens " + ad[0].getComponent().getShortClassName() + " with " + ((Ad) ad[0].getSerializableExtra("ad")).ad.size() + " ads");

		// The current tab's content intent is taken from the tab spec and started by hand below.
		Intent current = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		say("== NewsActivity catid=" + current.getIntExtra("catid", 0) + " (the current tab, started as Android would)");
		NewsActivity news = start(NewsActivity.class, current);
		await("the weather", () -> news.findViewById(R.id.weather_layout).getVisibility() == View.VISIBLE);
		say("  weather: " + text(news, R.id.main_titlebar_weather_name) + " " + text(news, R.id.main_titlebar_weather_temperature)
				+ ", PM " + text(news, R.id.main_titlebar_pm_value));
		// 1 + 1 + 5 + 1 = 8 rows: a header at 0, the focus slides at 1, five news rows at 2 to 6,
		// and a footer at 7.
		ListView rows = rows(news, 1 + 1 + 5 + 1);
		say("  sub-category tabs: " + tabs(news) + ", the first one shown:");
		// The slides are the children of the first child of the header view at adapter position 1;
		// each slide has an mPlayText title.
		ViewGroup slides = (ViewGroup) ((ViewGroup) ((HeaderViewListAdapter) rows.getAdapter()).getView(1, null, rows)).getChildAt(0);
		for (int i = 0; i < slides.getChildCount(); i++) {
			say("  focus slide: " + ((TextView) slides.getChildAt(i).findViewById(R.id.mPlayText)).getText());
		}
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Header and footer entries are not News, so the instanceof check prints only the five
			// news rows.
			if (rows.getAdapter().getItem(i) instanceof News) {
				say("  row: " + ((News) rows.getAdapter().getItem(i)).getTitle());
			}
		}
	}

	/**
	 * Reads the text of a TextView found by id, for printing weather values.
	 */
	static CharSequence text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText();
	}
}
