/*
 * Keeps a local SQLite copy of incident report data: questionnaire tables (chapters, questions,
 * answer-type mappings, admin structure), incident headers, per-question answers and contact
 * notification flags. Server JSON enters through the insert methods, each of which reads one named
 * array from a response object and writes one row per element. insertIncidentReportDetails posts
 * the user and device ids with Volley and, on reply, rebuilds the questionnaire tables and headers
 * through those same insert methods. Screens read back through fetch methods that return lists,
 * maps or open cursors; several queries attach a second database file for vessel names, owners or
 * positions. Answers and notifications link to a header through INCIDENT_REPORT_ID, which
 * updateHeaderId can move to a new header id.
 */
package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravotro.v1.AppConfig;
import com.dravotro.v1.VesselModel;

import helperClass.SessionManager;

import incidentreport.ContactsModel;
import incidentreport.IdNameObject;
import incidentreport.QuestionAnswerModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods open their own database handle from the shared helper, so an instance can be kept
 * for the life of its Context.
 */
public class IncidentReportDAO {

   /**
    * Opens the incident database for every query here; deleteAllEntries builds a separate helper
    * instead of using this one.
    */
   IncidentReportDBHelper incidentReportDBHelper;
   private static final String COMMA_SEP = ",";
   Context mContext;
   /**
    * Reassigned by each JSON-building method, so it only points at the most recent array; callers
    * should keep the returned reference instead.
    */
   JSONArray resultSet;
   /**
    * Supplies the user and device ids sent by getUserDataJson and by the questionnaire request.
    */
   SessionManager sessionManager;

   public IncidentReportDAO(Context context) {
	  this.incidentReportDBHelper = new IncidentReportDBHelper(context);
	  this.mContext = context;
	  sessionManager = new SessionManager(mContext);
   }

