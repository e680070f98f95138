/*
 * Stand-in for the cloud server's HTTP side (the *.php scripts the app's com.cydeno.thomas.HTTP
 * classes call, and the image store). It runs on loopback, keeps everything in memory, seeded from
 * stubs/devices.json (the device objects, key "account" = owner, "" = not bound yet) and
 * stubs/cloud.json (accounts, places, timers, messages, linkage, remote controllers, versions).
 * Point the app at it with the setting global_variable/current_server_domain = "127.0.0.1:<port>".
 * It speaks HTTPS only, with the key and self-signed certificate (127.0.0.1, localhost) of
 * stubs/cloud.p12 (password "standin"); the phone's JVM trusts it through javax.net.ssl.trustStore
 * (pom.xml's surefire settings).
 *
 * Every script is POST application/x-www-form-urlencoded (upload_image_file.php: multipart) and
 * must carry security_code = "YOUR_SECURITY_CODE". Replies: {"result":0,"message":[...]} or
 * {"result":1,"errno":n}. errno: 1 unknown script or bad parameters, 2 wrong security_code,
 * 3 unknown device (or not the account's), 4 wrong password, 5 device bound to another account,
 * 6 no such place / timer / message, 17 unknown account, 41 no remote controller data.
 * A sub-account (account_type 1) sees its master's places and the devices its master gave it.
 *
 * Sign-in (for UserLoginActivity): user_login.php, params account, password. Reply message[0] =
 * {user_name, user_account, user_password, user_phone, user_email, server_domain (this server,
 * "host:port"), server_ip (the TCP relay, "host:port"), login_method, device_push, system_push,
 * max_place_type, account_type (0 master, 1 sub-account), master_account ("" for a master)}.
 * The same object is get_user_data.php's reply.
 *
 * Other scripts (params besides security_code -> message):
 *   get_all_devices account -> [device]; get_device_data mac -> [device];
 *   delete_device account, mac; add_new_device account, mac, type, project;
 *   update_active_device account, mac1..mac5 (the account's active devices; "" = unused);
 *   restore_default mac, type, project (name, place, push, related_ipc back to the first ones);
 *   update_<kind>_data mac, name, place, push, related_ipc (and the camera forms: username,
 *   password / ip, did, fw_version, rssi, rmac, rssid);
 *   get_all_places account -> [place]; update_place_data account, place_type, place_name,
 *   place_image, description; delete_place_data account, place_type (its devices go to place 0);
 *   upload_image_file account, file -> stored, then served by GET /images/<account>/<file>;
 *   get_all_subordinate account -> [{sub_name, sub_account, sub_password, sub_phone, sub_email,
 *   devicetoken, valid_date}]; get_subordinate_device account -> [{account, mac1..mac20}];
 *   update_user_data account, push_token, phone_type | device_push, system_push; get_device_linkage account -> [linkage];
 *   get_system_message account -> [message]; update_system_message account, message_index,
 *   message_status; get_update_information account, phone_type -> [{version, version_code,
 *   description, <model>_version...}]; get_operation_timer_data account | mac -> [timer];
 *   update_operation_timer_data mac, type, project, timer_type, enable [, operation, hour, minute,
 *   monday..sunday, circulate]; delete_operation_timer_data mac, type, project, timer_type;
 *   get_remote_controller mac [, r_order] -> [{..., key:[...]}].
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** JSON values are those of standin.Json: Map, List, String, Number. */
@SuppressWarnings("unchecked")
public class CloudHttpServer {
    public static final String SECURITY_CODE = "YOUR_SECURITY_CODE";

    /** The keys the cloud owns; a device's other keys are what the device holds (see setDevices). */
    private static final Set<String> CLOUD_KEYS = new HashSet<>(Arrays.asList("account", "name", "mac", "type",
            "project", "place", "push", "related_ipc", "active", "online"));

