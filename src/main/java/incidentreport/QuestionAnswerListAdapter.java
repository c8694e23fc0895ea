/*
 * Binds a list of question and answer models to list rows, each showing a 1-based number, the
 * question text and an editable answer field. Answers are written back to the shared model list
 * and, through the DAO, stored under headerId whenever an answer field's focus changes. Recycled
 * rows carry a ViewHolder whose ref field records the position each row shows now, so a save
 * always lands on the right item. On the last row, the keyboard's Next action hides the soft
 * keyboard and scrolls the outer ScrollView to the bottom.
 */
package incidentreport;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravotro.v1.R;

import java.util.ArrayList;

import sqlHelper.IncidentReportDAO;

public class QuestionAnswerListAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Shared with the caller, and answers are set on these items in place, so the caller sees
	 * edits without reloading.
	 */
	ArrayList<QuestionAnswerModel> questionAnswerList;
	/**
	 * Built from the context by the constructor; only the focus listener uses it, to persist
	 * answers.
	 */
	IncidentReportDAO incidentReportDAO;
	/**
	 * Passed to every updateAnswer call to say which report the answers belong to.
	 */
	int headerId;
	/**
	 * The outer scroll container, scrolled to the bottom after Next on the last question.
	 */
	ScrollView scrollView;
	
	public QuestionAnswerListAdapter(Context mContext, int headerId, ScrollView scrollView,
			ArrayList<QuestionAnswerModel> questionAnswerList){
		this.mContext = mContext;
		this.questionAnswerList = questionAnswerList;
		this.incidentReportDAO = new IncidentReportDAO(mContext);
		this.headerId = headerId;
		this.scrollView = scrollView;
	}
	
	@Override
	public int getCount() {
		return questionAnswerList.size();
	}

	@Override
	public QuestionAnswerModel getItem(int position) {
		return questionAnswerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new row is inflated once and its child views are cached in a ViewHolder stored as the
		// tag, so reused rows skip the findViewById calls.
		if (null == convertView) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.incident_report_quest_row, null);
			viewHolder = new ViewHolder();
			viewHolder.txtPosition = (TextView) convertView.findViewById(R.id.txtPosition);
			viewHolder.txtQuestion = (TextView) convertView.findViewById(R.id.txtQuestion);
			viewHolder.edtAnswer = (EditText) convertView.findViewById(R.id.edtAnswer);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
			// A focused field holds text typed for the row it showed before; its focus listener
			// saves it there before the field is bound to this row.
			if (viewHolder.edtAnswer.hasFocus()) {
				viewHolder.edtAnswer.getOnFocusChangeListener().onFocusChange(viewHolder.edtAnswer, true);
			}
		}
		viewHolder.txtPosition.setText(String.valueOf(position + 1) + ".");
		viewHolder.txtQuestion.setText(questionAnswerList.get(position).getQuestionStmt());
		viewHolder.edtAnswer.setText(questionAnswerList.get(position).getAnswer());
		// Replaced on each bind, so only the newest listener stays attached to the field.
		viewHolder.edtAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Fires on both gaining and losing focus, so the answer is saved twice per edit;
				// viewHolder.ref picks the row this view shows now.
				incidentReportDAO.updateAnswer(headerId, questionAnswerList.get(viewHolder.ref).getQuestionId(), 
						viewHolder.edtAnswer.getText().toString());
				questionAnswerList.get(viewHolder.ref).setAnswer(viewHolder.edtAnswer.getText().toString()); 
				
			}
		});
		// This listener captures position, so the last-row check uses the row it was bound for;
		// with 5 questions, Next on position 4 hides the keyboard, scrolls down and consumes the
		// action, and on any other row it returns false and the default Next handling goes on.
		viewHolder.edtAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if(position == (questionAnswerList.size()-1)){
						InputMethodManager inputManager = (InputMethodManager)
						mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						return true;
					}
				}
				return false;
			}
		});  
		// Set last because the save in the focus check above reads ref, which must still point at
		// the old row until here.
		viewHolder.ref = position;
		return convertView;
	}
	
	/**
	 * Cached child views of one row, plus ref, the list position the row shows now.
	 */
	public class ViewHolder{
		TextView txtPosition;
		TextView txtQuestion;
		EditText edtAnswer;
		int ref;
	}

}
