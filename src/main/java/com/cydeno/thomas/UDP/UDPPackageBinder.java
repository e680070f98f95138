package com.cydeno.thomas.UDP;

import android.content.Context;

/**
 * A frame the phone sends (layout in UDPPackageParse). getPackage builds it again on each call,
 * for UDPRequest's resends.
 */
public class UDPPackageBinder {

	public static final byte[] BROADCAST_MAC = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
	private static final byte[] PHONE_MAC = new byte[6];

	private byte[] devicetype;
	private byte[] destmac;
	private int command;
	private byte[] data;

	/** A LAN broadcast of command to every device, without data. */
	public UDPPackageBinder(Context context, int command) {
		this(context, 0, 0, BROADCAST_MAC, command, null);
	}

	/** A command to one device; data may be null. */
	public UDPPackageBinder(Context context, int type, int project, byte[] destMac, int command, byte[] data) {
		this.devicetype = new byte[] {(byte) project, (byte) type};
		this.destmac = destMac;
		this.command = command;
		this.data = data;
	}

	public byte[] getPackage() {
		return UDPPackageParse.buildPackage((byte) 1, devicetype, PHONE_MAC, destmac, command, data);
	}
}
