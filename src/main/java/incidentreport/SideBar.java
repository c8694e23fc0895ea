/*
 * Draws a vertical strip of index characters and scrolls the attached list to the section of the
 * character touched. On a touch or drag, it divides the touch height by the row height to pick a
 * character, asks the list adapter, as a SectionIndexer, for that section's position and selects
 * it. onDraw recomputes the row height from the display height on each draw, so until the first
 * draw touches are mapped with the starting value of 9 pixels. Each jump shows the chosen
 * character in a centred toast for about one second.
 */
package incidentreport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.Toast;

import helperClass.CommonFunctions;

import java.util.ArrayList;

/**
 * 
 * Alphabetical index bar that jumps the attached list to the touched section
 * 
 */
public class SideBar extends View {
	private ListView list;
	/**
	 * Stays null until setListView finds a SectionIndexer adapter; the touch handler retries the
	 * lookup while it is null.
	 */
	private SectionIndexer sectionIndexer = null;
	ArrayList<Character> charList;
	/**
	 * Pixel height of one index row; onDraw overwrites the starting value.
	 */
	private int m_nItemHeight = 9;
	int count=0;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		charList = new ArrayList<Character>();
		charList.add('#');
		// Codes 65 to 90 are 'A' to 'Z', which with '#' at index 0 gives 27 entries.
		for (int i = 65; i < 91; i++)
			charList.add((char) i);

		setBackgroundColor(Color.parseColor("#EDEDED"));
	}

	public void setListView(ListView _list) {
		try {
			list = _list;
			sectionIndexer = (SectionIndexer) _list.getAdapter();

		} catch (Exception e) {

		}

	}

	public boolean onTouchEvent(MotionEvent event) {
		try {
			super.onTouchEvent(event);
			int i = (int) event.getY();
			// With a row height of 20, a touch at y=105 gives idx 5, the letter 'E'; touches past
			// either end are clamped to '#' or 'Z'.
			int idx = i / m_nItemHeight;
			if (idx >= charList.size())
				idx = charList.size() - 1;
			else if (idx < 0)
				idx = 0;
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				if (null == sectionIndexer)
					sectionIndexer = (SectionIndexer) list.getAdapter();
				// The character is widened to its code, so 'E' is passed as section 69, not as
				// index 5.
				int position = sectionIndexer.getPositionForSection(charList
						.get(idx));
				// -1 means no item for this letter, so the touch is consumed with no toast or
				// scroll.
				if (position == -1)
					return true;
				final Toast toast = Toast.makeText(getContext(),
						String.valueOf(charList.get(idx)), Toast.LENGTH_SHORT);
				toast.show();
				toast.setGravity(Gravity.CENTER, 0, 0);
				// Shows the toast again at each tick and cancels it after 1000 ms, which caps how
				// long the letter stays visible.
				new CountDownTimer(1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						toast.show();
					}
					public void onFinish() {
						toast.cancel();
					}
				}.start();
				list.setSelection(position);
			}
		} catch (Exception e) {
		}
		// Returns true in every case, so the bar keeps receiving the move events of a drag.
		return true;
	}
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(Color.parseColor("#E75175"));
		p.setTextAlign(Align.CENTER);
		p.setAntiAlias(true);
		float X = getMeasuredWidth()/2;
		
		for (int i = 0; i < charList.size(); i++) {
			
			// The drawn height is the display height minus what getdipsToPixels returns for 135;
			// if that is 405 on a 1920-pixel display, 1515 gives rows of 56 and a text size of 36.
			int listHeight = ((WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()
					- CommonFunctions.getdipsToPixels(getContext(), 135);
			m_nItemHeight = listHeight / 27;
			p.setTextSize(listHeight/42);
			String cc = String.valueOf(charList.get(i));
			// Baselines sit at the bottom of each row, i+1 rows down, matching the touch rule idx
			// = y / row height.
			canvas.drawText(cc, X,
					m_nItemHeight + (i*m_nItemHeight), p);
		}
		super.onDraw(canvas);
	}
}
