/*
 * Groups the table and column names for three local tables: vessels linked to ports, the list of
 * ports with their coordinates, and the list of countries. Each inner class extends BaseColumns,
 * so it also carries the standard _ID and _COUNT names.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

public class PortContract {

    /**
     * Each vessel row carries port, owner and country ids alongside the vessel's flag, type, ATS
     * and next port ETA.
     */
    public static abstract class PortVesselsList implements BaseColumns {
        public static final String TABLE_NAME = "PortVessels";
        public static final String COLUMN_NAME_ID = "Id";
        public static final String COLUMN_NAME_FLAG = "FLAG";
        public static final String COLUMN_NAME_OBJECT_ID = "ObjectId";
        public static final String COLUMN_NAME_TYPE = "TYPE";
        public static final String COLUMN_NAME_ATS = "ATS";
        public static final String COLUMN_NAME_PORT_ID = "PortId";
        public static final String COLUMN_NAME_OWNER_ID = "OwnerId";
        public static final String COLUMN_NAME_COUNTRY_ID = "CountryId";
        public static final String COLUMN_NAME_NEXT_PORT_ETA = "Next_Port_ETA";
        public static final String COLUMN_NAME_PORT_VESSELS_LIST_NULLABLE = "";
    }

    /**
     * Each port row stores a latitude and longitude, and a country id under the same CountryId
     * name the vessel table uses.
     */
    public static abstract class PortsList implements BaseColumns {
        public static final String TABLE_NAME = "PortsList";
        public static final String COLUMN_NAME_ID = "Id";
        public static final String COLUMN_NAME_NAME = "Name";
        public static final String COLUMN_NAME_CODE = "Code";
        public static final String COLUMN_NAME_LATITUDE = "Latitude";
        public static final String COLUMN_NAME_LONGITUDE = "Longitude";
        public static final String COLUMN_NAME_COUNTRY_ID = "CountryId";
        public static final String COLUMN_NAME_PORTS_LIST_NULLABLE= "";
    }

    public static abstract class CountryList implements BaseColumns {
        public static final String TABLE_NAME = "CountryList";
        public static final String COLUMN_NAME_ID = "Id";
        public static final String COLUMN_NAME_NAME = "Name";
        public static final String COLUMN_NAME_CODE = "Code";
        public static final String COLUMN_NAME_COUNTRIES_LIST_NULLABLE = "";
    }
}