	/**
	 * Appends one ChaptersList row per element without clearing the table first;
	 * insertIncidentReportDetails runs deleteAllEntries before calling it. A missing field in one
	 * element throws inside the loop, so rows inserted before it stay and later ones are skipped.
	 */
	public void insertChaptersList(JSONObject jsonValue){
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		try {
			// With org.json, JSONObject.NULL.equals(null) is true, so an explicit JSON null skips
			// the loop; a missing key makes get throw JSONException, which the catch logs.
			if (!(jsonValue.get("ChaptersList").equals(null))) {
				JSONArray chaptersList = jsonValue.getJSONArray("ChaptersList");
				for(int i = 0; i < chaptersList.length(); i++) {
					JSONObject chapter = chaptersList.getJSONObject(i);
					ContentValues values = new ContentValues();
					values.put("CHAPTER_ID", chapter.getString("CHAPTER_ID").toString());
					values.put("QUESTION_SET_ID", chapter.getString("QUESTION_SET_ID").toString());
					values.put("CODE", chapter.getString("CODE").toString());
					values.put("DESCRIPTION", chapter.getString("DESCRIPTION").toString());
					values.put("SORT_ORDER", chapter.getString("SORT_ORDER").toString());
					// insert reports a failed row by returning -1 rather than throwing, so a
					// rejected row is skipped silently and the loop goes on.
					db.insert("ChaptersList", "", values);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			db.close();
		}
	}

	/**
	 * Same pattern as insertChaptersList. QUESTION_CHAPTER_ID is the column that
	 * fetchQuestionAnswerDetails and insertAnswerList later filter on to pick a chapter's
	 * questions.
	 */
	public void insertQuestionsList(JSONObject jsonValue){
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		try {
			if (!(jsonValue.get("QuestionsList").equals(null))) {
				JSONArray questionsList = jsonValue.getJSONArray("QuestionsList");
				for(int i = 0; i < questionsList.length(); i++) {
					JSONObject question = questionsList.getJSONObject(i);
					ContentValues values = new ContentValues();
					values.put("QUESTION_ID", question.getString("QUESTION_ID").toString());
					values.put("QUESTION_SET_ID", question.getString("QUESTION_SET_ID").toString());
					values.put("QUESTION_CHAPTER_ID", question.getString("QUESTION_CHAPTER_ID").toString());
					values.put("SERIAL_NUMBER", question.getString("SERIAL_NUMBER").toString());
					values.put("QUESTION_STATEMENT", question.getString("QUESTION_STATEMENT").toString());
					values.put("QUESTION_ANSWER_TYPE_ID", question.getString("QUESTION_ANSWER_TYPE_ID").toString());
					values.put("SORT_ORDER", question.getString("SORT_ORDER").toString());
					db.insert("QuestionsList", "", values);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			db.close();
		}
	}

	/**
	 * Same pattern as insertChaptersList, writing one AnswerTypeMapping row per element of the
	 * AnswerTypeMapping array.
	 */
	public void insertAnswerMapping(JSONObject jsonValue){
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		try {
			if (!(jsonValue.get("AnswerTypeMapping").equals(null))) {
				JSONArray answerTypeMapping = jsonValue.getJSONArray("AnswerTypeMapping");
				for(int i = 0; i < answerTypeMapping.length(); i++) {
					JSONObject answers = answerTypeMapping.getJSONObject(i);
					ContentValues values = new ContentValues();
					values.put("ID", answers.getString("ID").toString());
					values.put("QUESTION_ANSWER_TYPE_ID", answers.getString("QUESTION_ANSWER_TYPE_ID").toString());
					values.put("QUESTION_ANSWER_ID", answers.getString("QUESTION_ANSWER_ID").toString());
					db.insert("AnswerTypeMapping", "", values);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			db.close();
		}
	}

	/**
	 * Unlike the other questionnaire inserts, this one runs the helper's deleteAdminStructure
	 * before writing, and it is not part of the refresh in insertIncidentReportDetails.
	 */
	public void insertAdminStructure(JSONObject jsonValue){
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		try {
			// Runs before the null check, so it happens even when the response carries
			// AdminStructure as null.
			incidentReportDBHelper.deleteAdminStructure();
			if (!(jsonValue.get("AdminStructure").equals(null))) {
				JSONArray adminStructureList = jsonValue.getJSONArray("AdminStructure");
				for(int i = 0; i < adminStructureList.length(); i++) {
					JSONObject adminStructure = adminStructureList.getJSONObject(i);
					ContentValues value = new ContentValues();
					value.put("ID", adminStructure.getString("ID").toString());
					value.put("CODE", adminStructure.getString("CODE").toString());
					value.put("NAME", adminStructure.getString("NAME").toString());
					value.put("RECORD_TYPE", adminStructure.getString("RECORD_TYPE").toString());
					value.put("SORT_ORDER", adminStructure.getString("SORT_ORDER").toString());
					value.put("APPLICABLE_OFFICE_VESSEL", adminStructure.getString("APPLICABLE_OFFICE_VESSEL").toString());
					db.insert("AdminStructure", "", value);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			db.close();
		}
	}

	//Fetch Chapter details from local db as an IdNameObject list, headed by a "Select Any" entry
	public ArrayList<IdNameObject> fetchChaptersList() {
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		Cursor cursor = null;
		ArrayList<IdNameObject> chapterModelList = new ArrayList<>();
		try {

			String[] projection = {
					"CHAPTER_ID",
					"QUESTION_SET_ID",
					"CODE",
					"DESCRIPTION",
					"SORT_ORDER"
			};

			// No sort order is passed, so chapters arrive in SQLite's row order, not by
			// SORT_ORDER.
			cursor = db.query(
					"ChaptersList",   // The table to query
					projection,             // The array of columns to return
					null,              // The columns for the WHERE clause
					null,          // The values for the WHERE clause
					null,                   // don't group the rows
					null,                   // don't filter by row groups
					null               // The sort order
			);
			// The placeholder sits at position 0 with id 0, so real chapters start at position 1;
			// on an empty table the list holds only this entry.
			chapterModelList.add(new IdNameObject(0 , "Select Any"));
			if (cursor.moveToFirst()) {
				do {
					chapterModelList.add(new IdNameObject(
							cursor.getInt(cursor.getColumnIndexOrThrow(
									"CHAPTER_ID")),
							cursor.getString(cursor.getColumnIndexOrThrow(
									"DESCRIPTION"))));
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally {
			if(cursor != null)
				cursor.close();
			// The list is fully built at this point, so the connection can close, unlike the
			// cursor-returning methods below.
			db.close();
		}
		return chapterModelList;
	}

	//Delete all incident report database entries
	public void deleteAllEntries(){
		IncidentReportDBHelper incidentReportDBHelper = new IncidentReportDBHelper(mContext);
		incidentReportDBHelper.deleteAllEntries();
	}

	//Fetch Incident header details of a vessel
	public Cursor fetchIncidentHeaderDetails(String vesselId) {
		// Returns a cursor already moved to its first row, or null if the query throws. The
		// database stays open because the cursor still reads from it, so the caller must close the
		// cursor. vesselId is pasted into the SQL as is, so it must be numeric text.
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// LEFT JOIN keeps headers whose type has no chapter row, with DESCRIPTION null; ORDER
			// BY sorts by the status text.
			String query = "SELECT " +
				   "INC.ID, " +
				   "INC.INCIDENT_DATE, " +
				   "INC.INCIDENT_TYPE_ID, " +
				   "INC.VESSEL_OBJECT_ID, " +
				   "INC.LATITUDE, " +
				   "INC.LONGITUDE, " +
				   "INC.Lat_Deg, " +
				   "INC.Lat_Min, " +
				   "INC.Lat_Dir, " +
				   "INC.Long_Deg, " +
				   "INC.Long_Min, " +
				   "INC.Long_Dir, " +
				   "INC.INCIDENT_STATUS, " +
				   "INC.INC_CREATED_BY_ID, " +
				   "CHAP.DESCRIPTION" +
				   " FROM IncidentReportHeader INC " +
				   " LEFT JOIN ChaptersList CHAP " +
				   " ON INC.INCIDENT_TYPE_ID= CHAP.CHAPTER_ID" +
				   " WHERE INC.VESSEL_OBJECT_ID=" + vesselId +
				   " ORDER BY INC.INCIDENT_STATUS";
			cursor = db.rawQuery(query, null);
			// On an empty result moveToFirst returns false and the cursor has zero rows, so
			// callers should check getCount before reading.
			cursor.moveToFirst();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	//Fetch Incident History Header details
	public Cursor fetchHeaderDetails(int rowId) {
		// Same cursor contract as fetchIncidentHeaderDetails, selecting one header by ID and
		// adding INC_CREATED_BY.
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "SELECT " +
					"INC.ID, " +
					"INC.INCIDENT_DATE, " +
					"INC.INCIDENT_TYPE_ID, " +
					"INC.INC_CREATED_BY_ID, " +
					"INC.INC_CREATED_BY, " +
					"INC.VESSEL_OBJECT_ID, " +
					"INC.Lat_Deg, " +
					"INC.Lat_Min, " +
					"INC.Lat_Dir, " +
					"INC.Long_Deg, " +
					"INC.Long_Min, " +
					"INC.Long_Dir, " +
					"INC.INCIDENT_STATUS, " +
					"CHAP.DESCRIPTION" +
					" FROM IncidentReportHeader INC " +
					" LEFT JOIN ChaptersList CHAP " +
					" ON INC.INCIDENT_TYPE_ID= CHAP.CHAPTER_ID" +
					" WHERE INC.ID=" + rowId;
			cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	//Fetch non-active Incident details with vessel names for the History table
	public Cursor fetchIncidentHistory() {
		// Lists every header whose status is not 'A', with chapter description and vessel name.
		// The INNER JOIN on HomeDb.VesselsListEntity drops incidents whose vessel is absent there.
		// INC.ID is also aliased as _id, the column Android's CursorAdapter requires.
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Attaches the HomeDb file from the app's database directory under the alias the query
			// uses; it must precede rawQuery or the table name cannot resolve.
			db.execSQL("attach database ? as HomeDb", new String[]{ mContext.getDatabasePath("HomeDb").getPath() });
			String query = "SELECT DISTINCT " +
				  " INC.ID _id , " +
				  "INC.ID, " +
				  "INC.INCIDENT_DATE, " +
				  "INC.INCIDENT_TYPE_ID, " +
				  "INC.INC_CREATED_BY, " +
				  "INC.INC_CREATED_BY_ID, " +
				  "INC.Lat_Deg, " +
				  "INC.Lat_Min, " +
				  "INC.Lat_Dir, " +
				  "INC.Long_Deg, " +
				  "INC.Long_Min, " +
				  "INC.Long_Dir, " +
				  "INC.VESSEL_OBJECT_ID, " +
				  "INC.INCIDENT_STATUS, " +
				  "CHAP.DESCRIPTION, " +
				  "VSL.Name" +
				  " FROM IncidentReportHeader INC " +
				  " LEFT JOIN ChaptersList CHAP " +
				  " ON INC.INCIDENT_TYPE_ID= CHAP.CHAPTER_ID" +
				  " INNER JOIN HomeDb.VesselsListEntity VSL " +
				  " ON INC.VESSEL_OBJECT_ID= VSL.ObjectId" +
				  " WHERE  INC.INCIDENT_STATUS <> 'A' " +
				  " ORDER BY INC.INCIDENT_STATUS";
			cursor = db.rawQuery(query, null);
			// moveToFirst runs the query while HomeDb is still attached; the detach follows it.
			cursor.moveToFirst();
			db.execSQL("detach database HomeDb");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	//Fetch incident questions and answers against particular chapters
	public ArrayList<QuestionAnswerModel> fetchQuestionAnswerDetails(int incidentHeaderId, int chapterId) {
		// Builds one model per question of the chapter. The answer filter sits in the LEFT JOIN's
		// ON clause, so unanswered questions still appear. Example: chapter 3 has 4 questions and
		// incident 7 has answers for 2, giving 4 models, two with a null answer and ANS_ID read by
		// getInt as 0.
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		ArrayList<QuestionAnswerModel> questionAnswerModels = new ArrayList<>();
		try {
			String query = " SELECT " +
					" QUE._id, " +
					"QUE.QUESTION_ID, " +
					"QUE.QUESTION_STATEMENT, " +
					"ANS.QUESTION_ANSWER, " +
					"ANS.ID ANS_ID" +
					" FROM QuestionsList QUE " +
					" LEFT JOIN AnswersList ANS " +
					" ON QUE.QUESTION_ID= ANS.QUESTION_ID AND INCIDENT_REPORT_ID = " + incidentHeaderId +
					" WHERE QUE.QUESTION_CHAPTER_ID = " + chapterId;
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					questionAnswerModels.add(new QuestionAnswerModel(
							incidentHeaderId,
							cursor.getInt(cursor.getColumnIndexOrThrow(
									"QUESTION_ID")),
							cursor.getInt(cursor.getColumnIndexOrThrow(
									"ANS_ID")),
							cursor.getString(cursor.getColumnIndexOrThrow(
									"QUESTION_STATEMENT")),
							cursor.getString(cursor.getColumnIndexOrThrow(
									"QUESTION_ANSWER"))));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return questionAnswerModels;
	}

	//To insert Incident header details if no data available for Active vessel
	public void insertIncidentReportHeader( String vesselId, String currentDate) {
		// A null vesselId throws NullPointerException here; an empty one does nothing.
		if (!vesselId.isEmpty()) {
			SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
			try {
				// INSERT...SELECT with a COUNT guard creates an active 'A' header only when the
				// vessel has none. Check and insert run as a single statement. currentDate is
				// quoted as an SQL string literal.
				String query = "Insert into IncidentReportHeader" +
						" ( " +
						"VESSEL_OBJECT_ID, INCIDENT_DATE, INCIDENT_STATUS" +
						" ) " +
						" Select " + vesselId +
						",'" + currentDate + "'" +
						", 'A'" + " WHERE ( SELECT COUNT(ID)" +
						" FROM IncidentReportHeader" +
						" where VESSEL_OBJECT_ID =" + vesselId +
						" AND INCIDENT_STATUS ='A')=0";
				db.execSQL(query);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				db.close();
			}
		}
	}

	//To reset answer details of an incident from the questions list of a chapter
	public void insertAnswerList(int headerId, int chapterId){
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		// This delete runs outside the try, so an SQL error here reaches the caller instead of
		// being logged.
		String query = " Delete from  AnswersList" +
				" WHERE INCIDENT_REPORT_ID=" + headerId;
		db.execSQL(query);
		try {
			// The aliases header and quest do not matter: INSERT...SELECT maps columns by position
			// onto INCIDENT_REPORT_ID and QUESTION_ID.
			query = "Insert into AnswersList" +
					" ( " +
					"INCIDENT_REPORT_ID, QUESTION_ID" +
					" ) " +
					" Select " + headerId + " header " +
					",QUESTION_ID quest " +
					" from QuestionsList" +
					" where QUESTION_CHAPTER_ID =" + chapterId;
			db.execSQL(query);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			db.close();
		}
	}

	//To update one field of the active Incident header
	public void updateIncidentHeaderData(String fieldName, String updatedValue, String vesselObjectId, int headerId) {
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			if (fieldName.equals("DATE"))
				values.put("INCIDENT_DATE", updatedValue);
			else if (fieldName.equals("INCIDENT_TYPE"))
				values.put("INCIDENT_TYPE_ID", updatedValue);
			else if (fieldName.equals("LAT_DEG"))
				values.put("Lat_Deg", updatedValue);
			else if (fieldName.equals("LAT_MIN"))
				values.put("Lat_Min", updatedValue);
			else if (fieldName.equals("LAT_DIR"))
				values.put("Lat_Dir", updatedValue);
			else if (fieldName.equals("LONG_DEG"))
				values.put("Long_Deg", updatedValue);
			else if (fieldName.equals("LONG_MIN"))
				values.put("Long_Min", updatedValue);
			else if (fieldName.equals("LONG_DIR"))
				values.put("Long_Dir", updatedValue);
			if (values.size() > 0) {
				// Only the header that is still active ('A') and matches both vessel and id
				// changes, so closed incidents keep their values.
				String selection = "INCIDENT_STATUS = ? " +
							"AND VESSEL_OBJECT_ID = ? " +
							"AND ID = ? ";
				String[] selectionArgs = { String.valueOf('A'), vesselObjectId, String.valueOf(headerId) };
				db.update(
						"IncidentReportHeader",
						values,
						selection,
						selectionArgs);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			db.close();
		}
	}

	//To update answer details in database from questions list
	public void updateAnswer(int incidentReportId, int questionID, String answer) {
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("QUESTION_ANSWER", answer);

		// Which row to update, based on the question and incident report IDs
		String selection = "QUESTION_ID=?" +
				" AND INCIDENT_REPORT_ID=?";
		String[] selectionArgs = { String.valueOf(questionID), String.valueOf(incidentReportId) };

		db.update(
				"AnswersList",
				values,
				selection,
				selectionArgs);
	}

	//Fetch contacts to be notified for an incident
	public ArrayList<ContactsModel> fetchNotificationSummaryDetails(int incidentId){
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		ArrayList<ContactsModel> notificationSummaryList = new ArrayList<>();
		String query =
						"SELECT DISTINCT " +
						"CON.NAME AS CONTACT_NAME , " +
							"CON.SUB_TITLE AS DESIGNATION , " +
							"CON.TYPE_CODE, " +
							"NOTI.REF_ROW_ID AS REF_ROW_ID , " +
							"CASE WHEN (NOTI.IS_SMS_PREVIOUS = 'N') THEN +  NOTI.IS_SMS" +
							" ELSE  NOTI.IS_SMS_PREVIOUS" +
							" END AS IS_SMS, " +

							"CASE WHEN (NOTI.IS_EMAIL_PREVIOUS = 'N') THEN +  NOTI.IS_EMAIL" +
							" ELSE  NOTI.IS_EMAIL_PREVIOUS" +
							" END AS IS_EMAIL" +

							" FROM IncidentNotification NOTI " +
							" INNER JOIN ContactsGroupMapping CON_GROUP_MAP " +
							" ON CON_GROUP_MAP.ID= NOTI.GROUP_MAPPING_ID" +

							" INNER JOIN ContactsList CON " +
							" ON CON.ID= CON_GROUP_MAP.REF_ROW_ID" +
							" AND CON_GROUP_MAP.CONTACT_TYPE_CODE = CON. TYPE_CODE" +

							" WHERE NOTI.INCIDENT_REPORT_ID = " + incidentId +

							" AND(( NOTI.IS_SMS = 'Y' " +
							"OR  NOTI.IS_EMAIL = 'Y' ) " +
							"OR ( NOTI.IS_SMS_PREVIOUS = 'Y' " +
							"OR  NOTI.IS_EMAIL_PREVIOUS = 'Y' ))";
		try {
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					notificationSummaryList.add(new ContactsModel(
							cursor.getString(cursor.getColumnIndexOrThrow(
									"CONTACT_NAME")),
							cursor.getString(cursor.getColumnIndexOrThrow(
									"DESIGNATION")),
							cursor.getString(cursor.getColumnIndexOrThrow(
									"IS_SMS")),
							cursor.getInt(cursor.getColumnIndexOrThrow(
									"REF_ROW_ID")),
							cursor.getString(cursor.getColumnIndexOrThrow(
									"IS_EMAIL"))));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		return notificationSummaryList;
	}

	//Check whether the incident has at least one non-empty answer
	public boolean hasAnswers(int incidentId){
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		String query =" SELECT ID FROM AnswersList" +
				" WHERE INCIDENT_REPORT_ID = " + incidentId +
				" AND IFNULL(QUESTION_ANSWER,'')<>''  limit 1 ";
		try {
			Cursor cursor = db.rawQuery(query, null);
			boolean found = cursor.moveToFirst();
			cursor.close();
			if (found)
				return true;
		}
		catch (Exception ex){
		}
		return false;
	}

	/**
	 * True when the vessel has at least one header with status 'A'; the SQL text is built from
	 * vesselId directly.
	 */
	public boolean hasActiveIncident(String vesselId){
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		String query =" SELECT ID FROM IncidentReportHeader" +
				" WHERE VESSEL_OBJECT_ID = " + vesselId +
				" AND INCIDENT_STATUS = 'A'";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()){
			return true;
		}
		else
			return false;
	}

	//Delete answer and notification list
	public void  deleteAnswerAndNotifyList(int headerId){
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		String query = " Delete from  AnswersList" +
				" WHERE INCIDENT_REPORT_ID=" + headerId;
		db.execSQL(query);
		query = " Delete from  IncidentNotification" +
				" WHERE INCIDENT_REPORT_ID=" + headerId;
		db.execSQL(query);
	}

	//Fetch summary details
	public LinkedHashMap<String, String> fetchIncidentSummaryDetails(int incidentId, String incidentType) {
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		LinkedHashMap<String, String> incidentSummaryDetails = new LinkedHashMap<>();
		try {
			String query = " SELECT DISTINCT " +
					" HEA.INCIDENT_DATE AS Date , " +
					"HEA.Lat_Deg AS Lat_Deg , " +
					"HEA.Lat_Min AS Lat_Min , " +
					"HEA.Lat_Dir AS Lat_Dir , " +
					"HEA.Long_Deg AS Long_Deg , " +
					"HEA.Long_Min AS Long_Min , " +
					"HEA.Long_Dir AS Long_Dir , " +
					"CHAP.DESCRIPTION AS IncidentType , " +
					"QUE.QUESTION_STATEMENT AS QuesStat , " +
					"ANS.QUESTION_ANSWER AS Answer , " +
					"VSL.Name" +
					" FROM IncidentReportHeader HEA " +
					" INNER JOIN HomeDb.VesselsListEntity VSL " +
					" ON HEA.VESSEL_OBJECT_ID= VSL.ObjectId" +
					" LEFT JOIN ChaptersList CHAP " +
					" ON CHAP.CHAPTER_ID= HEA.INCIDENT_TYPE_ID" +
					" LEFT JOIN AnswersList ANS " +
					" ON ANS.INCIDENT_REPORT_ID= HEA.ID" +
					" LEFT JOIN QuestionsList QUE " +
					" ON QUE.QUESTION_ID= ANS.QUESTION_ID" +
						" WHERE HEA.ID = " + incidentId;
			// Attached only after the query text is built but before rawQuery, which needs
			// HomeDb.VesselsListEntity to resolve.
			db.execSQL("attach database ? as HomeDb", new String[]{ mContext.getDatabasePath("HomeDb").getPath() });
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				String latDeg = "";
				String longDeg = "";
				// Example: 12, 30, N becomes 12°30'N; a null part is concatenated as the text
				// null.
				latDeg = cursor.getString(cursor.getColumnIndexOrThrow("Lat_Deg")) + "°" +
						cursor.getString(cursor.getColumnIndexOrThrow("Lat_Min")) + "\'" +
						cursor.getString(cursor.getColumnIndexOrThrow("Lat_Dir"));
				longDeg = cursor.getString(cursor.getColumnIndexOrThrow("Long_Deg")) + "°" +
						cursor.getString(cursor.getColumnIndexOrThrow("Long_Min")) + "\'" +
						cursor.getString(cursor.getColumnIndexOrThrow("Long_Dir"));
				incidentSummaryDetails.put("Vessel Name", cursor.getString(cursor.getColumnIndexOrThrow(
						"Name")));
				incidentSummaryDetails.put("Date Of Incident", cursor.getString(cursor.getColumnIndexOrThrow(
						"Date")));
				incidentSummaryDetails.put("Type Of Incident", cursor.getString(cursor.getColumnIndexOrThrow(
						"IncidentType")));
				incidentSummaryDetails.put("Latitude", latDeg);
				incidentSummaryDetails.put("Longitude", longDeg);
				// The incidentType argument is stored under this key unchanged.
				incidentSummaryDetails.put("Reported By", incidentType);
				// Question text is the key, so two rows with the same statement keep only the last
				// answer. With no answers, the LEFT JOINs give one row whose null key maps to a
				// null answer.
				do {
					incidentSummaryDetails.put(cursor.getString(cursor.getColumnIndexOrThrow(
							"QuesStat")), cursor.getString(cursor.getColumnIndexOrThrow(
								"Answer")));
				}
				while (cursor.moveToNext());
			}
			db.execSQL("detach database HomeDb");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return incidentSummaryDetails;
	}

	/**
	 * Turns every row into a JSONObject keyed by column name, reading each value with getString. A
	 * row with ID 5 and a null answer becomes {"ID":"5","QUESTION_ANSWER":""}. An empty cursor
	 * gives an empty array. The cursor is closed here, so callers must not reuse it.
	 */
	public JSONArray getJsonArray(Cursor cursor){
		resultSet = new JSONArray();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				if (cursor.getColumnName(i) != null) {
					try {
						if (cursor.getString(i) != null) {
							rowObject.put(cursor.getColumnName(i), cursor.getString(i));
						} else {
							rowObject.put(cursor.getColumnName(i), "");
						}
					} catch (Exception e) {
						// A column that fails to convert is left out of that row; the other
						// columns are still written.
						continue;
					}
				}
			}
			resultSet.put(rowObject);
			cursor.moveToNext();
		}
		cursor.close();
		return resultSet;
	}

	/**
	 * Header rows with the given ID, in the text-valued JSON form that getJsonArray produces.
	 */
	public JSONArray getHeaderDataJson(int incidentId)
	{
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		String query = "SELECT HEAD."
				+ "ID, HEAD."
				+ "VESSEL_OBJECT_ID, HEAD."
				+ "INCIDENT_TYPE_ID, HEAD."
				+ "INCIDENT_DATE, HEAD."
				+ "INCIDENT_STATUS, HEAD."
				+ "Lat_Deg, HEAD."
				+ "Lat_Min, HEAD."
				+ "Lat_Dir, HEAD."
				+ "Long_Deg, HEAD."
				+ "Long_Min, HEAD."
				+ "Long_Dir" +
				" FROM IncidentReportHeader HEAD " +
				" WHERE HEAD.ID = " + incidentId;
		Cursor cursor = db.rawQuery(query, null);
		resultSet = new JSONArray();
		resultSet = getJsonArray(cursor);
		return resultSet;
	}

	public  JSONArray getQuesAnsJson(int incidentId)
	{
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		// The status test sits in the LEFT JOIN's ON clause and only header-side columns could be
		// affected; since only ANS columns are selected, all of the incident's answers are
		// returned whatever its status.
		String query = "SELECT ANS."
				+ "ID, ANS."
				+ "INCIDENT_REPORT_ID, ANS."
				+ "QUESTION_ID, ANS."
				+ "QUESTION_ANSWER" +
				" FROM AnswersList ANS " +
				" LEFT JOIN IncidentReportHeader HEAD " +
				" ON HEAD.ID = ANS.INCIDENT_REPORT_ID" +
				" AND HEAD.INCIDENT_STATUS = 'A'" +
				" WHERE ANS.INCIDENT_REPORT_ID = " + incidentId;
		Cursor cursor = db.rawQuery(query, null);
		resultSet = new JSONArray();
		resultSet = getJsonArray(cursor);
		return resultSet;
	}

	/**
	 * Picks the previous flag when it is 'Y', otherwise the current one: previous 'Y', current 'N'
	 * gives 'Y'; previous 'N', current 'Y' gives 'Y'. The row filter matches
	 * fetchNotificationSummaryDetails.
	 */
	public JSONArray getNotifyListJson(int incidentId){
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		String query =
				"SELECT NOTI." +
				"ID," + " NOTI." +
				"INCIDENT_REPORT_ID," + " NOTI." +
				"GROUP_MAPPING_ID, " +
				"CASE WHEN (NOTI.IS_SMS_PREVIOUS = 'Y') THEN +  NOTI.IS_SMS_PREVIOUS" +
				" ELSE  NOTI.IS_SMS" +
				" END AS IS_SMS, " +

				"CASE WHEN (NOTI.IS_EMAIL_PREVIOUS = 'Y') THEN +  NOTI.IS_EMAIL_PREVIOUS" +
				" ELSE  NOTI.IS_EMAIL" +
				" END AS IS_EMAIL" +

				" FROM IncidentNotification NOTI " +

				" WHERE NOTI.INCIDENT_REPORT_ID = " + incidentId +

				" AND ((NOTI.IS_SMS = 'Y' " +
				"OR NOTI.IS_SMS_PREVIOUS = 'Y') " +
				"OR (NOTI.IS_EMAIL = 'Y' " +
				"OR NOTI.IS_EMAIL_PREVIOUS = 'Y'))";
		Cursor cursor = db.rawQuery(query, null);
		resultSet = new JSONArray();
		resultSet = getJsonArray(cursor);
		return resultSet;
	}

	/**
	 * One-element array holding UserId and DeviceId as strings, the same pair
	 * insertIncidentReportDetails posts.
	 */
	public JSONArray getUserDataJson(){
		resultSet = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("UserId", String.valueOf(sessionManager.getUserID()) );
			obj.put("DeviceId", String.valueOf(sessionManager.getDeviceID()) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		resultSet.put(obj);
		return resultSet;
	}

	//To insert header details in Incident table; rowId 0 clears all headers first
	public ArrayList<String> insertIncidentHeaderData(JSONObject jsonValue, int rowId)
	{
		// The delete runs outside the try, so the old header rows are removed even when ReportHD
		// later turns out null.
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		ArrayList<String> headerValues = new ArrayList<>();
		if (rowId == 0) {
			String query = " Delete from  IncidentReportHeader";
			db.execSQL(query);
		}
		else {
			String query = " Delete from  IncidentReportHeader" +
					" WHERE ID=" + rowId;
			db.execSQL(query);
		}
		try {
			if (!(jsonValue.get("ReportHD").equals(null))) {
				JSONArray reportHeaders = jsonValue.getJSONArray("ReportHD");
				for(int i = 0; i < reportHeaders.length(); i++) {
					JSONObject incidentHeader = reportHeaders.getJSONObject(i);
					ContentValues values = new ContentValues();
					values.put("ID", incidentHeader.getString("ID").toString());
					values.put("VESSEL_OBJECT_ID", incidentHeader.getString("VESSEL_OBJECT_ID").toString());
					values.put("INCIDENT_DATE", incidentHeader.getString("INCIDENT_DATE").toString());
					values.put("INCIDENT_TYPE_ID", incidentHeader.getString("INCIDENT_TYPE_ID").toString());
					values.put("LATITUDE", incidentHeader.getString("LATITUDE").toString());
					values.put("LONGITUDE", incidentHeader.getString("LONGITUDE").toString());
					values.put("Lat_Deg", incidentHeader.getString("Lat_Deg").toString());
					values.put("Lat_Min", incidentHeader.getString("Lat_Min").toString());
					values.put("Lat_Dir", incidentHeader.getString("Lat_Dir").toString());
					values.put("Long_Deg", incidentHeader.getString("Long_Deg").toString());
					values.put("Long_Min", incidentHeader.getString("Long_Min").toString());
					values.put("Long_Dir", incidentHeader.getString("Long_Dir").toString());
					values.put("INCIDENT_STATUS", incidentHeader.getString("INCIDENT_STATUS").toString());
					values.put("INC_CREATED_BY", incidentHeader.getString("INC_CREATED_BY").toString());
					values.put("INC_CREATED_BY_ID", incidentHeader.getString("INC_CREATED_BY_ID").toString());
					db.insert("IncidentReportHeader", "", values);
					// Each header's triple is inserted at the front, so the last header comes
					// first. Two headers give [id2, createdById2, createdBy2, id1, createdById1,
					// createdBy1]. With no headers the list is empty.
					headerValues.add(0, incidentHeader.getString("ID").toString());
					headerValues.add(1, incidentHeader.getString("INC_CREATED_BY_ID").toString());
					headerValues.add(2, incidentHeader.getString("INC_CREATED_BY").toString());
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			db.close();
		}
		return headerValues;
	}

	//To insert Questions and Answers in Answer table
	public void insertQuesAnsData(JSONObject jsonValue) {
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		String query = " Delete from  AnswersList";
		db.execSQL(query);
		try {
			if (!(jsonValue.get("ReportDT").equals(null))) {
				JSONArray question = jsonValue.getJSONArray("ReportDT");
				for(int i = 0; i < question.length(); i++) {
					JSONObject quesAns = question.getJSONObject(i);
					ContentValues values = new ContentValues();
					values.put("ID", quesAns.getString("ID").toString());
					values.put("INCIDENT_REPORT_ID", quesAns.getString("INCIDENT_REPORT_ID").toString());
					values.put("QUESTION_ID", quesAns.getString("QUESTION_ID").toString());
					values.put("QUESTION_ANSWER", quesAns.getString("QUESTION_ANSWER").toString());
					db.insert("AnswersList", "", values);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			db.close();
		}
	}


	//To insert Notifications in database; server flags are kept as the previous ones
	public void insertNotificationData(JSONObject jsonValue) {
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		String query = " Delete from  IncidentNotification";
		db.execSQL(query);
		try {
			if (!(jsonValue.get("ReportGroupMapping").equals(null))) {
				JSONArray notification = jsonValue.getJSONArray("ReportGroupMapping");
				for(int i = 0; i < notification.length(); i++) {
					JSONObject notify = notification.getJSONObject(i);
					ContentValues values = new ContentValues();
					values.put("ID", notify.getString("ID").toString());
					values.put("INCIDENT_REPORT_ID", notify.getString("INCIDENT_REPORT_ID").toString());
					values.put("REF_ROW_ID", notify.getString("REF_ROW_ID").toString());
					values.put("GROUP_MAPPING_ID", notify.getString("GROUP_MAPPING_ID").toString());
					values.put("IS_SMS_PREVIOUS", notify.getString("IS_SMS").toString());
					values.put("IS_EMAIL_PREVIOUS", notify.getString("IS_EMAIL").toString());
					values.put("IS_SMS", "N");
					values.put("IS_EMAIL", "N");
					db.insert("IncidentNotification", "", values);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			db.close();
		}
	}

	//Delete incident data from local db; incidentId 0 deletes all incidents
	public void deleteIncidentData(int incidentId){
		// Example: incidentId 15 makes the literal test 15=0 false, so only rows for 15 go;
		// incidentId 0 makes 0=0 true and every row is deleted. Answers and notifications are
		// removed before the header they point to.
		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		try {
			String query = " Delete from  IncidentNotification" +
					" WHERE " + incidentId + "=0 or INCIDENT_REPORT_ID" +
					"=" + incidentId;
			db.execSQL(query);
			query = " Delete from  AnswersList" +
					" WHERE " + incidentId + "=0 or INCIDENT_REPORT_ID" +
					"=" + incidentId;
			db.execSQL(query);
			query = " Delete from  IncidentReportHeader" +
					" WHERE " + incidentId + "=0 or ID" +
					"=" + incidentId;
			db.execSQL(query);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			db.close();
		}
	}

	/**
	 * Asynchronous: the call returns at once, and Volley delivers the reply later on the main
	 * thread. A new RequestQueue is created on every call. Answers, notifications and admin
	 * structure are not refreshed here.
	 */
	public void insertIncidentReportDetails(){
		JSONObject userObj = new JSONObject();
		try {
			userObj.put("UserId", String.valueOf(sessionManager.getUserID()) );
			userObj.put("DeviceId", String.valueOf(sessionManager.getDeviceID()) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final RequestQueue mVolleyQueue = Volley.newRequestQueue(mContext);
		Log.d ("url", AppConfig.URL_FETCH_QUESTIONAIRE   );
		Log.d ("params", userObj.toString()  );

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
				AppConfig.URL_FETCH_QUESTIONAIRE, userObj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							//Replace the local questionnaire data with the one from the server
							deleteAllEntries();
							insertChaptersList(jsonObject);
							insertQuestionsList(jsonObject);
							insertAnswerMapping(jsonObject);
							insertIncidentHeaderData(jsonObject, 0);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("PANDA", "Error: " + error.getMessage());
			}
		});
		// Each attempt gets a 250000 ms timeout, with Volley's default retry count and backoff.
		req.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mVolleyQueue.add(req);

	}

	//Fetch latitude and longitude for a vessel
	public ArrayList<VesselModel> getLatitudeAndLongitude(String vesselId){
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		ArrayList<VesselModel>lat_lang = new ArrayList<>();
		String query =" SELECT  VesselObjectId" +
				",Lat_Deg" +
				",Lat_Min" +
				",Lat_Dir" +
				",Long_Deg" +
				",Long_Min" +
				",Long_Dir" +
				" FROM VesselPositionsEntity" +
				" WHERE VesselObjectId = " + vesselId;
		db.execSQL("attach database ? as VesselPositionDb", new String[]{ mContext.getDatabasePath("VesselPositionDb").getPath() });
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				lat_lang.add(new VesselModel(

						cursor.getString(cursor.getColumnIndexOrThrow(
								"Lat_Deg")),
						cursor.getString(cursor.getColumnIndexOrThrow(
								"Lat_Min")),
						cursor.getString(cursor.getColumnIndexOrThrow(
								"Lat_Dir")),
						cursor.getString(cursor.getColumnIndexOrThrow(
								"Long_Deg")),
						cursor.getString(cursor.getColumnIndexOrThrow(
								"Long_Min")),
						cursor.getString(cursor.getColumnIndexOrThrow(
								"Long_Dir"))));
			}
			while (cursor.moveToNext());
		}
		db.execSQL("detach database VesselPositionDb");
		return lat_lang;
	}

	//Fetch Owner Id for a vessel
	public ArrayList<VesselModel> getOwnerId(int vesselId){
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		ArrayList<VesselModel> vesselIdOwnerId = new ArrayList<>();
		String query =" SELECT  OwnerId" +
				" FROM VesselsListEntity" +
				" WHERE ObjectId = " + vesselId;
		db.execSQL("attach database ? as HomeDb", new String[]{ mContext.getDatabasePath("HomeDb").getPath() });
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				vesselIdOwnerId.add(new VesselModel(
						String.valueOf(vesselId),
						"",
						cursor.getString(cursor.getColumnIndexOrThrow(
								"OwnerId")),""));
			}
			while (cursor.moveToNext());
		}
		db.close();
		return vesselIdOwnerId;
	}

	//Update Report Header ID for Incident Report
	public void updateHeaderId(int oldHeaderId, int headerId) {

		SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("INCIDENT_REPORT_ID", headerId);
		String selection = "INCIDENT_REPORT_ID" +
				"=? ";
		String[] selectionArgs = { String.valueOf(oldHeaderId) };
		db.update(
				"AnswersList",
				values,
				selection,
				selectionArgs);

		values = new ContentValues();
		values.put("INCIDENT_REPORT_ID", headerId);
		selection = "INCIDENT_REPORT_ID" +
				"=? ";
		db.update(
				"IncidentNotification",
				values,
				selection,
				selectionArgs);
	}

	/**
	 * Headers of one vessel created by one user, with no status filter and no ordering; same
	 * cursor contract as fetchIncidentHeaderDetails, so the caller closes it and null means the
	 * query threw.
	 */
	public Cursor fetchHeaderDetailsOfVessel(String vesselId, int userId) {
		SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "SELECT " +
					"INC.ID, " +
					"INC.INCIDENT_DATE, " +
					"INC.INCIDENT_TYPE_ID, " +
					"INC.INC_CREATED_BY_ID, " +
					"INC.INC_CREATED_BY, " +
					"INC.VESSEL_OBJECT_ID, " +
					"INC.Lat_Deg, " +
					"INC.Lat_Min, " +
					"INC.Lat_Dir, " +
					"INC.Long_Deg, " +
					"INC.Long_Min, " +
					"INC.Long_Dir, " +
					"INC.INCIDENT_STATUS, " +
					"CHAP.DESCRIPTION" +
					" FROM IncidentReportHeader INC " +
					" LEFT JOIN ChaptersList CHAP " +
					" ON INC.INCIDENT_TYPE_ID= CHAP.CHAPTER_ID" +
					" WHERE INC.VESSEL_OBJECT_ID=" + vesselId +
					" AND INC.INC_CREATED_BY_ID=" + userId;
			cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	public void fetchUserName() {

	}
}
