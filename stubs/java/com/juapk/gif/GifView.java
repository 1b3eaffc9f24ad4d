// Stand-in for the juapk GifView library: a view that decodes GIF bytes (ImageDecoder) and plays
// their frames in turn (AnimatedImageDrawable).
package com.juapk.gif;

import java.io.IOException;
import java.nio.ByteBuffer;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(byte[] data) {
		try {
			setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data))));
		} catch (IOException e) {
			setImageDrawable(null);
		}
	}

	public void showAnimation() {
		if (getDrawable() instanceof Animatable) {
			((Animatable) getDrawable()).start();
		}
	}
}
