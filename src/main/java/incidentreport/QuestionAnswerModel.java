/*
 * Holds one question and, when known, its answer, as a plain mutable bean. Two constructors fill
 * different fields: the first describes a question within a set and chapter, with its serial
 * number, answer type and sort order; the second ties a question to a header and an answer record,
 * with the answer text. Any field a constructor leaves unset keeps the Java default of 0 or null,
 * so answer stays null after the first constructor until setAnswer runs.
 */
package incidentreport;

public class QuestionAnswerModel {
	/**
	 * headerID has no getter or setter, so only the second constructor sets it.
	 */
	private int headerID, questionId, questionSetId, questionChapterId, serialNum, ansTypeId, sortOrder, ansId;
	private String questionStmt, answer;
	
	public QuestionAnswerModel(int questionId, int questionSetId, int questionChapterId, int serialNum,
			String questionStmt, int ansTypeId, int sortOrder) {
		this.questionId = questionId;
		this.questionSetId = questionSetId;
		this.questionChapterId = questionChapterId;
		this.serialNum = serialNum;
		this.questionStmt = questionStmt;
		this.ansTypeId = ansTypeId;
		this.sortOrder = sortOrder;
	}
	
	
	
	/**
	 * Leaves questionSetId, questionChapterId, serialNum, ansTypeId and sortOrder at 0.
	 */
	public QuestionAnswerModel(int headerID, int questionId, int ansId, String questionStmt,
			String answer) {
		this.headerID = headerID;
		this.questionId = questionId;
		this.ansId = ansId;
		this.questionStmt = questionStmt;
		this.answer = answer;
	}



	public int getAnsId() {
		return ansId;
	}



	public void setAnsId(int ansId) {
		this.ansId = ansId;
	}



	public String getAnswer() {
		return answer;
	}



	/**
	 * The adapter calls this on each focus change of an answer field, which keeps the in-memory
	 * list in step with the stored answer.
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}



	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getQuestionSetId() {
		return questionSetId;
	}

	public void setQuestionSetId(int questionSetId) {
		this.questionSetId = questionSetId;
	}

	public int getQuestionChapterId() {
		return questionChapterId;
	}

	public void setQuestionChapterId(int questionChapterId) {
		this.questionChapterId = questionChapterId;
	}

	public int getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(int serialNum) {
		this.serialNum = serialNum;
	}

	public String getQuestionStmt() {
		return questionStmt;
	}

	public void setQuestionStmt(String questionStmt) {
		this.questionStmt = questionStmt;
	}

	public int getAnsTypeId() {
		return ansTypeId;
	}

	public void setAnsTypeId(int ansTypeId) {
		this.ansTypeId = ansTypeId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
}
