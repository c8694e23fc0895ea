/*
 * Holds the SQLite table and column names used by the incident report code, with one nested class
 * per table. Queries and the header list adapter refer to these constants instead of repeating the
 * strings. Each nested class is abstract and holds only static constants. Implementing BaseColumns
 * adds the standard _ID and _COUNT names next to each table's own key column, such as ID,
 * QUESTION_ID or CHAPTER_ID. Several column strings repeat across tables with the same spelling.
 */
package incidentreport;

import android.provider.BaseColumns;

public class IncidentReportContract {

    /**
     * Maps a question answer to an answer type; QUESTION_ANSWER_TYPE_ID has the same column name
     * as in QuestionsList.
     */
    public static abstract class AnswerTypeMapping implements BaseColumns {
        public static final String TABLE_NAME = "AnswerTypeMapping";
        public static final String COLUMN_NAME_ID = "ID";
        public static final String COLUMN_NAME_QUESTION_ANSWER_ID = "QUESTION_ANSWER_ID";
        public static final String COLUMN_NAME_QUESTION_ANSWER_TYPE_ID = "QUESTION_ANSWER_TYPE_ID";

        public static final String COLUMN_NAME_ANSWER_MAPPING_NULLABLE = "";
    }

    /**
     * Stores notification choices per report. Email and SMS each have a previous column and a
     * current column, and the current ones are named plain IS_EMAIL and IS_SMS, so the constant
     * names and column names differ.
     */
    public static abstract class IncidentNotification implements BaseColumns {
        public static final String TABLE_NAME = "IncidentNotification";
        public static final String COLUMN_NAME_ID = "ID";
        /**
         * Same column string as AnswersList.COLUMN_NAME_INCIDENT_HEADER_ID, although the constant
         * says header and the column says report.
         */
        public static final String COLUMN_NAME_INCIDENT_HEADER_ID = "INCIDENT_REPORT_ID";
        public static final String COLUMN_NAME_IS_EMAIL_PREVIOUS = "IS_EMAIL_PREVIOUS";
        public static final String COLUMN_NAME_IS_EMAIL_CURRENT = "IS_EMAIL";
        public static final String COLUMN_NAME_IS_SMS_PREVIOUS = "IS_SMS_PREVIOUS";
        public static final String COLUMN_NAME_IS_SMS_CURRENT = "IS_SMS";
        public static final String COLUMN_NAME_GROUP_MAPPING_ID = "GROUP_MAPPING_ID";
        public static final String COLUMN_NAME_REF_ROW_ID = "REF_ROW_ID";

        public static final String COLUMN_NAME_INCIDENT_NOTIFICATION_NULLABLE = "";
    }

    /**
     * FIELD_GROUP_ID and GROUP_CODE describe the field's group, one by id and one by code.
     */
    public static abstract class FieldsList implements BaseColumns {
        public static final String TABLE_NAME = "FieldsList";
        public static final String COLUMN_NAME_ID = "ID";
        public static final String COLUMN_NAME_CODE = "CODE";
        public static final String COLUMN_NAME_NAME = "NAME";
        public static final String COLUMN_NAME_FIELD_GROUP_ID = "FIELD_GROUP_ID";
        public static final String COLUMN_GROUP_CODE = "GROUP_CODE";

        public static final String COLUMN_NAME_FIELDS_LIST_NULLABLE = "";
    }

    /**
     * The column for COLUMN_NAME_GROUP_ID is CONTACT_GROUP_ID and the one for
     * COLUMN_NAME_TYPE_CODE is CONTACT_TYPE_CODE, so the constant names drop the CONTACT prefix.
     */
    public static abstract class ContactsGroupMapping implements BaseColumns {
        public static final String TABLE_NAME = "ContactsGroupMapping";
        public static final String COLUMN_NAME_ID = "ID";
        public static final String COLUMN_NAME_PARENT_GROUP_ID = "PARENT_GROUP_ID";
        public static final String COLUMN_NAME_GROUP_ID = "CONTACT_GROUP_ID";
        public static final String COLUMN_NAME_TYPE_CODE = "CONTACT_TYPE_CODE";
        public static final String COLUMN_NAME_STRUCTURE = "STRUCTURE";
        public static final String COLUMN_NAME_VESSEL_OBJECT_ID = "VESSEL_OBJECT_ID";
        public static final String COLUMN_NAME_REF_ROW_ID = "REF_ROW_ID";

