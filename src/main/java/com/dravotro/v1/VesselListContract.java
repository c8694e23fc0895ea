/*
 * Names the SQLite table and columns of the stored vessel list. The detail screen looks up a
 * vessel's image name and URL here by ObjectId and OwnerId. TIME_TO_REFRESH is copied from
 * AppConfig.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

public class VesselListContract {
    public VesselListContract() {}
    public static abstract class VesselList implements BaseColumns {
        public static final String TABLE_NAME = "VesselsListEntity";
        public static final String VSL_ID     = "Id";
        public static final String VSL_OBJ_ID = "ObjectId";
        public static final String VSL_OWN_ID = "OwnerId";
        public static final String VSL_NAME   = "Name";
        public static final String VSL_IMG_NAME = "ImageName";
        public static final String VSL_IMG_URL  = "ImageUrl";
        public static final String TIME_STAMP   = "Timestamp";
        public static final String COLUMN_NAME_NULLABLE = "";
        public static final long   TIME_TO_REFRESH = AppConfig.TIME_TO_REFRESH;
    }
}
