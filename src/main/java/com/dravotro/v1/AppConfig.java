/*
 * Holds the app's shared settings: a server base address read once from the "vt.server.url" system
 * property, with a built-in default, and endpoint addresses built by appending paths to it. It
 * also holds a sender id, an offline message and a refresh interval.
 */
package com.dravotro.v1;

public class AppConfig {
    // Base url of the web service
    public static String URL_SERVER=System.getProperty("vt.server.url", "https://app.server.example/vtmobileservice/api/");
    /**
     * Each endpoint is concatenated when the class initializes, so assigning a new URL_SERVER
     * later does not change these fields; code that builds its address from URL_SERVER at call
     * time does see the new value.
     */
    public static String URL_LOGIN = URL_SERVER + "HomeBridge/LoginRequest";
    public static String URL_HOME = URL_SERVER + "HomeBridge/HomeRequest";
    public static String URL_FETCH_QUESTIONAIRE = URL_SERVER + "Incident/FetchQuestionarie";
    public static String URL_FETCH_INCIDENT_HISTORY = URL_SERVER + "Incident/FetchIncidentHistory";
    public static String URL_FETCH_CONTACTS = URL_SERVER + "Incident/FetchContacts";
    public static String URL_FETCH_CONTACT_IMAGE = URL_SERVER + "Incident/DownloadImage";
    public static String URL_SUBMIT_INCIDENT_REPORT = URL_SERVER + "Incident/SubmitReport";
    public static String URL_FETCH_INCIDENT_DETAILS = URL_SERVER + "Incident/FetchIncidentDetails";
    public static String URL_FETCH_PORTS = URL_SERVER + "VesselBridge/FetchPorts";
    public static String URL_SEND_REPORT_NOTIFICATION = URL_SERVER + "Incident/SendReportNotification";
    public static String URL_FETCH_PORT_VESSELS = URL_SERVER + "VesselBridge/FetchPortVesselsList";

    public static String URL_LOGOUT = URL_SERVER + "HomeBridge/LogoutVesselTracker";
    public static String SENDER_ID = "YOUR_SENDER_ID";
    public static String NO_INTERNET="You are currently offline.";
    public static long TIME_TO_REFRESH = 300000;

}
