/*
 * Wraps the P2P library for two jobs: a process-wide LAN search, whose result buffers initAPI
 * forwards to CallbackService.CallBack_LANSearch, and a per-camera video session opened with the
 * device id and credentials. Each decoded ARGB frame becomes a Bitmap on the library's thread and
 * is posted to the main looper for the TouchedView. stopVideo closes and clears the session, so a
 * second call does nothing.
 */
package com.cydeno.smarteye.WansView;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.p2p.P2PApi;

/**
 * The app's handle on the WansView P2P library: the LAN search, whose results go to
 * CallbackService, and one camera's live video into a TouchedView.
 */
public class CamObj {

    private final String did;
    private final String username;
    private final String password;
    private P2PApi.Session session;

    public CamObj(String did, String username, String password) {
        this.did = did;
        this.username = username;
        this.password = password;
    }

    public static int initAPI(String packageName) {
        return P2PApi.init(packageName, new P2PApi.SearchCallback() {
            @Override
            public void onSearchResult(byte[] buf, int size) {
                CallbackService.CallBack_LANSearch(buf, size);
            }
        });
    }

    public static int startSearchInLAN() {
        return P2PApi.startSearch();
    }

    public static int stopSearchInLAN() {
        return P2PApi.stopSearch();
    }

    /** Plays the camera into view; 0 when the session opened, -1 otherwise. */
    public int startVideo(final TouchedView view) {
        // Closing first keeps at most one session per CamObj, so calling startVideo again replaces
        // the earlier stream instead of leaving it open.
        stopVideo();
        final Handler ui = new Handler(Looper.getMainLooper());
        session = P2PApi.connect(did, username, password, new P2PApi.FrameCallback() {
            @Override
            public void onFrame(int width, int height, int[] argb) {
                final Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(frame);
                    }
                });
            }
        });
        return session == null ? -1 : 0;
    }

    public void stopVideo() {
        if (session != null) {
            session.close();
            session = null;
        }
    }
}
