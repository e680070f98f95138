/*
 * A bound service that plays one goolink camera stream into an AView. setVideoView closes any open
 * channel, moves the view into the given window, reads the camera's login by did and starts a new
 * GlnkChannel. That channel's frames are drawn on the activity's UI thread. The single channel
 * field is the only state, and stop() and onDestroy release it.
 */
package com.cydeno.thomas.Service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydeno.smarteye_neye.utils.VersionManager;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Model.MainDefine;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.media.AView;

/**
 * Plays a Neye (goolink) camera (type 8 project 2) for the control screen that binds it:
 * setVideoView puts the AView into the screen's video window and opens a channel to the camera
 * with the login stored in ipcamera_control_device; stop() closes it. One camera plays at a time.
 */
public class WansViewNeyeService extends Service {

    private final IBinder binder = new WansViewServiceBinder();
    /**
     * Holds the one open channel or null; each setVideoView calls stop() before replacing it.
     */
    private GlnkChannel channel;

    public class WansViewServiceBinder extends Binder {
        public WansViewNeyeService getService() {
            return WansViewNeyeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /** flag: every caller passes false, and the stand-in camera's stream has no other mode. */
    public void setVideoView(final Activity activity, RelativeLayout window, final AView view, String did,
            boolean flag) {
        // Stopping first means a second camera replaces the first instead of playing beside it,
        // and a failed lookup below leaves no channel open.
        stop();
        // The view is moved only when it sits in another parent or in none; if it is already in
        // window it stays, so window holds one copy.
        if (view.getParent() != window) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            window.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        String username = null;
        String password = null;
        Database database = new Database(this);
        database.open();
        Cursor cursor = database.queryData("ipcamera_control_device", new String[] {"username", "password"},
                "did", did);
        if (cursor.moveToFirst()) {
            username = cursor.getString(cursor.getColumnIndex("username"));
            password = cursor.getString(cursor.getColumnIndex("password"));
        }
        cursor.close();
        database.close();
        // A missing row or a null username ends here with the view attached but no channel;
        // password may still be null when username is set.
        if (username == null) {
            MainDefine.DEBUG_PRINTLN("->WansViewNeyeService: no camera " + did);
            return;
        }
        channel = new GlnkChannel(new DataSourceListener2() {
            @Override
            public void onDisconnected(int errorCode) {
                MainDefine.DEBUG_PRINTLN("->WansViewNeyeService: disconnected " + errorCode);
            }

            @Override
            public void onVideoFrame(final int width, final int height, final int[] argb) {
                // Frames arrive on the channel's thread, and the view is drawn only on the UI
                // thread, so each frame is posted there with its width, height and ARGB pixels.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.showFrame(width, height, argb);
                    }
                });
            }
        });
        // Channel number and data type come from VersionManager; start() is called only after the
        // metadata is set.
        channel.setMetaData(did, username, password, VersionManager.getInstance().getChannelNo(), 0,
                VersionManager.getInstance().getDataType());
        channel.start();
    }

    public void stop() {
        if (channel != null) {
            // release follows stop, and nulling the field makes any further call to stop do
            // nothing.
            channel.stop();
            channel.release();
            channel = null;
        }
    }
}
