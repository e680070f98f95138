/*
 * A bound service running one reader thread that connects to the relay, sends the login frame,
 * then reads frames until the socket fails or the client stops, waiting RECONNECT_DELAY before
 * each retry. Writes go through a single-thread executor, so callers never block on the socket.
 * They share tcpoutput with the reader, and a failed write closes the socket, which ends the read
 * and leads to a reconnect. Parsed frames are posted to the main-thread handler, which also runs a
 * 10 s timer started by each relay request and cancelled by any command 6 frame. Set the listener
 * and call startTCPClient after binding.
 */
package com.cydeno.thomas.TCP;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The phone's connection to the cloud relay at SystemManager.getSharedCurrentServerIp() ("host:port").
 * It logs the current account in (the relay answers command 2), sends relay requests and
 * heartbeats, and hands every frame it receives to the one listener on the main thread. Frame
 * layout: TCPPackageParse.
 */
public class TCPBindService extends Service {

	/**
	 * Used both as the wait between connection attempts and as the connect timeout, in
	 * milliseconds.
	 */
	private static final int RECONNECT_DELAY = 5000;
	/**
	 * Milliseconds a relay request waits for a command 6 frame before TCPReceiveTimeout is called.
	 */
	private static final int REMOTE_RESPONSE_TIMEOUT = 10000;

	private final TCPBinderService tcpbinder = new TCPBinderService();
	private Handler mainhandler;
	private TCPServiceListener tcplistener;
	private SystemManager sysManager;
	/**
	 * One thread, so frames are written whole and in the order they were queued.
	 */
	private final ExecutorService sendexecutor = Executors.newSingleThreadExecutor();

	private volatile boolean tcprunning = false;
	private volatile Socket tcpsocket;
	private volatile OutputStream tcpoutput;
	/**
	 * Marks the current reader thread; an older thread still finishing after a stop and restart
	 * sees a different value and exits without touching the new socket.
	 */
	private volatile Thread tcpthread;