        public static final String COLUMN_NAME_CONTACTS_MAPPING_NULLABLE = "";
    }

    /**
     * The class is named ContactList but the table is ContactsList, so queries must use TABLE_NAME
     * rather than the class name.
     */
    public static abstract class ContactList implements BaseColumns {

        public static final String TABLE_NAME = "ContactsList";

        public static final String COLUMN_NAME_ID = "ID";
        public static final String COLUMN_NAME_NAME = "NAME";
        public static final String COLUMN_NAME_SUB_TITLE = "SUB_TITLE";
        /**
         * ID, NAME, SUB_TITLE and TYPE_CODE have the same order and meaning of names as the id,
         * text, subTitle and typeCode fields of ContactListAdapter.Item.
         */
        public static final String COLUMN_NAME_TYPE_CODE = "TYPE_CODE";

        /**
         * A second key-style column, PKEY_ID, kept separate from ID.
         */
        public static final String COLUMN_ID = "PKEY_ID";

        public static final String COLUMN_NAME_CONTACTS_LIST_NULLABLE = "";
    }

    /**
     * Its ID, PARENT_ID, CODE, NAME and COUNT columns are the same set as the ContactsModel
     * constructor that takes parentId, id, code, name and count.
     */
    public static abstract class ContactsGroup implements BaseColumns {
        public static final String TABLE_NAME = "ContactsGroup";
        public static final String COLUMN_NAME_ID = "ID";
        public static final String COLUMN_NAME_PARENT_ID = "PARENT_ID";
        public static final String COLUMN_NAME_CODE = "CODE";
        public static final String COLUMN_NAME_NAME = "NAME";
        public static final String COLUMN_NAME_COUNT = "COUNT";

        public static final String COLUMN_NAME_CONTACTS_GROUP_NULLABLE = "";
    }
    /**
     * Keyed by QUESTION_ID rather than ID. Each row names its chapter, question set and answer
     * type, and has SERIAL_NUMBER and SORT_ORDER as separate columns.
     */
    public static abstract class QuestionsList implements BaseColumns {
        public static final String TABLE_NAME = "QuestionsList";
        public static final String COLUMN_NAME_QUESTION_ID="QUESTION_ID";
        public static final String COLUMN_NAME_QUESTION_CHAPTER_ID="QUESTION_CHAPTER_ID";
        public static final String COLUMN_NAME_QUESTION_SET_ID="QUESTION_SET_ID";
        public static final String COLUMN_NAME_QUESTION_ANSWER_TYPE_ID="QUESTION_ANSWER_TYPE_ID";
        public static final String COLUMN_NAME_SERIAL_NUMBER="SERIAL_NUMBER";
        public static final String COLUMN_NAME_QUESTION_STATEMENT="QUESTION_STATEMENT";
        public static final String COLUMN_NAME_SORT_ORDER="SORT_ORDER";

        public static final String COLUMN_NAME_QUESTIONS_LIST_NULLABLE = "";
    }

    /**
     * Keyed by CHAPTER_ID; its QUESTION_SET_ID and SORT_ORDER columns have the same names as in
     * QuestionsList.
     */
    public static abstract class ChaptersList implements BaseColumns {
        public static final String TABLE_NAME = "ChaptersList";
        public static final String COLUMN_NAME_CHAPTER_ID="CHAPTER_ID";
        public static final String COLUMN_NAME_QUESTION_SET_ID="QUESTION_SET_ID";
        public static final String COLUMN_NAME_DESCRIPTION="DESCRIPTION";
        public static final String COLUMN_NAME_SORT_ORDER="SORT_ORDER";
        public static final String COLUMN_NAME_CODE="CODE";

        public static final String COLUMN_NAME_CHAPTERS_LIST_NULLABLE = "";
    }

