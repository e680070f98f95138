package com.cydeno.thomas.TCP;

import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * One frame between the phone and the cloud relay (TCP, "host:port" of
 * SystemManager.getSharedCurrentServerIp()). The layout, written down only here:
 *
 * <pre>
 * offset  size  field
 *  0      2     header 0xA5 0x5A
 *  2      1     command
 *  3      2     dataLength n, big-endian
 *  5      n     data
 *  5+n    1     checksum: the sum of bytes 0 .. 4+n, low 8 bits
 *
 * command  direction       data
 *  1       phone -> relay  login: the current account, UTF-8
 *  2       relay -> phone  registered: 1 byte, 1 = done, 0 = refused
 *  3       both            heartbeat: none (the relay answers with the same frame)
 *  5       phone -> relay  relay request: a UDP frame (UDPPackageParse) to one device
 *  6       relay -> phone  relay answer: 1 byte result (0 = device not reached, 1 = done)
 *                          or the device's UDP frame (status 0x2100, setting 0x22NN, ...)
 * </pre>
 */
public class TCPPackageParse {

	public static final byte HEADER_FIRST = (byte) 0xA5;
	public static final byte HEADER_SECOND = (byte) 0x5A;
	public static final int HEADER_LENGTH = 5;

	private boolean badpackage = true;
	private int command;
	private int datalength;
	private byte[] packagedata = new byte[0];
	private UDPPackageParse udppackage;

	public TCPPackageParse(byte[] raw) {
		if (raw == null || raw.length < HEADER_LENGTH + 1 || raw[0] != HEADER_FIRST || raw[1] != HEADER_SECOND) {
			return;
		}
		int length = getFrameDataLength(raw);
		if (HEADER_LENGTH + length + 1 > raw.length || UDPPackageParse.checksum(raw, HEADER_LENGTH + length) != raw[HEADER_LENGTH + length]) {
			return;
		}
		command = raw[2] & 0xFF;
		datalength = length;
		packagedata = new byte[length];
		System.arraycopy(raw, HEADER_LENGTH, packagedata, 0, length);
		badpackage = false;
	}

	/** dataLength of a frame whose first HEADER_LENGTH bytes are read. */
	public static int getFrameDataLength(byte[] header) {
		return ((header[3] & 0xFF) << 8) | (header[4] & 0xFF);
	}

	public static byte[] buildPackage(int command, byte[] data) {
		int length = data == null ? 0 : data.length;
		byte[] frame = new byte[HEADER_LENGTH + length + 1];
		frame[0] = HEADER_FIRST;
		frame[1] = HEADER_SECOND;
		frame[2] = (byte) command;
		frame[3] = (byte) (length >> 8);
		frame[4] = (byte) length;
		if (length > 0) {
			System.arraycopy(data, 0, frame, HEADER_LENGTH, length);
		}
		frame[HEADER_LENGTH + length] = UDPPackageParse.checksum(frame, HEADER_LENGTH + length);
		return frame;
	}

	public boolean isBadPackage() {
		return badpackage;
	}

	public int getCommand() {
		return command;
	}

	public int getDatalength() {
		return datalength;
	}

	public byte[] getPackageData() {
		return packagedata;
	}

	/** The device frame carried by a command 6 answer longer than one byte. */
	public UDPPackageParse getUDPPackageData() {
		if (udppackage == null) {
			udppackage = new UDPPackageParse(packagedata);
		}
		return udppackage;
	}
}
