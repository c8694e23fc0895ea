/*
 * Constants that name the local experience table, the related entity names, and the columns that
 * describe a crew member's service history. They also hold the server method path for fetching
 * crew details. Extending BaseColumns adds _ID.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

public class CrewServiceContract {
    public static abstract class CrewServiceList implements BaseColumns {
        public static final String TABLE_NAME = "ExperienceEntity";
        public static final String CREW_DETAILS_FETCH_METHOD = "CrewBridge/CrewDetails";
        public static final String RANK_WISE_ENTITY = "RankWiseEntity";
        public static final String SEA_SERVICE_COMPANY_ENTITY = "SeaServiceCompanyEntity";
        public static final String VESSEL_WISE_ENTITY = "VesselWiseEntity";
        public static final String SEA_SERVICE_OTHER_COMPANY_ENTITY = "SeaServiceOtherCompanyEntity";
        /**
         * Spelled "ID" here, unlike the "Id" column in CrewListContract.
         */
        public static final String COLUMN_NAME_CREW_ID = "ID";
        public static final String COLUMN_NAME_RANK_NAME = "Rank_Name";
        public static final String COLUMN_NAME_DURATION = "Duration";
        public static final String COLUMN_NAME_COMPANY = "Company";
        public static final String COLUMN_NAME_VESSEL_NAME = "Vessel_Name";
        public static final String COLUMN_NAME_VESSEL_SUB_TYPE = "Vessel_Sub_Type";
        public static final String COLUMN_NAME_VESSEL_TYPE = "Vessel_Type";
        /**
         * Names the column for the title flag, category code and heading text, which together
         * describe each service row.
         */
        public static final String COLUMN_IS_TITLE_SHOW = "IsTitle";
        public static final String COLUMN_NAME_CATEGORY = "Category";
        public static final String COLUMN_TITLE = "Title";
        public static final String COLUMN_NAME_NULLABLE = "";
        public static final String COLUMN_NAME_TIME_STAMP = "Timestamp";
        /**
         * Copied from AppConfig at class load, like the crew list's refresh interval.
         */
        public static final long TIME_TO_REFRESH = AppConfig.TIME_TO_REFRESH;
    }
}
