package com.cydeno.thomas.Interface;

import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * Result of a SendControlCommand: the device's LAN reply (same command as the request), no reply
 * in time, or the command went to the cloud relay (its reply comes through TCPServiceListener).
 */
public interface SendControlCommandListener {

	void SendCommandSuccess(UDPPackageParse reply);

	void SendCommandTimeout();

	void SendRemoteCommand();
}
