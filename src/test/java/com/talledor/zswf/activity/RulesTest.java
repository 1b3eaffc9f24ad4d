package com.talledor.zswf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullGridView;
import com.ab.view.wheel.AbWheelView;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.talledor.zswf.fragment.ImageFragment;
import com.talledor.zswf.fragment.NewsFragment;
import com.talledor.zswf.obj.Category;
import com.talledor.zswf.obj.News;
import com.talledor.zswf.obj.Weather;
import com.talledor.zswf.util.ShareVar;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on. */
public class RulesTest extends AppTest {

	static String closedUrl() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://localhost:" + s.getLocalPort() + "/api?m=";
		}
	}

	static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof News) {
				ids.add(((News) list.getAdapter().getItem(i)).getId());
			}
		}
		return ids;
	}

	static MainFace launch() {
		MainFace splash = start(MainFace.class, intent(MainFace.class));
		await("the splash to move on", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return splash.isFinishing();
		});
		return splash;
	}

	@Test
	public void databaseKeepsTheListAndFocusCopiesOfAnItem() {
		FinalDb db = FinalDb.create(JobsTest.category(ShareVar.HOTNEWS_CATID));
		await("both copies of 1101", () -> db.findAllByWhere(News.class, "flag='list' and id=1101").size() == 1
				&& db.findAllByWhere(News.class, "flag='focus' and id=1101").size() == 1);
	}

	@Test
	public void cacheIsReadInTheCallersOrderAndDroppedOnANewVersion() throws Exception {
		FinalDb db = FinalDb.create(app());
		for (int catid : new int[] { 12, 11 }) {
			Category c = new Category();
			c.setCatid(catid);
			c.setCatname("cached" + catid);
			c.setParentcatid(ShareVar.HOTNEWS_CATID);
			db.save(c);
		}
		for (News n : news("getNewslist&catid=12&page=1").subList(0, 3)) {
			n.setFlag("list");
			db.save(n);
		}
		ShareVar.URL = closedUrl();
		NewsActivity offline = JobsTest.category(ShareVar.HOTNEWS_CATID);
		assertEquals("[1203, 1202, 1201]", ids(rows(offline, 1 + 3 + 1)).toString());
		assertEquals("[cached12, cached11]", tabs(offline).toString());
		launch();
		assertEquals(0, db.findAllByWhere(Category.class, "1=1").size());
		db.save(new Category());
		launch();
		assertEquals(1, db.findAllByWhere(Category.class, "1=1").size());
	}

	@Test
	public void feedbackChecksFieldsInOrderAndToastsAFailedAnswer() {
		FeedbackActivity form = start(FeedbackActivity.class, intent(FeedbackActivity.class));
		int[] fields = { R.id.suggestion_email, R.id.suggestion_phone, R.id.suggestion_content };
		String[] toasts = { "请输入电子邮件", "请输入手机号", "请输入反馈内容" };
		for (int i = 0; i < fields.length; i++) {
			form.findViewById(R.id.suggestion_submitBtn).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			((EditText) form.findViewById(fields[i])).setText("x");
		}
		assertEquals(View.GONE, form.findViewById(R.id.progressbar).getVisibility());
		ShareVar.URL = server.apiUrl() + "help&to=";
		form.findViewById(R.id.suggestion_submitBtn).performClick();
		await("the answer", () -> "提交失败，请稍后重试~".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
	}

	@Test
	public void pmValueHasThreeColourLevels() {
		NewsActivity news = JobsTest.category(ShareVar.HOTNEWS_CATID);
		await("the weather", () -> news.findViewById(R.id.weather_layout).getVisibility() == View.VISIBLE);
		TextView pm = news.findViewById(R.id.main_titlebar_pm_value);
		int green = 0xFF2E9E3E, yellow = 0xFFC49000, black = 0xFF000000;
		assertEquals(green, pm.getCurrentTextColor());
		int[][] levels = { { 99, green }, { 100, yellow }, { 200, yellow }, { 201, black } };
		for (int[] level : levels) {
			ShareVar.weather = new Gson().fromJson("{'weather':'晴','temp':'20℃','img':'','pm':" + level[0] + "}", Weather.class);
			news.setWeatherValue();
			assertEquals(String.valueOf(level[0]), pm.getText().toString());
			assertEquals(level[1], pm.getCurrentTextColor());
		}
	}

	@Test
	public void fontSizePickedInOneDetailScreenIsUsedByTheNext() throws Exception {
		Intent open = intent(NewsDetailActivity.class).putExtra("news", news("getNewslist&catid=11&page=1").get(2));
		ActivityController<NewsDetailActivity> first = Robolectric.buildActivity(NewsDetailActivity.class, open).setup();
		WebView web = first.get().findViewById(R.id.newsdetail_webview);
		assertEquals(TextSize.NORMAL, web.getSettings().getTextSize());
		first.get().findViewById(R.id.moreBtn).performClick();
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		shadowOf(menu).performItemClick(1);
		AbWheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wheelView1);
		assertEquals(5, wheel.getAdapter().getItemsCount());
		wheel.setCurrentItem(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(TextSize.LARGEST, web.getSettings().getTextSize());
		first.pause().stop().destroy();
		WebView next = start(NewsDetailActivity.class, open).findViewById(R.id.newsdetail_webview);
		assertEquals(TextSize.LARGEST, next.getSettings().getTextSize());
	}

	static List<String> pagesAsked() {
		List<String> pages = new ArrayList<String>();
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("NewsFragment")) {
			if (log.msg.contains("getNewslist&catid=11&page=")) {
				pages.add(log.msg.substring(log.msg.indexOf("page=") + 5));
			}
		}
		return pages;
	}

	static void loadMore(ListView list) {
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		View footer = rows.getView(rows.getCount() - 1, null, list);
		footer.performClick();
		await("load more to end", () -> find(footer, "加载更多") != null);
	}

	@Test
	public void pageAdvancesOnlyWhenItHasItemsAndRefreshAsksPageOne() {
		NewsActivity news = JobsTest.category(ShareVar.HOTNEWS_CATID);
		ListView list = rows(news, 1 + 1 + 5 + 1);
		loadMore(list);
		loadMore(list);
		loadMore(list);
		assertEquals("[1101, 1102, 1103, 1104, 1105, 1106]", ids(list).toString());
		assertEquals("[1, 2, 3, 3]", pagesAsked().toString());
		long t = SystemClock.uptimeMillis();
		int[][] drag = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (int[] e : drag) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		await("the refresh", () -> ids(list).size() == 5);
		loadMore(list);
		assertEquals("[1, 2, 3, 3, 1, 2]", pagesAsked().toString());
	}

	@Test
	public void failedRequestCallsStartFailureFinishAndTheSplashStillMovesOn() throws Exception {
		List<String> calls = new ArrayList<String>();
		ShareVar.URL = closedUrl();
		AbHttpUtil.getInstance(app()).get(ShareVar.URL + "startpage", new AbStringHttpResponseListener() {
			public void onStart() {
				calls.add("start");
			}

			public void onSuccess(int status, String content) {
				calls.add("success");
			}

			public void onFailure(int status, String content, Throwable error) {
				calls.add("failure");
			}

			public void onFinish() {
				calls.add("finish");
			}
		});
		await("the request to end", () -> calls.contains("finish"));
		assertEquals("[start, failure, finish]", calls.toString());
		assertEquals(MainActivity.class.getName(), next(launch()).getComponent().getClassName());
	}

	@Test
	public void splashShowsTheCachedPictureAndCachesOnlyADifferentOne() {
		SharedPreferences sp = app().getSharedPreferences("zswf", 0);
		sp.edit().putString("StartPage", pic("anim.gif")).commit();
		MainFace splash = start(MainFace.class, intent(MainFace.class));
		ImageView logo = splash.findViewById(R.id.logoImage);
		await("the cached picture", () -> logo.getDrawable() instanceof BitmapDrawable);
		assertEquals(48, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		await("the new picture cached", () -> pic("blue.png").equals(sp.getString("StartPage", "")));
		String same = pic("blue.png").toUpperCase();
		sp.edit().putString("StartPage", same).commit();
		launch();
		assertEquals(same, sp.getString("StartPage", ""));
	}

	@Test
	public void imageViewerShowsAPictureSentWithoutALengthAndToastsAFailedDownload() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/pics/blue.png"));
		HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		chunked.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(png);
			ex.close();
		});
		chunked.start();
		String url = "http://localhost:" + chunked.getAddress().getPort() + "/blue.png";
		ShowImageActivity viewer = start(ShowImageActivity.class, intent(ShowImageActivity.class).putExtra("url", url));
		await("the picture", () -> viewer.findViewById(R.id.progressFrame).getVisibility() == View.GONE);
		chunked.stop(0);
		assertTrue(((ImageView) viewer.findViewById(R.id.myImageView)).getDrawable() instanceof BitmapDrawable);
		ShowImageActivity missing = start(ShowImageActivity.class, intent(ShowImageActivity.class).putExtra("url", pic("missing.png")));
		await("the failure", () -> missing.findViewById(R.id.progressFrame).getVisibility() == View.GONE);
		assertEquals("图片加载失败，请稍后重试~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fragmentsRecreatedByTheSystemKeepTheirCategory() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		Category news = new Category(), dutu = new Category();
		news.setCatid(11);
		news.setParentcatid(ShareVar.HOTNEWS_CATID);
		dutu.setCatid(ShareVar.DUTU_CATID);
		dutu.setParentcatid(ShareVar.DUTU_CATID);
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsFragment(news))
				.add(android.R.id.content, new ImageFragment(dutu)).commit();
		host.recreate();
		await("the news rows", () -> ids(host.get().findViewById(R.id.mListView)).size() == 5);
		assertEquals(1101, ids(host.get().findViewById(R.id.mListView)).get(0).intValue());
		GridView grid = ((AbPullGridView) host.get().findViewById(R.id.mPhotoGridView)).getGridView();
		await("the pictures", () -> grid.getAdapter().getCount() == 5);
	}

	@Test
	public void aListFailureAfterTheScreenIsGoneIsDropped() throws Exception {
		ActivityController<NewsActivity> screen = Robolectric.buildActivity(NewsActivity.class,
				intent(NewsActivity.class).putExtra("catid", ShareVar.HOTNEWS_CATID)).setup();
		rows(screen.get(), 1 + 1 + 5 + 1);
		NewsFragment list = (NewsFragment) ((FragmentPagerAdapter) JobsTest.pager(screen.get()).getAdapter()).getItem(0);
		ShareVar.URL = closedUrl();
		list.getNewsList();
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(list.getActivity());
	}
}
