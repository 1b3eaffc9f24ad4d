/*
 * Caches picture data on disk in an images folder under the app's cache directory. Each file is
 * named by the MD5 hex of its url, so one url always maps to the same file. Data can be saved as
 * raw bytes or as a Bitmap compressed to PNG, and read back as bytes or as a decoded Bitmap; a
 * missing file yields null. Each getInstance call builds a new instance, but all instances share
 * the same folder.
 */
package com.talledor.zswf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * File cache of downloaded pictures under the app's cache dir, one file per url.
 */
public class ImageDownloader {
	private File dir;

	private ImageDownloader(Context context) {
		dir = new File(context.getCacheDir(), "images");
		// The result of mkdirs is not checked, so a folder that already exists is fine.
		dir.mkdirs();
	}

	public static ImageDownloader getInstance(Context context) {
		return new ImageDownloader(context);
	}

	private File fileOf(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, so %032x pads the number back to a full 32 hex
			// characters; a digest whose first byte is 0x00 still gives a name of 32 characters.
			return new File(dir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			// Checked exceptions from the digest or the encoding are rethrown unchecked, so every
			// caller fails loudly instead of getting a null file.
			throw new RuntimeException(e);
		}
	}

	public void saveFile(String url, byte[] data) {
		try {
			// Writing replaces any file already saved for the same url.
			Files.write(fileOf(url).toPath(), data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveFile(String url, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(fileOf(url));
			// PNG is lossless, so the quality value has no effect on the saved pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		File f = fileOf(url);
		// Gives null when nothing is cached; BitmapFactory also returns null when the file cannot
		// be decoded.
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	public byte[] getBytesFromCache(String url) {
		try {
			File f = fileOf(url);
			return f.exists() ? Files.readAllBytes(f.toPath()) : null;
		} catch (IOException e) {
			// A read failure is treated the same as a missing file.
			return null;
		}
	}
}
