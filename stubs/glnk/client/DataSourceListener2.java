/*
 * Stand-in for DataSourceListener2 of the goolink camera SDK (glnk.client): the callbacks of a
 * GlnkChannel. They arrive on the channel's own thread. All do nothing until overridden;
 * onVideoFrame is the stand-in's own way of handing over a decoded frame (ARGB pixels).
 */
package glnk.client;

public class DataSourceListener2 {

    public void onConnecting() {
    }

    public void onConnected(int sessionId, String name, int version) {
    }

    public void onDisconnected(int errorCode) {
    }

    public void onReConnecting() {
    }

    public void onPermision(int permission) {
    }

    public void onDataRate(int rate) {
    }

    public void onModeChanged(int mode, String addr, int port) {
    }

    public void onAVStreamFormat(byte[] data) {
    }

    public void onIOCtrlByManu(byte[] data) {
    }

    public void onAuthorized(int result) {
    }

    public void onIOCtrl(int type, byte[] data) {
    }

    public void onVideoFrame(int width, int height, int[] argb) {
    }
}
