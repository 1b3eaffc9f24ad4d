/*
 * Drives each screen of the app through its main job under Robolectric against the stub server
 * from AppTest. The screens covered are the home tabs, a category screen, the news list, the image
 * grid, news detail, the gallery, the image viewer, the ad pager, the feedback form, settings, the
 * web page and the more menu. Each test opens its screen with the intent the app would send and
 * waits for network results with await. It then checks visible state, started intents, toasts,
 * preferences or what the server recorded. Expected ids, counts and texts are the stub server's
 * answers.
 */
package com.talledor.zswf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.ab.view.pullview.AbPullGridView;
import com.ab.view.sliding.AbSlidingTabView;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.juapk.gif.GifView;
import com.talledor.zswf.fragment.ImageFragment;
import com.talledor.zswf.obj.Ad;
import com.talledor.zswf.obj.Category;
import com.talledor.zswf.obj.News;
import com.talledor.zswf.util.ShareVar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One test per job of shared/JOBS.md, each starting the job's screen as the app does. */
public class JobsTest extends AppTest {

	/**
	 * Returns the fully qualified class name of the target, so it compares against
	 * X.class.getName().
	 */
	static String comp(Intent i) {
		return i.getComponent().getClassName();
	}

	static ViewPager pager(NewsActivity a) {
		// The sub-category pager inside the sliding tab view; its adapter count equals the number
		// of sub-category tabs.
		return ((AbSlidingTabView) a.findViewById(R.id.mAbSlidingTabView)).getViewPager();
	}

	/**
	 * Opens a category screen the way a home tab does, with the catid as an extra.
	 */
	static NewsActivity category(int catid) {
		return start(NewsActivity.class, intent(NewsActivity.class).putExtra("catid", catid));
	}

	@Test
	public void mainScreen() {
		// Zeroed first so the later size check proves MainActivity filled it in.
		ShareVar.screenWidth = 0;
		// Sets the ANDROID_ID that MainActivity is expected to copy into ShareVar.IMEI.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		MainActivity main = start(MainActivity.class, intent(MainActivity.class));
		TabHost host = main.getTabHost();
		String[] names = { "新闻", "读图", "民生", "企业", "阅读" };
		assertEquals(5, ((List<?>) ReflectionHelpers.getField(shadowOf(host), "tabSpecs")).size());
		for (int i = 0; i < names.length; i++) {
			Intent tab = shadowOf(shadowOf(host).getSpecByTag(names[i])).getContentAsIntent();
			assertEquals(NewsActivity.class.getName(), comp(tab));
			// Tab i carries catid i + 1, matching the constants 1 to 5 in ShareVar.
			assertEquals(i + 1, tab.getIntExtra("catid", 0));
		}
		assertTrue(ShareVar.screenWidth > 0 && ShareVar.screenHeight > 0);
		assertEquals("dev42", ShareVar.IMEI);
		Intent[] ad = new Intent[1];
		// The ad screen opens only after the asynchronous ad answer arrives, so the test waits for
		// it.
		await("the ad screen", () -> (ad[0] = next(main)) != null);
		assertEquals(AdActivity.class.getName(), comp(ad[0]));
		// The stub's ad answer holds three items.
		assertEquals(3, ((Ad) ad[0].getSerializableExtra("ad")).ad.size());
		// MoreActivity adds itself to ActivityController.activities, so the back press on main
		// must finish it too.
		MoreActivity more = start(MoreActivity.class, intent(MoreActivity.class));
		main.onBackPressed();
		assertTrue(main.isFinishing() && more.isFinishing());
	}

