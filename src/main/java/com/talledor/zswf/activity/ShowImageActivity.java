/*
 * Shows one image named by the launching intent's "url" extra, taken either from the
 * ImageDownloader cache or from a download on a background thread that reports its progress as a
 * percentage. The worker thread fills the shared fields totalSize, size, bitmap and gifData, then
 * posts LOADING and LOADED messages. The handler on the main thread uses them to update the
 * percentage text and to show either the ImageView or a new animated GifView. A URL containing
 * ".gif" after its first character takes the GIF path, whose raw bytes are kept for the animation
 * and for saving.
 */
package com.talledor.zswf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.juapk.gif.GifView;
import com.talledor.zswf.R;
import com.talledor.zswf.util.ImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("HandlerLeak")
public class ShowImageActivity extends Activity {

	/**
	 * LOADING is posted after each chunk read so the percentage refreshes; LOADED is posted when
	 * the download ends or fails.
	 */
	private static final int LOADING = 1;
	private static final int LOADED = 2;
	private View layout;
	ImageView imageview;
	private PhotoViewAttacher mAttacher;
	private String url;
	private String middle_pic;
	/**
	 * Written by the download thread and read by the handler and the save button; null means
	 * nothing has loaded yet or the load failed. For a GIF only its width and height are used, to
	 * size the GifView.
	 */
	Bitmap bitmap;

	private FrameLayout progressFrame;
	private TextView percentText;
	private int totalSize = 0;// 文件总大小
	private int size = 0;// 已下载大小
	private Handler mHandler;

	private GifView gifimg;
	private LinearLayout layoutImage;
	/**
	 * Fixed in onCreate before any load starts; the handler, the cache path and the save button
	 * all branch on it.
	 */
	private boolean isGif;
	/**
	 * Raw GIF bytes, filled by the download loop or read from the cache; the animation and the
	 * .gif save use these rather than the bitmap.
	 */
	private byte[] gifData;