    /** The scripts that act for an account and so need the "account" parameter. */
    private static final Set<String> NEEDS_ACCOUNT = new HashSet<>(Arrays.asList("get_user_data.php",
            "update_user_data.php", "get_all_devices.php", "add_new_device.php", "delete_device.php",
            "update_active_device.php", "get_all_places.php", "update_place_data.php", "delete_place_data.php",
            "upload_image_file.php", "get_all_subordinate.php", "get_subordinate_device.php", "get_device_linkage.php",
            "get_system_message.php", "update_system_message.php", "get_update_information.php"));

    private final List<Map<String, Object>> devices = new ArrayList<>();
    private final Map<String, Map<String, Object>> firstdevices = new HashMap<>();
    private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    private final Map<String, Object> places;
    private final List<Object> timers;
    private final Map<String, Object> messages;
    private final List<Object> linkages;
    private final List<Object> remotecontrollers;
    private final Map<String, Object> updateinformation;
    private final Map<String, byte[]> images = new HashMap<>();
    private final File keystore;
    private HttpServer server;
    private String relayaddress = "";
    private DeviceSimulator devicestate;

    /** stubsdir holds devices.json and cloud.json. */
    public CloudHttpServer(File stubsdir) throws IOException {
        keystore = new File(stubsdir, "cloud.p12");
        for (Object device : (List<Object>) Json.readFile(new File(stubsdir, "devices.json").getPath())) {
            devices.add((Map<String, Object>) device);
            firstdevices.put(s(device, "mac"), (Map<String, Object>) copy(device));
        }
        Map<String, Object> cloud = (Map<String, Object>) Json.readFile(new File(stubsdir, "cloud.json").getPath());
        for (Object a : (List<Object>) cloud.get("accounts")) {
            accounts.put(s(a, "user_account"), (Map<String, Object>) a);
        }
        places = (Map<String, Object>) cloud.get("places");
        timers = (List<Object>) cloud.get("timers");
        messages = (Map<String, Object>) cloud.get("messages");
        linkages = (List<Object>) cloud.get("linkages");
        remotecontrollers = (List<Object>) cloud.get("remote_controllers");
        updateinformation = (Map<String, Object>) cloud.get("update_information");
    }

    /** Starts HTTPS on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        char[] password = "standin".toCharArray();
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keymanagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keymanagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keymanagers.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = https;
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** "host:port" of this server, the value for current_server_domain. */
    public String getDomain() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** "host:port" of the TCP relay, reported as server_ip at sign-in. */
    public void setRelayAddress(String relayaddress) {
        this.relayaddress = relayaddress;
    }

    /**
     * The devices the relay talks to: get_device_data and get_all_devices then answer what a device
     * holds (status, lock, journeys, channels, readings, alarm, firmware version, ...) from its
     * current state there, as a cloud learns it from the device's reports.
     */
    public void setDevices(DeviceSimulator devicestate) {
        this.devicestate = devicestate;
    }

    private static String s(Object map, String key) {
        Object value = ((Map<String, Object>) map).get(key);
        return value == null ? "" : value.toString();
    }

    private static int i(Object map, String key) {
        return ((Number) ((Map<String, Object>) map).get(key)).intValue();
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                copy.put(e.getKey(), copy(e.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                copy.add(copy(item));
            }
            return copy;
        }
        return value;
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String comma = "";
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.append(comma);
                write(out, e.getKey());
                out.append(':');
                write(out, e.getValue());
                comma = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String comma = "";
            for (Object item : (List<Object>) value) {
                out.append(comma);
                write(out, item);
                comma = ",";
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean || value == null) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/images/")) {
                byte[] image = images.get(path.substring("/images/".length()));
                if (image == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                    ex.sendResponseHeaders(200, image.length);
                    ex.getResponseBody().write(image);
                }
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String script = path.substring(1);
            Map<String, Object> reply;
            if (!SECURITY_CODE.equals(p.get("security_code"))) {
                reply = error(2);
            } else {
                reply = answer(script, p, files);
            }
            StringBuilder text = new StringBuilder();
            write(text, reply);
            System.out.println("[cloud] " + script + " " + p + " -> " + text);
            byte[] out = text.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> p) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text fields go into p; a part with a filename goes into files under its file name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int headend = part.indexOf("\r\n\r\n");
            if (headend < 0) {
                continue;
            }
            String head = part.substring(0, headend);
            String content = part.substring(headend + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (filename != null) {
                files.put(filename, content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        for (String piece : head.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=\"")) {
                return piece.substring(key.length() + 2, piece.indexOf('"', key.length() + 2));
            }
        }
        return null;
    }

