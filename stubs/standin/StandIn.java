// Starts the stand-ins for everything outside the phone (see the class comment below).
package standin;

import java.io.File;

/**
 * Stands in for everything outside the phone: starts, on loopback, the LAN devices
 * (DeviceSimulator on 127.0.0.2:26258), the cloud relay (CloudRelay on 127.0.0.1) and the cloud's
 * HTTP scripts (CloudHttpServer on 127.0.0.1:26261, data in stubs/devices.json and stubs/cloud.json).
 * Arguments: [relay port, default 26260] [devices file, default stubs/devices.json].
 * The app then needs current_server_domain = "127.0.0.1:26261", current_server_ip =
 * "127.0.0.1:<relay port>" and lan_broadcast_ip =
 * "127.0.0.2" in its prefs global_variable.
 */
public class StandIn {

	/** Port of the cloud HTTP server (CloudHttpServer): current_server_domain = "127.0.0.1:26261". */
	static final int CLOUD_HTTP_PORT = 26261;

	public static void main(String[] args) throws Exception {
		int relayPort = args.length > 0 ? Integer.parseInt(args[0]) : 26260;
		String devicesFile = args.length > 1 ? args[1] : "stubs/devices.json";

		DeviceSimulator devices = new DeviceSimulator(devicesFile);
		devices.start("127.0.0.2");
		System.out.println("devices: udp 127.0.0.2:" + DeviceSimulator.DEVICE_PORT);
		int relay = new CloudRelay(devices).start(relayPort);
		System.out.println("cloud relay: tcp 127.0.0.1:" + relay);
		CloudHttpServer cloud = new CloudHttpServer(new File(devicesFile).getAbsoluteFile().getParentFile());
		cloud.setRelayAddress("127.0.0.1:" + relay);
		cloud.setDevices(devices);
		System.out.println("cloud http: 127.0.0.1:" + cloud.start(CLOUD_HTTP_PORT));

		Thread.currentThread().join();
	}
}
