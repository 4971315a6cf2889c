/*
 * Keeps the chosen university's settings as strings in the private SharedPreferences file
 * "ServerConfig", one key per setting, and lets callers read some keys under more than one getter
 * name. For example, getBaseUrl and getUrl both return the "ServerUrl" value, and getSolutionCode
 * returns the "SchoolCode" value. getInstance must be called before any other method because it
 * attaches prefs, and the single instance is shared across the process through a static field.
 * Every setter writes with apply(), so later getters see the value in memory at once while the
 * disk write finishes in the background. Getters return an empty string for a key that was never
 * stored or that clear() removed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The university's settings: one stored value per concept, read under the names its callers use. */
public class ServerConfig {
    /**
     * Shared by all callers; the tests null this field by reflection so each test starts from a
     * new object.
     */
    public static ServerConfig instance;
    public SharedPreferences prefs;

    /**
     * Creates the instance on first use, then rebinds prefs from the given context on every call,
     * not just the first.
     */
    public static ServerConfig getInstance(Context context) {
        if (instance == null)
            instance = new ServerConfig();
        instance.prefs = context.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE);
        return instance;
    }

    /**
     * Removes every key, so all getters fall back to the empty string; reset() does exactly this.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }

    public void reset() {
        clear();
    }

    public String getServerUrl() {
        return prefs.getString("ServerUrl", "");
    }

    public void setServerUrl(String serverUrl) {
        prefs.edit().putString("ServerUrl", serverUrl).apply();
    }

    public String getBaseUrl() {
        return getServerUrl();
    }

    public String getUrl() {
        return getServerUrl();
    }

    /**
     * Reads the "SchoolCode" key that setSchoolCode writes; the getter and setter have different
     * names but share one key.
     */
    public String getUnivCode() {
        return prefs.getString("SchoolCode", "");
    }

    public void setSchoolCode(String schoolCode) {
        prefs.edit().putString("SchoolCode", schoolCode).apply();
    }

    public String getSolutionCode() {
        return getUnivCode();
    }

    public String getUnivNameKo() {
        return prefs.getString("SchoolName", "");
    }

    public void setSchoolName(String schoolName) {
        prefs.edit().putString("SchoolName", schoolName).apply();
    }

    public String getKoreanDisplayName() {
        return getUnivNameKo();
    }

    public String getUnivNameEn() {
        return prefs.getString("SchoolNameEn", "");
    }

    public void setSchoolNameEn(String schoolNameEn) {
        prefs.edit().putString("SchoolNameEn", schoolNameEn).apply();
    }

    public String getDisplayName() {
        return getUnivNameEn();
    }

    public String getHomeUrl() {
        return prefs.getString("HomepageUrl", "");
    }

    public void setHomepageUrl(String homepageUrl) {
        prefs.edit().putString("HomepageUrl", homepageUrl).apply();
    }

    public String getContactNumber() {
        return prefs.getString("ContactNumber", "");
    }

    public void setContactNumber(String contactNumber) {
        prefs.edit().putString("ContactNumber", contactNumber).apply();
    }

    /**
     * Reads the "ContactUrl" key that setContactUrl writes.
     */
    public String getKakaoLinkUrl() {
        return prefs.getString("ContactUrl", "");
    }

    public void setContactUrl(String contactUrl) {
        prefs.edit().putString("ContactUrl", contactUrl).apply();
    }

    public String getKakaoLinkFlag() {
        return prefs.getString("KakaoLinkYn", "");
    }

    public void setKakaoLinkFlag(String kakaoLinkFlag) {
        prefs.edit().putString("KakaoLinkYn", kakaoLinkFlag).apply();
    }

    public void setNfcYn(String nfcYn) {
        prefs.edit().putString("NfcYn", nfcYn).apply();
    }

    public void setBeaconYn(String beaconYn) {
        prefs.edit().putString("BeaconYn", beaconYn).apply();
    }

    public void setGpsYn(String gpsYn) {
        prefs.edit().putString("GpsYn", gpsYn).apply();
    }

    public String getFidoYn() {
        return prefs.getString("FidoYn", "");
    }

    public void setFidoYn(String fidoYn) {
        prefs.edit().putString("FidoYn", fidoYn).apply();
    }

    public String getNeedFingerPrintYn() {
        return getFidoYn();
    }

    public String getShowAuthCodeYn() {
        return prefs.getString("ShowAuthCodeYn", "");
    }

    public void setShowAuthCodeYn(String showAuthCodeYn) {
        prefs.edit().putString("ShowAuthCodeYn", showAuthCodeYn).apply();
    }

    public String getCarrierBlockYn() {
        return prefs.getString("CarrierBlockYn", "");
    }

    public void setCarrierBlockYn(String carrierBlockYn) {
        prefs.edit().putString("CarrierBlockYn", carrierBlockYn).apply();
    }

    public void setNotice(String notice) {
        prefs.edit().putString("Notice", notice).apply();
    }

    public String getNotAllowedMessageArg() {
        return prefs.getString("NotAllowedMessageArg", "");
    }

    public void setNotAllowedMessageArg(String notAllowedMessageArg) {
        prefs.edit().putString("NotAllowedMessageArg", notAllowedMessageArg).apply();
    }

    /**
     * Writes each beacon as a JSON object with ap_type, local_address and mac_address, and stores
     * the whole array as one string under "BeaconList"; an empty list stores "[]".
     */
    public void setBeaconList(ArrayList<BeaconInfo> beaconList) {
        JSONArray array = new JSONArray();
        try {
            for (BeaconInfo beacon : beaconList) {
                array.put(new JSONObject()
                        .put("ap_type", beacon.apType)
                        .put("local_address", beacon.localAddress)
                        .put("mac_address", beacon.macAddress));
            }
        } catch (JSONException e) {
            // Returning before the write leaves any previously stored list unchanged when a put
            // fails.
            AppLogger.error("beacon list not stored : " + e.getMessage());
            return;
        }
        prefs.edit().putString("BeaconList", array.toString()).apply();
    }
}
