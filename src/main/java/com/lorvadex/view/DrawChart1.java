/*
 * Plots a list of TestUsual records as a line of dots. On each draw, prepareLine turns the
 * records' nonzero slot readings into screen points in plist, and drawCurve then joins consecutive
 * points with one fixed colour and colours each dot by its height. The constructor supplies the
 * records, the slot selector type and the chart height. Those values, together with the column
 * width shared through YtbContants.wid, fix every point's position.
 */
package com.lorvadex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.lorvadex.R;
import com.lorvadex.contants.YtbContants;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.util.DataTools;

import java.util.ArrayList;
import java.util.List;

public class DrawChart1 extends View {
	/**
	 * The constructor replaces this with its th argument. All y positions and colour cut-offs
	 * scale with CHARTH / 10, which is integer division (345 gives 34).
	 */
	public int CHARTH = (int) getResources().getDimension(R.dimen.kaka_345_dip);
	private int CHARTW = (int) getResources().getDimension(R.dimen.kaka_40_dip)
			* 31;
	private int OFFSET_LEFT = 70;
	/**
	 * Top margin added to every computed y and to both colour cut-offs.
	 */
	private int OFFSET_TOP = (int) getResources().getDimension(
			R.dimen.kaka_18_dip);
	private int TEXT_OFFSET = 20;
	private int X_INTERVAL = 20;
	/**
	 * Input records, one per column; record i starts at x = wid * i.
	 */
	private List<TestUsual> list;
	/**
	 * Rebuilt from list on every draw, in record order and then slot order; drawCurve joins the
	 * points in this order.
	 */
	private List<Point> plist;
	/**
	 * 0 plots all seven slots of each record, 1 to 7 plot only the matching slot, and any other
	 * value plots nothing.
	 */
	private int type;
	private float wid;
	public static boolean isTwo = false;
	public boolean isOne = false;

	public DrawChart1(Context context, List<TestUsual> list, int type, int th) {
		super(context);
		CHARTH = th;
		isOne = true;
		this.list = list;
		this.type = type;
		// The first instance built caches the column width in the static YtbContants.wid, and
		// every later instance reuses it.
		if (YtbContants.wid == 0)
			YtbContants.wid = context.getResources().getDimension(
					R.dimen.kaka_40_dip);
		wid = YtbContants.wid;
		plist = new ArrayList<Point>();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Points are recomputed from list on every draw, so a change to the list shows after the
		// next invalidate.
		prepareLine();

		drawCurve(canvas);
	}

