/*
 * Draws a column of the adapter's section labels over the list's right edge, after the list
 * itself, and turns touches in that column into jumps to the matching section. Labels and
 * positions come from the adapter's SectionIndexer. With any other adapter, or with the bar turned
 * off, the view behaves as a plain ListView.
 */
package com.melvania.drugs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar of its adapter's sections down the right edge; touching a letter
 * jumps to that section. The bar shows while fast scroll is enabled.
 */
public class IndexableListView extends ListView {

	private boolean mIndexEnabled;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mBarWidth;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// The bar is 24 dp wide and the labels 11 dp tall, both turned into pixels by the screen
		// density.
		mBarWidth = 24 * density;
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(11 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// The platform's fast scroller is not called, so this flag only turns this bar on and off;
		// invalidate redraws so the change shows at once.
		mIndexEnabled = enabled;
		invalidate();
	}

	private Object[] getSections() {
		if (!mIndexEnabled || !(getAdapter() instanceof SectionIndexer)) {
			return null;
		}
		return ((SectionIndexer) getAdapter()).getSections();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = getSections();
		if (sections == null || sections.length == 0) {
			return;
		}
		// Each label gets an equal slice of the height: 27 sections on a 540 px list give 20 px
		// each. The baseline sits half a text height below the slice's middle, so each label looks
		// centred in its slice.
		float step = (float) getHeight() / sections.length;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(sections[i].toString(), getWidth() - mBarWidth / 2,
					step * i + (step + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		if (sections != null && sections.length > 0 && ev.getX() >= getWidth() - mBarWidth
				&& getHeight() > 0) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				// Maps the touch height to a slice. A y of 250 on a 540 px list with 27 sections
				// gives 250 * 27 / 540 = 12.5, truncated to 12, the "L" slice. The clamp keeps
				// drags above or below the list on the first or last section.
				int section = (int) (ev.getY() * sections.length / getHeight());
				section = Math.max(0, Math.min(sections.length - 1, section));
				setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
			}
			// Every touch in the bar is consumed, UP included, so the list underneath neither
			// scrolls nor clicks while the finger is on the index.
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
