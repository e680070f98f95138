package standin;

/**
 * Stands in for everything outside the phone: starts, on loopback, the LAN devices
 * (DeviceSimulator on 127.0.0.2:26258) and the cloud relay (CloudRelay on 127.0.0.1).
 * Arguments: [relay port, default 26260] [devices file, default stubs/devices.json].
 * The app then needs current_server_ip = "127.0.0.1:<relay port>" and lan_broadcast_ip =
 * "127.0.0.2" in its prefs global_variable.
 */
public class StandIn {

	public static void main(String[] args) throws Exception {
		int relayPort = args.length > 0 ? Integer.parseInt(args[0]) : 26260;
		String devicesFile = args.length > 1 ? args[1] : "stubs/devices.json";

		DeviceSimulator devices = new DeviceSimulator(devicesFile);
		devices.start("127.0.0.2");
		System.out.println("devices: udp 127.0.0.2:" + DeviceSimulator.DEVICE_PORT);
		System.out.println("cloud relay: tcp 127.0.0.1:" + new CloudRelay(devices).start(relayPort));

		Thread.currentThread().join();
	}
}
