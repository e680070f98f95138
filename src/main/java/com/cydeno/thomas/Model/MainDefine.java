/*
 * DEBUG is a mutable static read on every DEBUG_PRINTLN call, so clearing it silences all debug
 * output at once; LOGE logs regardless.
 */
package com.cydeno.thomas.Model;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cydeno.thomas.R;

/**
 * Shared helpers of the app: debug output and the "no network" toast.
 */
public class MainDefine {

    public static final String TAG = "thomas";
    public static boolean DEBUG = true;

    public static void DEBUG_PRINTLN(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Toast.makeText needs a thread with a Looper, so call this from the main thread.
     */
    public static void toastNoNetwork(Context context) {
        Toast.makeText(context, R.string.main_define_toast_no_network, Toast.LENGTH_SHORT).show();
    }
}
