/*
 * Runs a Wi-Fi LAN discovery screen for smart-home devices and IP cameras, lets the user pick one
 * device it found, and registers that device with the server and the local database. Three
 * discovery sources feed one pipeline: UDP scan replies (from the direct UDP listener and from a
 * local broadcast), CamObj search results through onLANSearch, and LanSearchIndep results routed
 * through the handler. Each candidate is checked for duplicates against devicelist and the
 * database, then appended to devicelist and messagelist at matching indexes. A background thread
 * repeats scan rounds for as long as each round turns up a new device, then posts message 51 so
 * the handler shows a pick list or a nothing-found dialog. Picking a device starts an HTTP add,
 * then a database insert, optional uploads of the active-device list and camera data, and finally
 * opens the success or failure screen through handler messages 52 to 54.
 */
package com.cydeno.thomas.UI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.p2p.SEARCH_RESP;
import com.cydeno.smarteye.WansView.CallbackService;
import com.cydeno.smarteye.WansView.CamObj;
import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Custom.CustomRadioGroupDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPAddNewDevice;
import com.cydeno.thomas.HTTP.HTTPUpdateActiveDevice;
import com.cydeno.thomas.HTTP.HTTPUpdateDeviceData;
import com.cydeno.thomas.Interface.HTTPAddNewDeviceListener;
import com.cydeno.thomas.Interface.HTTPUpdateActiveListener;
import com.cydeno.thomas.Interface.HTTPUpdateDeviceDataListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomRadioDialogListener;
import com.cydeno.thomas.Interface.OnRadioGroupDialogListener;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Interface.UDPRequestListener;
import com.cydeno.thomas.Model.DataManager;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.UDP.UDPPackageBinder;
import com.cydeno.thomas.UDP.UDPPackageParse;
import com.cydeno.thomas.UDP.UDPRequest;
import com.cydeno.thomas.Util.ItonAdecimalConver;
import com.cydeno.thomas.Util.NetworkDetector;
import com.cydeno.thomas.Util.PhoneBase;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.util.ArrayList;
import java.util.HashMap;

public class LanSearchWaitingActivity extends BaseUI implements CallbackService.ILANSearch{
	
	/**
	 * Send count and hold time that startScanDevice passes to UDPRequest.startUDPRequestData for
	 * the status request; their units are defined by UDPRequest.
	 */
	public static final int GET_DEVICE_STATUS_SEND_TIMES = 3;
	public static final int GET_DEVICE_STATUS_SEND_HOLDTIME = 3;
	
	/**
	 * Keys into the SparseArray entries. devicelist entries hold TYPE, MAC and IP, and the
	 * messagelist entry at the same index holds MESSAGE, the parsed package that the database
	 * insert uses later.
	 */
	public static final int SPARSE_DEVICE_TYPE = 0;
	public static final int SPARSE_DEVICE_MAC = 1;
	public static final int SPARSE_DEVICE_IP = 2;
	public static final int SPARSE_DEVICE_MESSAGE = 3;
	
	private ImageView waitimage;
	
	/**
	 * Active-device list received through the intent. addDeviceToDatabase calls size() and add()
	 * on it, so a missing extra would fail there. It is also uploaded to the server and handed to
	 * the failure screen.
	 */
	private ArrayList<HashMap<String, Object>> activeDevices;
	
	/**
	 * Stays true until the handler opens the first success or failure screen, so a second screen
	 * is not opened if both paths fire.
	 */
	private boolean waitflag = true;
	/**
	 * Keeps the scan thread looping. Each round clears it at the start, and handler message 50
	 * sets it again whenever a new device is found, so scanning stops after a round that finds no
	 * new device.
	 */
	private boolean lansearchflag = false;
	/**
	 * True from the end of onCreate until onDestroy; the scan thread posts its finish message only
	 * while this is set.
	 */
	private boolean isActive = false;
	
	//for database
	private boolean isdatabaseopen = false;
	private Database mDatabase;
	private SystemManager sysManager;
	
	/**
	 * Candidates found in this session, in the order the pick dialog shows them. A dialog index
	 * selects the same index here and in messagelist.
	 */
	private ArrayList<SparseArray<Object>> devicelist;
	private ArrayList<SparseArray<Object>> messagelist;
	/**
	 * Filled when the user picks a device. selecttype[1] is the main class and selecttype[0] the
	 * subclass; main class 8 uses selectipcpackage, and every other class uses selectpackage.
	 */
	private byte[] selecttype;
	private String selectmac;
	private String selectip;
	private UDPPackageParse selectpackage;
	private IPCPacakge selectipcpackage;
	
	/**
	 * Set by addDeviceToDatabase when the picked device was appended to activeDevices, so the HTTP
	 * callbacks upload that list before moving on.
	 */
	private boolean isUpdateActiveDevice = false;
	
	
	/**
	 * Created in onCreate on the main thread, so messages posted from search threads and callbacks
	 * are handled there.
	 */
	private LanSearchHandler lansearchhandler;
	
	/*smart eye*/
	private LanSearchIndep lanSearcher = null;
	
