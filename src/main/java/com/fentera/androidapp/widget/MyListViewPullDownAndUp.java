/*
 * Pulls are judged only from where the finger went down to where it came up, so the list scrolls
 * normally in between. The visible note doubles as a busy flag: while it shows, the same pull is
 * ignored until the owner calls the matching complete method, which hides it.
 */
package com.fentera.androidapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that refreshes on a pull: a drag down from the top calls pullDownRefresh, a drag up at the end
 * calls pullUpRefresh, each showing its note until the matching on...RefreshComplete(). The refresh type
 * says which pulls are on: 1 down, 2 up, 3 both.
 */
public class MyListViewPullDownAndUp extends ListView {
	private RefreshListener refreshListener;
	private int refreshType = 3;
	private final TextView headerNote;
	private final TextView footerNote;
	private float downY;
	private final float pullDistance;

	public MyListViewPullDownAndUp(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp in pixels, e.g. 100 px at density 2; set before addNote runs, because the note
		// padding is a quarter of it.
		pullDistance = 50 * getResources().getDisplayMetrics().density;
		headerNote = addNote(context, "正在刷新…", true);
		footerNote = addNote(context, "正在加载…", false);
	}

	private TextView addNote(Context context, String text, boolean header) {
		// The note sits in a holder so hiding it collapses the row while the header or footer
		// itself stays in the list; both are added as not selectable.
		LinearLayout holder = new LinearLayout(context);
		TextView note = new TextView(context);
		note.setText(text);
		note.setGravity(Gravity.CENTER);
		int padding = (int) (pullDistance / 4);
		note.setPadding(0, padding, 0, padding);
		note.setVisibility(View.GONE);
		holder.addView(note, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (header) {
			addHeaderView(holder, null, false);
		} else {
			addFooterView(holder, null, false);
		}
		return note;
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setRefreshType(int refreshType) {
		this.refreshType = refreshType;
	}

	public void onPulldownRefreshComplete() {
		headerNote.setVisibility(View.GONE);
	}

	public void onPullupRefreshComplete() {
		footerNote.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && refreshListener != null) {
			// Positive dy is a pull down, e.g. down at y 300 and up at y 420 gives 120, past the
			// 100 px needed at density 2.
			float dy = ev.getY() - downY;
			// Position 0 is the header row, so a down pull counts only at the top of the list, and
			// only with refreshType bit 1 set.
			if (dy > pullDistance && (refreshType & 1) != 0 && headerNote.getVisibility() != View.VISIBLE
					&& getFirstVisiblePosition() == 0) {
				headerNote.setVisibility(View.VISIBLE);
				refreshListener.pullDownRefresh();
			} else if (-dy > pullDistance && (refreshType & 2) != 0 && footerNote.getVisibility() != View.VISIBLE
					&& getLastVisiblePosition() == getCount() - 1) {
				// getCount() includes the header and footer, so the up pull needed the footer row,
				// the last position, to be visible, and refreshType bit 2 set.
				footerNote.setVisibility(View.VISIBLE);
				refreshListener.pullUpRefresh();
			}
		}
		// The event always reaches the ListView too, so a pull also scrolls the list.
		return super.dispatchTouchEvent(ev);
	}

	public interface RefreshListener {
		void pullDownRefresh();

		void pullUpRefresh();
	}
}
