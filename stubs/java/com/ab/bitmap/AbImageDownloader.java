package com.ab.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the com.ab library's AbImageDownloader: downloads pictures in the background,
 * keeps them in memory by url and shows them in ImageViews. With a width and height set, the
 * picture is decoded at a reduced sample size; type 1 also scales it to fit inside that box.
 */
public class AbImageDownloader {
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private int width, height, type;
	private int loadingImage, errorImage, noImage;
	private boolean animation;
	private View loadingView;

	public interface OnDisplayListener {
		void onDisplay();
	}

	public AbImageDownloader(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		errorImage = resId;
	}

	public void setNoImage(int resId) {
		noImage = resId;
	}

	public void setAnimation(boolean animation) {
		this.animation = animation;
	}

	public void setLoadingView(View view) {
		loadingView = view;
	}

	public void display(ImageView view, String url) {
		display(view, url, null);
	}

	public void display(final ImageView view, final String url, final OnDisplayListener listener) {
		final View progress = loadingView;
		wanted.put(view, url);
		if (url == null || url.equals("")) {
			hide(progress);
			if (noImage != 0) {
				view.setImageResource(noImage);
			}
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			hide(progress);
			show(view, cached, animation, listener);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		final int w = width, h = height, t = type, error = errorImage;
		final boolean fade = animation;
		final Handler handler = new Handler(Looper.getMainLooper());
		pool.execute(new Runnable() {
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = load(url, w, h, t);
				} catch (IOException e) {
				}
				final Bitmap bitmap = loaded;
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							cache.put(url, bitmap);
						}
						if (!url.equals(wanted.get(view))) {
							return;
						}
						hide(progress);
						if (bitmap != null) {
							show(view, bitmap, fade, listener);
						} else if (error != 0) {
							view.setImageResource(error);
						}
					}
				});
			}
		});
	}

	private static void hide(View progress) {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	private static void show(ImageView view, Bitmap bitmap, boolean fade, OnDisplayListener listener) {
		view.setImageBitmap(bitmap);
		if (fade) {
			AlphaAnimation anim = new AlphaAnimation(0f, 1f);
			anim.setDuration(300);
			view.startAnimation(anim);
		}
		if (listener != null) {
			listener.onDisplay();
		}
	}

	private static Bitmap load(String url, int w, int h, int type) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		byte[] data = out.toByteArray();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		if (w > 0 && h > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			while (opts.outWidth / (opts.inSampleSize * 2) >= w && opts.outHeight / (opts.inSampleSize * 2) >= h) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bitmap != null && type == 1 && w > 0 && h > 0) {
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}
}