	/**
	 * LanSearchIndep callbacks. Each found device is copied into a Bundle and posted as message
	 * 64, and the finish event is posted as 63, so all processing runs on the handler's thread.
	 */
	OnLanSearchListener onLanSearchListener = new OnLanSearchListener() {

		// The second search callback is ignored.
		@Override
		public void onSearched2(String mac, String ip) {
		}

		@Override
		public void onSearched(String gid, String ip)
		{
			
			Bundle bundle = new Bundle();
			bundle.putString("gid", gid);
			bundle.putString("ip", ip);
			Message msg = new Message();
			msg.setData(bundle);
			msg.what = 64;
			lansearchhandler.sendMessage(msg);
		
		}

		@Override
		public void onSearchFinish() {
			lansearchhandler.sendEmptyMessage(63);
		}
	};
	
	
	/**
	 * Takes lan-search data broadcast under this action and passes it through the same duplicate
	 * checks as direct UDP replies.
	 */
	private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction() != null && intent.getAction().equals("udp_monitor_receive_lan_search_data")){
				
				String udpdestip = intent.getStringExtra("udp_monitor_receive_ip");
				byte[] devicetype = intent.getByteArrayExtra("udp_monitor_receive_device_type");
				byte[] sourcemac = intent.getByteArrayExtra("udp_monitor_receive_device_mac");
				int command = intent.getIntExtra("udp_monitor_receive_device_command", 0);
				int datalength = intent.getIntExtra("udp_monitor_receive_device_data_length", 0);
				byte[] data = intent.getByteArrayExtra("udp_monitor_receive_device_data");
				
				// The MAC checks read six bytes and the type reads two, so absent or shorter
				// arrays are dropped here instead of failing later.
				if(devicetype == null || devicetype.length < 2 || sourcemac == null || sourcemac.length < 6){
					return;
				}
				
				// Rebuilt as a UDPPackageParse so it can be stored in messagelist and inserted
				// later exactly like a direct UDP reply.
				UDPPackageParse udpmessage = new UDPPackageParse((byte) 1, devicetype, sourcemac, null, command, datalength, data);
				
				// The checks run in order, and the database check also records the device. Only a
				// newly recorded device asks the scan loop to continue, through message 50.
				if(checkSearchDeviceInDeviceList(udpmessage) && checkSearchDeviceInDatabase(udpdestip, udpmessage)){
					Message msg = Message.obtain(lansearchhandler);
					msg.what = 50;
					msg.sendToTarget();
				}
				
			}
		}
		
	};
	
	/**
	 * Scan loop, run on its own thread by startLanSearch. Each round stops any running camera
	 * search, clears lansearchflag, sends the UDP scans, restarts the camera search and sleeps ten
	 * seconds; a new device found in that time sets the flag again through message 50. Example:
	 * new devices in rounds one and two but none in round three give three rounds, at least about
	 * 36 seconds counting localScanDevice's two-second pause.
	 */
	private Runnable lansearchrunnable = new Runnable(){

		@Override
		public void run() {
			while(lansearchflag){
				try{
					
					stopIPCameraSearch();
					// Cleared before the scans start, so only discoveries made during this round
					// keep the loop going.
					lansearchflag = false;
					
					localScanDevice();
					startIPCameraSearch();

					Thread.sleep(10000);
				} catch (InterruptedException e){
					// An interrupt ends scanning and falls through to the finish message.
					lansearchflag = false;
					e.printStackTrace();
				}
				
			}
			
			// Skipped after onDestroy, so the handler is not asked to show a dialog for a
			// destroyed screen.
			if(isActive){
				Message msg = Message.obtain(lansearchhandler);
				msg.what = 51;
				msg.sendToTarget();
			}
			
		}
		
	};
	
	// UDP Send Service
	private UDPRequestListener udplansearchlistener = new UDPRequestListener(){
		@Override
		public void onSendFinish() {}
		@Override
		public void onReceiveError() {}
		@Override
		public void onReceiveSuccess(String fromDevice, int port, UDPPackageParse data) {
			// Only replies to the status request (command 258) count as discovered devices; other
			// replies are ignored.
			if(data.getCommand() == 258){
				if(checkSearchDeviceInDeviceList(data) && checkSearchDeviceInDatabase(fromDevice, data)){
					Message msg = Message.obtain(lansearchhandler);
					msg.what = 50;
					msg.sendToTarget();
				}
			}
			
		}
		@Override
		public void onReceiveTimeout() {}
		@Override
		public void onSendFailed() {}
		@Override
		public void onSocketCrash() {
		}
	};
	
	/**
	 * Turns a pack-type-2 reply to command 262 into the success message and a receive timeout into
	 * the failure message.
	 */
	private UDPRequestListener udpsenddomainnamelistener = new UDPRequestListener(){

		@Override
		public void onSendFinish() {}
		@Override
		public void onReceiveError() {}
		@Override
		public void onReceiveSuccess(String fromDevice, int port,
				UDPPackageParse data) {
			if(data.getPackType() == 2 && data.getCommand() == 262){
				Message msg = Message.obtain(lansearchhandler);
				msg.what = 53;
				msg.sendToTarget();
			}
			
		}

		@Override
		public void onReceiveTimeout() {
			Message msg = Message.obtain(lansearchhandler);
			msg.what = 54;
			msg.sendToTarget();
			
		}

		@Override
		public void onSendFailed() {}

		@Override
		public void onSocketCrash() {
		}
		
	};
	
	/**
	 * Listener for the status request sent after adding. Every callback is empty, so that
	 * request's outcome never affects navigation.
	 */
	private SendControlCommandListener sendcommandlistener = new SendControlCommandListener(){
		@Override
		public void SendCommandTimeout() {
			
		}
		@Override
		public void SendCommandSuccess(UDPPackageParse data) {
			
		}
		@Override
		public void SendRemoteCommand() {}
	};
	
	/**
	 * Runs after the server accepts the new device. Cameras (main class 8) are inserted locally
	 * and then have their data uploaded, and that upload's listener decides the next step, hence
	 * the early return. Other devices are inserted and then either post message 52 directly or
	 * first upload the active-device list, whose listener also posts 52.
	 */
	private HTTPAddNewDeviceListener addnewdevicelistener = new HTTPAddNewDeviceListener(){
		@Override
		public void onHttpAddNewDeviceFinish() {
			if(selecttype[1] == 8){
				addDeviceToDatabase(selectipcpackage);//add device to database
				reportUpdateIPCameraData(selectipcpackage);// report update ip camera data
				return;
			} else {
				addDeviceToDatabase(selectip, selectpackage);//add device to database
			}
			
			if(isUpdateActiveDevice == false){
				Message msg = Message.obtain(lansearchhandler);
				msg.what = 52;
				msg.sendToTarget();
				
			} else {
				//update active devices
				HTTPUpdateActiveDevice updateactivedevice = new HTTPUpdateActiveDevice(LanSearchWaitingActivity.this, activeDevices);
				updateactivedevice.setHTTPUpdateActiveListener(updatefrequentlyusedlistener);
				updateactivedevice.startHTTPUpdateActiveDevice();
			}	
		}

		@Override
		public void onHttpAddNewDeviceFailed() {
			// A server failure goes straight to the failure screen.
			Message msg = Message.obtain(lansearchhandler);
			msg.what = 54;
			msg.sendToTarget();
		}
	};
	
	/**
	 * Finish of the active-device upload for non-camera devices. It continues to message 52, so
	 * the configuration commands are still sent.
	 */
	private HTTPUpdateActiveListener updatefrequentlyusedlistener = new HTTPUpdateActiveListener(){
		@Override
		public void onHttpUpdateActiveDeviceFinish() {
			
			Message msg = Message.obtain(lansearchhandler);
			msg.what = 52;
			msg.sendToTarget();
	
		}
	};
	
	/**
	 * Camera path after the device data upload. It goes to success (53) directly, or first uploads
	 * the active-device list when the camera was added to it.
	 */
	private HTTPUpdateDeviceDataListener updateipcameradatalistener = new HTTPUpdateDeviceDataListener(){
		@Override
		public void onHttpUpdateDeviceDataSuccess() {
			if(isUpdateActiveDevice == false){
				Message msg = Message.obtain(lansearchhandler);
				msg.what = 53;
				msg.sendToTarget();
				
			} else {
				//update active devices
				HTTPUpdateActiveDevice updateactivedevice = new HTTPUpdateActiveDevice(LanSearchWaitingActivity.this, activeDevices);
				updateactivedevice.setHTTPUpdateActiveListener(updatefrequentlyusedlistener2);
				updateactivedevice.startHTTPUpdateActiveDevice();
			}	
			
		}
		@Override
		public void onHttpUpdateDeviceDataFailed() {
			Message msg = Message.obtain(lansearchhandler);
			msg.what = 54;
			msg.sendToTarget();
		}
		
	};
	
	/**
	 * Finish of the camera-path active-device upload. It posts 53, which skips the UDP
	 * configuration commands that message 52 sends.
	 */
	private HTTPUpdateActiveListener updatefrequentlyusedlistener2 = new HTTPUpdateActiveListener(){
		@Override
		public void onHttpUpdateActiveDeviceFinish() {
			Message msg = Message.obtain(lansearchhandler);
			msg.what = 53;
			msg.sendToTarget();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lan_search_waiting);
		
		// Unchecked cast of the serialized extra into the active-device list.
		activeDevices = (ArrayList<HashMap<String,Object>>)getIntent().getSerializableExtra("active_devices");
		
		// Lists, database, settings and handler are created before the receiver and the searches,
		// because discovery callbacks use all of them.
		initArrayList();
		initDatabase();
		initSystemManager();
		initHandler();
		initView();
		initBroadcastReceiver();
		
		// Discovery needs the phone on Wi-Fi. On any other connection type the dialog cannot be
		// cancelled, and its OK button closes this screen.
		if(NetworkDetector.getConnectedType(this) == ConnectivityManager.TYPE_WIFI){
			initLanSearch();
			startLanSearch();
			initLanSearchNeye();
			startLanSearchNeye();
			
		} else{
			CustomDialog builder = new CustomDialog(this);
			builder.setTitle(R.string.custom_dialog_warn_title_text);
			builder.setMessage(R.string.lan_search_device_dialog_disconnected_wifi_text);
			builder.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
				@Override
				public void onClick(CustomDialog dialog) {
					dialog.dismiss();
					LanSearchWaitingActivity.this.finish();			
				}
			});
			builder.setCanceledOnTouchOutside(false);
			builder.setCancelable(false);
			builder.show();
		}
		
		
		// Set after the searches start. The scan thread sleeps at least twelve seconds before it
		// first reads this flag.
		isActive = true;

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing isActive keeps the scan thread from posting its finish message, and clearing
		// lansearchflag lets the thread leave its loop after the current sleep.
		isActive = false;
		lansearchflag = false;
		// the searcher only exists when Wi-Fi was connected
		if(lanSearcher != null){
			stopLanSearchNeye();
			lanSearcher.release();
			lanSearcher = null;
		}
		// Matches the registration that onCreate makes on every path.
		unregisterReceiver(monitorReceiveBroadcastReceiver);
	}
	
	private void initDatabase(){
		mDatabase = new Database(this);
	}
	
	private void initSystemManager(){
		sysManager = new SystemManager(this);
	}
	
	private void initHandler(){
		lansearchhandler = new LanSearchHandler();
	}
	
	private void initArrayList(){
		devicelist = new ArrayList<SparseArray<Object>>();
		messagelist = new ArrayList<SparseArray<Object>>();
	}
	
	private void initView(){
		
		waitimage = (ImageView)findViewById(R.id.lan_search_device_waiting_image);
		if(waitimage != null){
			// Starts the rotating wait image, with an accelerating interpolator, while the search
			// runs.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.configuring_waiting_rotate);
			AccelerateInterpolator ain = new AccelerateInterpolator();
			animation.setInterpolator(ain);
		    waitimage.startAnimation(animation);
		}
	}
	
	/** for smart eye
	 *  initialize smarteye
	 */
	private void initLanSearch(){
		// Initialises the CamObj API with the app package name and starts CallbackService.
		// Registering this activity below makes its search results arrive in onLANSearch.
		CamObj.initAPI(getPackageName());
		Intent localIntent = new Intent();
		localIntent.setClass(this, CallbackService.class);
		startService(localIntent);
		// 说明LAN搜索的实现类
		CallbackService.setLANSearchInterface(this);
	}
	
	private void startLanSearch(){
		// Both flags are set before the thread starts, so the loop runs at least one round and the
		// first result screen is allowed to open.
		waitflag = true;
		lansearchflag = true;
		new Thread(lansearchrunnable).start();
	}
	
	/**
	 * 	for smart neye lan search
	 */
	private void initLanSearchNeye(){
		
		// Its results arrive through onLanSearchListener.
		lanSearcher	= new LanSearchIndep(this, onLanSearchListener);
		
	}
	
	private void startLanSearchNeye(){
		lanSearcher.start();
	}
	/**
	 * Called only from onDestroy, which first checks that lanSearcher is non-null, because it is
	 * created only on Wi-Fi.
	 */
	private void stopLanSearchNeye(){
		lanSearcher.stop();
	}
	
	/** UDP BroadcastReceiver **/
	private void initBroadcastReceiver(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("udp_monitor_receive_lan_search_data");
		// From Android 13 the receiver is registered as not exported, so it gets broadcasts only
		// from within this app; older versions use the plain registration.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(monitorReceiveBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(monitorReceiveBroadcastReceiver,intentFilter);
		}
	}
	
	/**
	 * Handles every cross-thread event on the main thread. Message 64 turns a LanSearchIndep
	 * result into a camera candidate, 50 keeps the scan loop running, 51 shows the result dialog,
	 * 52 sends configuration commands, and 53 and 54 open the success or failure screen.
	 */
	public final class LanSearchHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// The LanSearchIndep finish needs no action; only the scan thread decides when
			// searching ends.
			case 63: // smart eye search finished
				break;
			case 64: // smart eye search device
			{
				Bundle data = msg.getData(); 
                String gid = data.getString("gid"); 
                String ip = data.getString("ip"); 
                // Results from this source get type {2, 8}, which is subclass 2 of main class 8,
                // so they follow the camera path.
                byte[] iptype = new byte[]{2, 8};
    			// The MAC used for duplicate checks comes from the gid with "0000" put in front of
    			// it before conversion; the checks read six bytes from the result.
    			byte[] macarray = ItonAdecimalConver.hexStr2Bytes("0000" + gid);
				IPCPacakge mesage = new IPCPacakge(ip, iptype, macarray, gid);
				if(checkSearchDeviceInDeviceList(mesage) && checkSearchDeviceInDatabase(mesage)){
					Message mssg = Message.obtain(lansearchhandler);
					mssg.what = 50;
					mssg.sendToTarget();
				}
				
				break;
			}
			case 50: // to continue
				// Written on this thread and read by the scan thread when its sleep ends.
				lansearchflag = true;
				break;
			
			case 51: // search finished
				// Shows the pick list when at least one candidate was found, otherwise the
				// nothing-found dialog. Either one is shown only while the activity is not
				// finishing.
				if(devicelist != null && devicelist.size() != 0){
					CustomRadioGroupDialog builder = createLanSearchDialog();
					if (builder.getContext() instanceof Activity){
						if(!((Activity)builder.getContext()).isFinishing())
							builder.show();
					} else {
						createLanSearchDialog().show();
					}

				} else {
					CustomDialog builder = createSearchNoneDialog();
					if (builder.getContext() instanceof Activity){
						if(!((Activity)builder.getContext()).isFinishing())
							builder.show();
					} else {
						createSearchNoneDialog().show();
					}
				}		
				break;
				
			case 52: // click to add interface
				// Configuration for a non-camera device: the server domain, the time zone, a
				// status request and an information request all go to the picked MAC and IP.
				udpSendServerDomainName();
				udpSendTimeZoneId();
				udpSendGetDeviceStatus();
				udpSendGetDeviceInformation();
				// after sending the commands, go on to the success page
				
			case 53: // added success
				// Reached from 53, and also from 52 because case 52 has no break. waitflag means
				// only the first success or failure is acted on.
				if(waitflag == true){
					waitflag = false;
					Intent intent = new Intent();
					intent.setClass(LanSearchWaitingActivity.this, AddDeviceSucceedActivity.class);
					intent.putExtra("add_device_method", 3);
					// Passes the picked device's main class to the next screen.
					intent.putExtra("add_device_type", selecttype[1]);
					startActivity(intent);
					LanSearchWaitingActivity.this.finish();	
				}
				
				break;
				
			case 54: // added failed
				if(waitflag == true){
					waitflag = false;
					Intent intent = new Intent();
					intent.setClass(LanSearchWaitingActivity.this, AddDeviceFailedActivity.class);
					intent.putExtra("add_device_method", 3);
					intent.putExtra("add_device_type", selecttype[1]);
					// The failure screen also gets the active-device list, which may already
					// include the picked device.
					intent.putExtra("active_devices", activeDevices);
					startActivity(intent);
					LanSearchWaitingActivity.this.finish();	
				}
				
				break;
			default:
				break;
			}	
		}
	}
	
	// 局域网设备搜索(UDP广播)
	private void localScanDevice(){
		// Sends the scan request (command 257) with no listener, waits two seconds, then sends the
		// status request whose replies are collected. This runs on the scan thread, so the sleep
		// does not block the UI.
		UDPRequest udprequest = new UDPRequest(LanSearchWaitingActivity.this);
		UDPPackageBinder scandevicepackage = new UDPPackageBinder(LanSearchWaitingActivity.this, 257);
		int sendtimes = 3;
		int holdtime = 3;
		udprequest.startUDPRequestData(scandevicepackage, sendtimes, holdtime);
		
		try{
			
			// An interrupt during this pause skips the status request for the round.
			Thread.sleep(2000);
			
			startScanDevice();

		} catch (InterruptedException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Start the local scan Device.
	 */
	private void startScanDevice(){
		UDPRequest udprequest = new UDPRequest(LanSearchWaitingActivity.this);
		// Of the two UDP requests, only this one has a listener, so replies to command 258 are the
		// only UDP replies that reach the duplicate checks directly.
		udprequest.setOnUDPRequestListener(udplansearchlistener);
		UDPPackageBinder scandevicepackage = new UDPPackageBinder(LanSearchWaitingActivity.this, 258);
		int sendtimes = GET_DEVICE_STATUS_SEND_TIMES;
		int holdtime = GET_DEVICE_STATUS_SEND_HOLDTIME;
		udprequest.startUDPRequestData(scandevicepackage, sendtimes, holdtime);
	}
	
	
	private void udpSendServerDomainName(){
		// send remote server domain name
		SendControlCommand sendcommand = new SendControlCommand(LanSearchWaitingActivity.this, selecttype[1], selecttype[0], selectmac, selectip, (byte) 1);
		// Command 262 carries the server domain stored by SystemManager. selecttype[1] and
		// selecttype[0] are passed as main class and subclass.
		sendcommand.startSendControlCommandDomain(262, sysManager.getSharedCurrentServerDomain(), 1);
	}
	
	/**
	 * 	Send Time Zone Id to Device after add new device.
	 */
	private void udpSendTimeZoneId(){
		
		SendControlCommand sendcommand = new SendControlCommand(LanSearchWaitingActivity.this, selecttype[1], selecttype[0], selectmac, selectip, (byte) 1);//List Item mac
		// Command 264 carries the phone's time zone ID.
		sendcommand.startSendControlCommandDomain(264, PhoneBase.getLocalTimeZoneID(this), 1);
	}
	
	/**
	 * Get device status.
	 */
	private void udpSendGetDeviceStatus(){

		SendControlCommand sendcommand = new SendControlCommand(LanSearchWaitingActivity.this, selecttype[1], selecttype[0], selectmac, selectip, (byte) 1);
		sendcommand.setSendControlCommandListener(sendcommandlistener);
		sendcommand.startSendControlCommand(258, 1);
	}
	
	private void udpSendGetDeviceInformation(){
		SendControlCommand sendcommand = new SendControlCommand(LanSearchWaitingActivity.this, selecttype[1], selecttype[0], selectmac, selectip, (byte) 1);
		// Command 1024 is sent with no listener, so its reply is not waited for.
		sendcommand.startSendControlCommand(1024, 1);
	}
	
	/**
	 * 	Check the search device in device list or not.
	 */
	private boolean checkSearchDeviceInDeviceList(UDPPackageParse message){
		message.getDeviceType();
		byte[] remotemac = message.getSourceMac();
		// Formats the first six MAC bytes as hex joined by colons. devicelist stores MACs in this
		// format and the database lookup uses it too, so the same device always gives the same
		// key.
		String strmac = DataManager.byteToStrHex(remotemac[0]) + ":" + DataManager.byteToStrHex(remotemac[1]) + ":" + DataManager.byteToStrHex(remotemac[2]) + ":" + DataManager.byteToStrHex(remotemac[3]) + ":" + DataManager.byteToStrHex(remotemac[4]) + ":" + DataManager.byteToStrHex(remotemac[5]);

		
		// Returns false at the first entry with an equal MAC string, so a device already listed in
		// this session is not offered twice. An empty list always passes.
		if(devicelist != null && devicelist.size() > 0){
			for(SparseArray<Object> mhashsa : devicelist){
				if(mhashsa.get(SPARSE_DEVICE_MAC).equals(strmac)){
					return false;
				}
			}
		}
		return true;
	}
	
	private boolean checkSearchDeviceInDeviceList(IPCPacakge message){
		byte[] remotemac = message.getDeviceMac();
		// Same check for camera candidates, whose MAC array must also hold at least six bytes.
		String strmac = DataManager.byteToStrHex(remotemac[0]) + ":" + DataManager.byteToStrHex(remotemac[1]) + ":" + DataManager.byteToStrHex(remotemac[2]) + ":" + DataManager.byteToStrHex(remotemac[3]) + ":" + DataManager.byteToStrHex(remotemac[4]) + ":" + DataManager.byteToStrHex(remotemac[5]);

		
		if(devicelist != null && devicelist.size() > 0){
			for(SparseArray<Object> mhashsa : devicelist){
				if(mhashsa.get(SPARSE_DEVICE_MAC).equals(strmac)){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Second stage of the duplicate check and the only place candidates are recorded. It appends
	 * the entry and returns true only when the MAC is not found by the union-table query. A stored
	 * device, a null cursor or a check already in progress returns false.
	 */
	private boolean checkSearchDeviceInDatabase(String remoteip, UDPPackageParse securemessage){
		byte[] remotetype = securemessage.getDeviceType();
		byte[] remotemac = securemessage.getSourceMac();
		String strmac = DataManager.byteToStrHex(remotemac[0]) + ":" + DataManager.byteToStrHex(remotemac[1]) + ":" + DataManager.byteToStrHex(remotemac[2]) + ":" + DataManager.byteToStrHex(remotemac[3]) + ":" + DataManager.byteToStrHex(remotemac[4]) + ":" + DataManager.byteToStrHex(remotemac[5]);
		
		// isdatabaseopen works as a busy flag while the database is open. A result that arrives
		// during another check is dropped instead of waiting.
		if(isdatabaseopen){
			return false;
		} else{
			isdatabaseopen = true;
		}
		mDatabase.open();
		Cursor itemcursor = mDatabase.queryByMacUnionTable(strmac);
		if(itemcursor != null){
			// A row means the device is already stored, so it is not offered.
			if(itemcursor.moveToFirst()){
				mDatabase.close();
				isdatabaseopen = false;
				return false;
			} else {
				// 设备新增:type、mac、发送给的消息udppackageparse
				SparseArray<Object> mhash = new SparseArray<Object>();
				mhash.put(SPARSE_DEVICE_TYPE, remotetype);
				mhash.put(SPARSE_DEVICE_MAC, strmac);
				mhash.put(SPARSE_DEVICE_IP, remoteip);
				// devicelist and messagelist are appended together, so one dialog index picks
				// matching entries in both.
				devicelist.add(mhash);
				
				SparseArray<Object> mcssage = new SparseArray<Object>();
				mcssage.put(SPARSE_DEVICE_MESSAGE, securemessage);
				messagelist.add(mcssage);
			}	
		} else {
			// A null cursor counts as not addable, and the database is still closed.
			mDatabase.close();
			isdatabaseopen = false;
            return false;
		}
		mDatabase.close();
		isdatabaseopen = false;
		return true;
	}
	
	/**
	 * Camera version of the check. It stores the IPCPacakge itself as the message, so the dialog
	 * can cast it back for main class 8.
	 */
	private boolean checkSearchDeviceInDatabase(IPCPacakge ipcpacakge){
		String remoteip = ipcpacakge.getDeviceIp();
		byte[] remotetype = ipcpacakge.getDeviceType();
		byte[] remotemac = ipcpacakge.getDeviceMac();
		String strmac = DataManager.byteToStrHex(remotemac[0]) + ":" + DataManager.byteToStrHex(remotemac[1]) + ":" + DataManager.byteToStrHex(remotemac[2]) + ":" + DataManager.byteToStrHex(remotemac[3]) + ":" + DataManager.byteToStrHex(remotemac[4]) + ":" + DataManager.byteToStrHex(remotemac[5]);
		
		
		if(isdatabaseopen){
			return false;
		} else{
			isdatabaseopen = true;
		}
		mDatabase.open();
		Cursor itemcursor = mDatabase.queryByMacUnionTable(strmac);
		if(itemcursor != null){
			if(itemcursor.moveToFirst()){
				mDatabase.close();
				isdatabaseopen = false;
				return false;
			} else {
				// 设备新增:type、mac、发送给的消息udppackageparse
				SparseArray<Object> mhash = new SparseArray<Object>();
				mhash.put(SPARSE_DEVICE_TYPE, remotetype);
				mhash.put(SPARSE_DEVICE_MAC, strmac);
				mhash.put(SPARSE_DEVICE_IP, remoteip);
				devicelist.add(mhash);
				
				SparseArray<Object> mcssage = new SparseArray<Object>();
				mcssage.put(SPARSE_DEVICE_MESSAGE, ipcpacakge);
				messagelist.add(mcssage);
			}	
		} else {
			mDatabase.close();
			isdatabaseopen = false;
            return false;
		}
		mDatabase.close();
		isdatabaseopen = false;
		return true;
	}
	
	/**
	 * Reports the picked device to the server, with type[1] as main class and type[0] as subclass.
	 * The outcome arrives in addnewdevicelistener.
	 */
	private void reportAddNewDevice(byte[] devicetype, String devicemac){
		byte devicemainclass = devicetype[1];
		byte devicesubclass = devicetype[0];
		HTTPAddNewDevice httpaddnewdevcie = new HTTPAddNewDevice(LanSearchWaitingActivity.this);
		httpaddnewdevcie.setHTTPAddNewDeviceListener(addnewdevicelistener);
		httpaddnewdevcie.startHTTPAddNewDevice(devicemac, devicemainclass, devicesubclass);
	}
	
	private void reportUpdateIPCameraData(IPCPacakge ipcpacakge){
		//mac：设备mac地址；
		//ip：设备联网私有ip；
		//deviceId：设备的did；
		//versionCode设备的版本号；
		//productNo设备型号；
		//productModel设备型号；
		//currentSsid报送设备模式下当前使用的无线路由的ssid；
		String deviceip = ipcpacakge.getDeviceIp();
		ipcpacakge.getDeviceType();
		byte[] devicemac = ipcpacakge.getDeviceMac();
		String deviceDid = ipcpacakge.getDeviceDid();
		String deviceMac = DataManager.byteToStrHex(devicemac[0]) + ":" + DataManager.byteToStrHex(devicemac[1]) + ":" + DataManager.byteToStrHex(devicemac[2]) + ":" + DataManager.byteToStrHex(devicemac[3]) + ":" + DataManager.byteToStrHex(devicemac[4]) + ":" + DataManager.byteToStrHex(devicemac[5]);
		
		HTTPUpdateDeviceData httpupdatadevicedata = new HTTPUpdateDeviceData(LanSearchWaitingActivity.this);
		httpupdatadevicedata.setHTTPUpdateDeviceDataListener(updateipcameradatalistener);
		// Uploads the MAC, IP and did with a fixed version string, the number 235, an empty field
		// and the phone's current SSID. The outcome arrives in updateipcameradatalistener.
		httpupdatadevicedata.startHTTPUpdateIPCameraInfor(deviceMac, deviceip, deviceDid, "1.0.0", 235, "", PhoneBase.getLocalSSID(this));
	}
	
	
	// call data base;
	private void addDeviceToDatabase(String remoteip, UDPPackageParse secidemessage){
		// Inserts the picked non-camera device into the table for its class and, on success,
		// raises the device count of place 0.
		byte[] remotetype = secidemessage.getDeviceType();
		byte[] remotemac = secidemessage.getSourceMac();
		secidemessage.getPackageData();
		String mac = DataManager.byteToStrHex(remotemac[0]) + ":" + DataManager.byteToStrHex(remotemac[1]) + ":" + DataManager.byteToStrHex(remotemac[2]) + ":" + DataManager.byteToStrHex(remotemac[3]) + ":" + DataManager.byteToStrHex(remotemac[4]) + ":" + DataManager.byteToStrHex(remotemac[5]);
		String strname;
		String strip = remoteip;
		int query_number;
		int newquery_number;
		boolean result = false;
		
		mDatabase.open();
		MainDefine.DEBUG_PRINTLN("-->Smart configure add mac = " + mac);
		// Caps the active list at five. Example: with four entries the device is appended, the
		// list reaches five and isUpdateActiveDevice becomes true; the next add sees five, skips
		// appending and sets it false.
		if(activeDevices.size() < 5){
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			mhashmap.put("type", remotetype[1]);
			mhashmap.put("mac", mac);
			activeDevices.add(mhashmap);
			
			MainDefine.DEBUG_PRINTLN("EsptouchWaintingActivity  常用设备小于5个，可添加为常用设备");
			isUpdateActiveDevice = true;
		} else {
			MainDefine.DEBUG_PRINTLN("EsptouchWaintingActivity  常用设备大于等于5个，不可添加为常用设备");
			isUpdateActiveDevice = false;
		}
		
		// An unknown main class, or main class 1 or 33 with an unlisted subclass, leaves result
		// false, so the place count is not changed.
		switch(remotetype[1]){ // main class;
		case 1:
			if(remotetype[0] == 1){ // Multifuctional Gateway.
				// Success is judged by comparing row counts before and after the insert; every
				// branch repeats this pattern.
				query_number = (int)mDatabase.queryTableRows("smart_gateway_device");
				// The default name is a class prefix plus byteToStrHex of the last two MAC bytes,
				// so devices whose MACs end in the same two bytes get the same name.
				strname = "Gateway_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
				mDatabase.insertDeviceGatewayData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 0, 0, 0, "", "", "", 0, 0, "", 0, "", "", "", "", "", "", "", "", "", 0, 0, 0, 1, 0, 0, "", 235, "", "", "", 0, "");
				newquery_number = (int)mDatabase.queryTableRows("smart_gateway_device");
				if(newquery_number > query_number){ // database add suceess
					result = true;
				} else {
					result = false;
				}
			} else if(remotetype[0] == 5 || remotetype[0] == 6 || remotetype[0] == 7 || remotetype[0] == 8 || remotetype[0] == 9 || remotetype[0] == 10){
				query_number = (int)mDatabase.queryTableRows("rf_converter_device");
				strname = "RF_Converter_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
				mDatabase.insertDeviceRFConverterData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 1, 0, 0, "", 235, "", "", "", 0, "");
				newquery_number = (int)mDatabase.queryTableRows("rf_converter_device");
				if(newquery_number > query_number){ // database add suceess
					result = true;
				} else {
					result = false;
				}
			}
			break;
		case 2:
			query_number = (int)mDatabase.queryTableRows("door_control_device");
			strname = "Door_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
			mDatabase.insertDeviceDoorData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, "", 235, "", "", "", 0, "", 0, 15, 0);
			newquery_number = (int)mDatabase.queryTableRows("door_control_device");
			if(newquery_number > query_number){ // database add suceess
				result = true;
			} else {
				result = false;
			}
			break;
		case 3:
			query_number = (int)mDatabase.queryTableRows("window_control_device");
			strname = "Window_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
			mDatabase.insertDeviceWindowData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 0, 0, 15, 0, 0, 0, 1, 0, 0, "", 235, "", "", "", 0, "");
			newquery_number = (int)mDatabase.queryTableRows("window_control_device");
			if(newquery_number > query_number){ // database add suceess
				result = true;
			} else {
				result = false;
			}
			break;
		case 4:
			query_number = (int)mDatabase.queryTableRows("curtain_control_device");
			strname = "Curtain_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
			mDatabase.insertDeviceCurtainData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 0, 0, 15, 0, 0, 0, 0, 1, 0, 0, "", 235, "", "", "", 0, "");
			newquery_number = (int)mDatabase.queryTableRows("curtain_control_device");
			if(newquery_number > query_number){ // database add suceess
				result = true;
			} else {
				result = false;
			}
			break;
		case 5:
			query_number = (int)mDatabase.queryTableRows("light_control_device");
			strname = "Light_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
			mDatabase.insertDeviceLightData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 100, 128, 255, 255, 255, 1, 1, 0, 0, "", 235, "", "", "", 0, "");
			newquery_number = (int)mDatabase.queryTableRows("light_control_device");
			if(newquery_number > query_number){ // database add suceess
				result = true;
			} else {
				result = false;
			}
			break;
		case 6:
			query_number = (int)mDatabase.queryTableRows("plug_control_device");
			strname = "Plug_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
			mDatabase.insertDevicePlugData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, -1, 2222, 10020, 10022, 1, 0, 0, "", 235, "", "", "", 0, "");
			newquery_number = (int)mDatabase.queryTableRows("plug_control_device");
			if(newquery_number > query_number){ // database add suceess
				result = true;
			} else {
				result = false;
			}
			break;
		case 7:
			query_number = (int)mDatabase.queryTableRows("switch_control_device");
			
			strname = "Switch_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
			mDatabase.insertDeviceSwitchData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 1, -1, 0, 0, 0, 0, 1, 0, 0, "", 235, "", "", "", 0, "");
			newquery_number = (int)mDatabase.queryTableRows("switch_control_device");
			if(newquery_number > query_number){ // database add suceess
				result = true;
			} else {
				result = false;
			}
			break;
		case 33: // security sensors
			// Subclasses 1 to 5 each map to their own sensor table.
			if(remotetype[0] == 1){
				query_number = (int)mDatabase.queryTableRows("motion_sensor_device");
				strname = "Motion_Sensor_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
				mDatabase.insertMotionSensorData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 33, 1, 0, 0, "", 235, "", "", "", 0, "");
				newquery_number = (int)mDatabase.queryTableRows("motion_sensor_device");
				if(newquery_number > query_number){ // database add suceess
					result = true;
				} else {
					result = false;
				}
				
			} else if(remotetype[0] == 2){
				query_number = (int)mDatabase.queryTableRows("door_sensor_device");
				strname = "Door_Sensor_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
				mDatabase.insertDoorSensorData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 33, 1, 0, 0, "", 235, "", "", "", 0, "");
				newquery_number = (int)mDatabase.queryTableRows("door_sensor_device");
				if(newquery_number > query_number){ // database add suceess
					result = true;
				} else {
					result = false;
				}
				
			} else if(remotetype[0] == 3){
				query_number = (int)mDatabase.queryTableRows("smoke_sensor_device");
				strname = "Smoke_Sensor_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
				mDatabase.insertSmokeSensorData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 33, 1, 0, 0, "", 235, "", "", "", 0, "");
				newquery_number = (int)mDatabase.queryTableRows("smoke_sensor_device");
				if(newquery_number > query_number){ // database add suceess
					result = true;
				} else {
					result = false;
				}
				
			} else if(remotetype[0] == 4){
				query_number = (int)mDatabase.queryTableRows("combustible_gas_sensor_device");
				strname = "Combustible_Gas_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
				mDatabase.insertCombustibleGasSensorData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 33, 1, 0, 0, "", 235, "", "", "", 0, "");
				newquery_number = (int)mDatabase.queryTableRows("combustible_gas_sensor_device");
				if(newquery_number > query_number){ // database add suceess
					result = true;
				} else {
					result = false;
				}
				
			} else if(remotetype[0] == 5){
				query_number = (int)mDatabase.queryTableRows("water_sensor_device");
				strname = "Water_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
				mDatabase.insertWaterSensorData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, 33, 0, 0, 1, 0, 0, "", 235, "", "", "", 0, "");
				newquery_number = (int)mDatabase.queryTableRows("water_sensor_device");
				if(newquery_number > query_number){ // database add suceess
					result = true;
				} else {
					result = false;
				}
				
			}
			break;
		default:
			result = false;
			break;
		}
		
		// Increments device_number in the place_type row with key 0; for example, a stored count
		// of 4 becomes 5. If no such row exists, nothing is updated.
		if(result){
			// update the device number of the place
			Cursor cursor = mDatabase.queryData("place_type", "device_number", "place_type", 0);
			if(cursor.moveToFirst()){
				int devicenumber = cursor.getInt(cursor.getColumnIndex("device_number")) + 1;
				ContentValues values = new ContentValues();
				values.put("device_number", devicenumber);
				mDatabase.updateData("place_type", values, "place_type", String.valueOf(0));
			} 
		}

		// Closed on every path, including when no table matched.
		mDatabase.close();
	}
	
	/**
	 * Camera version of the insert. Only main class 8 goes into the camera table, together with
	 * the did; the active-list and place-count steps match the other overload.
	 */
	private void addDeviceToDatabase(IPCPacakge ipcpacakge){
		String remoteip = ipcpacakge.getDeviceIp();
		byte[] remotetype = ipcpacakge.getDeviceType();
		byte[] remotemac = ipcpacakge.getDeviceMac();
		String remotedid = ipcpacakge.getDeviceDid();
		String mac = DataManager.byteToStrHex(remotemac[0]) + ":" + DataManager.byteToStrHex(remotemac[1]) + ":" + DataManager.byteToStrHex(remotemac[2]) + ":" + DataManager.byteToStrHex(remotemac[3]) + ":" + DataManager.byteToStrHex(remotemac[4]) + ":" + DataManager.byteToStrHex(remotemac[5]);
		String strname;
		String strip = remoteip;
		int query_number;
		int newquery_number;
		boolean result = false;
		
		mDatabase.open();		
		MainDefine.DEBUG_PRINTLN("-->Smart configure add mac = " + mac);
		
		if(activeDevices.size() < 5){
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			mhashmap.put("type", remotetype[1]);
			mhashmap.put("mac", mac);
			activeDevices.add(mhashmap);
			
			MainDefine.DEBUG_PRINTLN("EsptouchWaintingActivity  常用设备小于5个，可添加为常用设备");
			isUpdateActiveDevice = true;
		} else {
			MainDefine.DEBUG_PRINTLN("EsptouchWaintingActivity  常用设备大于等于5个，不可添加为常用设备");
			isUpdateActiveDevice = false;
		}
		
		
		if(remotetype[1] == 8){ // IP camera
			query_number = (int)mDatabase.queryTableRows("ipcamera_control_device");
			strname = "IPCamera_" + DataManager.byteToStrHex(remotemac[4]) + DataManager.byteToStrHex(remotemac[5]);
			// Stores the did, with fixed default values for the remaining fields.
			mDatabase.insertDeviceIPCameraData(strname, remotetype[1], remotetype[0], 0, mac, strip, 0, remotedid, "admin", "123456", 1, 0, 0, 235, "", "", "0.0.0", 0, "");
			newquery_number = (int)mDatabase.queryTableRows("ipcamera_control_device");
			if(newquery_number > query_number){ // database add suceess
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		
		if(result){
			// update the device number of the place
			Cursor cursor = mDatabase.queryData("place_type", "device_number", "place_type", 0);
			if(cursor.moveToFirst()){
				int devicenumber = cursor.getInt(cursor.getColumnIndex("device_number")) + 1;
				ContentValues values = new ContentValues();
				values.put("device_number", devicenumber);
				mDatabase.updateData("place_type", values, "place_type", String.valueOf(0));
			} 
		}

		mDatabase.close();
	}
	
	
	private void startIPCameraSearch(){
		// CamObj results come back through CallbackService to onLANSearch.
		CamObj.startSearchInLAN();
	}
	
	private void stopIPCameraSearch(){
		// Called at the start of each scan round, so the start that follows begins a new search.
		CamObj.stopSearchInLAN();
	}
	
	// 创建局域网IPCamera搜索无设备dialog
	private CustomDialog createSearchNoneDialog(){
		// Builds the nothing-found warning, whose OK button closes this screen. It is only
		// returned here; the caller checks the activity state before showing it.
		CustomDialog builder = new CustomDialog(this);
		builder.setTitle(R.string.custom_dialog_warn_title_text);
		builder.setMessage(R.string.lan_search_device_dialog_find_none_text);
		builder.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
			@Override
			public void onClick(CustomDialog dialog) {
				dialog.dismiss();
				LanSearchWaitingActivity.this.finish();			
			}
		});
		builder.setCanceledOnTouchOutside(false);
		return builder;
		
	}
	
	private CustomRadioGroupDialog createLanSearchDialog(){	
		// Builds the pick list over devicelist; picking an item starts the add flow.
		CustomRadioGroupDialog builder = new CustomRadioGroupDialog(this);
		builder.setTitle(R.string.custom_dialog_select_title_text);
		builder.setOnRadioGroupListener(devicelist, 0, new OnRadioGroupDialogListener(){
			@Override
			public void onClick(CustomRadioGroupDialog dialog, int which) {
				dialog.dismiss();
				MainDefine.DEBUG_PRINTLN("->Select device mac = " + devicelist.get(which).get(SPARSE_DEVICE_MAC));
				
				// The chosen index reads the stored type, MAC and IP. The same index in
				// messagelist holds the package, stored as IPCPacakge for main class 8 and as
				// UDPPackageParse otherwise, so the cast follows the type.
				selecttype = (byte[])devicelist.get(which).get(SPARSE_DEVICE_TYPE);
				selectmac = (String)devicelist.get(which).get(SPARSE_DEVICE_MAC);
				selectip = (String)devicelist.get(which).get(SPARSE_DEVICE_IP);
				if(selecttype[1] == 8){
					selectipcpackage =  (IPCPacakge)messagelist.get(which).get(SPARSE_DEVICE_MESSAGE);
				} else {
					selectpackage = (UDPPackageParse)messagelist.get(which).get(SPARSE_DEVICE_MESSAGE);
				}
				// report add new device 
				reportAddNewDevice(selecttype, selectmac);
				
			}});
		
		// Cancel closes this screen without adding anything.
		builder.setOnOKButtonListener(R.string.custom_dialog_cancel_btn_text, new OnOKCustomRadioDialogListener(){
			@Override
			public void onClick(CustomRadioGroupDialog dialog) {
				dialog.dismiss();
				LanSearchWaitingActivity.this.finish();			
			}
		});
		builder.setCanceledOnTouchOutside(false);
		return builder;		
	}
	
	/**
	 * Holds a camera search result in the form the checks and the database insert need: IP, type
	 * as {subclass, main class}, MAC bytes and did.
	 */
	private class IPCPacakge{
		private String deviceip;
		private byte[] devicetype;
		private byte[] devicemac;
		private String devicedid;
		
		public IPCPacakge(String remoteip, byte[] type, byte[] mac, String did){
			this.deviceip = remoteip;
			this.devicetype = type;
			this.devicemac = mac;
			this.devicedid = did;
		}
		public String getDeviceIp(){
			return deviceip;
		}
		public byte[] getDeviceType(){
			return devicetype;
		}
		public byte[] getDeviceMac(){
			return devicemac;
		}
		public String getDeviceDid(){
			return devicedid;
		}
	}
	
	
	@Override
	public void onLANSearch(byte[] buf, int size) {
			// CallbackService delivers raw search responses here. SEARCH_RESP parses the buffer,
			// and size is not used.
			SEARCH_RESP resp = new SEARCH_RESP(buf);
			MainDefine.DEBUG_PRINTLN("->Searched: DID=" + resp.getDID() + ", ip=" + resp.getIpAddr()+", port=" + resp.getPort() + ", product=" + resp.getProductType());
	
			// Type {1, 8} marks subclass 1 of main class 8, unlike {2, 8} for LanSearchIndep
			// results.
			byte[] iptype = new byte[]{1, 8};
			String gid = resp.getDID();
			String ip = resp.getIpAddr();
			byte[] macarray = resp.getMacAddr();
			
			IPCPacakge mesage = new IPCPacakge(ip, iptype, macarray, gid);
			
			// Same two-stage check as the other sources; a new camera posts message 50 to keep
			// scanning.
			if(checkSearchDeviceInDeviceList(mesage) && checkSearchDeviceInDatabase(mesage)){
				
				Message msg = Message.obtain(lansearchhandler);
				msg.what = 50;
				msg.sendToTarget();
			}
	}
}
