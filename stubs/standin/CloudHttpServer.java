/*
 * Stand-in for the cloud server's HTTP side (the *.php scripts the app's com.cydeno.thomas.HTTP
 * classes call, and the image store). It runs on loopback, keeps everything in memory, seeded from
 * stubs/devices.json (the device objects, key "account" = owner, "" = not bound yet) and
 * stubs/cloud.json (accounts, places, timers, messages, linkage, remote controllers, versions).
 * Point the app at it with the setting global_variable/current_server_domain = "127.0.0.1:<port>".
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
 *   update_user_data account, push_token, phone_type; get_device_linkage account -> [linkage];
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudHttpServer {
    public static final String SECURITY_CODE = "YOUR_SECURITY_CODE";

    /** The scripts that act for an account and so need the "account" parameter. */
    private static final Set<String> NEEDS_ACCOUNT = new HashSet<>(Arrays.asList("get_user_data.php",
            "update_user_data.php", "get_all_devices.php", "add_new_device.php", "delete_device.php",
            "update_active_device.php", "get_all_places.php", "update_place_data.php", "delete_place_data.php",
            "upload_image_file.php", "get_all_subordinate.php", "get_subordinate_device.php", "get_device_linkage.php",
            "get_system_message.php", "update_system_message.php", "get_update_information.php"));

    private final List<JSONObject> devices = new ArrayList<>();
    private final Map<String, JSONObject> firstdevices = new HashMap<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final JSONObject places;
    private final JSONArray timers;
    private final JSONObject messages;
    private final JSONArray linkages;
    private final JSONArray remotecontrollers;
    private final JSONObject updateinformation;
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer server;
    private String relayaddress = "";

    /** stubsdir holds devices.json and cloud.json. */
    public CloudHttpServer(File stubsdir) throws IOException, JSONException {
        JSONArray d = new JSONArray(read(new File(stubsdir, "devices.json")));
        for (int i = 0; i < d.length(); i++) {
            JSONObject device = d.getJSONObject(i);
            devices.add(device);
            firstdevices.put(device.getString("mac"), new JSONObject(device.toString()));
        }
        JSONObject cloud = new JSONObject(read(new File(stubsdir, "cloud.json")));
        JSONArray a = cloud.getJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) {
            accounts.put(a.getJSONObject(i).getString("user_account"), a.getJSONObject(i));
        }
        places = cloud.getJSONObject("places");
        timers = cloud.getJSONArray("timers");
        messages = cloud.getJSONObject("messages");
        linkages = cloud.getJSONArray("linkages");
        remotecontrollers = cloud.getJSONArray("remote_controllers");
        updateinformation = cloud.getJSONObject("update_information");
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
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
            JSONObject reply;
            if (!SECURITY_CODE.equals(p.get("security_code"))) {
                reply = error(2);
            } else {
                reply = answer(script, p, files);
            }
            System.out.println("[cloud] " + script + " " + p + " -> " + reply);
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (JSONException | RuntimeException e) {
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
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static JSONObject error(int errno) throws JSONException {
        return new JSONObject().put("result", 1).put("errno", errno);
    }

    private static JSONObject ok(JSONArray message) throws JSONException {
        JSONObject reply = new JSONObject().put("result", 0);
        if (message != null) {
            reply.put("message", message);
        }
        return reply;
    }

    /** The account whose devices and places this account sees: itself, or its master. */
    private String owner(JSONObject account) throws JSONException {
        return account.getInt("account_type") == 1 ? account.getString("master_account") : account.getString("user_account");
    }

    private boolean sees(JSONObject account, JSONObject device) throws JSONException {
        if (!device.getString("account").equals(owner(account))) {
            return false;
        }
        if (account.getInt("account_type") == 1) {
            JSONArray allowed = account.getJSONArray("sub_devices");
            for (int i = 0; i < allowed.length(); i++) {
                if (allowed.getString(i).equals(device.getString("mac"))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private JSONObject device(String mac) throws JSONException {
        for (JSONObject device : devices) {
            if (device.getString("mac").equalsIgnoreCase(mac == null ? "" : mac)) {
                return device;
            }
        }
        return null;
    }

    /** The device object the app gets: every stored key but the owner. */
    private static JSONObject forApp(JSONObject device) throws JSONException {
        JSONObject copy = new JSONObject(device.toString());
        copy.remove("account");
        return copy;
    }

    private JSONArray placesOf(String owner) throws JSONException {
        if (!places.has(owner)) {
            places.put(owner, new JSONArray());
        }
        return places.getJSONArray(owner);
    }

    private static int findTimer(JSONArray timers, String mac, int timertype) throws JSONException {
        for (int i = 0; i < timers.length(); i++) {
            JSONObject t = timers.getJSONObject(i);
            if (t.getString("mac").equals(mac) && t.getInt("timer_type") == timertype) {
                return i;
            }
        }
        return -1;
    }

    /** Copies the request values onto the stored object for the keys it already has. */
    private static void apply(JSONObject target, Map<String, String> p) throws JSONException {
        for (Map.Entry<String, String> e : p.entrySet()) {
            String key = "fw_version".equals(e.getKey()) ? "software_version" : e.getKey();
            if (key.equals("mac") || key.equals("account") || key.equals("security_code") || !target.has(key)) {
                continue;
            }
            if (target.get(key) instanceof Number) {
                target.put(key, Integer.parseInt(e.getValue()));
            } else {
                target.put(key, e.getValue());
            }
        }
    }

    private JSONObject userData(JSONObject a) throws JSONException {
        JSONObject u = new JSONObject();
        for (String key : new String[] {"user_name", "user_account", "user_password", "user_phone", "user_email",
                "login_method", "device_push", "system_push", "max_place_type", "account_type", "master_account"}) {
            u.put(key, a.get(key));
        }
        u.put("server_domain", getDomain());
        u.put("server_ip", relayaddress);
        return u;
    }

    private JSONObject answer(String script, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        JSONObject account = null;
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
            if (!account.getString("user_password").equals(p.get("password"))) {
                return error(4);
            }
            return ok(new JSONArray().put(userData(account)));
        }
        if (script.startsWith("update_") && script.endsWith("_data.php") && !script.equals("update_place_data.php")
                && !script.equals("update_user_data.php") && !script.equals("update_operation_timer_data.php")) {
            JSONObject device = device(p.get("mac"));
            if (device == null || device.getString("account").isEmpty()) {
                return error(3);
            }
            apply(device, p);
            return ok(null);
        }
        if (account == null && NEEDS_ACCOUNT.contains(script)) {
            return error(17);
        }
        JSONArray message = new JSONArray();
        switch (script) {
            case "get_user_data.php":
                return ok(message.put(userData(account)));
            case "update_user_data.php":
                account.put("push_token", p.getOrDefault("push_token", ""));
                account.put("phone_type", p.getOrDefault("phone_type", ""));
                return ok(null);
            case "get_all_devices.php":
                for (JSONObject device : devices) {
                    if (sees(account, device)) {
                        message.put(forApp(device));
                    }
                }
                return ok(message);
            case "get_device_data.php": {
                JSONObject device = device(p.get("mac"));
                if (device == null || device.getString("account").isEmpty()) {
                    return error(3);
                }
                return ok(message.put(forApp(device)));
            }
            case "add_new_device.php": {
                JSONObject device = device(p.get("mac"));
                String owner = owner(account);
                if (device != null && !device.getString("account").isEmpty() && !device.getString("account").equals(owner)) {
                    return error(5);
                }
                if (device == null) {
                    device = newDevice(p.get("mac"), Integer.parseInt(p.get("type")), Integer.parseInt(p.get("project")));
                    devices.add(device);
                    firstdevices.put(device.getString("mac"), new JSONObject(device.toString()));
                }
                device.put("account", owner);
                return ok(null);
            }
            case "delete_device.php": {
                JSONObject device = device(p.get("mac"));
                if (device == null || !sees(account, device)) {
                    return error(3);
                }
                String mac = device.getString("mac");
                device.put("account", "").put("active", 0);
                for (int i = timers.length() - 1; i >= 0; i--) {
                    if (timers.getJSONObject(i).getString("mac").equals(mac)) {
                        timers.remove(i);
                    }
                }
                for (JSONObject a : accounts.values()) {
                    JSONArray allowed = a.getJSONArray("sub_devices");
                    for (int i = allowed.length() - 1; i >= 0; i--) {
                        if (allowed.getString(i).equals(mac)) {
                            allowed.remove(i);
                        }
                    }
                }
                return ok(null);
            }
            case "update_active_device.php": {
                List<String> active = new ArrayList<>();
                for (int i = 1; i <= 5; i++) {
                    active.add(p.getOrDefault("mac" + i, ""));
                }
                for (JSONObject device : devices) {
                    if (sees(account, device)) {
                        device.put("active", active.contains(device.getString("mac")) ? 1 : 0);
                    }
                }
                return ok(null);
            }
            case "restore_default.php": {
                JSONObject device = device(p.get("mac"));
                if (device == null || device.getString("account").isEmpty()) {
                    return error(3);
                }
                JSONObject first = firstdevices.get(device.getString("mac"));
                for (String key : new String[] {"name", "place", "push", "related_ipc"}) {
                    if (first.has(key)) {
                        device.put(key, first.get(key));
                    }
                }
                return ok(null);
            }
            case "get_all_places.php": {
                JSONArray list = placesOf(owner(account));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject place = new JSONObject(list.getJSONObject(i).toString());
                    int count = 0;
                    for (JSONObject device : devices) {
                        if (sees(account, device) && device.getInt("place") == place.getInt("place_type")) {
                            count++;
                        }
                    }
                    message.put(place.put("device_number", count));
                }
                return ok(message);
            }
            case "update_place_data.php": {
                JSONArray list = placesOf(owner(account));
                int placetype = Integer.parseInt(p.get("place_type"));
                JSONObject place = null;
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getInt("place_type") == placetype) {
                        place = list.getJSONObject(i);
                    }
                }
                if (place == null) {
                    place = new JSONObject().put("place_type", placetype).put("device_number", 0);
                    list.put(place);
                }
                place.put("place_name", p.getOrDefault("place_name", ""));
                place.put("place_image", p.getOrDefault("place_image", ""));
                place.put("description", p.getOrDefault("description", ""));
                JSONObject master = accounts.get(owner(account));
                master.put("max_place_type", Math.max(master.getInt("max_place_type"), placetype));
                return ok(null);
            }
            case "delete_place_data.php": {
                JSONArray list = placesOf(owner(account));
                int placetype = Integer.parseInt(p.get("place_type"));
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getInt("place_type") == placetype) {
                        list.remove(i);
                        for (JSONObject device : devices) {
                            if (device.getString("account").equals(owner(account)) && device.getInt("place") == placetype) {
                                device.put("place", 0);
                            }
                        }
                        return ok(null);
                    }
                }
                return error(6);
            }
            case "upload_image_file.php":
                if (files.isEmpty()) {
                    return error(1);
                }
                for (Map.Entry<String, byte[]> f : files.entrySet()) {
                    images.put(account.getString("user_account") + "/" + f.getKey(), f.getValue());
                }
                return ok(null);
            case "get_all_subordinate.php":
                for (JSONObject a : accounts.values()) {
                    if (a.getString("master_account").equals(account.getString("user_account"))) {
                        message.put(new JSONObject().put("sub_name", a.getString("user_name"))
                                .put("sub_account", a.getString("user_account")).put("sub_password", a.getString("user_password"))
                                .put("sub_phone", a.getString("user_phone")).put("sub_email", a.getString("user_email"))
                                .put("devicetoken", a.getString("devicetoken")).put("valid_date", a.getString("valid_date")));
                    }
                }
                return ok(message);
            case "get_subordinate_device.php":
                for (JSONObject a : accounts.values()) {
                    if (a == account || a.getString("master_account").equals(account.getString("user_account"))) {
                        if (a.getInt("account_type") != 1) {
                            continue;
                        }
                        JSONObject entry = new JSONObject().put("account", a.getString("user_account"));
                        JSONArray allowed = a.getJSONArray("sub_devices");
                        for (int i = 1; i <= 20; i++) {
                            entry.put("mac" + i, i <= allowed.length() ? allowed.getString(i - 1) : "");
                        }
                        message.put(entry);
                    }
                }
                return ok(message);
            case "get_device_linkage.php":
                for (int i = 0; i < linkages.length(); i++) {
                    JSONObject gateway = device(linkages.getJSONObject(i).getString("g_mac"));
                    if (gateway != null && sees(account, gateway)) {
                        message.put(linkages.getJSONObject(i));
                    }
                }
                return ok(message);
            case "get_system_message.php":
                return ok(messages.has(account.getString("user_account"))
                        ? messages.getJSONArray(account.getString("user_account")) : message);
            case "update_system_message.php": {
                JSONArray list = messages.optJSONArray(account.getString("user_account"));
                int index = Integer.parseInt(p.get("message_index"));
                for (int i = 0; list != null && i < list.length(); i++) {
                    if (list.getJSONObject(i).getInt("message_index") == index) {
                        list.getJSONObject(i).put("message_status", Integer.parseInt(p.getOrDefault("message_status", "1")));
                        return ok(null);
                    }
                }
                return error(6);
            }
            case "get_update_information.php":
                return ok(message.put(updateinformation));
            case "get_operation_timer_data.php":
                for (int i = 0; i < timers.length(); i++) {
                    JSONObject device = device(timers.getJSONObject(i).getString("mac"));
                    if (device == null) {
                        continue;
                    }
                    if (account != null ? sees(account, device) : device.getString("mac").equals(p.get("mac"))) {
                        message.put(timers.getJSONObject(i));
                    }
                }
                if (account == null && device(p.get("mac")) == null) {
                    return error(3);
                }
                return ok(message);
            case "update_operation_timer_data.php": {
                JSONObject device = device(p.get("mac"));
                if (device == null || device.getString("account").isEmpty()) {
                    return error(3);
                }
                int timertype = Integer.parseInt(p.get("timer_type"));
                int at = findTimer(timers, device.getString("mac"), timertype);
                if (!p.containsKey("operation")) {
                    if (at < 0) {
                        return error(6);
                    }
                    timers.getJSONObject(at).put("enable", Integer.parseInt(p.get("enable")));
                    return ok(null);
                }
                JSONObject timer = new JSONObject().put("mac", device.getString("mac")).put("timer_type", timertype);
                for (String key : new String[] {"enable", "operation", "hour", "minute", "monday", "tuesday", "wednesday",
                        "thursday", "friday", "saturday", "sunday", "circulate"}) {
                    timer.put(key, Integer.parseInt(p.get(key)));
                }
                if (at >= 0) {
                    timers.put(at, timer);
                } else {
                    timers.put(timer);
                }
                return ok(null);
            }
            case "delete_operation_timer_data.php": {
                int at = findTimer(timers, p.getOrDefault("mac", ""), Integer.parseInt(p.get("timer_type")));
                if (at < 0) {
                    return error(6);
                }
                timers.remove(at);
                return ok(null);
            }
            case "get_remote_controller.php":
                for (int i = 0; i < remotecontrollers.length(); i++) {
                    JSONObject r = remotecontrollers.getJSONObject(i);
                    if (r.getString("mac").equals(p.get("mac"))
                            && (!p.containsKey("r_order") || String.valueOf(r.getInt("r_order")).equals(p.get("r_order")))) {
                        message.put(r);
                    }
                }
                return message.length() == 0 ? error(41) : ok(message);
            default:
                return error(1);
        }
    }

    /**
     * A device the store has not seen: every key a stored device of the same type and project (or
     * type) has, set to 0 / "", then its mac, type, project and a name made like the app's.
     */
    private JSONObject newDevice(String mac, int type, int project) throws JSONException {
        JSONObject model = null;
        for (JSONObject device : devices) {
            if (device.getInt("type") == type && (model == null || device.getInt("project") == project)) {
                model = device;
            }
        }
        JSONObject device = new JSONObject();
        if (model != null) {
            Iterator<String> keys = model.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                device.put(key, model.get(key) instanceof Number ? (Object) 0 : "");
            }
        }
        String[] parts = mac.split(":");
        device.put("name", "Device_" + parts[parts.length - 2] + parts[parts.length - 1]);
        device.put("mac", mac).put("type", type).put("project", project).put("online", 1).put("push", 1);
        return device;
    }
}
