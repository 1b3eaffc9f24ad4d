/*
 * Base class for the app tests under Robolectric. Before each test, a stub NewsServer starts and
 * ShareVar.URL is pointed at it; after the test, the server stops. Static helpers start activities
 * through their lifecycle, read the next started intent, wait on asynchronous work by idling the
 * main looper, and search view trees for a text. Instance helpers build picture urls on the same
 * server and fetch API answers parsed with Gson, the same way the app parses them.
 */
package com.talledor.zswf.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talledor.zswf.obj.News;
import com.talledor.zswf.util.ShareVar;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.NewsServer;

/** Runs each test against its own stub news server on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected NewsServer server;

	@Before
	public void startServer() throws Exception {
		server = NewsServer.start(0);
		// ShareVar.URL is static and read by every screen, so it is reset here before any activity
		// in the test starts.
		ShareVar.URL = server.apiUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void await(String what, BooleanSupplier done) {
		// The deadline is 10000 ms from now.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the queued main-thread tasks, such as callbacks posted after network replies,
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition met right at the
			// limit still passes.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The short sleep gives background download threads time to progress between
				// idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup drives the activity through create, start and resume, so the view exists and
		// onCreate has run when this returns.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	public static Intent next(Activity a) {
		// Each call removes the intent from the shadow's queue, so repeated calls return
		// successive intents and then null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The first TextView under root showing text, or null. */
	public static TextView find(View root, String text) {
		// Depth-first, parent before children; the whole text must match exactly, not just contain
		// the string.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		// For a leaf view, the instanceof check ends the loop at once, so only ViewGroups are
		// searched further.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first sub-category's list, once it holds count rows (headers and footer included). */
	public static ListView rows(NewsActivity a, int count) {
		// The null check keeps the condition false until the list view exists; the count includes
		// headers and footer.
		await(count + " list rows", () -> a.findViewById(R.id.mListView) != null
				&& ((ListView) a.findViewById(R.id.mListView)).getAdapter().getCount() == count);
		return a.findViewById(R.id.mListView);
	}

	/** The sub-category tab titles of a category screen, in order. */
	public static List<String> tabs(NewsActivity a) {
		// Descends two first-child levels of the sliding tab view to the row of tab titles; every
		// child of that row must be a TextView.
		ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.mAbSlidingTabView)).getChildAt(0)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			titles.add(((TextView) row.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	public String pic(String name) {
		// Swaps the trailing "api?m=" of the API url for "pic/" plus the name, so pictures come
		// from the same server and port.
		return server.apiUrl().replace("api?m=", "pic/" + name);
	}

	/** The server's answer to an api call, as the app parses it. */
	public <T> T get(String call, TypeToken<T> type) throws Exception {
		// Reads the whole body as UTF-8 and parses it into the type given; try-with-resources
		// closes the stream.
		try (InputStream in = new URL(server.apiUrl() + call).openStream()) {
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type.getType());
		}
	}

	public List<News> news(String call) throws Exception {
		// The anonymous TypeToken subclass keeps the generic type List<News> for Gson.
		return get(call, new TypeToken<List<News>>() {});
	}
}
