// Stand-in for the smart-home devices on the LAN (see the class comment below).
package standin;

import com.cydeno.thomas.UDP.UDPPackageParse;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the smart-home devices on the LAN (gateway, RF converter, doors, window, curtain,
 * light, plug, switches, sensors of stubs/devices.json; cameras are left to the camera stand-in).
 * One UDP socket on 127.0.0.2:26258 plays them all: a frame (layout in UDPPackageParse) goes to the
 * device of its destination MAC, or to every device for FF:FF:FF:FF:FF:FF. Each device keeps its
 * own state (the row's values) and answers with the request's command and the payload that
 * ReceiveDataManager reads: scans 257/258 (scan record; 257 goes to the sender's port 26259),
 * 1024 (information record; the gateway's own layout), control 512-528 and poll 1280 (status record), settings 0x03NN (the
 * stored value; timers 0x0303/0x0304 are kept and answered without data; a remote key 0x0342 is kept
 * as remote_key and answered with itself), 1031 (firmware version),
 * others without data; after 259 (upgrade) it reports its progress 0x2160 to the report address.
 * pushReport sends an unsolicited
 * report to the app's LAN monitor (127.0.0.1:26259). remoteAnswer gives the same devices' answers
 * to the cloud relay: a report frame (0x2100 status, 0x22NN setting, 0x2307 version) or null.
 */
public class DeviceSimulator {

	public static final int DEVICE_PORT = 26258;
	public static final int MONITOR_PORT = 26259;
	private static final byte[] NO_MAC = new byte[6];

	private final List<Map<String, Object>> devices = new ArrayList<>();
	private DatagramSocket socket;
	private volatile boolean running;
	private InetSocketAddress reportAddress = new InetSocketAddress("127.0.0.1", MONITOR_PORT);

	@SuppressWarnings("unchecked")
	public DeviceSimulator(String devicesFile) throws IOException {
		for (Object device : (List<Object>) Json.readFile(devicesFile)) {
			Map<String, Object> state = new LinkedHashMap<>((Map<String, Object>) device);
			if (get(state, "type") != 8) {
				devices.add(state);
			}
		}
	}

	/** Binds host:DEVICE_PORT (address reuse on, beside the app's wildcard socket) and answers. */
	public void start(String host) throws IOException {
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(host, DEVICE_PORT));
		running = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				receiveLoop();
			}
		}, "device-simulator");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
		if (socket != null) {
			socket.close();
		}
	}

	private void receiveLoop() {
		while (running) {
			try {
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				socket.receive(packet);
				UDPPackageParse request = new UDPPackageParse(packet.getData());
				if (request.isBadPackage()) {
					continue;
				}
				boolean broadcast = isBroadcast(request.getDestMac());
				for (Map<String, Object> device : devicesFor(request.getDestMac(), broadcast)) {
					byte[] data = answer(device, request.getCommand(), request.getPackageData());
					byte[] frame = frame(device, request.getCommand(), data);
					int port = request.getCommand() == 257 ? MONITOR_PORT : packet.getPort();
					socket.send(new DatagramPacket(frame, frame.length, packet.getAddress(), port));
					if (request.getCommand() == 259) {
						reportUpgrade(device);
					}
				}
			} catch (IOException e) {
				if (running) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Where pushReport sends; the app's LAN monitor by default. */
	public void setReportAddress(String host, int port) {
		reportAddress = new InetSocketAddress(host, port);
	}

	/** Changes one value of a device's state, as a device does when something happens to it. */
	public synchronized void setState(String mac, String key, int value) {
		find(mac).put(key, (long) value);
	}

	/** Sends the device's status report (0x2100 with its status record) to the report address. */
	public void pushStatusReport(String mac) throws IOException {
		Map<String, Object> device = find(mac);
		byte[] frame = frame(device, 0x2100, statusData(device));
		socket.send(new DatagramPacket(frame, frame.length, reportAddress));
	}

	/**
	 * A firmware upgrade (259): the device reports its progress 0x2160 to the report address,
	 * 1 (started) and then 4 (done), and comes back with the next patch version.
	 */
	private void reportUpgrade(Map<String, Object> device) throws IOException {
		byte[] started = frame(device, 0x2160, new byte[] {1});
		socket.send(new DatagramPacket(started, started.length, reportAddress));
		byte[] version = version(device);
		synchronized (this) {
			device.put("software_version", version[0] + "." + version[1] + "." + (version[2] + 1));
		}
		byte[] done = frame(device, 0x2160, new byte[] {4});
		socket.send(new DatagramPacket(done, done.length, reportAddress));
	}

	/** The device's answer for the cloud relay: its report frame, or null when it has none. */
	public synchronized byte[] remoteAnswer(UDPPackageParse request) {
		Map<String, Object> device = find(request.getDestMac());
		if (device == null) {
			return null;
		}
		int command = request.getCommand();
		byte[] data = answer(device, command, request.getPackageData());
		if ((command >= 512 && command <= 528) || command == 1280) {
			return frame(device, 0x2100, data);
		}
		if (command >= 0x0300 && command <= 0x03FF && data.length > 0) {
			return frame(device, 0x2200 | (command & 0xFF), data);
		}
		if (command == 1031) {
			return frame(device, 0x2307, data);
		}
		return null;
	}

	public synchronized Map<String, Object> find(byte[] mac) {
		for (Map<String, Object> device : devices) {
			if (java.util.Arrays.equals(macBytes(device), mac)) {
				return device;
			}
		}
		return null;
	}

	public synchronized Map<String, Object> find(String mac) {
		for (Map<String, Object> device : devices) {
			if (mac.equalsIgnoreCase((String) device.get("mac"))) {
				return device;
			}
		}
		return null;
	}

	private synchronized List<Map<String, Object>> devicesFor(byte[] destMac, boolean broadcast) {
		List<Map<String, Object>> list = new ArrayList<>();
		if (broadcast) {
			list.addAll(devices);
		} else if (find(destMac) != null) {
			list.add(find(destMac));
		}
		return list;
	}

	private static boolean isBroadcast(byte[] mac) {
		for (byte b : mac) {
			if (b != (byte) 0xFF) {
				return false;
			}
		}
		return true;
	}

	/** Applies the command to the device's state and gives the answer's data. */
	private synchronized byte[] answer(Map<String, Object> device, int command, byte[] data) {
		int type = get(device, "type");
		if (command == 257 || command == 258) {
			return scanData(device);
		}
		if (command == 1024) {
			return type == 1 && get(device, "project") == 1 ? gatewayInformationData(device) : informationData(device);
		}
		if (command == 1031) {
			return version(device);
		}
		if (command == 262) {
			device.put("server_domain", new String(data, StandardCharsets.UTF_8));
		} else if (command == 264) {
			device.put("time_zone", new String(data, StandardCharsets.UTF_8));
		} else if (command >= 512 && command <= 528) {
			control(device, type, command, data);
			return statusData(device);
		} else if (command == 1280) {
			return statusData(device);
		} else if (command == 0x0303 || command == 0x0304) {
			timer(device, command, data);
		} else if (command == 0x0342) {
			// an RF converter's remote key (layout in DeviceRFConverterActivity): it keeps the last one
			device.put("remote_key", data.clone());
			return data.clone();
		} else if (command >= 0x0300 && command <= 0x03FF) {
			return setting(device, type, command & 0xFF, data);
		}
		return new byte[0];
	}

	/** A light's or plug's timers: 0x0303 keeps the 13-byte record as "timer<slot>", 0x0304 drops the slot. */
	private static void timer(Map<String, Object> device, int command, byte[] data) {
		if (command == 0x0303 && data.length == 13) {
			device.put("timer" + (data[0] & 0xFF), data.clone());
		} else if (command == 0x0304 && data.length == 1) {
			device.remove("timer" + (data[0] & 0xFF));
		}
	}

	private static void control(Map<String, Object> device, int type, int command, byte[] data) {
		int value = command == 513 ? 1 : command == 512 ? 0 : 2;
		switch (command) {
			case 512:
			case 513:
			case 514:
				if (type == 7) {
					int channel = data.length >= 2 ? data[1] : 0;
					for (int i = 1; i <= 4; i++) {
						if (channel == 0 || channel == i) {
							device.put("status" + i, (long) value);
						}
					}
				} else if (type == 2 || type == 3 || type == 4) {
					motor(device, type, command, data);
				} else if (value != 2) {
					device.put("status", (long) value);
				}
				break;
			case 515:
			case 516:
				device.put("lock", (long) (command == 515 ? 1 : 0));
				break;
			case 518:
			case 519:
				device.put("usb_status", (long) (command == 519 ? 1 : 0));
				break;
			case 521:
				// the double-motor door's light: each press switches it
				device.put("light", (long) (get(device, "light") == 1 ? 0 : 1));
				break;
			case 528:
				// RF remote learning: the key being learned (0 = all, 1..4 = one key)
				device.put("learning", (long) (data.length >= 1 ? data[0] : 0));
				break;
			default:
				break;
		}
	}

	/**
	 * A door, window or curtain motor: 513 opens (status 1), 512 closes (status 0), 514 stops
	 * (status 2). current_journey is how far it is closed, as the screens draw it (status 1 shows
	 * the _0 picture, status 0 the _100 one): 0 when open, total_journey when closed. A curtain
	 * given a percentage moves to that much of its total journey and stops there. The double-motor
	 * door (project 8) given 1 (A, left) or 2 (B, right) moves that door alone and reports 6/7 (left
	 * open/closed) or 12/13 (right open/closed); 0 moves both.
	 */
	private static void motor(Map<String, Object> device, int type, int command, byte[] data) {
		int value = command == 513 ? 1 : command == 512 ? 0 : 2;
		int side = type == 2 && get(device, "project") == 8 && data.length == 1 ? data[0] : 0;
		if (value == 2) {
			device.put("status", (long) 2);
		} else if (type == 4 && data.length == 1) {
			device.put("status", (long) 2);
			device.put("current_journey", (long) (get(device, "total_journey") * (data[0] & 0xFF) / 100));
		} else if (side == 1 || side == 2) {
			String journey = side == 1 ? "current_journey" : "current_journey_2";
			device.put("status", (long) (side == 1 ? (value == 1 ? 6 : 7) : (value == 1 ? 12 : 13)));
			device.put(journey, (long) (value == 1 ? 0 : get(device, side == 1 ? "total_journey" : "total_journey_2")));
		} else {
			device.put("status", (long) value);
			device.put("current_journey", (long) (value == 1 ? 0 : get(device, "total_journey")));
			device.put("current_journey_2", (long) (value == 1 ? 0 : get(device, "total_journey_2")));
		}
	}

	/** Stores a setting 0x03NN and gives the stored value in the layout of its report 0x22NN. */
	private static byte[] setting(Map<String, Object> device, int type, int item, byte[] data) {
		String key;
		switch (item) {
			case 0x01: key = "total_journey"; break;
			case 0x02: key = "delay_close"; break;
			case 0x05: key = "auto_close"; break;
			case 0x06: key = "lock_set"; break;
			case 0x08: key = "mode"; break;
			case 0x09: key = "set_method"; break;
			case 0x10: key = type == 2 ? "motor_speed" : "speed"; break;
			case 0x11: key = type == 2 ? "motor_direction" : "direction"; break;
			case 0x12: key = "touch"; break;
			case 0x13: key = "limit_switch"; break;
			case 0x14: key = "ir_switch"; break;
			case 0x15: key = "soft_start_stop"; break;
			case 0x16: key = "soft_start_time"; break;
			case 0x17: key = "soft_stop_time"; break;
			case 0x20: key = "rgb"; break;
			case 0x21: key = "brightness"; break;
			case 0x22: key = "color_temperature"; break;
			case 0x23: key = "gradual"; break;
			case 0x30: key = "cascading"; break;
			case 0x31: key = "rf_key"; break;
			case 0x40: key = "security_alarm"; break;
			case 0x41: key = "alarm_delay"; break;
			case 0x70: key = "alarm_type"; break;
			case 0x71: key = "trigger_mode"; break;
			default: return new byte[0];
		}
		boolean doubledoor = type == 2 && get(device, "project") == 8;
		if (key.equals("rgb")) {
			if (data.length >= 3) {
				device.put("rgb_r", (long) (data[0] & 0xFF));
				device.put("rgb_g", (long) (data[1] & 0xFF));
				device.put("rgb_b", (long) (data[2] & 0xFF));
			}
			return new byte[] {(byte) get(device, "rgb_r"), (byte) get(device, "rgb_g"), (byte) get(device, "rgb_b")};
		}
		if (key.equals("delay_close")) {
			if (data.length >= 2) {
				device.put(key, (long) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)));
			}
			int delay = get(device, key);
			return new byte[] {(byte) (delay >> 8), (byte) delay};
		}
		if (data.length >= 1) {
			device.put(key, (long) data[0]);
			if (doubledoor && key.equals("total_journey") && data.length >= 2) {
				device.put("total_journey_2", (long) data[1]);
			}
		}
		if (doubledoor && key.equals("total_journey")) {
			return new byte[] {(byte) get(device, key), (byte) get(device, "total_journey_2")};
		}
		return new byte[] {(byte) get(device, key)};
	}

	/** The status record of ReceiveDataManager.updateAllStatusToDatabase. */
	static byte[] statusData(Map<String, Object> d) {
		int type = get(d, "type");
		int project = get(d, "project");
		switch (type) {
			case 1:
				return project == 1 ? bytes(d, "wan_status", "lan1_status") : bytes(d, "status");
			case 2:
				return bytes(d, null, null, "status", "current_journey", project == 8 ? "current_journey_2" : "lock");
			case 3:
				return bytes(d, null, null, "status", "current_journey", "lock", "mode");
			case 4:
				return bytes(d, null, null, "status", "current_journey", "lock");
			case 5:
				return bytes(d, "status");
			case 6:
				if (project == 4) {
					return bytes(d, "status");
				}
				byte[] electric = electric(d);
				byte[] head = project == 2 ? bytes(d, "status", "usb_status") : bytes(d, "status");
				return concat(head, electric);
			case 7:
				return bytes(d, null, null, "mode", "status1", "status2", "status3", "status4");
			default:
				return bytes(d, "status", "battery_energy");
		}
	}

	/** The scan record of ReceiveDataManager.updateScanDataToDatabase. */
	static byte[] scanData(Map<String, Object> d) {
		int type = get(d, "type");
		int project = get(d, "project");
		byte[] version = version(d);
		byte[] head = concat(new byte[] {0}, version, new byte[] {(byte) get(d, "rssi")},
				ssid(d, type == 1 && project == 1 ? "wifi_ssid" : "rssid"));
		switch (type) {
			case 1:
				if (project != 1) {
					return head;
				}
				return concat(head, bytes(d, "wifi_channel", "wifi_power"), ip(d, "wan_ip"), ip(d, "wan_gateway"),
						ip(d, "wan_dns"), bytes(d, "wan_status", "lan1_status", "security_alarm", "alarm_delay"));
			case 2:
				if (project == 8) {
					return concat(head, new byte[2], bytes(d, "status", "current_journey", "current_journey_2",
							"total_journey", "total_journey_2"), delay(d), bytes(d, "motor_control_state"));
				}
				byte[] door = concat(head, new byte[2], bytes(d, "status", "current_journey", "lock", "total_journey"), delay(d));
				if (project == 7) {
					return concat(door, bytes(d, "set_method", "motor_direction", "auto_close", "rf_key"));
				}
				if (project == 4) {
					return concat(door, bytes(d, "set_method", "motor_direction", "auto_close", "soft_start_stop",
							"soft_start_time", "soft_stop_time", "motor_speed", "lock_set", "rf_key", "limit_switch", "ir_switch"));
				}
				return door;
			case 3:
				byte[] window = concat(head, new byte[2], bytes(d, "status", "current_journey", "lock", "mode", "direction", "total_journey"));
				return project == 2 ? concat(window, bytes(d, "cascading")) : window;
			case 4:
				return concat(head, new byte[2], bytes(d, "status", "current_journey", "lock", "speed", "touch", "direction",
						"total_journey", "cascading"));
			case 5:
				return concat(head, bytes(d, "status", "brightness", "color_temperature", "rgb_r", "rgb_g", "rgb_b", "gradual"));
			case 6:
				if (project == 4) {
					return concat(head, bytes(d, "status"));
				}
				return concat(head, project == 2 ? bytes(d, "status", "usb_status") : bytes(d, "status"), electric(d));
			case 7:
				byte[] sw = concat(head, new byte[2], bytes(d, "mode", "status1", "status2", "status3", "status4"));
				return project >= 7 ? concat(sw, bytes(d, "set_method")) : sw;
			default:
				byte[] sensor = concat(new byte[] {0}, version, new byte[] {(byte) get(d, "rssi")},
						bytes(d, "status", "battery_energy"));
				return project == 5 ? concat(sensor, bytes(d, "alarm_type", "trigger_mode")) : sensor;
		}
	}

	/** The 49-byte information record of ReceiveDataManager.updateAllInformationToDatabase. */
	static byte[] informationData(Map<String, Object> d) {
		return concat(new byte[13], ssid(d, "rssid"), new byte[] {(byte) get(d, "rssi")}, version(d));
	}

	/** The gateway's 50-byte information record (type 1 project 1) of updateAllInformationToDatabase. */
	static byte[] gatewayInformationData(Map<String, Object> d) {
		return concat(version(d), new byte[] {(byte) get(d, "rssi")}, ssid(d, "wifi_ssid"),
				bytes(d, "wifi_channel", "wifi_power"), ip(d, "wan_ip"), ip(d, "wan_gateway"), ip(d, "wan_dns"));
	}

	private byte[] frame(Map<String, Object> device, int command, byte[] data) {
		return UDPPackageParse.buildPackage((byte) 2,
				new byte[] {(byte) get(device, "project"), (byte) get(device, "type")},
				macBytes(device), NO_MAC, command, data);
	}

	public static int get(Map<String, Object> d, String key) {
		Object value = d.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return 0;
	}

	private static byte[] bytes(Map<String, Object> d, String... keys) {
		byte[] result = new byte[keys.length];
		for (int i = 0; i < keys.length; i++) {
			result[i] = keys[i] == null ? 0 : (byte) get(d, keys[i]);
		}
		return result;
	}

	private static byte[] electric(Map<String, Object> d) {
		int voltage = get(d, "voltage");
		int current = get(d, "current");
		int power = get(d, "power");
		return new byte[] {(byte) (voltage >> 8), (byte) voltage, (byte) (current >> 8), (byte) current,
				(byte) (power >> 24), (byte) (power >> 16), (byte) (power >> 8), (byte) power};
	}

	private static byte[] delay(Map<String, Object> d) {
		int delay = get(d, "delay_close");
		return new byte[] {(byte) (delay >> 8), (byte) delay};
	}

	private static byte[] version(Map<String, Object> d) {
		byte[] version = new byte[3];
		Object text = d.get("software_version");
		if (text instanceof String) {
			String[] parts = ((String) text).split("\\.");
			for (int i = 0; i < 3 && i < parts.length; i++) {
				version[i] = (byte) Integer.parseInt(parts[i].trim());
			}
		}
		return version;
	}

	private static byte[] ssid(Map<String, Object> d, String key) {
		byte[] field = new byte[32];
		Object text = d.get(key);
		if (text instanceof String) {
			byte[] value = ((String) text).getBytes(StandardCharsets.UTF_8);
			System.arraycopy(value, 0, field, 0, Math.min(32, value.length));
		}
		return field;
	}

	private static byte[] ip(Map<String, Object> d, String key) {
		byte[] address = new byte[4];
		Object text = d.get(key);
		if (text instanceof String && ((String) text).split("\\.").length == 4) {
			String[] parts = ((String) text).split("\\.");
			for (int i = 0; i < 4; i++) {
				address[i] = (byte) Integer.parseInt(parts[i]);
			}
		}
		return address;
	}

	private static byte[] macBytes(Map<String, Object> d) {
		String[] parts = ((String) d.get("mac")).split(":");
		byte[] mac = new byte[6];
		for (int i = 0; i < 6; i++) {
			mac[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return mac;
	}

	private static byte[] concat(byte[]... parts) {
		int length = 0;
		for (byte[] part : parts) {
			length += part.length;
		}
		byte[] result = new byte[length];
		int offset = 0;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, result, offset, part.length);
			offset += part.length;
		}
		return result;
	}
}
