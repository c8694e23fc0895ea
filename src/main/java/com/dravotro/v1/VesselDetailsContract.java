/*
 * Names the SQLite table and columns that hold vessel detail rows, plus the server paths and
 * refresh interval used with them. The activity queries Code, Label and Value by ObjectId, and
 * appends each path to AppConfig.URL_SERVER.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

/**
 * Contains the vessel details values to be used as columns and entries when creating vessels details SQLite database entry table.
 *
 */
public class VesselDetailsContract {
    public VesselDetailsContract() {}

        public static abstract class VesselDetails implements BaseColumns {
        public static final String TABLE_NAME        = "VesselDetailsEntity";
        public static final String CODE              = "Code";
        /**
         * Column Label holds the display name shown in each row.
         */
        public static final String NAME              = "Label";
        public static final String VALUE             = "Value";
        public static final String TIME_STAMP        = "Timestamp";
        public static final String COLUMN_NAME_NULLABLE    = "";
        public static final String VESSEL_DTL_FETCH_METHOD = "VesselBridge/VesselDetails";
        public static final String VESSEL_IMG_FETCH_METHOD = "HomeBridge/FetchImage";
        public static final String VSL_IMG_ENTITY          = "ImageListEntity";
        public static final long   TIME_TO_REFRESH         = AppConfig.TIME_TO_REFRESH;
    }
}
