/*
 * Stand-in for the IP cameras themselves, behind the camera SDK stand-ins (glnk.* and com.p2p.*).
 * It plays the cameras listed in stubs/cameras.json (the system property standin.cameras names
 * another file). An entry with "gid" is a goolink camera (reached through glnk.client), one with
 * "did" a WansView P2P camera (reached through com.p2p). Each camera keeps its own state: the Wi-Fi
 * it has joined ("ssid"; empty while it only serves its "wificam-<gid>" hotspot), the clock
 * settings it was sent, and the last Wi-Fi config request it read. A camera that has joined a
 * Wi-Fi answers LAN searches with its "ip". IO control payloads are little-endian C structs:
 *   Wi-Fi search reply (0x01B2):  int count; char ssid[128] x count
 *   Wi-Fi config request (0x01B3): char name[32]; char ssid[128]; char password[32]
 *   Wi-Fi config reply (0x01B4), time-sync reply (1008): int result (1 ok, 0 failed)
 *   time-sync request (0x03EF): char istwelve; char pad; short zone; int dst; int sec; int usec
 *   (zone in minutes, dst in seconds)
 */
package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Cameras {

    public static final int WIFISEARCH_REQ = 0x01B1;
    public static final int WIFISEARCH_RSP = 0x01B2;
    public static final int WIFICONFIG_REQ = 0x01B3;
    public static final int WIFICONFIG_RSP = 0x01B4;
    public static final int TIMESYN_REQ = 0x03EF;
    public static final int TIMESYN_RSP = 1008;

    static final int NAME_LEN = 32;
    static final int SSID_LEN = 128;
    static final int PASSWORD_LEN = 32;
    static final int TIMESYN_LEN = 16;

    private static List<Camera> cameras;

    private Cameras() {
    }

    /** An answer to an IO control: its type and payload. */
    public static final class Reply {
        public final int type;
        public final byte[] data;

        Reply(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public static final class Camera {
        /** gid (goolink) or did (P2P). */
        public final String id;
        public final boolean glnk;
        public final String mac;
        public final String product;
        public final String ip;
        public final int port;
        private final String user;
        private final String password;
        /** The networks the camera sees: ssid to its password. */
        private final Map<String, String> wifi = new LinkedHashMap<>();
        private final int color;

        private String ssid;
        private String wifiPassword = "";
        private String configName = "";
        private byte[] lastConfigRequest;
        private long clockOffsetMillis;
        private int zone;
        private int dst;
        private boolean twelveHour;

        @SuppressWarnings("unchecked")
        Camera(Map<String, Object> o) {
            glnk = o.containsKey("gid");
            id = text(o, glnk ? "gid" : "did");
            mac = text(o, "mac");
            product = text(o, "product");
            ip = text(o, "ip");
            port = o.containsKey("port") ? ((Number) o.get("port")).intValue() : 0;
            user = text(o, "user");
            password = text(o, "password");
            ssid = text(o, "ssid");
            List<Object> list = (List<Object>) o.get("wifi");
            for (int i = 0; list != null && i < list.size(); i++) {
                Map<String, Object> w = (Map<String, Object>) list.get(i);
                wifi.put(text(w, "ssid"), text(w, "password"));
            }
            color = 0xFF000000 | Integer.parseInt(o.containsKey("color") ? text(o, "color").substring(1) : "808080", 16);
        }

        private static String text(Map<String, Object> o, String key) {
            Object v = o.get(key);
            return v == null ? "" : v.toString();
        }

        public boolean checkLogin(String user, String password) {
            return this.user.equals(user) && this.password.equals(password);
        }

        /** On the LAN once it has joined a Wi-Fi. */
        public synchronized boolean onLan() {
            return !ssid.isEmpty();
        }

        public synchronized String ssid() {
            return ssid;
        }

        public synchronized String wifiPassword() {
            return wifiPassword;
        }

        public synchronized String configName() {
            return configName;
        }

        /** The time zone it was sent, in minutes east of UTC. */
        public synchronized int zone() {
            return zone;
        }

        public synchronized byte[] lastConfigRequest() {
            return lastConfigRequest;
        }

        /** Answers one IO control, or null for one the camera does not know. */
        public synchronized Reply ioctl(int type, byte[] data) {
            switch (type) {
                case WIFISEARCH_REQ: {
                    ByteBuffer b = le(4 + SSID_LEN * wifi.size());
                    b.putInt(wifi.size());
                    for (String s : wifi.keySet()) {
                        b.put(cString(s, SSID_LEN));
                    }
                    return new Reply(WIFISEARCH_RSP, b.array());
                }
                case WIFICONFIG_REQ: {
                    int result = 0;
                    if (data != null && data.length >= NAME_LEN + SSID_LEN + PASSWORD_LEN) {
                        lastConfigRequest = data.clone();
                        String name = readCString(data, 0, NAME_LEN);
                        String newSsid = readCString(data, NAME_LEN, SSID_LEN);
                        String newPassword = readCString(data, NAME_LEN + SSID_LEN, PASSWORD_LEN);
                        configName = name;
                        // It joins the network only when it sees it and the password is right.
                        if (newPassword.equals(wifi.get(newSsid))) {
                            ssid = newSsid;
                            wifiPassword = newPassword;
                            result = 1;
                        }
                    }
                    return new Reply(WIFICONFIG_RSP, le(4).putInt(result).array());
                }
                case TIMESYN_REQ: {
                    int result = 0;
                    if (data != null && data.length >= TIMESYN_LEN) {
                        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                        twelveHour = b.get(0) != 0;
                        zone = b.getShort(2);
                        dst = b.getInt(4);
                        long sent = b.getInt(8) * 1000L + b.getInt(12);
                        clockOffsetMillis = sent - System.currentTimeMillis();
                        result = 1;
                    }
                    return new Reply(TIMESYN_RSP, le(4).putInt(result).array());
                }
                default:
                    return null;
            }
        }

        /** One plain video frame (ARGB): the camera's colour with a light bar that moves by tick. */
        public int[] frame(int width, int height, long tick) {
            int[] px = new int[width * height];
            int bar = (int) ((tick * 8) % width);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    px[y * width + x] = (x >= bar && x < bar + 4) ? 0xFFFFFFFF : color;
                }
            }
            return px;
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized List<Camera> all() {
        if (cameras == null) {
            List<Camera> list = new ArrayList<>();
            try {
                String path = System.getProperty("standin.cameras", "stubs/cameras.json");
                for (Object o : (List<Object>) Json.readFile(path)) {
                    list.add(new Camera((Map<String, Object>) o));
                }
            } catch (Exception e) {
                throw new IllegalStateException("camera list: " + e, e);
            }
            cameras = list;
        }
        return cameras;
    }

    /** The camera with this gid (glnk true) or did (glnk false), or null. */
    public static Camera find(String id, boolean glnk) {
        for (Camera c : all()) {
            if (c.glnk == glnk && c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** s as UTF-8, cut to size - 1 bytes and zero-padded to size. */
    public static byte[] cString(String s, int size) {
        byte[] out = new byte[size];
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, out, 0, Math.min(b.length, size - 1));
        return out;
    }

    public static String readCString(byte[] data, int offset, int size) {
        int end = offset;
        while (end < offset + size && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }
}
