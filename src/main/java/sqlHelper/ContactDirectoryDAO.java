/*
 * Mirrors the server's contact directory in the incident report database and queries it for the
 * contact screens and the notify-contacts list. insertContactDetails posts the session's ids and,
 * on a reply, clears the five directory tables before refilling each one in its own transaction.
 * The fetch methods that return a Cursor leave the database open for it, so closing the cursor is
 * left to the caller; the list-returning ones close both themselves. Notification choices live in
 * IncidentNotification, keyed by report id and group mapping id, and a refresh never clears them.
 */
package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravotro.v1.AppConfig;

import helperClass.SessionManager;

import incidentreport.ContactsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact directory tables, kept in the incident report database so that notifications can be
 * joined with contacts. Each JSON array is named after its table and its objects use the table's
 * column names.
 */
public class ContactDirectoryDAO {

    // A non-empty detail of the contact whose field belongs to the group code bound at the ?
    private static final String SQL_DETAIL_OF_GROUP = "SELECT 1 FROM ContactDetails DET" +
            " INNER JOIN FieldsList FLD ON FLD.ID = DET.FIELD_ID" +
            " WHERE DET.CONTACT_ID = CON.ID AND DET.TYPE_CODE = CON.TYPE_CODE" +
            " AND FLD.GROUP_CODE = ? AND IFNULL(DET.VALUE, '') <> ''";

    IncidentReportDBHelper incidentReportDBHelper;
    Context mContext;
    SessionManager sessionManager;

    public ContactDirectoryDAO(Context context) {
        this.incidentReportDBHelper = new IncidentReportDBHelper(context);
        this.mContext = context;
        sessionManager = new SessionManager(mContext);
    }

    /**
     * Posts the user and device id and rewrites the local contact tables from the reply.
     */
    public void insertContactDetails() {
        JSONObject jObj = new JSONObject();
        try {
            // The user id is sent as a string; a failed put is only printed, and the request still
            // goes out with whatever was added.
            jObj.put("UserId", String.valueOf(sessionManager.getUserID()));
            jObj.put("DeviceId", sessionManager.getDeviceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue queue = Volley.newRequestQueue(mContext);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_FETCH_CONTACTS, jObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Clearing runs only once a reply arrives, so a failed request keeps the
                        // old directory. Each step below opens, commits and closes on its own, so
                        // a table that fails to load stays empty while the others are filled.
                        deleteContactEntries();
                        insertContactsGroup(response);
                        insertContactsList(response);
                        insertFieldsList(response);
                        insertContactDetails(response);
                        insertContactsGroupMapping(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; nothing is retried beyond the retry policy and no table
                // is touched.
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
            }
        });
        // Each attempt may wait up to 250000 ms before timing out, with Volley's default retry
        // count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    /**
     * Empties the five directory tables only; IncidentNotification keeps its rows, so saved
     * choices rejoin the refreshed data by GROUP_MAPPING_ID.
     */
    public void deleteContactEntries() {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            db.execSQL(" Delete from  ContactsGroup");
            db.execSQL(" Delete from  ContactsList");
            db.execSQL(" Delete from  FieldsList");
            db.execSQL(" Delete from  ContactDetails");
            db.execSQL(" Delete from  ContactsGroupMapping");
        } finally {
            db.close();
        }
    }

    public void insertContactsGroup(JSONObject jsonValue) {
        insertRows(jsonValue, "ContactsGroup", new String[]{"ID", "PARENT_ID", "CODE", "NAME", "COUNT"});
    }

    public void insertContactsList(JSONObject jsonValue) {
        insertRows(jsonValue, "ContactsList", new String[]{"ID", "NAME", "SUB_TITLE", "TYPE_CODE"});
    }

    public void insertFieldsList(JSONObject jsonValue) {
        insertRows(jsonValue, "FieldsList", new String[]{"ID", "CODE", "NAME", "FIELD_GROUP_ID", "GROUP_CODE"});
    }

    public void insertContactDetails(JSONObject jsonValue) {
        insertRows(jsonValue, "ContactDetails", new String[]{"ID", "CONTACT_ID", "FIELD_ID", "IS_DEFAULT", "VALUE", "TYPE_CODE"});
    }

    public void insertContactsGroupMapping(JSONObject jsonValue) {
        insertRows(jsonValue, "ContactsGroupMapping", new String[]{"ID", "PARENT_GROUP_ID", "CONTACT_GROUP_ID",
                "CONTACT_TYPE_CODE", "STRUCTURE", "VESSEL_OBJECT_ID", "REF_ROW_ID"});
    }

