/*
 * Creates and maintains one SQLite database with twelve tables for the incident questionnaire,
 * report headers, answers, notifications and the contact directory. SQLiteOpenHelper calls
 * onCreate when the file has no schema yet, and onCreate runs each CREATE statement in array
 * order. On any version change, up or down, every table listed in TABLES is dropped and the schema
 * is rebuilt, so all stored rows are lost. deleteAdminStructure and deleteAllEntries empty tables
 * before a refresh writes them again; the first leaves the shared connection open, the second
 * closes it.
 */
package sqlHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Incident report tables and the contact directory tables. They share one database file because
 * the notification queries join them.
 */
public class IncidentReportDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and lowering it
     * calls onDowngrade; both discard every row in the file.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * File name the helper opens in the app's database directory.
     */
    public static final String DATABASE_NAME = "IncidentReportDb";

    /**
     * Each type suffix carries its own leading space, so "CODE" + TEXT_TYPE yields "CODE TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    /**
     * Goes between column definitions; the last column of each table has none before its closing
     * parenthesis.
     */
    private static final String COMMA_SEP = ",";

    /**
     * onUpgrade drops exactly these tables, so this list must name every table in
     * SQL_CREATE_ENTRIES; a table left out would survive the drop, and its CREATE TABLE would then
     * fail because the table already exists.
     */
    private static final String[] TABLES = {"ChaptersList", "QuestionsList", "AnswerTypeMapping",
            "AdminStructure", "IncidentReportHeader", "AnswersList", "IncidentNotification",
            "ContactsGroup", "ContactsList", "FieldsList", "ContactDetails", "ContactsGroupMapping"};

    /**
     * Most tables use _id INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, and keep
     * the server's identifier in a separate ID column. IncidentReportHeader, AnswersList and
     * ContactsList key on ID, PKEY and PKEY_ID instead. Example: the first entry expands to
     * "CREATE TABLE ChaptersList (_id INTEGER PRIMARY KEY,CHAPTER_ID INTEGER,QUESTION_SET_ID
     * INTEGER,CODE TEXT,DESCRIPTION TEXT,SORT_ORDER INTEGER )".
     */
    private static final String[] SQL_CREATE_ENTRIES = {
            "CREATE TABLE ChaptersList (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "CHAPTER_ID" + INT_TYPE + COMMA_SEP +
                    "QUESTION_SET_ID" + INT_TYPE + COMMA_SEP +
                    "CODE" + TEXT_TYPE + COMMA_SEP +
                    "DESCRIPTION" + TEXT_TYPE + COMMA_SEP +
                    "SORT_ORDER" + INT_TYPE +
                    " )",
            "CREATE TABLE QuestionsList (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "QUESTION_ID" + INT_TYPE + COMMA_SEP +
                    "QUESTION_SET_ID" + INT_TYPE + COMMA_SEP +
                    "QUESTION_CHAPTER_ID" + INT_TYPE + COMMA_SEP +
                    "SERIAL_NUMBER" + TEXT_TYPE + COMMA_SEP +
                    "QUESTION_STATEMENT" + TEXT_TYPE + COMMA_SEP +
                    "QUESTION_ANSWER_TYPE_ID" + INT_TYPE + COMMA_SEP +
                    "SORT_ORDER" + INT_TYPE +
                    " )",
            "CREATE TABLE AnswerTypeMapping (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "ID" + INT_TYPE + COMMA_SEP +
                    "QUESTION_ANSWER_TYPE_ID" + INT_TYPE + COMMA_SEP +
                    "QUESTION_ANSWER_ID" + INT_TYPE +
                    " )",
            "CREATE TABLE AdminStructure (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "ID" + INT_TYPE + COMMA_SEP +
                    "CODE" + TEXT_TYPE + COMMA_SEP +
                    "NAME" + TEXT_TYPE + COMMA_SEP +
                    "RECORD_TYPE" + TEXT_TYPE + COMMA_SEP +
                    "SORT_ORDER" + INT_TYPE + COMMA_SEP +
                    "APPLICABLE_OFFICE_VESSEL" + TEXT_TYPE +
                    " )",
            // ID is generated for a local draft and given by the server for fetched reports.
            "CREATE TABLE IncidentReportHeader (" +
                    "ID INTEGER PRIMARY KEY" + COMMA_SEP +
                    "VESSEL_OBJECT_ID" + INT_TYPE + COMMA_SEP +
                    "INCIDENT_DATE" + TEXT_TYPE + COMMA_SEP +
                    "INCIDENT_TYPE_ID" + INT_TYPE + COMMA_SEP +
                    "LATITUDE" + TEXT_TYPE + COMMA_SEP +
                    "LONGITUDE" + TEXT_TYPE + COMMA_SEP +
                    "Lat_Deg" + TEXT_TYPE + COMMA_SEP +
                    "Lat_Min" + TEXT_TYPE + COMMA_SEP +
                    "Lat_Dir" + TEXT_TYPE + COMMA_SEP +
                    "Long_Deg" + TEXT_TYPE + COMMA_SEP +
                    "Long_Min" + TEXT_TYPE + COMMA_SEP +
                    "Long_Dir" + TEXT_TYPE + COMMA_SEP +
                    "INCIDENT_STATUS" + TEXT_TYPE + COMMA_SEP +
                    "INC_CREATED_BY" + TEXT_TYPE + COMMA_SEP +
                    "INC_CREATED_BY_ID" + INT_TYPE +
                    " )",
            // ID is the server's id and stays null for answers made on the device.
            "CREATE TABLE AnswersList (" +
                    "PKEY INTEGER PRIMARY KEY" + COMMA_SEP +
                    "ID" + INT_TYPE + COMMA_SEP +
                    "INCIDENT_REPORT_ID" + INT_TYPE + COMMA_SEP +
                    "QUESTION_ID" + INT_TYPE + COMMA_SEP +
                    "QUESTION_ANSWER" + TEXT_TYPE +
                    " )",
            "CREATE TABLE IncidentNotification (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "ID" + INT_TYPE + COMMA_SEP +
                    "INCIDENT_REPORT_ID" + INT_TYPE + COMMA_SEP +
                    "REF_ROW_ID" + INT_TYPE + COMMA_SEP +
                    "GROUP_MAPPING_ID" + INT_TYPE + COMMA_SEP +
                    "IS_SMS" + TEXT_TYPE + COMMA_SEP +
                    "IS_EMAIL" + TEXT_TYPE + COMMA_SEP +
                    "IS_SMS_PREVIOUS" + TEXT_TYPE + COMMA_SEP +
                    "IS_EMAIL_PREVIOUS" + TEXT_TYPE +
                    " )",
            "CREATE TABLE ContactsGroup (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "ID" + INT_TYPE + COMMA_SEP +
                    "PARENT_ID" + INT_TYPE + COMMA_SEP +
                    "CODE" + TEXT_TYPE + COMMA_SEP +
                    "NAME" + TEXT_TYPE + COMMA_SEP +
                    "COUNT" + INT_TYPE +
                    " )",
            "CREATE TABLE ContactsList (" +
                    "PKEY_ID INTEGER PRIMARY KEY" + COMMA_SEP +
                    "ID" + INT_TYPE + COMMA_SEP +
                    "NAME" + TEXT_TYPE + COMMA_SEP +
                    "SUB_TITLE" + TEXT_TYPE + COMMA_SEP +
                    "TYPE_CODE" + TEXT_TYPE +
                    " )",
            "CREATE TABLE FieldsList (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "ID" + INT_TYPE + COMMA_SEP +
                    "CODE" + TEXT_TYPE + COMMA_SEP +
                    "NAME" + TEXT_TYPE + COMMA_SEP +
                    "FIELD_GROUP_ID" + INT_TYPE + COMMA_SEP +
                    "GROUP_CODE" + TEXT_TYPE +
                    " )",
            "CREATE TABLE ContactDetails (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "ID" + INT_TYPE + COMMA_SEP +
                    "CONTACT_ID" + INT_TYPE + COMMA_SEP +
                    "FIELD_ID" + INT_TYPE + COMMA_SEP +
                    "IS_DEFAULT" + TEXT_TYPE + COMMA_SEP +
                    "VALUE" + TEXT_TYPE + COMMA_SEP +
                    "TYPE_CODE" + TEXT_TYPE +
                    " )",
            "CREATE TABLE ContactsGroupMapping (" +
                    "_id INTEGER PRIMARY KEY" + COMMA_SEP +
                    "ID" + INT_TYPE + COMMA_SEP +
                    "PARENT_GROUP_ID" + INT_TYPE + COMMA_SEP +
                    "CONTACT_GROUP_ID" + INT_TYPE + COMMA_SEP +
                    "CONTACT_TYPE_CODE" + TEXT_TYPE + COMMA_SEP +
                    "STRUCTURE" + TEXT_TYPE + COMMA_SEP +
                    "VESSEL_OBJECT_ID" + INT_TYPE + COMMA_SEP +
                    "REF_ROW_ID" + INT_TYPE +
                    " )"
    };

    /**
     * Nothing is opened here. The file and its schema are created on the first getReadableDatabase
     * or getWritableDatabase call, and the null factory gives default cursors.
     */
    public IncidentReportDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once per new database file. SQLiteOpenHelper wraps this in a transaction and
        // records the version only afterwards, so if a statement throws, nothing is kept and
        // creation is attempted again on the next open.
        for (String sql : SQL_CREATE_ENTRIES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored, so every version change drops all twelve tables,
        // local drafts and answers included. IF EXISTS keeps the drop from failing for a table
        // that was never created.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Rebuilds the schema inside the same transaction that the helper opened for the upgrade.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A lower stored version is handled like a higher one. Without this override, the
        // SQLiteOpenHelper default throws on downgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * The caller keeps using the same cached database object for its inserts, so it is not
     * closed here.
     */
    public void deleteAdminStructure() {
        // getWritableDatabase returns the helper's cached instance, and a DELETE with no WHERE
        // clause removes every row.
        getWritableDatabase().execSQL("Delete from  AdminStructure");
    }

    /**
     * Clears what the questionnaire refresh writes again: chapters, questions, answer types and
     * the report headers. Answers, notifications, admin structure and contacts are kept.
     */
    public void deleteAllEntries() {
        // The four deletes below run as separate statements, not in one transaction, so an
        // exception stops the remaining ones.
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("Delete from  ChaptersList");
            db.execSQL("Delete from  QuestionsList");
            db.execSQL("Delete from  AnswerTypeMapping");
            db.execSQL("Delete from  IncidentReportHeader");
        } finally {
            // Closes the helper's cached connection, so the next getWritableDatabase call opens a
            // new one.
            db.close();
        }
    }
}
