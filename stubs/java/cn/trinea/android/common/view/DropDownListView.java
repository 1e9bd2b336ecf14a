// Stand-in for trinea-android-common (no registry serves it): a ListView with a "下拉刷新" header (pull down at the top to refresh) and a "更多" footer (load more, also on reaching the bottom).
package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnDropDownListener {
		void onDropDown();
	}

	private TextView header;
	private Button footer;
	private OnDropDownListener onDropDownListener;
	private View.OnClickListener onBottomListener;
	private AbsListView.OnScrollListener scrollListener;
	private boolean autoLoadOnBottom;
	private boolean dropping, loadingBottom;
	private int scrollState = SCROLL_STATE_IDLE;
	private float downY = -1;

	public DropDownListView(Context context) {
		super(context);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, pad, 0, pad);
		header.setText("下拉刷新");
		addHeaderView(header, null, false);
		footer = new Button(context);
		footer.setText("更多");
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBottom();
			}
		});
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
		this.autoLoadOnBottom = autoLoadOnBottom;
	}

	public void setOnDropDownListener(OnDropDownListener listener) {
		onDropDownListener = listener;
	}

	public void setOnBottomListener(View.OnClickListener listener) {
		onBottomListener = listener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void onDropDownComplete(CharSequence text) {
		dropping = false;
		header.setText(text == null ? "下拉刷新" : "下拉刷新\n" + text);
	}

	/**
	 * This stub has no has-more state, so the footer always goes back to "更多" and keeps loading on
	 * later clicks; trinea's list has setHasMore, and with it false shows a no-more footer
	 * instead.
	 */
	public void onBottomComplete() {
		loadingBottom = false;
		footer.setText("更多");
	}

	private void loadBottom() {
		if (onBottomListener == null || loadingBottom) {
			return;
		}
		loadingBottom = true;
		footer.setText("加载中…");
		onBottomListener.onClick(footer);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0 && atTop()) {
				downY = ev.getY();
			}
			float threshold = 60 * getResources().getDisplayMetrics().density;
			// Here the refresh fires mid-move, once the finger is 60 dp below where the list was
			// at the top; trinea's list fires it only when the finger lifts past its threshold,
			// and keeps its header scrolled out of sight until pulled rather than showing a fixed
			// text row.
			if (!dropping && downY >= 0 && ev.getY() - downY > threshold) {
				dropping = true;
				header.setText("刷新中…");
				if (onDropDownListener != null) {
					onDropDownListener.onDropDown();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, state);
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, first, visible, total);
		}
		// Only a scroll by the user loads more, and only when there are rows besides header and footer.
		if (autoLoadOnBottom && scrollState != SCROLL_STATE_IDLE && total > getHeaderViewsCount() + getFooterViewsCount()
				&& first + visible >= total) {
			loadBottom();
		}
	}
}
