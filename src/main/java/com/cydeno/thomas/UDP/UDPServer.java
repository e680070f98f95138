/*
 * Listens for UDP datagrams on one background thread, on a supplied socket or one bound to port
 * 26259, parses each into a UDPPackageParse and forwards it to an OnUDPReceiveListener. Starting
 * binds a socket when none is held, sets receiveEnable and starts a thread only if none is
 * recorded. Stopping clears the flag, closes the socket and drops both references, so the next
 * start binds afresh. The thread exits when the flag clears or it is no longer the recorded
 * receiveThread. The last sender and good package are kept for the getters.
 */
package com.cydeno.thomas.UDP;

import android.content.Context;
import android.os.Handler;

import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Util.NetworkDetector;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UDPServer {
	
	protected Context urContext;
	protected Handler urHandler;
	
	/**
	 * Identity of the live receive thread; a thread that no longer matches exits, so one left over
	 * from a stop does not run alongside a later one.
	 */
	private volatile Thread receiveThread = null;
	protected volatile boolean receiveEnable = false;
	
	protected String hostIP;
	protected int hostPort;
	
	protected volatile DatagramSocket serverSocket;
	
	protected UDPPackageParse recvPackage;
	
    protected OnUDPReceiveListener receiveListener;
	
	public UDPServer(Context context) {
		urContext = context;	
		serverSocket = null;
	}
	
	public UDPServer(Context context, Handler UDPHandler, DatagramSocket receivesocket) {
        urContext = context;	
        urHandler = UDPHandler;
        serverSocket = receivesocket;
    }
	
	public UDPServer(Context context, DatagramSocket receivesocket) {
		urContext = context;	
		serverSocket = receivesocket;
	}
	
	/**
	 * A socket passed to a constructor is used as is; on bind failure this returns without setting
	 * receiveEnable, and a second call while running starts no new thread.
	 */
	public void startUDPReceiveData() {
		if(serverSocket == null){
			try {
				serverSocket = new DatagramSocket(null);
				serverSocket.setReuseAddress(true);
				serverSocket.bind(new InetSocketAddress(26259));
			} catch (SocketException e) {
				e.printStackTrace();
				if (serverSocket != null) {
					serverSocket.close();
				}
				serverSocket = null;
				return;
			}	
		}
		receiveEnable = true;
		if (receiveThread == null) {
			receiveThread = new Thread(UDPReceiveRunnable);
			receiveThread.start();
		}
	}
	
    /**
     * The close wakes the blocked receive, which reports onReceiveFailed before the loop sees the
     * cleared flag; nulling the socket makes the next start bind 26259, even if a socket came from
     * a constructor.
     */
    public void stopUDPReceiveData() {
    	MainDefine.DEBUG_PRINTLN("-->UDPServer stopUDPReceiveData");
		if (receiveEnable == true) {
			receiveEnable = false;
			serverSocket.close();
			receiveThread = null;
			serverSocket = null;
		}
	}
    
    public boolean isReceiveEnable(){
    	return receiveEnable;
    }
    
    private Runnable UDPReceiveRunnable = new Runnable() {	
		@Override
		public void run() { 
			// Captured once, so this thread keeps reading the socket it started with after stop
			// nulls the field.
			final DatagramSocket socket = serverSocket;
			while (receiveEnable && receiveThread == Thread.currentThread() && socket != null) {
				try { 
						byte[] receivebyte = new byte[1024];
						DatagramPacket recvpkg = new DatagramPacket(receivebyte,receivebyte.length);
						socket.receive(recvpkg);  //receive
						
						InetAddress address = recvpkg.getAddress();
						hostIP = address.getHostAddress(); // get device IP address
						hostPort = recvpkg.getPort(); // get device port
						// ignore packets sent by this device itself
						if(NetworkDetector.getSystemStringIp(urContext).equals(hostIP)) {
							continue;
						}
						UDPPackageParse temppkg = new UDPPackageParse(receivebyte);
						if(temppkg.isBadPackage() == false){
							recvPackage = temppkg;						
							if(receiveListener != null){
								receiveListener.onReceiveSuccess(hostIP, hostPort, recvPackage);
							}						
						} else {
							if(receiveListener != null){
								receiveListener.onReceiveError();
							}
						}
				}  catch (IOException e) {
					if(receiveListener != null){
						receiveListener.onReceiveFailed();
					}
					e.printStackTrace();
				}  
			}
		}
	};
    
    public void setOnUDPReceiveListener(OnUDPReceiveListener urlistener) {
		receiveListener = urlistener;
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
   
    public interface OnUDPReceiveListener {
            void onReceiveError();

            void onReceiveSuccess(String ThisIP, int hostport, UDPPackageParse receivedata);

            void onReceiveFailed();
    }
}