	/**
	 * Root of external storage plus a slash; saved files go directly into it.
	 */
	private static final String ALBUM_PATH = Environment
	.getExternalStorageDirectory() + "/";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.showimage, null);
		setContentView(layout);
		 
		gifimg = (GifView)findViewById(R.id.gifimg);
		layoutImage = (LinearLayout)findViewById(R.id.layoutImage);
		
		imageview = (ImageView) findViewById(R.id.myImageView);
		// Gives the ImageView pinch zoom and photo-tap events; it is released in onDestroy.
		mAttacher = new PhotoViewAttacher(imageview);
		mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());

		percentText = (TextView) findViewById(R.id.percentText);
		percentText.setText("0%");
		progressFrame = (FrameLayout) findViewById(R.id.progressFrame);

		Bundle bdl = getIntent().getExtras();

		// Without extras there is no URL to show, so the activity closes at once.
		if (bdl == null) {
			this.finish();
			return;
		}

		url = bdl.getString("url");
		middle_pic = bdl.getString("url");
		System.out.println("url="+url);
		System.out.println("middle_pic="+middle_pic);
		// Created on the main thread, so messages sent from the download thread are handled where
		// views may be changed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOADING:
					DecimalFormat df = new DecimalFormat("#.00");
					// size and totalSize are byte counts, so 51200 of 204800 received shows 25.00.
					// A total of 0 or the -1 for an unknown length keeps the percent at 0.
					float percent = totalSize > 0 ? (float) (size * 100 * 1.0 / totalSize)
							: 0;
					percentText.setText(df.format(percent) + "%");
					break;
				case LOADED:
					// The decode yields null for data it cannot read, and a failed download leaves
					// bitmap null; both end the progress with a failure notice.
					if (bitmap != null && !bitmap.isRecycled()) {
						if (isGif) {
							progressFrame.setVisibility(View.GONE);
							imageview.setVisibility(View.GONE);
							// A fresh GifView replaces the one from the layout, is sized to the
							// decoded first frame, and becomes the only child of layoutImage.
							gifimg = new GifView(ShowImageActivity.this);
							gifimg.setGifImage(gifData);
							gifimg.setLayoutParams(new LinearLayout.LayoutParams(
									bitmap.getWidth(), bitmap.getHeight()));
							gifimg.showAnimation();
							layoutImage.removeAllViews();
							layoutImage.addView(gifimg);

							// Storing the bytes under the URL lets a later open take the cache
							// path in onCreate with the animation intact.
							ImageDownloader.getInstance(ShowImageActivity.this)
									.saveFile(url, gifData);
						} else {
							gifimg.setVisibility(View.GONE);
							imageview.setVisibility(View.VISIBLE);
							imageview.setImageBitmap(bitmap);
							ImageDownloader.getInstance(ShowImageActivity.this)
									.saveFile(url, bitmap);
							progressFrame.setVisibility(View.GONE); 
						}

					} else {
						progressFrame.setVisibility(View.GONE);
						Toast.makeText(ShowImageActivity.this, "图片加载失败，请稍后重试~", 500).show();
					}
					break;
				default:
					break;
				}
			}
		};

		System.out.println("url=" + url);
		if (url.indexOf(".gif") > 0) {
			isGif = true;
		} else {
			isGif = false;
		}
		// 判断缓存中是否有，有则直接获取，放置于imageView
		bitmap = ImageDownloader.getInstance(this).getBitmapFromCache(url);

		// On a cache hit no thread starts. For a GIF the cached bitmap supplies only the size, and
		// the bytes come from a second cache lookup.
		if (bitmap != null) {
			System.out.println("getBitmapFromCache is ok");
			if (isGif) {
				imageview.setVisibility(View.GONE);
				gifimg = new GifView(ShowImageActivity.this);
				gifData = ImageDownloader.getInstance(ShowImageActivity.this)
						.getBytesFromCache(url);
				gifimg.setGifImage(gifData);
				gifimg.setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(),
						bitmap.getHeight()));
				gifimg.showAnimation();
				layoutImage.removeAllViews();
				layoutImage.addView(gifimg);
			} else {
				gifimg.setVisibility(View.GONE);
				imageview.setVisibility(View.VISIBLE);
				imageview.setImageBitmap(bitmap);
			}

			progressFrame.setVisibility(View.GONE);

		} else {
			System.out.println("带进度的网络下载....");
			// The network read runs off the main thread, and its results reach the views only
			// through mHandler.
			new Thread() {
				public void run() {
					loadRmoteImage(url);
				}
			}.start();
		}
		Button closebtn=(Button) findViewById(R.id.closebtn);
		// An alpha of 100 out of 255 makes the button background translucent.
		closebtn.getBackground().setAlpha(100);
		closebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowImageActivity.this.finish();
			}
		});
		Button savebtn=(Button) findViewById(R.id.savebtn);
		savebtn.getBackground().setAlpha(100);
		savebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				
				try { 
					File file = new File(ALBUM_PATH);
					if (!file.exists()) { 
						file.mkdir();
					}
					// The name is the current time in milliseconds, so each save creates a new
					// file.
					String fp = ALBUM_PATH
					+ System.currentTimeMillis() + ".jpg";

					// bitmap stays null until a load succeeds, so a save before that or after a
					// failure only reports failure.
					if (bitmap == null) {
						Toast.makeText(ShowImageActivity.this, "保存失败！", 500)
						.show();
					} else {
						// GIFs are written as their original bytes to keep the animation. Every
						// other image is re-encoded as JPEG at quality 100, whatever its source
						// format.
						if (isGif) {
							String filepath=ALBUM_PATH
							+ System.currentTimeMillis() + ".gif";
							FileOutputStream fos = new FileOutputStream(filepath);
							fos.write(gifData);
							fos.close();
						} else {
							FileOutputStream fos = new FileOutputStream(fp);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
						}
						Toast.makeText(ShowImageActivity.this, "保存成功", 500)
						.show();
					}
					
				} catch (FileNotFoundException e) {
					Toast.makeText(ShowImageActivity.this, "保存失败！", 500).show();
				
				}catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(ShowImageActivity.this, "保存失败！", 500).show();
				}

				
			}
		});
	}

	public void onDestroy() {
		super.onDestroy();
		mAttacher.cleanup();
	}

	/**
	 * 获取网络图片
	 * 
	 * @param imgUrl
	 *            图片网络地址
	 */
	private void loadRmoteImage(String imgUrl) {
		// Runs on the worker thread started in onCreate. It reads the whole response, sets bitmap
		// and, for GIFs, gifData, and then posts LOADED. LOADED is also posted after an
		// IOException, so the handler can hide the progress frame and show the failure notice.
		URL fileURL = null;
		try {
			fileURL = new URL(imgUrl);
		} catch (MalformedURLException err) {
			err.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) fileURL
					.openConnection();
			conn.setDoInput(true);
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.connect();

			InputStream is = conn.getInputStream();
			// getContentLength gives -1 when the server sends no length. That value goes into
			// totalSize, and the handler treats it as an unknown total.
			int length = conn.getContentLength();
			totalSize = length;

			// The known-length path reports progress. GIFs take it whatever the length, since their
			// bytes are kept for the animation.
			if (length != -1 || isGif) {
				ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int readLen = 0;
				int destPos = 0;
				// Each chunk of up to 1024 bytes raises size and posts one LOADING message.
				while ((readLen = is.read(buffer)) > 0) {
					imgStream.write(buffer, 0, readLen);
					destPos += readLen;
					size = destPos;
					mHandler.sendEmptyMessage(LOADING);
				}
				byte[] imgData = imgStream.toByteArray();

				if (isGif) {
					// gifData gets its own copy of the bytes, which the decode below reads as
					// well.
					gifData = new byte[imgData.length];
					System.arraycopy(imgData, 0, gifData, 0, imgData.length);
				}
 
				// For a GIF this decodes only the first frame, which supplies the display size.
				bitmap = BitmapFactory.decodeByteArray(imgData, 0,
						imgData.length);
				mHandler.sendEmptyMessage(LOADED);
			} else {
				// With no known length and no GIF, the stream is decoded directly and no progress
				// messages are sent.
				bitmap = BitmapFactory.decodeStream(is);
				mHandler.sendEmptyMessage(LOADED);
			}

			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(LOADED);
		}
	}

	/**
	 * Any tap on the photo closes the viewer.
	 */
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {
			ShowImageActivity.this.finish();
		}
	}

}
