/*
 * Names the table and columns that store owners by id, code and name, along with a fixed refresh
 * constant for the home request; BaseColumns adds _ID and _COUNT.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

public class OwnerListContract {

    public static abstract class OwnerList implements BaseColumns {
        public static final String TABLE_NAME = "OwnersListEntity";
        public static final String OWN_ID = "Id";
        public static final String OWN_CODE = "Code";
        public static final String OWN_NAME = "Name";
        public static final String COLUMN_NAME_NULLABLE = "";
        public static final long TIME_TO_REFRESH_HOME_REQUEST = 1200000L;
    }
}
