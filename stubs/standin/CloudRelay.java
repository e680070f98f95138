// Stand-in for the cloud server's TCP relay (see the class comment below).
package standin;

import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.UDP.UDPPackageParse;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the cloud server's TCP relay (the app's TCPBindService connects to it at the
 * setting current_server_ip). Frame layout: TCPPackageParse. A client logs in with command 1 (its
 * account) and is answered with command 2 (1 = registered); heartbeats (3) are echoed; a relay
 * request (5) carries a device frame, which goes to the DeviceSimulator's device of its
 * destination MAC, and is answered with command 6: the device's report frame, or one result byte
 * (1 = done, 0 = no such device or not logged in).
 */
public class CloudRelay {

	private final DeviceSimulator devices;
	private ServerSocket server;
	private volatile boolean running;

	public CloudRelay(DeviceSimulator devices) {
		this.devices = devices;
	}

	/** Listens on 127.0.0.1:port (0 = any free port) and gives the port. */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		running = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						final Socket client = server.accept();
						Thread clientThread = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(client);
							}
						}, "cloud-relay-client");
						clientThread.setDaemon(true);
						clientThread.start();
					} catch (IOException e) {
						if (running) {
							e.printStackTrace();
						}
					}
				}
			}
		}, "cloud-relay");
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		running = false;
		if (server != null) {
			server.close();
		}
	}

	private void serve(Socket client) {
		String account = null;
		try {
			DataInputStream input = new DataInputStream(client.getInputStream());
			OutputStream output = client.getOutputStream();
			while (running) {
				byte[] header = new byte[TCPPackageParse.HEADER_LENGTH];
				input.readFully(header);
				byte[] frame = new byte[TCPPackageParse.HEADER_LENGTH + TCPPackageParse.getFrameDataLength(header) + 1];
				System.arraycopy(header, 0, frame, 0, header.length);
				input.readFully(frame, header.length, frame.length - header.length);
				TCPPackageParse request = new TCPPackageParse(frame);
				if (request.isBadPackage()) {
					break;
				}
				byte[] answer;
				switch (request.getCommand()) {
					case 1:
						String name = new String(request.getPackageData(), StandardCharsets.UTF_8);
						account = name.isEmpty() ? null : name;
						answer = TCPPackageParse.buildPackage(2, new byte[] {(byte) (account == null ? 0 : 1)});
						break;
					case 3:
						answer = TCPPackageParse.buildPackage(3, null);
						break;
					case 5:
						answer = TCPPackageParse.buildPackage(6, relay(account, request.getPackageData()));
						break;
					default:
						continue;
				}
				output.write(answer);
				output.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private byte[] relay(String account, byte[] udppackage) {
		UDPPackageParse request = new UDPPackageParse(udppackage);
		if (account == null || request.isBadPackage() || devices.find(request.getDestMac()) == null) {
			return new byte[] {0};
		}
		byte[] report = devices.remoteAnswer(request);
		return report != null ? report : new byte[] {1};
	}
}
