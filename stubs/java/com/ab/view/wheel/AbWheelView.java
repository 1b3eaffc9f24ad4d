package com.ab.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the com.ab library's AbWheelView: draws the adapter's items in rows with the
 * current one in the centre; a vertical drag moves one item per row height dragged (upwards to
 * later items).
 */
public class AbWheelView extends View {
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AbStringWheelAdapter adapter;
	private boolean cyclic;
	private String label;
	private Drawable centerDrawable;
	private int currentItem;
	private int downItem;
	private float downY, offset;

	public AbWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(24);
		labelPaint.setTextSize(24);
	}

	public void setAdapter(AbStringWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public AbStringWheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValueTextSize(int size) {
		valuePaint.setTextSize(size);
	}

	public void setLabelTextSize(int size) {
		labelPaint.setTextSize(size);
	}

	public void setLabelTextColor(int color) {
		labelPaint.setColor(color);
	}

	public void setCenterSelectDrawable(Drawable drawable) {
		centerDrawable = drawable;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			currentItem = index;
		} else if (cyclic) {
			currentItem = (index % count + count) % count;
		} else {
			currentItem = Math.max(0, Math.min(count - 1, index));
		}
		invalidate();
	}

	private float rowHeight() {
		return valuePaint.getTextSize() * 1.8f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downItem = currentItem;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			int steps = Math.round(dy / rowHeight());
			setCurrentItem(downItem - steps);
			offset = dy - steps * rowHeight();
			break;
		// In this stub, lifting or cancelling the touch only drops the part-row offset and
		// redraws, with no fling or eased settle; the library's wheel keeps scrolling after a
		// flick and then glides to the nearest item.
		default:
			offset = 0;
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float row = rowHeight();
		float centerY = getHeight() / 2f;
		float baseline = -(valuePaint.ascent() + valuePaint.descent()) / 2;
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, (int) (centerY - row / 2), getWidth(), (int) (centerY + row / 2));
			centerDrawable.draw(canvas);
		}
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int half = (int) (centerY / row) + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			String text = adapter.getItem(cyclic ? (index % count + count) % count : index);
			if (text != null) {
				valuePaint.setAlpha(i == 0 ? 255 : 110);
				canvas.drawText(text, getWidth() / 2f, centerY + i * row + offset + baseline, valuePaint);
			}
		}
		if (label != null) {
			float x = getWidth() / 2f + valuePaint.measureText(adapter.getItem(currentItem)) / 2 + row / 4;
			canvas.drawText(label, x, centerY + baseline, labelPaint);
		}
	}
}
