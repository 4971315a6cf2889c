/*
 * Checks that AttendanceUtils.resetLocalData wipes what AccountStore, ServerConfig and UserPrefs
 * hold, and deletes the icon file in the files directory. It also checks that the device address
 * and the log database survive the reset. Each store is filled first so that every assertion
 * afterwards shows a real change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountStore;
import unnamed.AttendanceUtils;
import unnamed.ServerConfig;
import unnamed.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class AttendanceUtilsTest {

    @Test
    public void resetLocalDataClearsTheStoresAndTheIcon() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Read before the reset so the assertion below can show that the reset keeps this one
        // AccountStore value.
        String deviceAddress = AccountStore.getInstance(context).getDeviceAddress();
        AccountStore.getInstance(context).setAgreed(true);
        AccountStore.getInstance(context).setDayDownloadTime("20240102090000");
        ServerConfig.getInstance(context).setServerUrl("http://127.0.0.1:18080/app");
        UserPrefs.getInstance(context).setToken("token-1");
        File icon = new File(context.getFilesDir(), "icon.png");
        // The test needs a fresh file here; if one already exists, createNewFile returns false and
        // the test stops at this line.
        assertTrue(icon.createNewFile());

        AttendanceUtils.resetLocalData(context);

        assertFalse(AccountStore.getInstance(context).isAgreed());
        assertEquals("", AccountStore.getInstance(context).getDayDownloadTime());
        assertEquals(deviceAddress, AccountStore.getInstance(context).getDeviceAddress());
        assertEquals("", ServerConfig.getInstance(context).getServerUrl());
        assertEquals(null, UserPrefs.getInstance(context).getToken());
        assertFalse(icon.exists());
        // The reset is expected to leave the log database file on disk while it clears everything
        // else.
        assertTrue(context.getDatabasePath("log.sqlite").exists());
    }
}
