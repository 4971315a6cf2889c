/*
 * Keeps account flags and values in the private "AccountData" SharedPreferences through one shared
 * instance. Every write uses apply, so later reads see the value at once while the disk write
 * happens in the background. setStoredValue, setAccount, setToken, setAccessToken, setUserInfo and
 * logout all write the same DayDownloadTime entry that getDayDownloadTime and getDailyKey read.
 * setResetFlag writes WeekUpdateRequested.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;

public class AccountStore {
    public static AccountStore instance;
    public SharedPreferences prefs;

    public static AccountStore getInstance(Context context) {
        if (instance == null)
            instance = new AccountStore();
        // prefs is rebound on every call, so the instance reads through the context passed most
        // recently.
        instance.prefs = context.getSharedPreferences("AccountData", Context.MODE_PRIVATE);
        return instance;
    }

    /** Empties the store but keeps the device address, to which the server binds the account. */
    public void clear() {
        // Read before the wipe: if no address exists yet it is created here, and in either case it
        // is written back after clear.
        String deviceAddress = getDeviceAddress();
        prefs.edit().clear().putString("DeviceAddress", deviceAddress).apply();
    }

    public boolean isAgreed() {
        return prefs.getBoolean("Agreed", false);
    }

    public void setAgreed(boolean agreed) {
        prefs.edit().putBoolean("Agreed", agreed).apply();
    }

    public void setRegistered(boolean registered) {
        prefs.edit().putBoolean("Registered", registered).apply();
    }

    public String getVoiceYn() {
        return prefs.getString("VoiceYn", "");
    }

    public void setVoiceYn(String voiceYn) {
        prefs.edit().putString("VoiceYn", voiceYn).apply();
    }

    public String getTtsFlag() {
        // Returns the same stored VoiceYn value.
        return getVoiceYn();
    }

    /** Made once per install, in the form of a locally administered MAC address. */
    public String getDeviceAddress() {
        String address = prefs.getString("DeviceAddress", "");
        if (TextUtils.isEmpty(address)) {
            // Six random bytes are drawn. In the first byte the lowest bit is cleared and the next
            // bit is set; for example 0xA7 & 0xFC gives 0xA4, and 0xA4 | 0x02 gives 0xA6.
            byte[] b = new byte[6];
            new SecureRandom().nextBytes(b);
            b[0] = (byte) ((b[0] & 0xFC) | 0x02);
            // %02X prints a negative byte as its unsigned value, so 0xA6 appears as "A6" and the
            // text looks like "A6:1F:...".
            address = String.format("%02X:%02X:%02X:%02X:%02X:%02X", b[0], b[1], b[2], b[3], b[4], b[5]);
            // Saved once; later calls return the stored text unchanged.
            prefs.edit().putString("DeviceAddress", address).apply();
        }
        return address;
    }

    /** The account key of the attendance memo is the device address the account is bound to. */
    public String getAccountKey() {
        return getDeviceAddress();
    }

    public String getDayDownloadTime() {
        return prefs.getString("DayDownloadTime", "");
    }

    public void setDayDownloadTime(String dayDownloadTime) {
        prefs.edit().putString("DayDownloadTime", dayDownloadTime).apply();
    }

    public String getDailyKey() {
        return getDayDownloadTime();
    }

    public void setStoredValue(String value) {
        setDayDownloadTime(value);
    }

    public void setAccount(String value) {
        setDayDownloadTime(value);
    }

    public void setToken(String value) {
        setDayDownloadTime(value);
    }

    public void setAccessToken(String value) {
        setDayDownloadTime(value);
    }

    public void setUserInfo(String value) {
        setDayDownloadTime(value);
    }

    public void logout(String value) {
        setDayDownloadTime(value);
    }

    public boolean isWeekUpdateRequested() {
        return prefs.getBoolean("WeekUpdateRequested", false);
    }

    public void setWeekUpdateRequested(boolean requested) {
        prefs.edit().putBoolean("WeekUpdateRequested", requested).apply();
    }

    public void setResetFlag(boolean requested) {
        setWeekUpdateRequested(requested);
    }
}
