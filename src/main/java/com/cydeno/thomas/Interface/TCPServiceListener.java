package com.cydeno.thomas.Interface;

import com.cydeno.thomas.TCP.TCPPackageParse;

/**
 * Frames from the cloud relay, delivered on the main thread by TCPBindService.
 */
public interface TCPServiceListener {

	void TCPReceiveData(TCPPackageParse tcpparse);

	void TCPReceiveTimeout();
}
