/*
 * A bound service that keeps a map from camera MAC to a running CamObj player. startIPCamera stops
 * any player for that MAC, reads did, username and password from the database, and stores the new
 * player only if its video started. stopIPCPlayer and onDestroy stop players and drop them from
 * the map. CamObj.initAPI runs in onCreate, before any player exists.
 */
package com.cydeno.thomas.Service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;

import com.cydeno.smarteye.WansView.CamObj;
import com.cydeno.smarteye.WansView.TouchedView;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Model.MainDefine;

import java.util.HashMap;

/**
 * Plays WansView cameras (type 8 project 1) for the control screens that bind it: startIPCamera
 * looks the camera up by MAC in ipcamera_control_device and plays it into the screen's
 * TouchedView, one player per camera MAC.
 */
public class WansViewService extends Service {

    private final IBinder binder = new WansViewServiceBinder();
    /**
     * Holds only players whose startVideo returned 0.
     */
    private final HashMap<String, CamObj> players = new HashMap<String, CamObj>();

    public class WansViewServiceBinder extends Binder {
        public WansViewService getService() {
            return WansViewService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service creation, before any bound screen can call startIPCamera.
        CamObj.initAPI(getPackageName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        for (CamObj player : players.values()) {
            player.stopVideo();
        }
        players.clear();
        super.onDestroy();
    }

    public void startIPCamera(String mac, TouchedView view) {
        // Stopping first keeps at most one player per MAC; starting the same camera again replaces
        // its old stream.
        stopIPCPlayer(mac);
        String did = null;
        String username = null;
        String password = null;
        Database database = new Database(this);
        database.open();
        Cursor cursor = database.queryData("ipcamera_control_device", new String[] {"did", "username", "password"},
                "mac", mac);
        if (cursor.moveToFirst()) {
            did = cursor.getString(cursor.getColumnIndex("did"));
            username = cursor.getString(cursor.getColumnIndex("username"));
            password = cursor.getString(cursor.getColumnIndex("password"));
        }
        cursor.close();
        database.close();
        // Only a missing row or a null did stops here; a null username or password is passed on to
        // CamObj as it is.
        if (did == null) {
            MainDefine.DEBUG_PRINTLN("->WansViewService: no camera " + mac);
            return;
        }
        CamObj player = new CamObj(did, username, password);
        // A non-zero result drops the player without storing it, so a later stopIPCPlayer finds
        // nothing for this MAC.
        if (player.startVideo(view) == 0) {
            players.put(mac, player);
        } else {
            MainDefine.DEBUG_PRINTLN("->WansViewService: camera " + did + " does not answer");
        }
    }

    public void stopIPCPlayer(String mac) {
        // remove returns null for an unknown MAC, which makes the call do nothing.
        CamObj player = players.remove(mac);
        if (player != null) {
            player.stopVideo();
        }
    }
}
