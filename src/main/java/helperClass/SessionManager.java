/*
 * Keeps the app's session state in one SharedPreferences file, through typed getter and setter
 * pairs for the login flag, user and owner identity, the selected vessel, and device and
 * notification values. Each setter writes through the one shared editor and then commits at once,
 * so the value is on disk when the call returns. Each getter reads with a fixed default that is
 * used when the key is absent. clearSessionVariables wipes every key in the file, after which all
 * getters fall back to those defaults.
 */
package helperClass;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static String TAG = SessionManager.class.getSimpleName();

    /**
     * Both pref and editor are created once in the constructor; every setter reuses this single
     * editor instead of opening a new one.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    // Sharedpref file name
    private static final String PREF_NAME = "VesselTrackerMariapps";

    // All Shared Preferences Keys
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_USER_ID = "userID";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_OWNER_ID = "OwnerID";
    private static final String KEY_VSL_OBJ_ID = "VslObjID";
    private static final String KEY_VSL_NAME = "VslName";
    private static final String KEY_OWNER_NAME = "OwnerName";
    private static final String KEY_IS_VSL_POPUP = "IsVesselPopUp";
    private static final String KEY_IS_OWNER_CHANGED = "IsOwnerChanged";
    private static final String KEY_USER_PROFILE_IMG_PATH = "empImgPath";
    private static final String KEY_IS_UPDATED = "IsUpdated";
    private static final String KEY_REGISTRATION_ID = "registrationID";
    private static final String KEY_NOTIFICATION_COUNT = "notificationCount";
    private static final String KEY_DEVICE_ID = "deviceID";

    /**
     * Mode value passed to getSharedPreferences; 0 is the value of Context.MODE_PRIVATE, so the
     * file is readable only by this app.
     */
    int PRIVATE_MODE = 0;

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);

        // Each put below is followed by its own commit, so edits never stay pending on this shared
        // editor between calls.
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit writes synchronously and returns a success flag, which is ignored here and in
        // every other setter.
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public void setIsAppUpdated(boolean isAppUpdated) {
        editor.putBoolean(KEY_IS_UPDATED, isAppUpdated);
        editor.commit();
    }

    public boolean getIsAppUpdated() {
        return pref.getBoolean(KEY_IS_UPDATED, false);
    }

    public int getUserID() {
        // Returns 0 when no user id was ever stored or after the session was cleared.
        return pref.getInt(KEY_USER_ID, 0);
    }

    public void setUserID(int userID) {
        editor.putInt(KEY_USER_ID, userID);
        editor.commit();
    }

    public String getUserName() {
        // Falls back to "Administrator" rather than an empty string when no name is stored.
        return pref.getString(KEY_USER_NAME, "Administrator");
    }

    public void setUserName(String userName) {
        editor.putString(KEY_USER_NAME, userName);
        editor.commit();
    }

    public String getOwnerID() {
        return pref.getString(KEY_OWNER_ID, "");
    }

    public void setOwnerID(String ownerID) {
        editor.putString(KEY_OWNER_ID, ownerID);
        editor.commit();
    }

    public String getVslObjID() {
        return pref.getString(KEY_VSL_OBJ_ID, "");
    }

    public void setVslObjID(String vslObjID) {
        editor.putString(KEY_VSL_OBJ_ID, vslObjID);
        editor.commit();
    }

    public String getVslName() {
        return pref.getString(KEY_VSL_NAME, "");
    }

    public void setVslName(String vslName) {
        editor.putString(KEY_VSL_NAME, vslName);
        editor.commit();
    }

    public String getOwnerName() {
        return pref.getString(KEY_OWNER_NAME, "");
    }

    public void setOwnerName(String ownerName) {
        editor.putString(KEY_OWNER_NAME, ownerName);
        editor.commit();
    }

    /**
     * Returns a boxed Boolean built from the primitive read, so the result is never null.
     */
    public Boolean getIsVesselPopUp() {
        return pref.getBoolean(KEY_IS_VSL_POPUP, false);
    }

    /**
     * The Boolean argument is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public void setIsVesselPopUp(Boolean IsVesselPopUp) {
        editor.putBoolean(KEY_IS_VSL_POPUP, IsVesselPopUp);
        editor.commit();
    }

    public Boolean getIsOwnerChanged() {
        return pref.getBoolean(KEY_IS_OWNER_CHANGED, false);
    }

    public void setIsOwnerChanged(Boolean IsOwnerChanged) {
        editor.putBoolean(KEY_IS_OWNER_CHANGED, IsOwnerChanged);
        editor.commit();
    }

    public String getUserImagePath() {
        return pref.getString(KEY_USER_PROFILE_IMG_PATH, "");
    }

    public void setUserImagePath(String empImgPath) {
        editor.putString(KEY_USER_PROFILE_IMG_PATH, empImgPath);
        editor.commit();
    }

    public String getRegistrationId() {
        // Defaults to the string "0", unlike the owner and vessel keys, which default to an empty
        // string.
        return pref.getString(KEY_REGISTRATION_ID, "0");
    }

    public void setRegistrationId(String regID) {
        editor.putString(KEY_REGISTRATION_ID, regID);
        editor.commit();
    }

    /**
     * The count is stored and returned as text; callers must parse it to do arithmetic.
     */
    public String getNotificationCount() {
        return pref.getString(KEY_NOTIFICATION_COUNT, "0");
    }

    public void setNotificationCount(String notCount) {
        editor.putString(KEY_NOTIFICATION_COUNT, notCount);
        editor.commit();
    }

    public String getDeviceID() {
        return pref.getString(KEY_DEVICE_ID, "0");
    }

    public void setDeviceID(String deviceID) {
        editor.putString(KEY_DEVICE_ID, deviceID);
        editor.commit();
    }

    public void clearSessionVariables() {
        // Removes every key in this file, including the login flag, registration id and device id,
        // not just the user fields.
        editor.clear();
        editor.commit();
    }

}