	// 画曲线
	private void drawCurve(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xff19a5eb);
		paint.setStrokeWidth(DataTools.dip2px(getContext(), 1));
		paint.setAntiAlias(true);
		Paint paint_v = new Paint();
		paint_v.setStrokeWidth(DataTools.dip2px(getContext(), 1));
		// A dot is given the first colour when its y is above OFFSET_TOP + CHARTH/10 * 7.5 (b
		// below 7.5), and the second colour when its y is below the 8.9 line. Dots between the two
		// lines are blue. With CHARTH 345 and OFFSET_TOP 0, the cut-offs are y 255 and y 302.
		double dou = 7.5, dout = 8.9;
		if (plist.size() > 1) {
			// Each pass draws dot i and the segment from dot i to dot i+1, so the last dot is
			// drawn in the separate step after the loop. An empty plist draws nothing.
			for (int i = 0; i < plist.size() - 1; i++) {

				if (plist.get(i).y < (int) (OFFSET_TOP + CHARTH / 10 * (dou))) {
					paint_v.setColor(0xfffb455a);
				} else {
					if (plist.get(i).y > (int) (OFFSET_TOP + CHARTH / 10
							* (dout))) {

						paint_v.setColor(0xfff38109);
					} else {

						paint_v.setColor(Color.BLUE);
					}
				}

				canvas.drawCircle(plist.get(i).x, plist.get(i).y,
						DataTools.dip2px(getContext(), 3), paint_v);
				canvas.drawLine(plist.get(i).x, plist.get(i).y,
						plist.get(i + 1).x, plist.get(i + 1).y, paint);
			}
			if (plist.get(plist.size() - 1).y < (int) (OFFSET_TOP + CHARTH / 10
					* (dou))) {
				paint_v.setColor(0xfffb455a);
			} else {
				if (plist.get(plist.size() - 1).y > (int) (OFFSET_TOP
						+ CHARTH
						/ 10 * (dout))) {

					paint_v.setColor(0xfff38109);
				} else {

					paint_v.setColor(Color.BLUE);
				}
			}
			canvas.drawCircle(plist.get(plist.size() - 1).x,
					plist.get(plist.size() - 1).y,
					DataTools.dip2px(getContext(), 3), paint_v);
		} else if (plist.size() == 1) {
			if (plist.get(0).y < (int) (OFFSET_TOP + CHARTH / 10 * (dou))) {
				paint_v.setColor(0xfffb455a);
			} else {
				if (plist.get(0).y > (int) (OFFSET_TOP + CHARTH / 10 * (dout))) {

					paint_v.setColor(0xfff38109);
				} else {

					paint_v.setColor(Color.BLUE);
				}
			}
			canvas.drawCircle(plist.get(0).x, plist.get(0).y,
					DataTools.dip2px(getContext(), 3), paint_v);
		}

	}

	// 准备各时段测量值点的位置
	private void prepareLine() {
		// Cleared first because onDraw calls this on every draw; without it, points would pile up
		// across redraws.
		plist.clear();
		int s;
		// Each record adds up to seven points at fractions k/6 of its column, with k from 0 to 6.
		// A null slot or a value of 0 adds no point, and the line then joins the neighbouring
		// points across the gap.
		for (int i = 0; i < list.size(); i++) {
			if (type == 1 || type == 0) {
				if (list.get(i).getMor_br() != null) {

					double b = 0;
					if (list.get(i).getMor_br().getValue() != 0) {
						// b is the slot's depth below OFFSET_TOP in units of CHARTH/10, so larger
						// values sit higher. For example, a value of 8 gives b = 10 - 2 = 8, and
						// with CHARTH 345 the y is OFFSET_TOP + 34 * 8 = OFFSET_TOP + 272. b is
						// kept between 0.5 and 35.5.
						b = (10 - (list.get(i).getMor_br().getValue()) / 4);
						if (b >= 35.5) {
							b = 35.5;
						}
						if (b <= 0.5) {
							b = 0.5;
						}
						s = (int) (OFFSET_TOP + CHARTH / 10 * (b));
						Point p = new Point((int) wid * i + (int) wid * 0 / 6, s);
						plist.add(p);
					}
				}
			}
			if (type == 2 || type == 0) {
				if (list.get(i).getMor_af() != null) {

					double b = 0;
					if (list.get(i).getMor_af().getValue() != 0) {
						b = (10 - (list.get(i).getMor_af().getValue()) / 4);
						if (b >= 35.5) {
							b = 35.5;
						}
						if (b <= 0.5) {
							b = 0.5;
						}
						s = (int) (OFFSET_TOP + CHARTH / 10 * (b));
						Point p1 = new Point((int) wid * i + (int) wid * 1 / 6, s);
						plist.add(p1);
					}
				}
			}
			if (type == 3 || type == 0) {
				if (list.get(i).getNoon_br() != null) {

					double b = 0;
					if (list.get(i).getNoon_br().getValue() != 0) {
						b = (10 - (list.get(i).getNoon_br().getValue()) / 4);
						if (b >= 35.5) {
							b = 35.5;
						}
						if (b <= 0.5) {
							b = 0.5;
						}
						s = (int) (OFFSET_TOP + CHARTH / 10 * (b));
						Point p2 = new Point((int) wid * i + (int) wid * 2 / 6, s);
						plist.add(p2);
					}
				}
			}
			if (type == 4 || type == 0) {
				if (list.get(i).getNoon_af() != null) {

					double b = 0;
					if (list.get(i).getNoon_af().getValue() != 0) {
						b = (10 - (list.get(i).getNoon_af().getValue()) / 4);
						if (b >= 35.5) {
							b = 35.5;
						}
						if (b <= 0.5) {
							b = 0.5;
						}
						s = (int) (OFFSET_TOP + CHARTH / 10 * (b));
						// The cast applies to wid only, so the fraction is dropped before the
						// integer division. With wid 40 and record 2, this gives 80 + 120 / 6 =
						// 100.
						Point p3 = new Point((int) wid * i + (int) wid * 3 / 6, s);
						plist.add(p3);
					}
				}
			}
			if (type == 5 || type == 0) {
				if (list.get(i).getAfternoon_br() != null) {

					double b = 0;
					if (list.get(i).getAfternoon_br().getValue() != 0) {
						b = (10 - (list.get(i).getAfternoon_br().getValue()) / 4);
						if (b >= 35.5) {
							b = 35.5;
						}
						if (b <= 0.5) {
							b = 0.5;
						}
						s = (int) (OFFSET_TOP + CHARTH / 10 * (b));
						Point p4 = new Point((int) wid * i + (int) wid * 4 / 6, s);
						plist.add(p4);
					}
				}
			}
			if (type == 6 || type == 0) {
				if (list.get(i).getAfternoon_af() != null) {

					double b = 0;
					if (list.get(i).getAfternoon_af().getValue() != 0) {
						b = (10 - (list.get(i).getAfternoon_af().getValue()) / 4);
						if (b >= 35.5) {
							b = 35.5;
						}
						if (b <= 0.5) {
							b = 0.5;
						}
						s = (int) (OFFSET_TOP + CHARTH / 10 * (b));
						Point p5 = new Point((int) wid * i + (int) wid * 5 / 6, s);
						plist.add(p5);
					}
				}
			}
			if (type == 7 || type == 0) {
				if (list.get(i).getSleep_br() != null) {
					double b = 0;
					if (list.get(i).getSleep_br().getValue() != 0) {

						b = (10 - (list.get(i).getSleep_br().getValue()) / 4);
						if (b >= 35.5) {
							b = 35.5;
						}
						if (b <= 0.5) {
							b = 0.5;
						}
						s = (int) (OFFSET_TOP + CHARTH / 10 * (b));
						// This slot sits at x = wid * (i + 1), the same x as slot 0 of the next
						// record.
						Point p6 = new Point((int) wid * i + (int) wid * 6 / 6, s);
						plist.add(p6);
					}
				}
			}

		}

	}
}