    private static Map<String, Object> error(int errno) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", 1);
        reply.put("errno", errno);
        return reply;
    }

    private static Map<String, Object> ok(List<Object> message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", 0);
        if (message != null) {
            reply.put("message", message);
        }
        return reply;
    }

    /** The account whose devices and places this account sees: itself, or its master. */
    private static String owner(Map<String, Object> account) {
        return i(account, "account_type") == 1 ? s(account, "master_account") : s(account, "user_account");
    }

    private static boolean sees(Map<String, Object> account, Map<String, Object> device) {
        if (!s(device, "account").equals(owner(account))) {
            return false;
        }
        return i(account, "account_type") != 1 || ((List<Object>) account.get("sub_devices")).contains(s(device, "mac"));
    }

    private Map<String, Object> device(String mac) {
        for (Map<String, Object> device : devices) {
            if (s(device, "mac").equalsIgnoreCase(mac == null ? "" : mac)) {
                return device;
            }
        }
        return null;
    }

    private Map<String, Object> boundDevice(String mac) {
        Map<String, Object> device = device(mac);
        return device == null || s(device, "account").isEmpty() ? null : device;
    }

    /** The device object the app gets: every stored key but the owner, the device's own keys as it holds them. */
    private Object forApp(Map<String, Object> device) {
        Map<String, Object> copy = (Map<String, Object>) copy(device);
        copy.remove("account");
        if (devicestate != null) {
            synchronized (devicestate) {
                Map<String, Object> state = devicestate.find(s(device, "mac"));
                for (String key : copy.keySet()) {
                    if (state != null && state.containsKey(key) && !CLOUD_KEYS.contains(key)) {
                        copy.put(key, state.get(key));
                    }
                }
            }
        }
        return copy;
    }

    private List<Object> placesOf(String owner) {
        if (!places.containsKey(owner)) {
            places.put(owner, new ArrayList<Object>());
        }
        return (List<Object>) places.get(owner);
    }

    private int findTimer(String mac, int timertype) {
        for (int n = 0; n < timers.size(); n++) {
            if (s(timers.get(n), "mac").equals(mac) && i(timers.get(n), "timer_type") == timertype) {
                return n;
            }
        }
        return -1;
    }

    /** Copies the request values onto the stored object for the keys it already has. */
    private static void apply(Map<String, Object> target, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            String key = "fw_version".equals(e.getKey()) ? "software_version" : e.getKey();
            if (key.equals("mac") || key.equals("account") || !target.containsKey(key)) {
                continue;
            }
            target.put(key, target.get(key) instanceof Number ? (Object) Integer.parseInt(e.getValue()) : e.getValue());
        }
    }

    private Map<String, Object> userData(Map<String, Object> a) {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String key : new String[] {"user_name", "user_account", "user_password", "user_phone", "user_email",
                "login_method", "device_push", "system_push", "max_place_type", "account_type", "master_account"}) {
            u.put(key, a.get(key));
        }
        u.put("server_domain", getDomain());
        u.put("server_ip", relayaddress);
        return u;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private Map<String, Object> answer(String script, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, Object> account = null;
        if (p.containsKey("account")) {
            account = accounts.get(p.get("account"));
            if (account == null) {
                return error(17);
            }
        }
        if (script.equals("user_login.php")) {
            if (account == null) {
                return error(17);
            }
            return s(account, "user_password").equals(p.get("password")) ? ok(list(userData(account))) : error(4);
        }
        if (script.startsWith("update_") && script.endsWith("_data.php") && !script.equals("update_place_data.php")
                && !script.equals("update_user_data.php") && !script.equals("update_operation_timer_data.php")) {
            Map<String, Object> device = boundDevice(p.get("mac"));
            if (device == null) {
                return error(3);
            }
            apply(device, p);
            return ok(null);
        }
        if (account == null && NEEDS_ACCOUNT.contains(script)) {
            return error(17);
        }
        List<Object> message = new ArrayList<>();
        switch (script) {
            case "get_user_data.php":
                return ok(list(userData(account)));
            case "update_user_data.php":
                for (String key : new String[] {"push_token", "phone_type", "device_push", "system_push"}) {
                    if (p.containsKey(key)) {
                        account.put(key, key.endsWith("_push") ? (Object) Integer.parseInt(p.get(key)) : p.get(key));
                    }
                }
                return ok(null);
            case "get_all_devices.php":
                for (Map<String, Object> device : devices) {
                    if (sees(account, device)) {
                        message.add(forApp(device));
                    }
                }
                return ok(message);
            case "get_device_data.php": {
                Map<String, Object> device = boundDevice(p.get("mac"));
                return device == null ? error(3) : ok(list(forApp(device)));
            }
            case "add_new_device.php": {
                Map<String, Object> device = device(p.get("mac"));
                String owner = owner(account);
                if (device != null && !s(device, "account").isEmpty() && !s(device, "account").equals(owner)) {
                    return error(5);
                }
                if (device == null) {
                    device = newDevice(p.get("mac"), Integer.parseInt(p.get("type")), Integer.parseInt(p.get("project")));
                    devices.add(device);
                    firstdevices.put(s(device, "mac"), (Map<String, Object>) copy(device));
                }
                device.put("account", owner);
                return ok(null);
            }
            case "delete_device.php": {
                Map<String, Object> device = device(p.get("mac"));
                if (device == null || !sees(account, device)) {
                    return error(3);
                }
                String mac = s(device, "mac");
                device.put("account", "");
                device.put("active", 0);
                timers.removeIf(t -> s(t, "mac").equals(mac));
                for (Map<String, Object> a : accounts.values()) {
                    ((List<Object>) a.get("sub_devices")).remove(mac);
                }
                return ok(null);
            }
            case "update_active_device.php": {
                List<String> active = new ArrayList<>();
                for (int n = 1; n <= 5; n++) {
                    active.add(p.getOrDefault("mac" + n, ""));
                }
                for (Map<String, Object> device : devices) {
                    if (sees(account, device)) {
                        device.put("active", active.contains(s(device, "mac")) ? 1 : 0);
                    }
                }
                return ok(null);
            }
            case "restore_default.php": {
                Map<String, Object> device = boundDevice(p.get("mac"));
                if (device == null) {
                    return error(3);
                }
                Map<String, Object> first = firstdevices.get(s(device, "mac"));
                for (String key : new String[] {"name", "place", "push", "related_ipc"}) {
                    if (first.containsKey(key)) {
                        device.put(key, first.get(key));
                    }
                }
                return ok(null);
            }
            case "get_all_places.php":
                for (Object stored : placesOf(owner(account))) {
                    Map<String, Object> place = (Map<String, Object>) copy(stored);
                    int count = 0;
                    for (Map<String, Object> device : devices) {
                        if (sees(account, device) && i(device, "place") == i(place, "place_type")) {
                            count++;
                        }
                    }
                    place.put("device_number", count);
                    message.add(place);
                }
                return ok(message);
            case "update_place_data.php": {
                int placetype = Integer.parseInt(p.get("place_type"));
                Map<String, Object> place = null;
                for (Object stored : placesOf(owner(account))) {
                    if (i(stored, "place_type") == placetype) {
                        place = (Map<String, Object>) stored;
                    }
                }
                if (place == null) {
                    place = new LinkedHashMap<>();
                    place.put("place_type", placetype);
                    place.put("device_number", 0);
                    placesOf(owner(account)).add(place);
                }
                place.put("place_name", p.getOrDefault("place_name", ""));
                place.put("place_image", p.getOrDefault("place_image", ""));
                place.put("description", p.getOrDefault("description", ""));
                Map<String, Object> master = accounts.get(owner(account));
                master.put("max_place_type", Math.max(i(master, "max_place_type"), placetype));
                return ok(null);
            }
            case "delete_place_data.php": {
                int placetype = Integer.parseInt(p.get("place_type"));
                if (!placesOf(owner(account)).removeIf(place -> i(place, "place_type") == placetype)) {
                    return error(6);
                }
                for (Map<String, Object> device : devices) {
                    if (s(device, "account").equals(owner(account)) && i(device, "place") == placetype) {
                        device.put("place", 0);
                    }
                }
                return ok(null);
            }
            case "upload_image_file.php":
                if (files.isEmpty()) {
                    return error(1);
                }
                for (Map.Entry<String, byte[]> f : files.entrySet()) {
                    images.put(s(account, "user_account") + "/" + f.getKey(), f.getValue());
                }
                return ok(null);
            case "get_all_subordinate.php":
                for (Map<String, Object> a : accounts.values()) {
                    if (s(a, "master_account").equals(s(account, "user_account"))) {
                        Map<String, Object> sub = new LinkedHashMap<>();
                        sub.put("sub_name", s(a, "user_name"));
                        sub.put("sub_account", s(a, "user_account"));
                        sub.put("sub_password", s(a, "user_password"));
                        sub.put("sub_phone", s(a, "user_phone"));
                        sub.put("sub_email", s(a, "user_email"));
                        sub.put("devicetoken", s(a, "devicetoken"));
                        sub.put("valid_date", s(a, "valid_date"));
                        message.add(sub);
                    }
                }
                return ok(message);
            case "get_subordinate_device.php":
                for (Map<String, Object> a : accounts.values()) {
                    if (i(a, "account_type") == 1
                            && (a == account || s(a, "master_account").equals(s(account, "user_account")))) {
                        Map<String, Object> entry = new LinkedHashMap<>();
                        entry.put("account", s(a, "user_account"));
                        List<Object> allowed = (List<Object>) a.get("sub_devices");
                        for (int n = 1; n <= 20; n++) {
                            entry.put("mac" + n, n <= allowed.size() ? allowed.get(n - 1) : "");
                        }
                        message.add(entry);
                    }
                }
                return ok(message);
            case "get_device_linkage.php":
                for (Object linkage : linkages) {
                    Map<String, Object> gateway = device(s(linkage, "g_mac"));
                    if (gateway != null && sees(account, gateway)) {
                        message.add(linkage);
                    }
                }
                return ok(message);
            case "get_system_message.php":
                return ok((List<Object>) messages.getOrDefault(s(account, "user_account"), message));
            case "update_system_message.php": {
                int index = Integer.parseInt(p.get("message_index"));
                for (Object stored : (List<Object>) messages.getOrDefault(s(account, "user_account"), message)) {
                    if (i(stored, "message_index") == index) {
                        ((Map<String, Object>) stored).put("message_status", Integer.parseInt(p.getOrDefault("message_status", "1")));
                        return ok(null);
                    }
                }
                return error(6);
            }
            case "get_update_information.php":
                return ok(list(updateinformation));
            case "get_operation_timer_data.php":
                if (account == null && boundDevice(p.get("mac")) == null) {
                    return error(3);
                }
                for (Object timer : timers) {
                    Map<String, Object> device = boundDevice(s(timer, "mac"));
                    if (device != null && (account != null ? sees(account, device) : s(device, "mac").equals(p.get("mac")))) {
                        message.add(timer);
                    }
                }
                return ok(message);
            case "update_operation_timer_data.php": {
                Map<String, Object> device = boundDevice(p.get("mac"));
                if (device == null) {
                    return error(3);
                }
                int timertype = Integer.parseInt(p.get("timer_type"));
                int at = findTimer(s(device, "mac"), timertype);
                if (!p.containsKey("operation")) {
                    if (at < 0) {
                        return error(6);
                    }
                    ((Map<String, Object>) timers.get(at)).put("enable", Integer.parseInt(p.get("enable")));
                    return ok(null);
                }
                Map<String, Object> timer = new LinkedHashMap<>();
                timer.put("mac", s(device, "mac"));
                timer.put("timer_type", timertype);
                for (String key : new String[] {"enable", "operation", "hour", "minute", "monday", "tuesday", "wednesday",
                        "thursday", "friday", "saturday", "sunday", "circulate"}) {
                    timer.put(key, Integer.parseInt(p.get(key)));
                }
                if (at >= 0) {
                    timers.set(at, timer);
                } else {
                    timers.add(timer);
                }
                return ok(null);
            }
            case "delete_operation_timer_data.php": {
                int at = findTimer(p.getOrDefault("mac", ""), Integer.parseInt(p.get("timer_type")));
                if (at < 0) {
                    return error(6);
                }
                timers.remove(at);
                return ok(null);
            }
            case "get_remote_controller.php":
                for (Object r : remotecontrollers) {
                    if (s(r, "mac").equals(p.get("mac")) && (!p.containsKey("r_order") || s(r, "r_order").equals(p.get("r_order")))) {
                        message.add(r);
                    }
                }
                return message.isEmpty() ? error(41) : ok(message);
            default:
                return error(1);
        }
    }

    /**
     * A device the store has not seen: every key a stored device of the same type and project (or
     * type) has, set to 0 / "", then its mac, type, project, the name the app gives it when it adds
     * it (LanSearchWaitingActivity) and, for a camera, the factory login the app stores.
     */
    private Map<String, Object> newDevice(String mac, int type, int project) {
        Map<String, Object> model = null;
        for (Map<String, Object> device : devices) {
            if (i(device, "type") == type && (model == null || i(device, "project") == project)) {
                model = device;
            }
        }
        Map<String, Object> device = new LinkedHashMap<>();
        if (model != null) {
            for (Map.Entry<String, Object> e : model.entrySet()) {
                device.put(e.getKey(), e.getValue() instanceof Number ? (Object) 0 : "");
            }
        }
        String[] parts = mac.split(":");
        device.put("name", namePrefix(type, project) + parts[parts.length - 2] + parts[parts.length - 1]);
        device.put("mac", mac);
        device.put("type", type);
        device.put("project", project);
        device.put("online", 1);
        device.put("push", 1);
        if (type == 8) {
            device.put("username", "admin");
            device.put("password", "123456");
        }
        return device;
    }

    private static String namePrefix(int type, int project) {
        switch (type) {
            case 1:
                return project == 1 ? "Gateway_" : project >= 5 && project <= 10 ? "RF_Converter_" : "Device_";
            case 2: return "Door_";
            case 3: return "Window_";
            case 4: return "Curtain_";
            case 5: return "Light_";
            case 6: return "Plug_";
            case 7: return "Switch_";
            case 8: return "IPCamera_";
            case 33:
                String[] sensors = {"Motion_Sensor_", "Door_Sensor_", "Smoke_Sensor_", "Combustible_Gas_", "Water_"};
                return project >= 1 && project <= 5 ? sensors[project - 1] : "Device_";
            default: return "Device_";
        }
    }
}