	@Test
	public void categoryScreen() {
		NewsActivity news = category(ShareVar.HOTNEWS_CATID);
		ViewGroup bar = news.getTitleBar();
		// Child 1 of the title bar holds the logo; for the hot-news category it must come from
		// top_logo_news.
		assertEquals(R.drawable.top_logo_news, shadowOf(((ImageView) bar.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// The weather layout becomes visible only after the weather answer has been applied.
		await("weather", () -> news.findViewById(R.id.weather_layout).getVisibility() == View.VISIBLE);
		assertNotNull(find(bar, "多云"));
		assertNotNull(find(bar, "18~25℃"));
		assertNotNull(find(bar, "86"));
		// Sub-category tab titles come from the server, so the test waits for one to appear before
		// checking the rest.
		await("sub-category tabs", () -> find(news.findViewById(R.id.mAbSlidingTabView), "国内") != null);
		assertNotNull(find(news.findViewById(R.id.mAbSlidingTabView), "本地"));
		// Two sub-categories give two pager pages.
		assertEquals(2, pager(news).getAdapter().getCount());
		// The fetched sub-categories must also be saved through FinalDb with their parent catid 1.
		await("tabs saved", () -> FinalDb.create(news).findAllByWhere(Category.class, "parentcatid=1").size() == 2);
		news.findViewById(R.id.moreBtn).performClick();
		assertEquals(MoreActivity.class.getName(), comp(next(news)));
		// The back key is not consumed here and does not finish the category screen.
		assertFalse(news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(news.isFinishing());
		// With no active network, opening another category must show the no-network toast.
		shadowOf((ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		category(ShareVar.MINSHENG_CATID);
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsList() throws Exception {
		NewsActivity news = category(ShareVar.HOTNEWS_CATID);
		// Eight rows: a header, the slides, five news rows and a footer.
		ListView list = rows(news, 1 + 1 + 5 + 1);
		int[] ids = { 1101, 1102, 1103, 1104, 1105 };
		for (int i = 0; i < ids.length; i++) {
			// News rows start at adapter position 2, after the two headers.
			assertEquals(ids[i], ((News) list.getAdapter().getItem(2 + i)).getId());
		}
		View slides = ((HeaderViewListAdapter) list.getAdapter()).getView(1, null, list);
		((View) find(slides, "老街改造工程正式启动").getParent()).performClick();
		// Tapping a slide opens the detail of the slide's item; this title belongs to item 1102.
		assertEquals(1102, ((News) next(news).getSerializableExtra("news")).getId());
		// List position 4 is the third news row (2 + 2), so item 1103 must open in
		// NewsDetailActivity.
		list.performItemClick(null, 4, 4);
		Intent detail = next(news);
		assertEquals(NewsDetailActivity.class.getName(), comp(detail));
		assertEquals(1103, ((News) detail.getSerializableExtra("news")).getId());
	}

	@Test
	public void imageGrid() {
		NewsActivity dutu = category(ShareVar.DUTU_CATID);
		// The read-image category has a single page, and that page is an ImageFragment grid.
		assertEquals(1, pager(dutu).getAdapter().getCount());
		assertTrue(((FragmentPagerAdapter) pager(dutu).getAdapter()).getItem(0) instanceof ImageFragment);
		GridView grid = ((AbPullGridView) dutu.findViewById(R.id.mPhotoGridView)).getGridView();
		// The grid fills asynchronously with five cells, ids 201 to 205.
		await("cells", () -> grid.getAdapter().getCount() == 5);
		for (int i = 0; i < 5; i++) {
			assertEquals(201 + i, ((News) grid.getAdapter().getItem(i)).getId());
		}
		// Cell 2 holds item 203, which opens ImageDetailActivity.
		grid.performItemClick(null, 2, 2);
		Intent gallery = next(dutu);
		assertEquals(ImageDetailActivity.class.getName(), comp(gallery));
		assertEquals(203, ((News) gallery.getSerializableExtra("news")).getId());
	}

	@Test
	public void newsDetail() throws Exception {
		// The detail page url must end with this value as its uid parameter.
		ShareVar.IMEI = "dev42";
		News item = news("getNewslist&catid=11&page=1").get(0);
		// The controller is kept so the test can later drive the activity through pause, stop and
		// destroy.
		var run = Robolectric.buildActivity(NewsDetailActivity.class, intent(NewsDetailActivity.class).putExtra("news", item)).setup();
		NewsDetailActivity detail = run.get();
		// The activity registers exactly once in the shared list.
		assertEquals(1, Collections.frequency(com.talledor.zswf.util.ActivityController.activities, detail));
		WebView web = detail.findViewById(R.id.newsdetail_webview);
		assertEquals(item.getUrl() + "&uid=dev42", shadowOf(web).getLastLoadedUrl());
		View header = detail.findViewById(R.id.img_image);
		await("header image", () -> ((ImageView) header).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, header.getVisibility());
		WebViewClient client = shadowOf(web).getWebViewClient();
		String photo = pic("photo.jpg");
		// A picture link from the page opens ShowImageActivity with that url instead of loading in
		// the WebView.
		client.shouldOverrideUrlLoading(web, photo);
		Intent show = next(detail);
		assertEquals(ShowImageActivity.class.getName(), comp(show));
		assertEquals(photo, show.getStringExtra("url"));
		// Any other link loads in the same WebView and starts nothing.
		client.shouldOverrideUrlLoading(web, ShareVar.URL + "about");
		assertNull(next(detail));
		assertEquals(ShareVar.URL + "about", shadowOf(web).getLastLoadedUrl());
		// A load error replaces the page with a message loaded through loadDataWithBaseURL.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", item.getUrl());
		assertEquals("数据获取失败，请稍后重试~", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// The more button opens a pop-up menu whose first entry shares the item.
		detail.findViewById(R.id.moreBtn).performClick();
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		shadowOf(menu).performItemClick(0);
		Intent share = next(detail);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The shared text is the title directly followed by the url, with no separator.
		assertEquals(item.getTitle() + item.getUrl(), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		run.pause().stop().destroy();
		// Destroying the activity must remove it from the shared list.
		assertFalse(com.talledor.zswf.util.ActivityController.activities.contains(detail));
	}

	@Test
	public void imageGallery() throws Exception {
		News item = news("dutulist&catid=2&page=1").get(0);
		ImageDetailActivity gallery = start(ImageDetailActivity.class, intent(ImageDetailActivity.class).putExtra("news", item));
		// The counter "1/3" shows that the item has three pictures and the first one is displayed.
		await("first picture", () -> find(gallery.findViewById(R.id.linearLayout_bottom), "1/3") != null);
		View bottom = gallery.findViewById(R.id.linearLayout_bottom);
		assertNotNull(find(bottom, "秋日湖景"));
		assertNotNull(find(bottom, "湖面平静如镜"));
		((ViewPager) gallery.findViewById(R.id.guidePages)).setCurrentItem(2);
		// Jumping to index 2 updates both the counter and the caption.
		assertNotNull(find(bottom, "3/3"));
		assertNotNull(find(bottom, "夕阳映红湖面"));
		ViewPager pages = gallery.findViewById(R.id.guidePages);
		ImageView shown = null;
		// The visible page is the child whose left edge equals the pager's scroll offset.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
				shown = pages.getChildAt(i).findViewById(R.id.imageView);
			}
		}
		// An effectively final copy, so the lambda below can use it.
		ImageView photo = shown;
		await("the third picture", () -> photo.getDrawable() instanceof BitmapDrawable);
		// A first tap hides the top and bottom bars, and a second tap shows them again.
		tap(photo);
		assertEquals(View.GONE, gallery.findViewById(R.id.relativeLayout_top).getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		tap(photo);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		pages.setCurrentItem(0, false);
		// At index 0 the pager keeps the current page and one neighbour, giving two children with
		// the default offscreen limit of 1.
		assertEquals(2, pages.getChildCount());
		gallery.findViewById(R.id.share_btn).performClick();
		assertEquals(Intent.ACTION_CHOOSER, next(gallery).getAction());
		gallery.findViewById(R.id.back_btn).performClick();
		assertTrue(gallery.isFinishing());
	}

	static void tap(View v) {
		// Sends a down and an up 50 ms apart at the view's centre, then advances the clock one
		// second so any delayed tap handling runs before the checks.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void imageViewer() throws Exception {
		String url = pic("anim.gif");
		ShowImageActivity viewer = start(ShowImageActivity.class, intent(ShowImageActivity.class).putExtra("url", url));
		// The progress frame hides when the download ends, and it must show 100.00% by then.
		await("download", () -> viewer.findViewById(R.id.progressFrame).getVisibility() == View.GONE);
		assertNotNull(find(viewer.findViewById(R.id.progressFrame), "100.00%"));
		ViewGroup shown = viewer.findViewById(R.id.layoutImage);
		assertEquals(1, shown.getChildCount());
		GifView gif = (GifView) shown.getChildAt(0);
		assertEquals(48, gif.getLayoutParams().width);
		assertNotNull(gif.getDrawable());
		viewer.findViewById(R.id.savebtn).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The save folder is read from the static ALBUM_PATH by reflection, and only .gif files
		// are counted.
		File[] saved = new File((String) ReflectionHelpers.getStaticField(ShowImageActivity.class, "ALBUM_PATH")).listFiles((d, n) -> n.endsWith(".gif"));
		assertEquals(1, saved.length);
		// The saved file must match the served file byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/pics/anim.gif")), Files.readAllBytes(saved[0].toPath())));
		viewer.findViewById(R.id.closebtn).performClick();
		assertTrue(viewer.isFinishing());
		// With the server stopped, the second viewer can only show the picture from its cache: no
		// progress and a GifView.
		server.stop();
		ShowImageActivity cached = start(ShowImageActivity.class, intent(ShowImageActivity.class).putExtra("url", url));
		assertEquals(View.GONE, cached.findViewById(R.id.progressFrame).getVisibility());
		assertTrue(((ViewGroup) cached.findViewById(R.id.layoutImage)).getChildAt(0) instanceof GifView);
	}

	@Test
	public void adPager() throws Exception {
		// The raw ad answer gets its time field set to 1 before it is converted into the Ad extra.
		JsonObject json = get("ad", new TypeToken<JsonObject>() {});
		json.addProperty("time", 1);
		Intent open = intent(AdActivity.class).putExtra("ad", new Gson().fromJson(json, Ad.class));
		var run = Robolectric.buildActivity(AdActivity.class, open).setup();
		AdActivity pages = run.get();
		ViewPager vp = pages.findViewById(R.id.viewpager);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) pages.findViewById(R.id.dot_layout)).getChildCount());
		// The page at left 0 is the first one; clicking it must open the detail of item 1101.
		for (int i = 0; i < vp.getChildCount(); i++) {
			if (vp.getChildAt(i).getLeft() == 0) {
				vp.getChildAt(i).performClick();
			}
		}
		Intent detail = next(pages);
		assertEquals(NewsDetailActivity.class.getName(), comp(detail));
		assertEquals(1101, ((News) detail.getSerializableExtra("news")).getId());
		vp.setCurrentItem(1);
		// The dots mark the current page, so moving to page 1 selects only the middle dot.
		assertEquals("[0, 1, 0]", selectedDots(pages));
		// The timer is captured before the pause; afterwards it must be shut down, yet paging
		// continues after resume.
		ScheduledExecutorService timer = ReflectionHelpers.getField(pages, "scheduledExecutorService");
		run.pause().resume();
		assertTrue(timer.isShutdown());
		await("the last page", () -> vp.getCurrentItem() == 2);
		assertEquals("[0, 0, 1]", selectedDots(pages));
		// After the last page the ad screen closes by itself.
		await("closing after the last page", pages::isFinishing);
		run.pause().stop();
		// A second run checks that the skip button finishes the screen at once.
		var skip = Robolectric.buildActivity(AdActivity.class, open).setup();
		skip.get().findViewById(R.id.skip).performClick();
		assertTrue(skip.get().isFinishing());
		skip.pause().stop();
	}

	static String selectedDots(AdActivity pages) {
		// Marks each dot 1 when its background comes from dot_selected, giving for example "[0, 1,
		// 0]" when the second dot is selected.
		ViewGroup dots = pages.findViewById(R.id.dot_layout);
		int[] selected = new int[dots.getChildCount()];
		for (int i = 0; i < selected.length; i++) {
			selected[i] = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.dot_selected ? 1 : 0;
		}
		return Arrays.toString(selected);
	}

	@Test
	public void feedback() {
		FeedbackActivity form = start(FeedbackActivity.class, intent(FeedbackActivity.class));
		((EditText) form.findViewById(R.id.suggestion_username)).setText("张三");
		((EditText) form.findViewById(R.id.suggestion_email)).setText("zs@example.com");
		((EditText) form.findViewById(R.id.suggestion_phone)).setText("13800000000");
		((EditText) form.findViewById(R.id.suggestion_content)).setText("很好用");
		// Submitting sends the four fields; the form closes when the answer arrives and shows the
		// success toast.
		form.findViewById(R.id.suggestion_submitBtn).performClick();
		await("the answer", form::isFinishing);
		assertEquals("提交成功，感谢您的支持！", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = server.feedbacks().get(0);
		// The server's record holds the four values in the order it stored them: name, email,
		// phone and content.
		assertEquals("[张三, zs@example.com, 13800000000, 很好用]", sent.values().toString());
	}

	@Test
	public void settings() {
		// PushManager's static state is reset so an earlier test cannot affect this one.
		PushManager.working = true;
		PushManager.builders.clear();
		// Sound is stored as off before the screen opens, so its box starts unchecked while push
		// and vibrate stay checked.
		app().getSharedPreferences("zswf", 0).edit().putBoolean("isSoundEnabled", false).commit();
		var run = Robolectric.buildActivity(SettingActivity.class, intent(SettingActivity.class)).setup();
		SettingActivity set = run.get();
		CheckBox push = set.findViewById(R.id.cb_push), sound = set.findViewById(R.id.cb_sound), vibrate = set.findViewById(R.id.cb_vibrate);
		assertTrue(push.isChecked() && vibrate.isChecked());
		assertFalse(sound.isChecked());
		// Unchecking push stops push and saves isPushEnabled as false; checking it again starts
		// push again.
		push.performClick();
		assertFalse(PushManager.working);
		assertFalse(set.getSharedPreferences("zswf", 0).getBoolean("isPushEnabled", true));
		push.performClick();
		assertTrue(PushManager.working);
		sound.performClick();
		// Notification defaults use sound 1 and vibrate 2: with sound on, 1 | 2 = 3; after vibrate
		// is turned off, only 1 remains.
		assertEquals(1 | 2, PushManager.builders.get(1).notificationDefaults);
		vibrate.performClick();
		assertEquals(1, PushManager.builders.get(1).notificationDefaults);
		assertFalse(set.getSharedPreferences("zswf", 0).getBoolean("isVibrateEnabled", true));
		// Destroying the activity must remove it from the shared list.
		run.pause().stop().destroy();
		assertFalse(com.talledor.zswf.util.ActivityController.activities.contains(set));
	}

	@Test
	public void webPage() {
		String help = ShareVar.URL + "help", about = ShareVar.URL + "about";
		// The page title comes from the "title" extra, and the page loads the "url" extra.
		WebActivity page = start(WebActivity.class, intent(WebActivity.class).putExtra("url", help).putExtra("title", "帮助"));
		assertNotNull(find(page.getTitleBar(), "帮助"));
		WebView web = page.findViewById(R.id.aboutus_webview);
		assertEquals(help, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		View progress = page.findViewById(R.id.progressbar);
		// The progress bar shows while a page loads and hides when it finishes.
		client.onPageStarted(web, help, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(web, help);
		assertEquals(View.GONE, progress.getVisibility());
		// Links load in the same WebView and start no new screen.
		client.shouldOverrideUrlLoading(web, about);
		assertEquals(about, shadowOf(web).getLastLoadedUrl());
		assertNull(next(page));
	}

	@Test
	public void more() {
		MoreActivity more = start(MoreActivity.class, intent(MoreActivity.class));
		ListView list = more.findViewById(R.id.listView);
		// Positions 0 and 1 open settings and feedback.
		shadowOf(list).performItemClick(0);
		assertEquals(SettingActivity.class.getName(), comp(next(more)));
		shadowOf(list).performItemClick(1);
		assertEquals(FeedbackActivity.class.getName(), comp(next(more)));
		// Positions 2 and 3 open WebActivity with the matching url suffix and title.
		String[][] pages = { { "help", "帮助" }, { "about", "关于我们" } };
		for (int i = 0; i < 2; i++) {
			shadowOf(list).performItemClick(2 + i);
			Intent web = next(more);
			assertEquals(WebActivity.class.getName(), comp(web));
			assertEquals(server.apiUrl() + pages[i][0], web.getStringExtra("url"));
			assertEquals(pages[i][1], web.getStringExtra("title"));
		}
	}
}