	public class TCPBinderService extends Binder {
		public TCPBindService getService() {
			return TCPBindService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mainhandler = new Handler(Looper.getMainLooper());
		sysManager = new SystemManager(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return tcpbinder;
	}

	@Override
	public void onDestroy() {
		stopTCPClient();
		sendexecutor.shutdown();
		super.onDestroy();
	}

	public void setTCPServiceListener(TCPServiceListener listener) {
		tcplistener = listener;
	}

	/** Connects in the background, and connects again after a loss while the client is started. */
	public void startTCPClient() {
		// tcprunning is false right after stopTCPClient, so a start soon after a stop launches a
		// new thread even while the old one is still ending.
		if (tcprunning) {
			return;
		}
		tcprunning = true;
		tcpthread = new Thread(TCPClientRunnable);
		tcpthread.start();
	}

	public void stopTCPClient() {
		tcprunning = false;
		// Closing the socket makes the blocking readFully in receivePackages throw, which is how
		// the reader thread leaves its read.
		closeSocket();
	}

	/** Sends a device frame (UDPPackageParse layout) to the relay; false when not connected. */
	public boolean sendRemoteCommand(byte[] udppackage) {
		if (!sendPackage(TCPPackageParse.buildPackage(5, udppackage))) {
			return false;
		}
		// Only one timer is live: each request restarts the 10 s wait, so two quick requests time
		// out 10 s after the second.
		mainhandler.removeCallbacks(remoteTimeoutRunnable);
		mainhandler.postDelayed(remoteTimeoutRunnable, REMOTE_RESPONSE_TIMEOUT);
		return true;
	}

	public boolean sendHeartBeat() {
		return sendPackage(TCPPackageParse.buildPackage(3, null));
	}

	private boolean sendPackage(final byte[] tcppackage) {
		// A local copy, so a closeSocket on another thread between the check and the write cannot
		// swap the stream under this call.
		final OutputStream output = tcpoutput;
		if (output == null) {
			return false;
		}
		try {
			sendexecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						output.write(tcppackage);
						output.flush();
					} catch (IOException e) {
						MainDefine.DEBUG_PRINTLN("-->TCP send failed: " + e.getMessage());
						// Closing makes the reader's readFully fail, which sends the loop into its
						// reconnect wait.
						closeSocket();
					}
				}
			});
		} catch (RejectedExecutionException e) {
			// The executor rejects tasks once onDestroy has shut it down.
			return false;
		}
		// true means queued, not written; a later write error is only logged.
		return true;
	}

	private void closeSocket() {
		// Output is cleared first, so new sends return false at once instead of queueing writes to
		// a closing socket.
		tcpoutput = null;
		Socket socket = tcpsocket;
		tcpsocket = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private Runnable remoteTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (tcplistener != null) {
				tcplistener.TCPReceiveTimeout();
			}
		}
	};

	private Runnable TCPClientRunnable = new Runnable() {
		@Override
		public void run() {
			while (tcprunning && tcpthread == Thread.currentThread()) {
				String server = sysManager.getSharedCurrentServerIp();
				if (server != null && server.lastIndexOf(':') > 0) {
					try {
						Socket socket = new Socket();
						socket.connect(new InetSocketAddress(server.substring(0, server.lastIndexOf(':')),
								Integer.parseInt(server.substring(server.lastIndexOf(':') + 1))), RECONNECT_DELAY);
						// A stop during the connect ends the loop here, before the socket is
						// published.
						if (!tcprunning || tcpthread != Thread.currentThread()) {
							socket.close();
							break;
						}
						tcpsocket = socket;
						tcpoutput = socket.getOutputStream();
						String account = sysManager.getSharedCurrentAccount();
						// The login is queued right after tcpoutput is set, so it is the first
						// frame written on each new connection; a null account sends empty data.
						sendPackage(TCPPackageParse.buildPackage(1,
								(account == null ? "" : account).getBytes(StandardCharsets.UTF_8)));
						receivePackages(new DataInputStream(socket.getInputStream()));
					} catch (IOException | NumberFormatException e) {
						MainDefine.DEBUG_PRINTLN("-->TCP client: " + e.getMessage());
					}
					// Only the current reader thread closes the socket; an older one would
					// otherwise close its successor's connection.
					if (tcpthread == Thread.currentThread()) {
						closeSocket();
					}
				}
				if (!tcprunning || tcpthread != Thread.currentThread()) {
					break;
				}
				try {
					Thread.sleep(RECONNECT_DELAY);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void receivePackages(DataInputStream input) throws IOException {
		while (tcprunning) {
			byte[] header = new byte[TCPPackageParse.HEADER_LENGTH];
			input.readFully(header);
			// A wrong header means the stream is out of step, so the connection is dropped and
			// rebuilt; a bad checksum below only skips one frame.
			if (header[0] != TCPPackageParse.HEADER_FIRST || header[1] != TCPPackageParse.HEADER_SECOND) {
				throw new IOException("bad TCP header");
			}
			// A frame is 5 header bytes, dataLength n, and one checksum byte, so n = 3 gives a
			// 9-byte buffer.
			byte[] frame = new byte[TCPPackageParse.HEADER_LENGTH + TCPPackageParse.getFrameDataLength(header) + 1];
			System.arraycopy(header, 0, frame, 0, header.length);
			input.readFully(frame, header.length, frame.length - header.length);
			final TCPPackageParse tcpparse = new TCPPackageParse(frame);
			if (tcpparse.isBadPackage()) {
				MainDefine.DEBUG_PRINTLN("-->TCP bad package dropped.");
				continue;
			}
			mainhandler.post(new Runnable() {
				@Override
				public void run() {
					// Any command 6 frame, a result byte or a device frame, cancels the pending
					// timeout.
					if (tcpparse.getCommand() == 6) {
						mainhandler.removeCallbacks(remoteTimeoutRunnable);
					}
					if (tcplistener != null) {
						// Every good frame reaches the listener, including commands 2, 3 and 6.
						tcplistener.TCPReceiveData(tcpparse);
					}
				}
			});
		}
	}
}
