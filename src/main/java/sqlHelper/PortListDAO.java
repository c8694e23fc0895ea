package sqlHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravotro.v1.VesselModel;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Vessels inbound to, in and outbound from a port (FLAG IN, PORT, OUT), kept in the PortVessels
 * table of VesselDetailsDb next to the rows of the vessel details and track screens.
 */
public class PortListDAO {

    VesselDetailsDBHelper vesselDetailsDBHelper;
    Context mContext;

    public PortListDAO(Context context) {
        this.vesselDetailsDBHelper = new VesselDetailsDBHelper(context);
        this.mContext = context;
    }

    /**
     * Vessel and owner names come from the attached HomeDb. The date is the ETA for inbound
     * vessels and the ATS otherwise.
     */
    public ArrayList<VesselModel> getPortVesselList(String flag, int portId, String type) {
        ArrayList<VesselModel> vesselList = new ArrayList<>();
        String query = "SELECT VSL.Name AS VSL_NAME, VESS.ObjectId, VESS.OwnerId, OWN.Name AS OWNER_NAME," +
                " CASE WHEN VESS.FLAG = 'IN' THEN VESS.Next_Port_ETA ELSE VESS.ATS END AS DATES" +
                " FROM PortVessels VESS" +
                " INNER JOIN HomeDb.VesselsListEntity VSL" +
                " ON VSL.ObjectId = VESS.ObjectId AND VSL.OwnerId = VESS.OwnerId" +
                " INNER JOIN HomeDb.OwnersListEntity OWN ON OWN.Id = VESS.OwnerId" +
                " WHERE VESS.FLAG = ? AND VESS.PortId = ? AND VESS.TYPE = ?" +
                " ORDER BY DATES";

        SQLiteDatabase db = vesselDetailsDBHelper.getReadableDatabase();
        // Closing the database at the end also drops the attach, so the next call can attach again.
        try {
            db.execSQL("attach database ? as HomeDb", new String[]{mContext.getDatabasePath("HomeDb").getPath()});
            Cursor cursor = db.rawQuery(query, new String[]{flag, String.valueOf(portId), type});
            if (cursor.moveToFirst()) {
                do {
                    vesselList.add(new VesselModel(cursor.getString(cursor.getColumnIndexOrThrow("VSL_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("ObjectId")),
                            cursor.getString(cursor.getColumnIndexOrThrow("OwnerId")),
                            cursor.getString(cursor.getColumnIndexOrThrow("OWNER_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("DATES"))));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return vesselList;
    }

    /**
     * Replaces the IN, PORT and OUT rows of this type for each port in the "PortVessels" array.
     * Rows with other flags (the FUR and PRE rows of the track and details screens) are kept.
     */
    public void insertPortVesselsList(JSONObject jsonResponse, String type) {
        SQLiteDatabase db = vesselDetailsDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (!jsonResponse.get("PortVessels").equals(null)) {
                JSONArray jsonArray = jsonResponse.getJSONArray("PortVessels");
                HashSet<String> clearedPorts = new HashSet<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String portId = jsonObj.getString("PortId");
                    if (clearedPorts.add(portId)) {
                        db.execSQL(" Delete from  PortVessels where TYPE = ? AND PortId = ?" +
                                " AND FLAG IN ('IN', 'PORT', 'OUT')", new Object[]{type, portId});
                    }
                    ContentValues values = new ContentValues();
                    values.put("PortId", portId);
                    values.put("ObjectId", jsonObj.getString("ObjectId"));
                    values.put("OwnerId", jsonObj.getString("OwnerId"));
                    values.put("CountryId", jsonObj.getString("CountryId"));
                    values.put("Next_Port_ETA", jsonObj.getString("Next_Port_ETA"));
                    values.put("ATS", jsonObj.getString("ATS"));
                    values.put("FLAG", jsonObj.getString("FLAG"));
                    values.put("TYPE", type);
                    db.insert("PortVessels", "", values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
