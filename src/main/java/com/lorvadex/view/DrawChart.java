/*
 * Draws a baseline, seven labelled slots across the view's width, and a bar topped by its number
 * for each key present in data. The map is read on every draw, so changes to it show after
 * invalidate.
 */
package com.lorvadex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Map;

/**
 * One day's values as seven bars, one per slot. Slots missing from the map stay empty.
 */
public class DrawChart extends View {

	/**
	 * KEYS and LABELS are matched by index, so both must keep the same length and order.
	 */
	private static final String[] KEYS = { "mor_br", "mor_af", "noon_br", "noon_af",
			"afternoon_br", "afternoon_af", "sleep_br" };
	private static final String[] LABELS = { "早餐前", "早餐后", "午餐前", "午餐后", "晚餐前",
			"晚餐后", "睡前" };

	private Map<String, Double> data;
	private Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawChart(Context context, Map<String, Double> data) {
		super(context);
		this.data = data;
		bar.setColor(Color.rgb(60, 160, 67));
		text.setColor(Color.DKGRAY);
		text.setTextAlign(Paint.Align.CENTER);
		text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bars scale against the largest value, but never against less than 10. With values 5 and
		// 8, a 5 fills half the height; if a 20 is present, it fills a quarter.
		double max = 10;
		for (Double v : data.values()) {
			max = Math.max(max, v);
		}
		// One and a half text heights are reserved above for value labels and below for slot
		// labels.
		float lineH = text.getTextSize() * 1.5f;
		float bottom = getHeight() - lineH;
		float top = lineH;
		float slot = getWidth() / (float) KEYS.length;
		canvas.drawLine(0, bottom, getWidth(), bottom, text);
		for (int i = 0; i < KEYS.length; i++) {
			float cx = slot * i + slot / 2;
			canvas.drawText(LABELS[i], cx, getHeight() - lineH / 4, text);
			Double v = data.get(KEYS[i]);
			if (v == null) {
				continue;
			}
			// Canvas y grows downward, so a larger value moves the bar's top from bottom up toward
			// top.
			float y = bottom - (float) (v / max) * (bottom - top);
			canvas.drawRect(cx - slot / 4, y, cx + slot / 4, bottom, bar);
			canvas.drawText(String.valueOf(v), cx, y - lineH / 4, text);
		}
	}

}
