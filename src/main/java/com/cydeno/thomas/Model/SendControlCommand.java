package com.cydeno.thomas.Model;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Interface.UDPRequestListener;
import com.cydeno.thomas.Service.CheckNetworkService;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.UDP.UDPPackageBinder;
import com.cydeno.thomas.UDP.UDPPackageParse;
import com.cydeno.thomas.UDP.UDPRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Sends a command to one device: over UDP to its ip (port 26258) while it is online on the LAN
 * (online 1 or 3 with an ip), else through the cloud relay of TCPBindService while it is online
 * remotely (2 or 3). A LAN reply with the request's command comes back as SendCommandSuccess, on the
 * main thread, after it is stored (CheckNetworkService.handleDeviceData); a relayed command reports
 * SendRemoteCommand and its answer arrives through the service's TCPServiceListener. No reply, or
 * no way to the device, gives SendCommandTimeout. The UDP requests of one instance go out one after
 * another: each binds port 26258, and a reply reaches only the socket bound there last.
 */
public class SendControlCommand {

	private Context mcontext;
	private int devicetype;
	private int deviceproject;
	private String devicemac;
	private String deviceip;
	private int deviceonline;
	private TCPBindService tcpservice;
	private SendControlCommandListener sendcommandlistener;
	/** The UDP replies reach the listener on the main thread, as TCPBindService delivers its own. */
	private final Handler mainhandler = new Handler(Looper.getMainLooper());
	/** The UDP requests waiting for the one under way (udpbusy) to end. */
	private final ArrayDeque<Runnable> udpqueue = new ArrayDeque<>();
	private boolean udpbusy = false;

	/** Only for startSendBroadcastCommand. */
	public SendControlCommand(Context context) {
		mcontext = context;
	}

	/** A device of the database; its online state and ip are read from its row. */
	public SendControlCommand(Context context, int type, int project, String mac, TCPBindService service) {
		mcontext = context;
		devicetype = type;
		deviceproject = project;
		devicemac = mac;
		tcpservice = service;
		refreshNetworkStatus();
	}

	/** A device found on the LAN and not stored yet, at ip with the given online state. */
	public SendControlCommand(Context context, int type, int project, String mac, String ip, byte online) {
		mcontext = context;
		devicetype = type;
		deviceproject = project;
		devicemac = mac;
		deviceip = ip;
		deviceonline = online;
	}

	public void setSendControlCommandListener(SendControlCommandListener listener) {
		sendcommandlistener = listener;
	}

	/** Reads the device's online state and ip again from its row, if it has one. */
	public void refreshNetworkStatus() {
		if (devicemac == null) {
			return;
		}
		Database database = new Database(mcontext);
		database.open();
		Cursor cursor = database.queryByMacUnionTable(devicemac);
		if (cursor != null && cursor.moveToFirst()) {
			deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
			deviceip = cursor.getString(cursor.getColumnIndex("ip"));
		}
		if (cursor != null) {
			cursor.close();
		}
		database.close();
	}

	public void sendRemoteHeartBeat() {
		if (tcpservice != null) {
			tcpservice.sendHeartBeat();
		}
	}

	public void startSendControlCommand(int command, int times) {
		startSendControlCommand(command, (byte[]) null, times);
	}

	public void startSendControlCommand(int command, byte data, int times) {
		startSendControlCommand(command, new byte[] {data}, times);
	}

	/** A 16-bit value, high byte first. */
	public void startSendControlCommand(int command, short data, int times) {
		startSendControlCommand(command, new byte[] {(byte) (data >> 8), (byte) data}, times);
	}

	public void startSendControlCommandDomain(int command, String domain, int times) {
		startSendControlCommand(command, domain.getBytes(StandardCharsets.UTF_8), times);
	}

	public void startSendControlCommandTimeZone(int command, String timezone, int times) {
		startSendControlCommand(command, timezone.getBytes(StandardCharsets.UTF_8), times);
	}

