/*
 * Static helpers over the platform and the file system with no shared state; every call reads the
 * system, the storage or the clock anew.
 */
package com.cydeno.thomas.Util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the app reads from the phone: its version, time zone, Wi-Fi, storage and the clock.
 */
public class PhoneBase {

    /**
     * Returns 0 when the package manager doesn't find the app's own package name.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * context is not used; the id is the default time zone's, e.g. Europe/Berlin.
     */
    public static String getLocalTimeZoneID(Context context) {
        return TimeZone.getDefault().getID();
    }

    /** The SSID of the Wi-Fi the phone is on, without quotes; "" when it is on none. */
    public static String getWifiConnectedSsid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifi == null ? null : wifi.getConnectionInfo().getSSID();
        // Both the platform constant and the literal unknown text are checked, so either form
        // yields "".
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) || ssid.equals("<unknown ssid>")) {
            return "";
        }
        // Strips one pair of surrounding quotes, e.g. "\"home-wifi\"" becomes home-wifi; a single
        // quote character of length 1 is left as is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getLocalSSID(Context context) {
        return getWifiConnectedSsid(context);
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Returns null when the file is missing; decodeFile may also return null for a file it can't
     * decode.
     */
    public static Bitmap readBitmapFromSD(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Creates the folder with its parents first, then writes JPEG at quality 90;
     * try-with-resources closes the stream. Returns false when the folder can't be made or the
     * write throws.
     */
    public static boolean saveBitmapToSD(Bitmap bitmap, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses the same pattern as dateToMs, so a value from here parses back to its time to the
     * second.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Parses in the default time zone; text that doesn't match gives 0.
     */
    public static long dateToMs(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
