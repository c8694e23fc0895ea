/*
 * Constants that name the local crew table and its columns, plus the server method paths for
 * fetching the crew list and crew images. Extending BaseColumns adds _ID, which CursorAdapter
 * needs.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

public class CrewListContract {
    public static abstract class CrewList implements BaseColumns {
        public static final String TABLE_NAME = "CrewListEntity";
        /**
         * Appended to AppConfig.URL_SERVER to form the request URL. The text after the last slash
         * also labels the request in the offline snackbar.
         */
        public static final String CREWLIST_FETCH_METHOD = "HomeBridge/GetCrewList";
        public static final String COLUMN_NAME_CREW_ID = "Id";
        public static final String COLUMN_NAME_NAME = "Name";
        public static final String COLUMN_NAME_RANK = "Rank";
        public static final String COLUMN_NAME_NATIONALITY = "Nationality";
        public static final String COLUMN_NAME_IMAGENAME = "ImageName";
        public static final String COLUMN_NAME_IMAGEURL = "ImageUrl";
        public static final String COLUMN_NAME_NULLABLE = "";
        public static final String CREW_IMAGE_FETCH_METHOD = "CrewBridge/FetchCrewImage";
        public static final String CREW_IMAGE_ENTITY = "ImageListEntity";
        public static final String COLUMN_NAME_TIME_STAMP = "Timestamp";
        /**
         * Copied from AppConfig at class load.
         */
        public static final long TIME_TO_REFRESH = AppConfig.TIME_TO_REFRESH;

    }
}
