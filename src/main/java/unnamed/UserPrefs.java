/*
 * Wraps the private SharedPreferences file "UserData" as one shared instance, with a getter and
 * setter per string key for user and session data. getInstance must run before any other method,
 * because it is what sets prefs. Setters write through apply, so a later read on the same
 * preferences object sees the new value at once. Getters return null when a key is unset, except
 * NewUnivVersionUserYN, which defaults to "N", and NoMoreGlobalNotifyNo, which defaults to the
 * empty string.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UserPrefs {
    public static UserPrefs instance;
    public SharedPreferences prefs;

    public static UserPrefs getInstance(Context context) {
        if (instance == null)
            instance = new UserPrefs();
        // Runs on every call, not only the first, so prefs is replaced with the preferences from
        // the latest context; the file name is the same each time.
        instance.prefs = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return instance;
    }

    public void setSNumber(String sNumber) {
        prefs.edit().putString("SNumber", sNumber).apply();
    }

    /**
     * Stores notification numbers as one ';'-separated string, e.g. "3" then "7" gives "3;7". A
     * number already on the list is not added again.
     */
    public void appendNoMoreGlobalNotifyNo(String notifyNo) {
        String noMoreGlobalNotifyNo = getNoMoreGlobalNotifyNo();
        String value;
        // With nothing stored yet, the list is just the new number, with no leading ';'.
        if (TextUtils.isEmpty(noMoreGlobalNotifyNo)) {
            value = notifyNo;
        } else if (!(";" + noMoreGlobalNotifyNo + ";").contains(";" + notifyNo + ";")) {
            value = noMoreGlobalNotifyNo + ";" + notifyNo;
        } else {
            // The number is already listed, so the stored string is written back unchanged.
            value = noMoreGlobalNotifyNo;
        }
        prefs.edit().putString("NoMoreGlobalNotifyNo", value).apply();
    }

    public void clear() {
        // Removes every key in UserData, including Token and UserID; afterwards the getters return
        // their defaults.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public String getIsCarrierCheck() {
        return prefs.getString("IsCarrierCheck", null);
    }

    public String getUserCurrentWeek() {
        return prefs.getString("UserCurrentWeek", null);
    }

    public String getUserLockPassword() {
        return prefs.getString("UserLockPassword", null);
    }

    public String getNewUnivVersionUserYN() {
        // The "N" default matches what setNewUnivVersionUserYN stores for empty input, so unset
        // and empty read the same.
        return prefs.getString("NewUnivVersionUserYN", "N");
    }

    public String getNoMoreGlobalNotifyNo() {
        // The empty default lets appendNoMoreGlobalNotifyNo treat a key that was never set as an
        // empty list.
        return prefs.getString("NoMoreGlobalNotifyNo", "");
    }

    public String getServerSavedGCDRegistrationToken() {
        return prefs.getString("ServerSavedGCDRegistrationToken", null);
    }

    public String getStudentName() {
        return prefs.getString("StudentName", null);
    }

    /**
     * getToken and setToken lock the same instance, so they exclude each other; the other
     * accessors take no lock.
     */
    public synchronized String getToken() {
        return prefs.getString("Token", null);
    }

    public String getUserTotalWeek() {
        return prefs.getString("UserTotalWeek", null);
    }

    public String getUseBioAuthYn() {
        return prefs.getString("UseBioAuthYn", null);
    }

    public String getUserID() {
        return prefs.getString("UserID", null);
    }

    public String getSNumber() {
        return prefs.getString("SNumber", null);
    }

    public void setIsCarrierCheck(String isCarrierCheck) {
        prefs.edit().putString("IsCarrierCheck", isCarrierCheck).apply();
    }

    public void setUserCurrentWeek(String userCurrentWeek) {
        prefs.edit().putString("UserCurrentWeek", userCurrentWeek).apply();
    }

    public void setUserLockPassword(String userLockPassword) {
        prefs.edit().putString("UserLockPassword", userLockPassword).apply();
    }

    public void setNewUnivVersionUserYN(String newUnivVersionUserYN) {
        // Null or empty input is stored as "N", so this key only ever holds "N" or a non-empty
        // value.
        prefs.edit().putString("NewUnivVersionUserYN", TextUtils.isEmpty(newUnivVersionUserYN) ? "N" : newUnivVersionUserYN).apply();
    }

    public void setRole(String role) {
        prefs.edit().putString("Role", role).apply();
    }

    public void setServerSavedGCDRegistrationToken(String registrationToken) {
        prefs.edit().putString("ServerSavedGCDRegistrationToken", registrationToken).apply();
    }

    public void setStudentName(String studentName) {
        prefs.edit().putString("StudentName", studentName).apply();
    }

    public synchronized void setToken(String token) {
        prefs.edit().putString("Token", token).apply();

        // The log call runs after apply has queued the write, not after the write reaches disk.
        AppLogger.log("← 앱에 토큰 저장됨");
    }

    public void setUserTotalWeek(String userTotalWeek) {
        prefs.edit().putString("UserTotalWeek", userTotalWeek).apply();
    }

    public void setUseBioAuthYn(String useBioAuthYn) {
        prefs.edit().putString("UseBioAuthYn", useBioAuthYn).apply();
    }

    public void setUserID(String userID) {
        prefs.edit().putString("UserID", userID).apply();
    }
}
