/*
 * Stand-in for the native P2P library of the WansView camera SDK (com.p2p), which the project's
 * CamObj wraps. The first commit's code calls only SEARCH_RESP from this package, so the names here
 * are the stand-in's own. It plays the "did" cameras of stubs/cameras.json (standin.Cameras):
 * a LAN search on a thread of its own hands each camera on the LAN to the search callback as a
 * SEARCH_RESP buffer, once per search; a session logs in to one camera and hands its video, one
 * plain frame a second, to a frame callback on the session's thread. Nothing works before init.
 */
package com.p2p;

import java.util.HashSet;
import java.util.Set;

import standin.Cameras;

public final class P2PApi {

    public interface SearchCallback {
        void onSearchResult(byte[] buf, int size);
    }

    public interface FrameCallback {
        void onFrame(int width, int height, int[] argb);
    }

    private static final int ROUNDS = 3;
    private static final long ROUND_MILLIS = 500;
    private static final int FRAME_WIDTH = 160;
    private static final int FRAME_HEIGHT = 90;
    private static final long FRAME_MILLIS = 1000;

    private static boolean initialised;
    private static SearchCallback searchCallback;
    private static Thread searchThread;

    private P2PApi() {
    }

    public static synchronized int init(String packageName, SearchCallback callback) {
        initialised = true;
        searchCallback = callback;
        return 0;
    }

    public static synchronized int startSearch() {
        if (!initialised || (searchThread != null && searchThread.isAlive())) {
            return -1;
        }
        final SearchCallback callback = searchCallback;
        searchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread me = Thread.currentThread();
                Set<String> reported = new HashSet<>();
                for (int round = 0; round < ROUNDS && !me.isInterrupted(); round++) {
                    for (Cameras.Camera c : Cameras.all()) {
                        if (!c.glnk && c.onLan() && reported.add(c.id) && callback != null) {
                            byte[] buf = SEARCH_RESP.pack(c);
                            callback.onSearchResult(buf, buf.length);
                        }
                    }
                    try {
                        Thread.sleep(ROUND_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "p2p-lan-search");
        searchThread.start();
        return 0;
    }

    public static synchronized int stopSearch() {
        if (searchThread != null) {
            searchThread.interrupt();
            searchThread = null;
        }
        return 0;
    }

    /** Opens a session to camera did, or returns null before init or for an unknown camera. */
    public static synchronized Session connect(String did, String user, String password, FrameCallback frames) {
        Cameras.Camera camera = Cameras.find(did, false);
        if (!initialised || camera == null) {
            return null;
        }
        Session s = new Session(camera, user, password, frames);
        s.thread.start();
        return s;
    }

    public static final class Session {
        private final Thread thread;

        Session(final Cameras.Camera camera, final String user, final String password, final FrameCallback frames) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!camera.checkLogin(user, password)) {
                        return;
                    }
                    for (long tick = 0; !Thread.currentThread().isInterrupted(); tick++) {
                        frames.onFrame(FRAME_WIDTH, FRAME_HEIGHT, camera.frame(FRAME_WIDTH, FRAME_HEIGHT, tick));
                        try {
                            Thread.sleep(FRAME_MILLIS);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "p2p-session-" + camera.id);
        }

        public void close() {
            thread.interrupt();
        }
    }
}
