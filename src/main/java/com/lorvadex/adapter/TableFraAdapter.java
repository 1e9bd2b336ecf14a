/*
 * Fills each row of a table-style list with one TestUsual entry: a day-of-month cell plus seven
 * reading cells, one for each slot getter from getMor_br through getSleep_br. getView inflates a
 * new table_item row on every call and colors each reading by fixed bounds. Extreme values are
 * replaced with "lo" or "hi". A reading cell becomes clickable when its entry has a nonzero
 * insight id and some non-empty diet, sports or pharmacy text; a tap opens InsightActivity with
 * the whole entry and a slot number from 1 to 7. The same list is read by getCount, getItem,
 * getView and the click handlers, and setList replaces it.
 */
package com.lorvadex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvadex.R;
import com.lorvadex.activity.InsightActivity;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.view.MyTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TableFraAdapter extends BaseAdapter {

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private ViewHolder vHolder;
	/**
	 * Reassigned on every getView call, so after a call these point at the cells of the most
	 * recently built row; the click handlers use their own View argument instead.
	 */
	private TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7,textView8;
	private Context context;
	/**
	 * Read both when rows are built and later when a cell is tapped; it must be non-null, since
	 * getCount calls size() on it without a check.
	 */
	private List<TestUsual> list;

	/**
	 * Keeps the caller's list reference as given; context is used both to inflate rows and to
	 * start InsightActivity.
	 */
	public TableFraAdapter(List<TestUsual> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	/**
	 * Null or empty input is ignored and the old list stays, so this can never clear the table; it
	 * does not notify observers, so rows change on screen only after notifyDataSetChanged or
	 * another redraw.
	 */
	public void setList(List<TestUsual> list) {
		if (list != null && list.size() > 0) {
			this.list = list;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an id keeps pointing to the same entry only while
		// the list order is unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so no cell carries
		// color, text, enabled state or listener over from an earlier row.
		View view = LayoutInflater.from(context).inflate(R.layout.table_item,
				null);
		// textView1 is used as a plain TextView, but textView2 to textView8 are later cast to
		// MyTextView, so table_item must declare those seven as MyTextView or the casts throw
		// ClassCastException.
		textView1 = (TextView) view.findViewById(R.id.textView1);
		textView2 = (TextView) view.findViewById(R.id.textView2);
		textView3 = (TextView) view.findViewById(R.id.textView3);
		textView4 = (TextView) view.findViewById(R.id.textView4);
		textView5 = (TextView) view.findViewById(R.id.textView5);
		textView6 = (TextView) view.findViewById(R.id.textView6);
		textView7 = (TextView) view.findViewById(R.id.textView7);
		textView8 = (TextView) view.findViewById(R.id.textView8);

		Calendar cal=Calendar.getInstance();
		// getTime() is read as epoch milliseconds in the default time zone, and only the day of
		// month is shown; a timestamp falling on the 7th shows "7".
		cal.setTimeInMillis(list.get(position).getTime());
		int day= cal.get(Calendar.DAY_OF_MONTH);
		textView1.setText(day+ "");
		// highlight today
		Calendar now=Calendar.getInstance();
		// Year, month and day must all match the current date, because matching the day alone
		// would also color the same day number in other months; rows that don't match keep the
		// layout's default color.
		if(now.get(Calendar.YEAR)==cal.get(Calendar.YEAR)&&now.get(Calendar.MONTH)==cal.get(Calendar.MONTH)&&now.get(Calendar.DAY_OF_MONTH)==day){
			textView1.setTextColor(-15096341);
		}

		// 上午空腹
		if (list.get(position).getMor_br() != null
				&& list.get(position).getMor_br().getValue() != 0) {
			// Reaching here needs a non-null slot with a nonzero value; a null slot or a value of
			// 0 counts as no reading and goes to the else branch, which calls changeDraw(1) and
			// keeps the layout's text.
			textView2.setText(list.get(position).getMor_br().getValue() + "");
			// Bounds for this slot are below 4.4 for the low color and above 7.0 for the high
			// color, with black in between. For example, 3.1 shows "3.1" in -818935, 0.3 becomes
			// "lo" in that color, 8.2 takes -309926, and 36.0 becomes "hi".
			if (Double.valueOf(list.get(position).getMor_br().getValue()) < 4.4) {
				textView2.setTextColor(-818935);
				if (Double.valueOf(list.get(position).getMor_br().getValue()) < 0.5) {
					textView2.setText("lo");
				}
			} else if (Double.valueOf(list.get(position).getMor_br().getValue()) > 7.0) {
				textView2.setTextColor(-309926);
				if (Double.valueOf(list.get(position).getMor_br().getValue()) > 35.5) {
					textView2.setText("hi");
				}
			} else {
				textView2.setTextColor(Color.BLACK);
			}
			// Here the insight id is tested first: an id of 0 disables the cell, while a nonzero
			// id with all three texts null or empty leaves the cell neither enabled nor given a
			// listener.
			if (list.get(position).getMor_br().getInsight_id() != 0) {
				if ((list.get(position).getMor_br().getDiet() != null && list
						.get(position).getMor_br().getDiet().length() != 0)
						|| (list.get(position).getMor_br().getSports() != null && list
								.get(position).getMor_br().getSports().length() != 0)
						|| (list.get(position).getMor_br().getPharmacy() != null && list
								.get(position).getMor_br().getPharmacy()
								.length() != 0)) {
					((MyTextView) (textView2)).changeDraw(2);
					((MyTextView) (textView2)).invalidate();
					// At least one of diet, sports or pharmacy must be non-null and non-empty to
					// get here.
					textView2.setEnabled(true);
					textView2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tapped cell is disabled only while startActivity runs and is
							// enabled again as soon as that call returns.
							v.setEnabled(false);
							Intent intent = new Intent(context,
									InsightActivity.class);
							// The entry is looked up when the tap happens, not when the row was
							// built, so after setList the item at the same index of the new list
							// is the one sent.
							Bundle bud = new Bundle();
							// The whole day's entry is passed, and insightType tells
							// InsightActivity which slot was tapped.
							bud.putSerializable("TestUsual", list
									.get(position));
							intent.putExtra("insightType", 1);
							intent.putExtras(bud);
							context.startActivity(intent);
							v.setEnabled(true);
						}
					});
				}
			} else {
				textView2.setEnabled(false);
			}

		} else {
			((MyTextView) (textView2)).changeDraw(1);
			((MyTextView) (textView2)).invalidate();
		}
		// 上午餐后
		if (list.get(position).getMor_af() != null
				&& list.get(position).getMor_af().getValue() != 0) {
			textView3.setText(list.get(position).getMor_af().getValue() + "");
			// Same 4.4 and 7.0 bounds as the first reading slot, but with no black branch, so a
			// value from 4.4 to 7.0 keeps the layout's default text color.
			if (Double.valueOf(list.get(position).getMor_af().getValue()) < 4.4) {
				textView3.setTextColor(-818935);
				if (Double.valueOf(list.get(position).getMor_af().getValue()) < 0.5) {
					textView3.setText("lo");
				}
			} else if (Double.valueOf(list.get(position).getMor_af().getValue()) > 7.0) {
				textView3.setTextColor(-309926);
				if (Double.valueOf(list.get(position).getMor_af().getValue()) > 35.5) {
					textView3.setText("hi");
				}
			}
			// As in the first slot, the insight id is checked before the three tip texts.
			if (list.get(position).getMor_af().getInsight_id() != 0) {
				if ((list.get(position).getMor_af().getDiet() != null && list
						.get(position).getMor_af().getDiet().length() != 0)
						|| (list.get(position).getMor_af().getSports() != null && list
								.get(position).getMor_af().getSports().length() != 0)
						|| (list.get(position).getMor_af().getPharmacy() != null && list
								.get(position).getMor_af().getPharmacy()
								.length() != 0)) {
					((MyTextView) (textView3)).changeDraw(2);
					((MyTextView) (textView3)).invalidate();
					textView3.setEnabled(true);
					textView3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							v.setEnabled(false);
							Intent intent = new Intent(context,
									InsightActivity.class);
							Bundle bud = new Bundle();
							bud.putSerializable("TestUsual", list
									.get(position));
							// Slot numbers run from 1 to 7 in cell order, from getMor_br through
							// getSleep_br, and only this extra separates the seven handlers.
							intent.putExtra("insightType", 2);
							intent.putExtras(bud);
							context.startActivity(intent);
							v.setEnabled(true);
						}
					});
				}
			} else {
				textView3.setEnabled(false);
			}

		} else {
			((MyTextView) (textView3)).changeDraw(1);
			((MyTextView) (textView3)).invalidate();
		}
		// 中午空腹
		if (list.get(position).getNoon_br() != null
				&& list.get(position).getNoon_br().getValue() != 0) {
			textView4.setText(list.get(position).getNoon_br().getValue() + "");
			// From this slot on, the high bound is 10.0 instead of 7.0; for example, 8.5 shows in
			// black here but would take the high color in the first two slots.
			if (Double.valueOf(list.get(position).getNoon_br().getValue()) < 4.4) {
				textView4.setTextColor(-818935);
				if (Double.valueOf(list.get(position).getNoon_br().getValue()) < 0.5) {
					textView4.setText("lo");
				}
			} else if (Double.valueOf(list.get(position).getNoon_br().getValue()) > 10.0) {
				textView4.setTextColor(-309926);
				if (Double.valueOf(list.get(position).getNoon_br().getValue()) > 35.5) {
					textView4.setText("hi");
				}
			} else {
				textView4.setTextColor(Color.BLACK);
			}
			// For this slot and the later ones the order is reversed: the tip texts are tested
			// first, so empty tips disable the cell, while tips with an insight id of 0 leave it
			// neither enabled nor given a listener. Because && binds tighter than ||, each null
			// check pairs with its own length check.
			if (list.get(position).getNoon_br().getDiet() != null
					&& list.get(position).getNoon_br().getDiet().length() != 0
					|| list.get(position).getNoon_br().getSports() != null
					&& list.get(position).getNoon_br().getSports().length() != 0
					|| list.get(position).getNoon_br().getPharmacy() != null
					&& list.get(position).getNoon_br().getPharmacy().length() != 0) {
				// 有tips

				if (list.get(position).getNoon_br().getInsight_id() != 0) {
					((MyTextView) (textView4)).changeDraw(2);
					((MyTextView) (textView4)).invalidate();
					textView4.setEnabled(true);
					textView4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							v.setEnabled(false);
							Intent intent = new Intent(context,
									InsightActivity.class);
							Bundle bud = new Bundle();
							bud.putSerializable("TestUsual", list
									.get(position));
							intent.putExtra("insightType", 3);
							intent.putExtras(bud);
							context.startActivity(intent);
							v.setEnabled(true);
						}
					});
				}
			} else {
				// 禁止点击
				textView4.setEnabled(false);
			}
		} else {
			((MyTextView) (textView4)).changeDraw(1);
			((MyTextView) (textView4)).invalidate();
		}
		// 中午餐后
		if (list.get(position).getNoon_af() != null
				&& list.get(position).getNoon_af().getValue() != 0) {
			textView5.setText(list.get(position).getNoon_af().getValue() + "");
			// Uses the same bounds as the previous slot: low below 4.4, high above 10.0, "lo"
			// below 0.5 and "hi" above 35.5.
			if (Double.valueOf(list.get(position).getNoon_af().getValue()) < 4.4) {
				textView5.setTextColor(-818935);
				if (Double.valueOf(list.get(position).getNoon_af().getValue()) < 0.5) {
					textView5.setText("lo");
				}
			} else if (Double.valueOf(list.get(position).getNoon_af().getValue()) > 10.0) {
				textView5.setTextColor(-309926);
				if (Double.valueOf(list.get(position).getNoon_af().getValue()) > 35.5) {
					textView5.setText("hi");
				}
			} else {
				textView5.setTextColor(Color.BLACK);
			}
			if (list.get(position).getNoon_af().getDiet() != null
					&& list.get(position).getNoon_af().getDiet().length() != 0
					|| list.get(position).getNoon_af().getSports() != null
					&& list.get(position).getNoon_af().getSports().length() != 0
					|| list.get(position).getNoon_af().getPharmacy() != null
					&& list.get(position).getNoon_af().getPharmacy().length() != 0) {
				// 有tips

				if (list.get(position).getNoon_af().getInsight_id() != 0) {
					((MyTextView) (textView5)).changeDraw(2);
					((MyTextView) (textView5)).invalidate();
					textView5.setEnabled(true);
					textView5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							v.setEnabled(false);
							Intent intent = new Intent(context,
									InsightActivity.class);
							Bundle bud = new Bundle();
							bud.putSerializable("TestUsual", list
									.get(position));
							intent.putExtra("insightType", 4);
							intent.putExtras(bud);
							context.startActivity(intent);
							v.setEnabled(true);

						}
					});
				}
			} else {
				// 禁止点击
				textView5.setEnabled(false);
			}
		} else {
			((MyTextView) (textView5)).changeDraw(1);
			((MyTextView) (textView5)).invalidate();
		}

		// 下午空腹
		if (list.get(position).getAfternoon_br() != null
				&& list.get(position).getAfternoon_br().getValue() != 0) {
			textView6.setText(list.get(position).getAfternoon_br().getValue()
					+ "");
			// Uses the same 4.4 and 10.0 bounds; for example, 12.0 takes the high color and still
			// shows "12.0", since only values above 35.5 become "hi".
			if (Double.valueOf(list.get(position).getAfternoon_br().getValue()) < 4.4) {
				textView6.setTextColor(-818935);
				if (Double.valueOf(list.get(position).getAfternoon_br().getValue()) < 0.5) {
					textView6.setText("lo");
				}
			} else if (Double.valueOf(list.get(position).getAfternoon_br()
					.getValue()) > 10.0) {
				textView6.setTextColor(-309926);
				if (Double.valueOf(list.get(position).getAfternoon_br()
						.getValue()) > 35.5) {
					textView6.setText("hi");
				}
			} else {
				textView6.setTextColor(Color.BLACK);
			}
			if (list.get(position).getAfternoon_br().getDiet() != null
					&& list.get(position).getAfternoon_br().getDiet().length() != 0
					|| list.get(position).getAfternoon_br().getSports() != null
					&& list.get(position).getAfternoon_br().getSports()
							.length() != 0
					|| list.get(position).getAfternoon_br().getPharmacy() != null
					&& list.get(position).getAfternoon_br().getPharmacy()
							.length() != 0) {
				// 有tips

				if (list.get(position).getAfternoon_br().getInsight_id() != 0) {
					((MyTextView) (textView6)).changeDraw(2);
					((MyTextView) (textView6)).invalidate();
					textView6.setEnabled(true);
					textView6.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							v.setEnabled(false);
							Intent intent = new Intent(context,
									InsightActivity.class);
							Bundle bud = new Bundle();
							bud.putSerializable("TestUsual", list
									.get(position));
							intent.putExtra("insightType", 5);
							intent.putExtras(bud);
							context.startActivity(intent);
							v.setEnabled(true);
						}
					});
				}
			} else {
				// 禁止点击
				textView6.setEnabled(false);
			}
		} else {
			((MyTextView) (textView6)).changeDraw(1);
			((MyTextView) (textView6)).invalidate();
		}

		// 下午餐后
		if (list.get(position).getAfternoon_af() != null
				&& list.get(position).getAfternoon_af().getValue() != 0) {
			textView7.setText(list.get(position).getAfternoon_af().getValue()
					+ "");
			if (Double.valueOf(list.get(position).getAfternoon_af().getValue()) < 4.4) {
				textView7.setTextColor(-818935);
				if (Double.valueOf(list.get(position).getAfternoon_af().getValue()) < 0.5) {
					textView7.setText("lo");
				}
			} else if (Double.valueOf(list.get(position).getAfternoon_af()
					.getValue()) > 10.0) {
				textView7.setTextColor(-309926);
				if (Double.valueOf(list.get(position).getAfternoon_af()
						.getValue()) > 35.5) {
					textView7.setText("hi");
				}
			} else {
				textView7.setTextColor(Color.BLACK);
			}
			if (list.get(position).getAfternoon_af().getDiet() != null
					&& list.get(position).getAfternoon_af().getDiet().length() != 0
					|| list.get(position).getAfternoon_af().getSports() != null
					&& list.get(position).getAfternoon_af().getSports()
							.length() != 0
					|| list.get(position).getAfternoon_af().getPharmacy() != null
					&& list.get(position).getAfternoon_af().getPharmacy()
							.length() != 0) {
				// 有tips

				if (list.get(position).getAfternoon_af().getInsight_id() != 0) {
					((MyTextView) (textView7)).changeDraw(2);
					((MyTextView) (textView7)).invalidate();
					textView7.setEnabled(true);
					textView7.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							v.setEnabled(false);
							Intent intent = new Intent(context,
									InsightActivity.class);
							Bundle bud = new Bundle();
							bud.putSerializable("TestUsual", list
									.get(position));
							intent.putExtra("insightType", 6);
							intent.putExtras(bud);
							context.startActivity(intent);
							v.setEnabled(true);
						}
					});
				}
			} else {
				// 禁止点击
				textView7.setEnabled(false);
			}
		} else {
			((MyTextView) (textView7)).changeDraw(1);
			((MyTextView) (textView7)).invalidate();
		}

		// The last cell follows the same bounds and tip-then-id gating as slots three to six, and
		// sends slot number 7.
		if (list.get(position).getSleep_br() != null
				&& list.get(position).getSleep_br().getValue() != 0) {
			textView8.setText(list.get(position).getSleep_br()
					.getValue() + "");
			if (Double.valueOf(list.get(position).getSleep_br().getValue()) < 4.4) {
				textView8.setTextColor(-818935);
				if (Double.valueOf(list.get(position).getSleep_br().getValue()) < 0.5) {
					textView8.setText("lo");
				}
			} else if (Double.valueOf(list.get(position).getSleep_br()
					.getValue()) > 10.0) {
				textView8.setTextColor(-309926);
				if (Double.valueOf(list.get(position).getSleep_br()
						.getValue()) > 35.5) {
					textView8.setText("hi");
				}
			} else {
				textView8.setTextColor(Color.BLACK);
			}
			if (list.get(position).getSleep_br().getDiet() != null
					&& list.get(position).getSleep_br().getDiet().length() != 0
					|| list.get(position).getSleep_br().getSports() != null
					&& list.get(position).getSleep_br().getSports()
							.length() != 0
					|| list.get(position).getSleep_br().getPharmacy() != null
					&& list.get(position).getSleep_br().getPharmacy()
							.length() != 0) {
				// 有tips
				if(list.get(position).getSleep_br()!=null&&list.get(position).getSleep_br().getInsight_id() != 0){
							((MyTextView) (textView8)).changeDraw(2);
							((MyTextView) (textView8)).invalidate();
							textView8.setEnabled(true);
							textView8.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									v.setEnabled(false);
									Intent intent = new Intent(context,
											InsightActivity.class);
									Bundle bud = new Bundle();
									bud.putSerializable("TestUsual", list
											.get(position));
									intent.putExtra("insightType", 7);
									intent.putExtras(bud);
									context.startActivity(intent);
									v.setEnabled(true);
								}
							});
						}
				
			} else {
				// 禁止点击
				textView8.setEnabled(false);
			}
		} else {
			((MyTextView) (textView8)).changeDraw(1);
			((MyTextView) (textView8)).invalidate();
		}

		// The row is returned fully bound; no tag is set, since rows are never reused.
		return view;
	}

	class ViewHolder {
		private TextView textView1, textView2, textView3, textView4, textView5,
				textView6, textView7,textView8;
	}

}
