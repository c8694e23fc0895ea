/*
 * Names the table and columns that store menu codes, their visibility flag and a timestamp, with a
 * refresh interval taken from AppConfig.TIME_TO_REFRESH; BaseColumns adds the standard _ID and
 * _COUNT names.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

public class MenuListContract {

    public static abstract class MenuList implements BaseColumns {
        public static final String TABLE_NAME = "MenuRightsEntity";
        public static final String MENU_CODE = "MenuCode";
        public static final String IS_VISIBLE = "MenuVisible";
        public static final String COLUMN_NAME_NULLABLE = "";
        public static final String TIME_STAMP = "Timestamp";
        public static final long TIME_TO_REFRESH = AppConfig.TIME_TO_REFRESH;
    }
}
