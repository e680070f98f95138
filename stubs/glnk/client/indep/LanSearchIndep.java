/*
 * Stand-in for LanSearchIndep of the goolink camera SDK (glnk.client.indep): a LAN search for
 * goolink cameras. On a thread of its own it asks the stand-in cameras (standin.Cameras) over
 * ROUNDS rounds; each camera that is on the LAN is reported once per search, then
 * onSearchFinish follows unless the search was stopped.
 */
package glnk.client.indep;

import android.content.Context;

import glnk.client.OnLanSearchListener;

import java.util.HashSet;
import java.util.Set;

import standin.Cameras;

public class LanSearchIndep {

    private static final int ROUNDS = 3;
    private static final long ROUND_MILLIS = 500;

    private final OnLanSearchListener listener;
    private Thread thread;

    public LanSearchIndep(Context context, OnLanSearchListener listener) {
        this.listener = listener;
    }

    /** 0 when a search starts, -1 when one is already running or the searcher was released. */
    public synchronized int start() {
        if (listener == null || (thread != null && thread.isAlive())) {
            return -1;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                search();
            }
        }, "glnk-lan-search");
        thread.start();
        return 0;
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void release() {
        stop();
    }

    private void search() {
        Thread me = Thread.currentThread();
        Set<String> reported = new HashSet<>();
        for (int round = 0; round < ROUNDS; round++) {
            for (Cameras.Camera c : Cameras.all()) {
                if (me.isInterrupted()) {
                    return;
                }
                if (c.glnk && c.onLan() && reported.add(c.id)) {
                    listener.onSearched(c.id, c.ip);
                }
            }
            try {
                Thread.sleep(ROUND_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
        listener.onSearchFinish();
    }
}
