package com.cydeno.thomas.UDP;

/**
 * One UDP frame between the phone and a device (LAN port 26258 and 26259; also the data of a
 * TCP relay frame). The layout, written down only here:
 *
 * <pre>
 * offset  size  field
 *  0      2     header 0x5A 0xA5
 *  2      1     packType: 1 = sent by the phone, 2 = sent by a device
 *  3      2     deviceType: [0] project, [1] type ({0,0} in a phone broadcast)
 *  5      6     sourceMac (a phone sends 00:00:00:00:00:00)
 * 11      6     destMac (FF:FF:FF:FF:FF:FF = every device; a device's answer carries 00..00)
 * 17      2     command, big-endian
 * 19      2     dataLength n, big-endian (0..1002, so the frame fits in 1024 bytes)
 * 21      n     data (multi-byte values big-endian, text as UTF-8 without padding)
 * 21+n    1     checksum: the sum of bytes 0 .. 20+n, low 8 bits
 * </pre>
 *
 * The receive buffer is 1024 bytes with zeros after the datagram, so the frame's end comes from
 * dataLength.
 */
public class UDPPackageParse {

	public static final byte HEADER_FIRST = (byte) 0x5A;
	public static final byte HEADER_SECOND = (byte) 0xA5;
	public static final int DATA_OFFSET = 21;
	public static final int MAX_DATA_LENGTH = 1024 - DATA_OFFSET - 1;

	private boolean badpackage = true;
	private byte packtype;
	private byte[] devicetype = new byte[2];
	private byte[] sourcemac = new byte[6];
	private byte[] destmac = new byte[6];
	private int command;
	private int datalength;
	private byte[] packagedata = new byte[0];

	public UDPPackageParse(byte[] raw) {
		if (raw == null || raw.length < DATA_OFFSET + 1) {
			return;
		}
		if (raw[0] != HEADER_FIRST || raw[1] != HEADER_SECOND) {
			return;
		}
		int length = ((raw[19] & 0xFF) << 8) | (raw[20] & 0xFF);
		if (length > MAX_DATA_LENGTH || DATA_OFFSET + length + 1 > raw.length) {
			return;
		}
		if (checksum(raw, DATA_OFFSET + length) != raw[DATA_OFFSET + length]) {
			return;
		}
		packtype = raw[2];
		System.arraycopy(raw, 3, devicetype, 0, 2);
		System.arraycopy(raw, 5, sourcemac, 0, 6);
		System.arraycopy(raw, 11, destmac, 0, 6);
		command = ((raw[17] & 0xFF) << 8) | (raw[18] & 0xFF);
		datalength = length;
		packagedata = new byte[length];
		System.arraycopy(raw, DATA_OFFSET, packagedata, 0, length);
		badpackage = false;
	}

	public UDPPackageParse(byte packType, byte[] deviceType, byte[] sourceMac, byte[] destMac, int command,
			int dataLength, byte[] data) {
		this.packtype = packType;
		this.devicetype = deviceType;
		this.sourcemac = sourceMac;
		this.destmac = destMac;
		this.command = command;
		this.datalength = dataLength;
		this.packagedata = data;
		this.badpackage = false;
	}

	/** The frame of the layout above; deviceType 2 bytes, MACs 6 bytes, data may be null. */
	public static byte[] buildPackage(byte packType, byte[] deviceType, byte[] sourceMac, byte[] destMac,
			int command, byte[] data) {
		int length = data == null ? 0 : data.length;
		byte[] frame = new byte[DATA_OFFSET + length + 1];
		frame[0] = HEADER_FIRST;
		frame[1] = HEADER_SECOND;
		frame[2] = packType;
		System.arraycopy(deviceType, 0, frame, 3, 2);
		System.arraycopy(sourceMac, 0, frame, 5, 6);
		System.arraycopy(destMac, 0, frame, 11, 6);
		frame[17] = (byte) (command >> 8);
		frame[18] = (byte) command;
		frame[19] = (byte) (length >> 8);
		frame[20] = (byte) length;
		if (length > 0) {
			System.arraycopy(data, 0, frame, DATA_OFFSET, length);
		}
		frame[DATA_OFFSET + length] = checksum(frame, DATA_OFFSET + length);
		return frame;
	}

	/** The sum of the first count bytes, low 8 bits: the last byte of a UDP and of a TCP relay frame. */
	public static byte checksum(byte[] bytes, int count) {
		int sum = 0;
		for (int i = 0; i < count; i++) {
			sum += bytes[i] & 0xFF;
		}
		return (byte) sum;
	}

	public boolean isBadPackage() {
		return badpackage;
	}

	public byte getPackType() {
		return packtype;
	}

	public byte[] getDeviceType() {
		return devicetype;
	}

	public byte[] getSourceMac() {
		return sourcemac;
	}

	public byte[] getDestMac() {
		return destmac;
	}

	public int getCommand() {
		return command;
	}

	public int getDataLength() {
		return datalength;
	}

	public byte[] getPackageData() {
		return packagedata;
	}
}