	/** times is the number of sends, one each 500 ms, until the device answers. */
	public void startSendControlCommand(int command, byte[] data, int times) {
		UDPPackageBinder sendpackage = new UDPPackageBinder(mcontext, devicetype, deviceproject,
				DataManager.stringMacToByte(devicemac), command, data);
		if ((deviceonline == 1 || deviceonline == 3) && deviceip != null && !deviceip.equals("")) {
			startUDPRequest(sendpackage, command, deviceip, times, false);
		} else if ((deviceonline == 2 || deviceonline == 3) && tcpservice != null
				&& tcpservice.sendRemoteCommand(sendpackage.getPackage())) {
			if (sendcommandlistener != null) {
				sendcommandlistener.SendRemoteCommand();
			}
		} else {
			MainDefine.DEBUG_PRINTLN("-->SendControlCommand no way to " + devicemac + ", online = " + deviceonline);
			if (sendcommandlistener != null) {
				sendcommandlistener.SendCommandTimeout();
			}
		}
	}

	/** Sends command to every device at the LAN broadcast target (SystemManager.getSharedLanBroadcastIp). */
	public void startSendBroadcastCommand(int command) {
		startUDPRequest(new UDPPackageBinder(mcontext, command), command, null, 1, true);
	}

	/**
	 * Every good frame received is stored. For one device the first reply with the request's
	 * command ends the request; a broadcast collects replies until the receive window closes.
	 */
	private synchronized void startUDPRequest(final UDPPackageBinder sendpackage, final int command, final String ip,
			final int times, final boolean broadcast) {
		if (udpbusy) {
			udpqueue.add(new Runnable() {
				@Override
				public void run() {
					startUDPRequest(sendpackage, command, ip, times, broadcast);
				}
			});
			return;
		}
		udpbusy = true;
		final UDPRequest request = new UDPRequest(mcontext);
		request.setOnUDPRequestListener(new UDPRequestListener() {
			private boolean answered = false;

			@Override
			public void onReceiveSuccess(String fromIp, int port, final UDPPackageParse data) {
				CheckNetworkService.handleDeviceData(mcontext, fromIp, data);
				if (data.getCommand() != command || answered && !broadcast) {
					return;
				}
				if (!broadcast) {
					if (!devicemac.equals(getStringMac(data.getSourceMac()))) {
						return;
					}
					request.stopUDPRequestData();
				}
				answered = true;
				mainhandler.post(new Runnable() {
					@Override
					public void run() {
						if (sendcommandlistener != null) {
							sendcommandlistener.SendCommandSuccess(data);
						}
					}
				});
			}

			/** Reached once per request, also after a reply closed its socket (onSocketCrash). */
			@Override
			public void onReceiveTimeout() {
				startNextUDPRequest();
				if (!answered) {
					mainhandler.post(new Runnable() {
						@Override
						public void run() {
							if (sendcommandlistener != null) {
								sendcommandlistener.SendCommandTimeout();
							}
						}
					});
				}
			}

			@Override
			public void onSocketCrash() {
				onReceiveTimeout();
			}

			@Override
			public void onSendFinish() {
			}

			@Override
			public void onSendFailed() {
			}

			@Override
			public void onReceiveError() {
			}
		});
		if (ip == null) {
			request.startUDPRequestData(sendpackage, times, times + 4);
		} else {
			request.startUDPRequestData(sendpackage, ip, times, times + 4);
		}
	}

	private synchronized void startNextUDPRequest() {
		udpbusy = false;
		if (!udpqueue.isEmpty()) {
			udpqueue.poll().run();
		}
	}

	private static String getStringMac(byte[] mac) {
		return DataManager.byteToStrHex(mac[0]) + ":" + DataManager.byteToStrHex(mac[1]) + ":"
				+ DataManager.byteToStrHex(mac[2]) + ":" + DataManager.byteToStrHex(mac[3]) + ":"
				+ DataManager.byteToStrHex(mac[4]) + ":" + DataManager.byteToStrHex(mac[5]);
	}
}
