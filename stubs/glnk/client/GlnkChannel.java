/*
 * Stand-in for GlnkChannel of the goolink camera SDK (glnk.client): a channel to one goolink
 * camera, addressed by its gid, played by standin.Cameras. start() opens it on a thread of its own,
 * which delivers every callback of the DataSourceListener2: onConnecting, onConnected (or
 * onDisconnected for an unknown gid), onAuthorized after a login check (auth mode 1, the default;
 * a failed login also disconnects; auth mode 0 skips it), the camera's answers to sendData as
 * onIOCtrl, and one video frame a second as onVideoFrame.
 */
package glnk.client;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Cameras;

public class GlnkChannel {

    private static final int FRAME_WIDTH = 160;
    private static final int FRAME_HEIGHT = 90;
    private static final long FRAME_MILLIS = 1000;
    private static int sessions;

    private final DataSourceListener2 listener;
    private final LinkedBlockingQueue<Object[]> requests = new LinkedBlockingQueue<>();
    private String gid;
    private String username;
    private String password;
    private int authMode = 1;
    private volatile boolean open;
    private Thread thread;

    public GlnkChannel(DataSourceListener2 listener) {
        this.listener = listener;
    }

    public void setMetaData(String gid, String username, String password, int channelNo, int streamType,
            int dataType) {
        this.gid = gid;
        this.username = username;
        this.password = password;
    }

    public void setAuthMode(int mode) {
        authMode = mode;
    }

    public synchronized int start() {
        if (thread != null) {
            return -1;
        }
        open = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "glnk-channel-" + gid);
        thread.start();
        return 0;
    }

    public synchronized void stop() {
        open = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void release() {
        stop();
        requests.clear();
    }

    public int keepliveReq() {
        return open ? 0 : -1;
    }

    /** 0 when the request is on its way to the camera, -1 when the channel is not open. */
    public int sendData(int type, byte[] data) {
        if (!open) {
            return -1;
        }
        requests.add(new Object[] {type, data == null ? null : data.clone()});
        return 0;
    }

    private void play() {
        Thread me = Thread.currentThread();
        listener.onConnecting();
        Cameras.Camera camera = Cameras.find(gid, true);
        if (camera == null) {
            open = false;
            listener.onDisconnected(-1);
            return;
        }
        int session;
        synchronized (GlnkChannel.class) {
            session = ++sessions;
        }
        listener.onConnected(session, camera.product, 1);
        if (authMode != 0) {
            boolean ok = camera.checkLogin(username, password);
            listener.onAuthorized(ok ? 1 : 0);
            if (!ok) {
                open = false;
                listener.onDisconnected(-2);
                return;
            }
        }
        long tick = 0;
        long nextFrame = System.currentTimeMillis();
        while (!me.isInterrupted()) {
            try {
                long wait = nextFrame - System.currentTimeMillis();
                Object[] request = requests.poll(Math.max(wait, 0), TimeUnit.MILLISECONDS);
                if (me.isInterrupted()) {
                    return;
                }
                if (request != null) {
                    Cameras.Reply reply = camera.ioctl((Integer) request[0], (byte[]) request[1]);
                    if (reply != null) {
                        listener.onIOCtrl(reply.type, reply.data);
                    }
                } else {
                    listener.onVideoFrame(FRAME_WIDTH, FRAME_HEIGHT, camera.frame(FRAME_WIDTH, FRAME_HEIGHT, tick++));
                    nextFrame += FRAME_MILLIS;
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