    /**
     * IncidentHeaderListCursorAdapter reads the INCIDENT_DATE and INC_CREATED_BY columns through
     * COLUMN_NAME_DATE and COLUMN_NAME_INC_CREATED_BY. The creator is stored both as a name and as
     * an id.
     */
    public static abstract class IncidentReportHeader implements BaseColumns {
        public static final String TABLE_NAME = "IncidentReportHeader";
        public static final String COLUMN_NAME_ID = "ID";
        public static final String COLUMN_NAME_INCIDENT_TYPE_ID = "INCIDENT_TYPE_ID";
        public static final String COLUMN_NAME_DATE = "INCIDENT_DATE";
        public static final String COLUMN_NAME_INC_CREATED_BY = "INC_CREATED_BY";
        public static final String COLUMN_NAME_INC_CREATED_BY_ID = "INC_CREATED_BY_ID";
        public static final String COLUMN_NAME_STATUS = "INCIDENT_STATUS";
        public static final String COLUMN_NAME_VESSEL_OBJECT_ID = "VESSEL_OBJECT_ID";
        /**
         * Position is kept split into direction, degrees and minutes for each axis, and also in
         * the single LATITUDE and LONGITUDE columns. These six names use mixed case, and SQLite
         * matches column names without regard to case.
         */
        public static final String COLUMN_NAME_LONG_DIR = "Long_Dir";
        public static final String COLUMN_NAME_LONG_DEG = "Long_Deg";
        public static final String COLUMN_NAME_LONG_MIN = "Long_Min";
        public static final String COLUMN_NAME_LAT_DIR = "Lat_Dir";
        public static final String COLUMN_NAME_LAT_DEG = "Lat_Deg";
        public static final String COLUMN_NAME_LAT_MIN = "Lat_Min";
        public static final String COLUMN_NAME_LATITUDE = "LATITUDE";
        public static final String COLUMN_NAME_LONGITUDE = "LONGITUDE";

        public static final String COLUMN_NAME_INCIDENT_HEADER_NULLABLE = "";

    }

    /**
     * Each row carries QUESTION_ANSWER together with QUESTION_ID and INCIDENT_REPORT_ID; PKEY is a
     * separate column from ID.
     */
    public static abstract class AnswersList implements BaseColumns {
        public static final String TABLE_NAME = "AnswersList";
        public static final String COLUMN_NAME_ID = "ID";
        public static final String COLUMN_NAME_INCIDENT_HEADER_ID = "INCIDENT_REPORT_ID";
        public static final String COLUMN_NAME_ANSWER = "QUESTION_ANSWER";
        public static final String COLUMN_NAME_QUESTION_ID = "QUESTION_ID";
        public static final String COLUMN_NAME_PKEY_ID = "PKEY";

        public static final String COLUMN_NAME_ANSWER_LIST_NULLABLE = "";
    }

    //Admin Structure
    public static abstract class AdminStructure implements BaseColumns{
        /**
         * Holds named and coded entries with their own SORT_ORDER and RECORD_TYPE columns, plus an
         * APPLICABLE_OFFICE_VESSEL column.
         */
        public static  final String TABLE_NAME = "AdminStructure";
        public static final String COLUMN_NAME_ID = "ID";
        public static final String COLUMN_NAME_APPLICABLE_OFFICE_VESSEL = "APPLICABLE_OFFICE_VESSEL";
        public static final String COLUMN_NAME_NAME = "NAME";
        public static final String COLUMN_NAME_CODE = "CODE";
        public static final String COLUMN_NAME_SORT_ORDER = "SORT_ORDER";
        public static final String COLUMN_NAME_RECORD_TYPE = "RECORD_TYPE";

        public static final String COLUMN_NAME_ADMIN_STRUCTURE_NULLABLE ="";

    }

    // Contact Details
    public static abstract class ContactDetails implements BaseColumns{
        /**
         * Rows carry CONTACT_ID, FIELD_ID, VALUE and IS_DEFAULT, whose names match the contactId,
         * fieldId, value and defaultValue fields of ContactsModel; TYPE_CODE repeats the column
         * name used in ContactsList.
         */
        public static  final String TABLE_NAME = "ContactDetails";
        public static final String COLUMN_NAME_ID = "ID";
        public static final String COLUMN_NAME_CONTACT_ID = "CONTACT_ID";
        public static final String COLUMN_NAME_FIELD_ID = "FIELD_ID";
        public static final String COLUMN_NAME_DEFAULT = "IS_DEFAULT";
        public static final String COLUMN_NAME_VALUE = "VALUE";
        public static final String COLUMN_NAME_TYPE_CODE = "TYPE_CODE";

        public static final String COLUMN_NAME_CONTACT_DETAILS_NULLABLE ="";

    }
}
