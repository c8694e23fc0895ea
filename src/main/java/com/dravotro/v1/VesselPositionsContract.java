/*
 * Collects, as constants, the table names, remote fetch method paths and column keys used for
 * vessel positions and tracks. The inner class implements BaseColumns, so it also inherits the
 * standard _ID and _COUNT column names. The inner class is abstract and holds no state, so its
 * constants are read through the class name.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

public class VesselPositionsContract {
 public static abstract class VesselPositionList implements BaseColumns{
  public static final String TABLE_NAME=   "VesselPositionsEntity";
  public static final String VSL_TRACK_ENTITY= "VesselTrackListEntity";
  public static final String VESSEL_POSITION_FETCH_METHOD= "VesselBridge/GetVesselPositions";
  public static final String VESSEL_TRACK_FETCH_METHOD= "VesselBridge/GetVesselTrack";
  /**
   * Mirrors the refresh interval from AppConfig so code using this contract reads the same value.
   */
  public static final long TIME_TO_REFRESH = AppConfig.TIME_TO_REFRESH;
  //column names
  public static final String TIME_STAMP="Timestamp";
  public static final String LATITUDE="Latitude";
  public static final String LONGITUDE="Longitude";
  public static final String SPEED="Speed";
  public static final String HEADING="Heading";
  public static final String AVG_SPEED="AverageSpeed";
  public static final String IS_EXCEP="IsException";
  public static final String NEXT_PORT="NextPort";
  public static final String ETA="ETA";
  public static final String VSL_OBJ_ID="VesselObjectId";
  public static final String POSITION_DATE="PositionDateTime";
  public static final String COLUMN_NAME_NULLABLE="";

  /**
   * These column names line up with VesselModel's split degree, minute and direction fields.
   */
  public static final String LAT_DEG= "Lat_Deg";
  public static final String LAT_MIN= "Lat_Min";
  public static final String LAT_DIR= "Lat_Dir";
  public static final String LONG_DEG= "Long_Deg";
  public static final String LONG_MIN= "Long_Min";
  public static final String LONG_DIR= "Long_Dir";
  public static final String IS_PORT= "IsPort";
  public static final String INCIDENT_ID= "IncidentId";
 }
}
