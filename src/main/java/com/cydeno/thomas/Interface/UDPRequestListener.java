package com.cydeno.thomas.Interface;

import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * Events of one UDPRequest: each send, a send failure, each good or bad reply, the end of the
 * receive window and a socket closed from outside.
 */
public interface UDPRequestListener {

	void onSendFinish();

	void onSendFailed();

	void onReceiveSuccess(String fromIp, int port, UDPPackageParse data);

	void onReceiveError();

	void onReceiveTimeout();

	void onSocketCrash();
}
