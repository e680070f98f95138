/*
 * Sends a request package over UDP port 26258 and collects replies for a limited time, reporting
 * each step to a UDPRequestListener. Each start call stores the package, target and counters in
 * shared fields, then launches three threads on one socket. A sender transmits the package every
 * 500 ms until its count runs out. A receiver parses incoming frames. A checker counts down the
 * receive window, sets receivetimeout, waits another 500 ms, then stops sending and closes the
 * socket to end the receiver. Replies with command 258 also update a device row's online column in
 * the local database.
 */
package com.cydeno.thomas.UDP;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.UDPRequestListener;
import com.cydeno.thomas.Model.DataManager;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.Util.NetworkDetector;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UDPRequest {

	private static final String TAG = "UDPRequest";
	
	/**
	 * Positions in the device-type byte array read by updateDeviceOnlineState: index 1 picks the
	 * device family, and for families 1 and 33 index 0 picks the table.
	 */
	public static final int DEVICE_PROJECT_INDEX = 0;
	public static final int DEVICE_TYPE_INDEX = 1;
	
	private Context mcontext;
	private Handler requesthandler;
	private Database mdatabase;
	
	/**
	 * Sends still to make; the sender decrements it after each 500 ms pause, and
	 * stopUDPRequestData and the check thread set it to zero to end sending early.
	 */
	private int senddatatimes;
	/**
	 * Length of the receive window in 500 ms ticks, counted down by the check thread; zero still
	 * leaves the check thread's final 500 ms wait before the socket closes.
	 */
	private int receiveholdtime;

	/**
	 * Overloads without an ip keep whatever address the last call set, starting from the LAN
	 * broadcast address of the settings (SystemManager.getSharedLanBroadcastIp, default this one).
	 */
	private String objectIP = "255.255.255.255";

	/**
	 * Source of the latest datagram read by the receiver; it is set before the self-address
	 * filter, so a looped-back own packet also overwrites it.
	 */
	private String hostIP;
	private int hostPort;

	private DatagramSocket requestsocket;

	private UDPPackageBinder sendPackage;
	private UDPPackageParse recvPackage;

	/**
	 * Set false by startThread and true by the check thread when the window ends; the receiver
	 * uses it to tell a timeout close from any other socket failure.
	 */
	private boolean receivetimeout;
	
	private UDPRequestListener requestListener;

	public UDPRequest(Context context) {
		mcontext = context;
		mdatabase = new Database(mcontext);
		// The socket is also bound here, so it already listens on 26258 before the first request.
		objectIP = new SystemManager(mcontext).getSharedLanBroadcastIp();
		initSocket();
	}

	public UDPRequest(Context context, Handler handler) {
		mcontext = context;
		requesthandler = handler;
		mdatabase = new Database(mcontext);
		objectIP = new SystemManager(mcontext).getSharedLanBroadcastIp();
		initSocket();
	}

	/**
	 * The socket is created unbound so that address reuse can be enabled before binding to 26258.
	 * On failure the exception is only printed. This also runs before each request, so a socket
	 * closed by stop or a timeout is reopened for this instance.
	 */
	private void initSocket() {
		try {
			if (requestsocket == null || requestsocket.isClosed()) {
				requestsocket = new DatagramSocket(null);
				requestsocket.setReuseAddress(true);
				requestsocket.bind(new InetSocketAddress(26258));
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends once with a zero hold, so replies are accepted for about 500 ms, the check thread's
	 * closing wait.
	 */
	public void startUDPRequestData(UDPPackageBinder sendpkg) {
		sendPackage = sendpkg;
		senddatatimes = 1;
		receiveholdtime = 0;
		startThread();
	}

	/**
	 * Example: sdt 3 and rht 4 send at about 0, 0.5 and 1.0 s, and the socket closes about 2.5 s
	 * after the start (4 ticks plus the closing wait).
	 */
	public void startUDPRequestData(UDPPackageBinder sendpkg, int sdt, int rht) {
		sendPackage = sendpkg;
		senddatatimes = sdt;
		receiveholdtime = rht;
		startThread();
	}

	public void startUDPRequestData(UDPPackageBinder sendpkg, String ip) {
		sendPackage = sendpkg;
		objectIP = ip;
		senddatatimes = 1;
		receiveholdtime = 0;
		startThread();
	}

	public void startUDPRequestData(UDPPackageBinder sendpkg, String ip, int sdt, int rht) {
		sendPackage = sendpkg;
		objectIP = ip;
		senddatatimes = sdt;
		receiveholdtime = rht;
		startThread();
	}

	/**
	 * Zeroing both counters ends the sender and check loops at their next test, and closing the
	 * socket wakes the blocked receiver; if the check thread has not yet set receivetimeout, the
	 * receiver reports onSocketCrash.
	 */
	public void stopUDPRequestData() {
		senddatatimes = 0;
		receiveholdtime = 0;
		
		if (requestsocket != null) {
			requestsocket.close();
		}
	}
	
	private Runnable UDPSendRunnable = new Runnable() {	
		@Override
		public void run() {
			try {
				while (senddatatimes > 0) {
					InetAddress iaddr = InetAddress.getByName(objectIP);
					byte[] sendbyte = sendPackage.getPackage();
		            // Sent to port 26258, the same port the socket is bound to, which is why the
		            // receiver sees this device's own broadcasts and filters them.
		            DatagramPacket datagrampkg  = new DatagramPacket(sendbyte, sendbyte.length, iaddr, 26258);
					requestsocket.send(datagrampkg); 
					if(requestListener != null){
						requestListener.onSendFinish();
					}
					try {
						Thread.sleep(500);
						// The count drops only after the pause, so the last send is followed by a
						// 500 ms wait before the thread ends.
						senddatatimes--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
			} catch (IOException e1) {
				MainDefine.DEBUG_PRINTLN("-->Send Crash! senddatatimes = " + senddatatimes);
				// The check thread zeroes senddatatimes before closing the socket, so a send that
				// fails on that close is not reported; only failures while sends remain reach
				// onSendFailed.
				if(senddatatimes > 0){
					if(requestListener != null){
						requestListener.onSendFailed();
					}
				}
				e1.printStackTrace();
			}
		}
	};
	
	private Runnable UDPReceiveRunnable = new Runnable() {	
		@Override
		public void run() { 
			try { 
				while (receivetimeout == false) {
					// A fresh zeroed buffer per datagram; the parser gets the whole 1024-byte
					// array, and DatagramPacket cuts a longer datagram to this size.
					byte[] receivebyte = new byte[1024];
					DatagramPacket recvpkg = new DatagramPacket(receivebyte,receivebyte.length);
					requestsocket.receive(recvpkg);  //receive
					
					InetAddress address = recvpkg.getAddress();
					hostIP = address.getHostAddress(); // get device IP address
					hostPort = recvpkg.getPort(); // get device port
					
					// ignore packets sent by this device itself
					if(NetworkDetector.getSystemStringIp(mcontext).equals(hostIP)) {
						continue;
					}
					
					UDPPackageParse temppkg = new UDPPackageParse(receivebyte);
					if(temppkg.isBadPackage() == false){
						recvPackage = temppkg;
						// command 258 marks a device online in the database
						if(recvPackage.getCommand() == 258){
							// The MAC is formatted as colon-separated hex for the lookup, and the
							// database update runs before the listener hears of the package.
							updateDeviceOnlineState(getStringMac(recvPackage.getSourceMac()), temppkg.getDeviceType());
						}					
						if(requestListener != null){
							requestListener.onReceiveSuccess(hostIP, hostPort, recvPackage);
						}						
					} else {
						if(requestListener != null){
							requestListener.onReceiveError();
						}
					}
				}
				// A frame that came in after the check thread set the flag ends the loop before the close.
				if(requestListener != null){
					requestListener.onReceiveTimeout();
				}
			}  catch (IOException e) {
				// A close by the check thread, which raised the flag first, reports a timeout; any
				// other failure, including a close by stopUDPRequestData before the flag is set,
				// reports onSocketCrash.
				if (receivetimeout == true && requestListener != null) {
					requestListener.onReceiveTimeout();
				} else if (receivetimeout == false && requestListener != null) {
					requestListener.onSocketCrash();
				}
				e.printStackTrace();
			}  
		}
	};
	
	private Runnable UDPCheckRunnable = new Runnable() {	
		@Override
		public void run() {
			try {
				// Example: rht 4 makes this loop last about 2 s before the flag is set.
				while (receiveholdtime > 0)	{
					Thread.sleep(500);
					receiveholdtime--;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The flag is raised before the close so that the receive it interrupts is reported as
			// onReceiveTimeout.
			receivetimeout = true;
			try {
				Thread.sleep(500);
				senddatatimes = 0;
				requestsocket.close();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	private void startThread() {
		// Reopens the socket if an earlier request closed it and clears the flag before any thread
		// starts, so all three threads below share one open socket.
		initSocket();
		receivetimeout = false;
		new Thread(UDPSendRunnable).start();
		new Thread(UDPReceiveRunnable).start();
		new Thread(UDPCheckRunnable).start();
	}
    
	public String getHostIP(){
		return hostIP;
	}
	
	public int getHostPort(){
		return hostPort;
	}
	
	public UDPPackageParse getReceivePackage(){
		return recvPackage;
	}

	public void setOnUDPRequestListener(UDPRequestListener urlistener) {
		requestListener = urlistener;
	}
	
	/**
	 * Looks the MAC up across device tables and, when a row exists, writes online 3 if the stored
	 * value is 2 or 3 and 1 otherwise. Example: type bytes {3, 33} with stored 2 write 3 to
	 * smoke_sensor_device; {5, 1} with stored 0 write 1 to rf_converter_device. Other
	 * combinations, and family 8, write nothing.
	 */
	private void updateDeviceOnlineState(String mac, byte[] devicetype){
		
		mdatabase.open();
		Cursor cur1 = mdatabase.queryByMacUnionTable(mac);
		if (cur1 != null && cur1.moveToFirst()) {
			int deviceonline = cur1.getInt(cur1.getColumnIndex("online"));
			ContentValues cv = new ContentValues();
			if (devicetype[DEVICE_TYPE_INDEX] == 1) {
				if (devicetype[DEVICE_PROJECT_INDEX] == 1) {
					if (deviceonline == 2 || deviceonline == 3) {
						cv.put("online", (byte) 3);
					} else {
						cv.put("online", (byte) 1);
					}
					mdatabase.updateData("smart_gateway_device", cv, "mac", mac);

				} else if (devicetype[DEVICE_PROJECT_INDEX] == 5
						|| devicetype[DEVICE_PROJECT_INDEX] == 6
						|| devicetype[DEVICE_PROJECT_INDEX] == 7
						|| devicetype[DEVICE_PROJECT_INDEX] == 8
						|| devicetype[DEVICE_PROJECT_INDEX] == 9
						|| devicetype[DEVICE_PROJECT_INDEX] == 10) {
					if (deviceonline == 2 || deviceonline == 3) {
						cv.put("online", (byte) 3);
					} else {
						cv.put("online", (byte) 1);
					}
					mdatabase.updateData("rf_converter_device", cv, "mac", mac);
				}
			} else if (devicetype[DEVICE_TYPE_INDEX] == 2) {
				if (deviceonline == 2 || deviceonline == 3) {
					cv.put("online", (byte) 3);
				} else {
					cv.put("online", (byte) 1);
				}
				mdatabase.updateData("door_control_device", cv, "mac", mac);
			} else if (devicetype[DEVICE_TYPE_INDEX] == 3) {
				if (deviceonline == 2 || deviceonline == 3) {
					cv.put("online", (byte) 3);
				} else {
					cv.put("online", (byte) 1);
				}
				mdatabase.updateData("window_control_device", cv, "mac", mac);
			} else if (devicetype[DEVICE_TYPE_INDEX] == 4) {
				if (deviceonline == 2 || deviceonline == 3) {
					cv.put("online", (byte) 3);
				} else {
					cv.put("online", (byte) 1);
				}
				mdatabase.updateData("curtain_control_device", cv, "mac", mac);
			} else if (devicetype[DEVICE_TYPE_INDEX] == 5) {
				if (deviceonline == 2 || deviceonline == 3) {
					cv.put("online", (byte) 3);
				} else {
					cv.put("online", (byte) 1);
				}
				mdatabase.updateData("light_control_device", cv, "mac", mac);
			} else if (devicetype[DEVICE_TYPE_INDEX] == 6) {
				if (deviceonline == 2 || deviceonline == 3) {
					cv.put("online", (byte) 3);
				} else {
					cv.put("online", (byte) 1);
				}
				mdatabase.updateData("plug_control_device", cv, "mac", mac);
			} else if (devicetype[DEVICE_TYPE_INDEX] == 7) {
				if (deviceonline == 2 || deviceonline == 3) {
					cv.put("online", (byte) 3);
				} else {
					cv.put("online", (byte) 1);
				}
				mdatabase.updateData("switch_control_device", cv, "mac", mac);
			} else if (devicetype[DEVICE_TYPE_INDEX] == 8) {
				// no table is updated for this device type
			} else if (devicetype[DEVICE_TYPE_INDEX] == 33) {
				if (devicetype[DEVICE_PROJECT_INDEX] == 1) {
					if (deviceonline == 2 || deviceonline == 3) {
						cv.put("online", (byte) 3);
					} else {
						cv.put("online", (byte) 1);
					}
					mdatabase.updateData("motion_sensor_device", cv, "mac", mac);
				} else if (devicetype[DEVICE_PROJECT_INDEX] == 2) {
					if (deviceonline == 2 || deviceonline == 3) {
						cv.put("online", (byte) 3);
					} else {
						cv.put("online", (byte) 1);
					}
					mdatabase.updateData("door_sensor_device", cv, "mac", mac);
				} else if (devicetype[DEVICE_PROJECT_INDEX] == 3) {
					if (deviceonline == 2 || deviceonline == 3) {
						cv.put("online", (byte) 3);
					} else {
						cv.put("online", (byte) 1);
					}
					mdatabase.updateData("smoke_sensor_device", cv, "mac", mac);
				} else if (devicetype[DEVICE_PROJECT_INDEX] == 4) {
					if (deviceonline == 2 || deviceonline == 3) {
						cv.put("online", (byte) 3);
					} else {
						cv.put("online", (byte) 1);
					}
					mdatabase.updateData("combustible_gas_sensor_device", cv, "mac", mac);
				} else if (devicetype[DEVICE_PROJECT_INDEX] == 5) {
					if (deviceonline == 2 || deviceonline == 3) {
						cv.put("online", (byte) 3);
					} else {
						cv.put("online", (byte) 1);
					}
					mdatabase.updateData("water_sensor_device", cv, "mac", mac);
				}
			}

		}
		// Closed whether or not a row matched.
		if (cur1 != null) {
			cur1.close();
		}
	}

	/**
	 * Joins the first six bytes, each formatted by DataManager.byteToStrHex, with colons; the
	 * array must hold at least six bytes.
	 */
	private String getStringMac(byte[] MacByte) {
		return DataManager.byteToStrHex(MacByte[0]) + ":" + DataManager.byteToStrHex(MacByte[1]) +
				":" + DataManager.byteToStrHex(MacByte[2]) + ":" + DataManager.byteToStrHex(MacByte[3]) +
				":" + DataManager.byteToStrHex(MacByte[4]) + ":" + DataManager.byteToStrHex(MacByte[5]);
	}
}