    /**
     * Inserts every object of the array named after the table in one transaction; a missing key
     * or field rolls back the whole table.
     */
    private void insertRows(JSONObject jsonValue, String table, String[] columns) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // A JSON null value equals null here, so the loop is skipped and the transaction still
            // commits with the table empty.
            if (!(jsonValue.get(table).equals(null))) {
                JSONArray rows = jsonValue.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (String column : columns) {
                        // getString turns numbers and booleans into text, so every value is bound
                        // as a string, e.g. ID 12 is passed as "12".
                        values.put(column, row.getString(column));
                    }
                    // insert reports a failed row by returning -1 rather than throwing, so such a
                    // row is skipped and the rest still commit.
                    db.insert(table, "", values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise every
            // row of this call is undone.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Contacts of one group (as parent or as sub group), or every contact for group 0, sorted by
     * name for the letter sections.
     */
    public Cursor fetchContactList(int contactGroupId) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        // No mapping join on this path, so contacts that belong to no group are listed as well.
        if (contactGroupId == 0) {
            return db.rawQuery("SELECT ID, NAME, SUB_TITLE, TYPE_CODE FROM ContactsList" +
                    " ORDER BY NAME COLLATE NOCASE", null);
        }
        // A contact matches when a mapping names the group as its parent or as its own group; a
        // contact mapped several times would repeat without DISTINCT.
        String query = "SELECT DISTINCT CON.ID, CON.NAME, CON.SUB_TITLE, CON.TYPE_CODE" +
                " FROM ContactsList CON" +
                " INNER JOIN ContactsGroupMapping MAP" +
                " ON MAP.REF_ROW_ID = CON.ID AND MAP.CONTACT_TYPE_CODE = CON.TYPE_CODE" +
                " WHERE MAP.PARENT_GROUP_ID = ? OR MAP.CONTACT_GROUP_ID = ?" +
                " ORDER BY CON.NAME COLLATE NOCASE";
        // The same id fills both placeholders.
        String id = String.valueOf(contactGroupId);
        return db.rawQuery(query, new String[]{id, id});
    }

    public ArrayList<ContactsModel> fetchAllContactGroups(String filter) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        ArrayList<ContactsModel> groups = new ArrayList<>();
        // The filter is wrapped in % for a substring match; SQLite's LIKE ignores ASCII case, and
        // an empty filter matches every non-null name.
        Cursor cursor = db.rawQuery("SELECT ID, NAME, COUNT FROM ContactsGroup" +
                " WHERE NAME LIKE ? ORDER BY NAME COLLATE NOCASE", new String[]{"%" + filter + "%"});
        // moveToFirst is false on an empty result, which yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                groups.add(new ContactsModel(cursor.getInt(cursor.getColumnIndexOrThrow("ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("NAME")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("COUNT"))));
            }
            while (cursor.moveToNext());
        }
        // Rows are already copied into models, so the cursor and database can be closed before
        // returning.
        cursor.close();
        db.close();
        return groups;
    }

    /**
     * Parent groups that hold at least one contact whose name matches the filter; their ids are
     * the PARENT_GROUP_ID values of fetchNotifyContactList.
     */
    public ArrayList<ContactsModel> fetchContactGroups(String filter) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        ArrayList<ContactsModel> groups = new ArrayList<>();
        // Groups come from the mappings' PARENT_GROUP_ID, and the name filter applies to contacts,
        // not to the group name; DISTINCT keeps one row per group however many contacts match.
        String query = "SELECT DISTINCT GRP.ID, GRP.NAME" +
                " FROM ContactsGroup GRP" +
                " INNER JOIN ContactsGroupMapping MAP ON MAP.PARENT_GROUP_ID = GRP.ID" +
                " INNER JOIN ContactsList CON" +
                " ON CON.ID = MAP.REF_ROW_ID AND CON.TYPE_CODE = MAP.CONTACT_TYPE_CODE" +
                " WHERE CON.NAME LIKE ?" +
                " ORDER BY GRP.NAME COLLATE NOCASE";
        Cursor cursor = db.rawQuery(query, new String[]{"%" + filter + "%"});
        if (cursor.moveToFirst()) {
            do {
                // Built with the two-argument model constructor, without a count.
                groups.add(new ContactsModel(cursor.getInt(cursor.getColumnIndexOrThrow("ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("NAME"))));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return groups;
    }

    /**
     * One row per group mapping, sorted by parent group. A contact already notified for this
     * report shows as selected and cannot be switched off; a contact without a phone (PH) or
     * mail (MAIL) detail has that channel disabled.
     */
    public Cursor fetchNotifyContactList(int headerId, String filter) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        // When a contact has no notification row, the LEFT JOIN yields NULLs and NULL = 'Y' is not
        // true, so IS_SMS and IS_EMAIL come out 'N' and each DISABLE flag rests on the detail
        // check alone. Example: IS_SMS_PREVIOUS 'Y' gives IS_SMS 'Y' and SMS_DISABLE 'Y'.
        String query = "SELECT MAP.PARENT_GROUP_ID, MAP.REF_ROW_ID, MAP.ID AS GROUP_MAPPING_ID," +
                " CON.TYPE_CODE, CON.NAME AS CONTACT_NAME, CON.SUB_TITLE AS DESIGNATION," +
                " CASE WHEN NOTI.IS_SMS = 'Y' OR NOTI.IS_SMS_PREVIOUS = 'Y' THEN 'Y' ELSE 'N' END AS IS_SMS," +
                " CASE WHEN NOTI.IS_EMAIL = 'Y' OR NOTI.IS_EMAIL_PREVIOUS = 'Y' THEN 'Y' ELSE 'N' END AS IS_EMAIL," +
                " CASE WHEN NOTI.IS_SMS_PREVIOUS = 'Y' OR NOT EXISTS (" + SQL_DETAIL_OF_GROUP + ")" +
                " THEN 'Y' ELSE 'N' END AS SMS_DISABLE," +
                " CASE WHEN NOTI.IS_EMAIL_PREVIOUS = 'Y' OR NOT EXISTS (" + SQL_DETAIL_OF_GROUP + ")" +
                " THEN 'Y' ELSE 'N' END AS EMAIL_DISABLE" +
                " FROM ContactsGroupMapping MAP" +
                " INNER JOIN ContactsList CON" +
                " ON CON.ID = MAP.REF_ROW_ID AND CON.TYPE_CODE = MAP.CONTACT_TYPE_CODE" +
                " LEFT JOIN IncidentNotification NOTI" +
                " ON NOTI.GROUP_MAPPING_ID = MAP.ID AND NOTI.INCIDENT_REPORT_ID = ?" +
                " WHERE CON.NAME LIKE ?" +
                " ORDER BY MAP.PARENT_GROUP_ID, CON.NAME COLLATE NOCASE";
        // Arguments follow the placeholders in text order: PH for the SMS subquery, MAIL for the
        // email subquery, then the report id in the join and the name filter.
        return db.rawQuery(query, new String[]{"PH", "MAIL", String.valueOf(headerId), "%" + filter + "%"});
    }

    /**
     * Stores the contact's current SMS and email choice for the report under its group mapping.
     */
    public void insertOrUpdateNotificationDetails(int headerId, ContactsModel contactsModel) {
        SQLiteDatabase db = incidentReportDBHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("IS_SMS", contactsModel.getIsSms());
            values.put("IS_EMAIL", contactsModel.getIsEmail());
            // Updates first; IS_SMS_PREVIOUS and IS_EMAIL_PREVIOUS are left as they are, so a
            // choice already locked stays locked.
            int updated = db.update("IncidentNotification", values,
                    "INCIDENT_REPORT_ID = ? AND GROUP_MAPPING_ID = ?",
                    new String[]{String.valueOf(headerId), String.valueOf(contactsModel.getContactGroupMappingId())});
            // No row yet for this report and mapping: the same values gain the key columns and
            // previous flags 'N', so the new choice stays changeable in fetchNotifyContactList.
            if (updated == 0) {
                values.put("INCIDENT_REPORT_ID", headerId);
                values.put("GROUP_MAPPING_ID", contactsModel.getContactGroupMappingId());
                values.put("REF_ROW_ID", contactsModel.getRefRowId());
                values.put("IS_SMS_PREVIOUS", "N");
                values.put("IS_EMAIL_PREVIOUS", "N");
                db.insert("IncidentNotification", "", values);
            }
        } catch (Exception ex) {
            // Failures are only printed; the caller is not told whether the choice was stored.
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Detail rows of one contact for a CursorAdapter: _id, CODE (the field's group code PH, ADD
     * or MAIL), NAME (field label) and VALUE.
     */
    public Cursor fetchContactDetails(int contactId, String typeCode) {
        SQLiteDatabase db = incidentReportDBHelper.getReadableDatabase();
        // Ordering by FIELD_GROUP_ID keeps the fields of one group together, and _id keeps them in
        // stored order within it.
        String query = "SELECT DET._id, FLD.GROUP_CODE AS CODE, FLD.NAME, DET.VALUE" +
                " FROM ContactDetails DET" +
                " INNER JOIN FieldsList FLD ON FLD.ID = DET.FIELD_ID" +
                " WHERE DET.CONTACT_ID = ? AND DET.TYPE_CODE = ?" +
                " ORDER BY FLD.FIELD_GROUP_ID, DET._id";
        return db.rawQuery(query, new String[]{String.valueOf(contactId), typeCode});
    }
}
