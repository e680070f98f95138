/*
 * Shows and controls one smart plug, identified by the MAC address passed in the launching intent.
 * Its state is read from the local "plug_control_device" table into fields, and
 * refreshDeviceStatus draws those fields on screen. Taps send control commands through a
 * SendControlCommand, which is built only after the bound TCPBindService connects. A background
 * thread polls the plug by UDP or the server by HTTP, depending on the stored online state. TCP
 * replies, HTTP results and broadcasts each lead back to a database reload followed by
 * refreshDeviceStatus. An edit popup opens the settings, information and delete flows.
 */
package com.cydeno.thomas.UI;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDeleteDevice;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.HTTP.HTTPGetDeviceData;
import com.cydeno.thomas.HTTP.HTTPGetOperationTimer;
import com.cydeno.thomas.Interface.HTTPDeleteDeviceListener;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Interface.HTTPGetDeviceDataListener;
import com.cydeno.thomas.Interface.OnCancelCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.DataManager;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.ReceiveDataManager;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.UDP.UDPPackageBinder;
import com.cydeno.thomas.UDP.UDPPackageParse;
import com.cydeno.thomas.UDP.UDPRequest;
import com.cydeno.thomas.Util.NetworkDetector;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most device fields are copies of one row of "plug_control_device". They are refilled by
 * getLocalDatabase, and views are redrawn only when refreshDeviceStatus runs afterwards.
 */
public class DevicePlugControlActivity extends BaseUI implements OnClickListener{
	
	private Database mdatabase;
	private DevicePlugControlHandler plugcontrolhandler;
	private PopupWindow popupWindow = null;
	private SystemManager sysManager;
	private ReceiveDataManager rcvdatamanager;
	
	/**
	 * These start at their Java defaults and keep their last values if the database has no row for
	 * devicemac. The exception is devicename, which comes from the intent first.
	 */
	private String devicename;
	private String devicemac;
	private String deviceip;
	private int devicetype;
	private int deviceproject;
	private int devicestatus;
	private int deviceonline;
	private int deviceversioncode;
	private int deviceusbstatus;
	private int devicerssi;
	private int devicevoltage;
	private int devicecurrent;
	private int devicepower;
	
	/**
	 * These mirror devicestatus and deviceusbstatus (1 means on), and onClick reads them to pick
	 * which command code to send. Keep them updated wherever the status images change.
	 */
	private boolean controlflag;
	private boolean usbcontrolflag;
	
	private TextView titletxt;
	private RelativeLayout statusimage;
	private RelativeLayout usbstatusimage;
	private ImageView rssiimage;
	private TextView voltagetitle;
	private TextView voltagetxt;
	private TextView currenttitle;
	private TextView currenttxt;
	private TextView powertitle;
	private TextView powertxt;
	private ImageButton backbtn;
	private ImageButton controlimage;
	private ImageButton usbcontrolimage;
	private RelativeLayout editbtnlayout;
	private ImageView newlabel;
	private Button onbtn;
	private Button offbtn;
	private Button usbbtn;
	
	/**
	 * This is null until onServiceConnected runs, so sendcommand is also null until then.
	 */
	private TCPBindService plugbindservice;
	/**
	 * These volatile flags are shared between the UI thread and the status refresh thread started
	 * in initStatusRefreshThread.
	 */
	private volatile boolean receiveflag;
	private volatile boolean statusrefreshflag;
	private volatile boolean onoffrefreshflag;
	/**
	 * This is a one-shot flag. A full TCP status packet sets it, so the refresh thread skips its
	 * next HTTP fetch and clears it, and TCPReceiveData skips its own HTTP fetch while it is set.
	 */
	private volatile boolean skiphttprefreshflag;
	/**
	 * This is false between onPause and onResume, so the refresh thread keeps looping but sends no
	 * UDP or HTTP polls while the screen is hidden.
	 */
	private volatile boolean isactive; 
	private UDPRequest sendRequest;
	private UDPPackageBinder sendPackage;
	private SendControlCommand sendcommand;
	
	private int resendtimes;
	/**
	 * This is passed as the second argument of every startSendControlCommand call in this
	 * activity.
	 */
	private static final int DEVICE_CONTROL_RESEND_TIMES = 3;
	private static final int DEVICE_CONTROL_SEND_HOLDTIME = 3;
	private static final int DEVICE_CONTROL_SEND_TIMES = 1;
	/**
	 * A TCP command-6 reply whose data length equals this is treated as a short result and
	 * answered with an HTTP fetch. Any other length is parsed as a full status payload.
	 */
	private static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;
	private static final boolean SMART_PLUG_OFF = false;
	private static final boolean SMART_PLUG_ON = true;
	private static final boolean SMART_PLUG_USB_OFF = false;
	private static final boolean SMART_PLUG_USB_ON = true;	
	/**
	 * These are compared with the "project" column. Project 2 shows the USB controls, project 4
	 * hides the middle and bottom rows, and all four choose a version column in
	 * checkFirmwareVersion.
	 */
	private static final int PROJECT_YET6002_WIFI = 1;
	private static final int PROJECT_YET6003_WIFI = 2;
	private static final int PROJECT_YET6004_WIFI = 3;
	private static final int PROJECT_YET6005_WIFI = 4;

	private LinearLayout llMiddle;
	private LinearLayout llBottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_plug_control);
		
		resendtimes = 0;
		receiveflag = false;
		statusrefreshflag = false;
		onoffrefreshflag = false;
		skiphttprefreshflag = false;
		
		// The order matters. getIntentExtra must run before initDatabase because the query uses
		// devicemac, and initDatabase and initSystemManager must run before initView because
		// initView reads the loaded fields and calls checkFirmwareVersion.
		getIntentExtra();
		initHandler();
		initDatabase();
		initSystemManager();
		initReceiveDataManager();
		initView();
		// Binding is asynchronous, so sendcommand is created later in onServiceConnected. onClick
		// guards against taps that arrive before that.
		initTCPService();
		initBroadcastReceiver();
		// The thread decides once here whether it polls by UDP or HTTP. Each loop pass rechecks
		// deviceonline, so a later broadcast that changes it switches the mode.
		initStatusRefreshThread();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Clearing the flag lets the refresh thread finish its current sleep and exit its loop.
		// Unbinding and unregistering release what onCreate set up.
		stopStatusRefreshThread();
		unbindService(plugbindserviceconn);
		unregisterReceiver(plugReceiveBroadcastReceiver);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		isactive = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		isactive = true;

		// On the first resume the service is usually not yet bound. In that case
		// onServiceConnected attaches the listener instead.
		if(plugbindservice != null){
			plugbindservice.setTCPServiceListener(sendremotecontrollistener);
		}	
	}
	
	/**
	 * The handler is created on the UI thread in onCreate, so posting message 26 to it moves a
	 * database reload and view refresh onto that thread.
	 */
	public final class DevicePlugControlHandler extends Handler{
		
	    @Override
	    public void handleMessage(Message msg){
	        super.handleMessage(msg);
	        switch(msg.what){
	        	
	        // The HTTP device-data listener sends this after a successful fetch, which implies the
	        // fetch stored fresh data that getLocalDatabase then reads.
	        case 26:
	        	getLocalDatabase();
	        	refreshDeviceStatus();
	        	
	        	break;
	        	
	        default:
	        	break;
	        }
	    }
	} 
	
	@Override
	public void onClick(View v) {
	   switch(v.getId()){
	   case R.id.device_plug_control_back_btn:
		   finish();
		   break;
	   
	   // The command code depends on the current on/off state held in controlflag, and the USB
	   // image below does the same with usbcontrolflag. Nothing is sent while sendcommand is still
	   // null.
	   case R.id.device_plug_control_control_image:
		   if(sendcommand == null) break;
		   if(controlflag == SMART_PLUG_ON){
			   sendcommand.startSendControlCommand(512, DEVICE_CONTROL_RESEND_TIMES);
		   }else{
			   sendcommand.startSendControlCommand(513, DEVICE_CONTROL_RESEND_TIMES);
		   }
		   break;
		   
	   case R.id.device_plug_control_usb_control_image:
		   if(sendcommand == null) break;
		   if(usbcontrolflag == SMART_PLUG_USB_ON){
			   sendcommand.startSendControlCommand(518, DEVICE_CONTROL_RESEND_TIMES);
		   }else{
			   sendcommand.startSendControlCommand(519, DEVICE_CONTROL_RESEND_TIMES);
		   }
		   break;
		   
	   // The edit area opens the popup built by showPopUpWindow.
	   case R.id.device_plug_control_edit_button_layout:
		   startPopUpWindow();
		   break;
		   
	   default:
		   break;
	   }
	}
	
	
	private void initView(){
		backbtn = (ImageButton) findViewById(R.id.device_plug_control_back_btn);
		if(backbtn != null){
			backbtn.setOnClickListener(this);
		}
		
		editbtnlayout = (RelativeLayout) findViewById(R.id.device_plug_control_edit_button_layout);
		if(editbtnlayout != null){
			editbtnlayout.setOnClickListener(this);
		}
		
		titletxt = (TextView) findViewById(R.id.device_plug_control_title);
		if(titletxt != null){
			// devicename has already been replaced by the database name here when a row exists, so
			// the title reflects the stored name rather than the intent extra.
			titletxt.setText(devicename.toUpperCase());
		}
		
        statusimage = (RelativeLayout) findViewById(R.id.device_plug_control_status_image);
        if(statusimage != null){	
        	if(devicestatus == 1){
	        	statusimage.setBackgroundResource(R.drawable.device_pic_smartplug_on);
	    		controlflag = SMART_PLUG_ON;
        	}else{
	        	statusimage.setBackgroundResource(R.drawable.device_pic_smartplug_off);
	    		controlflag = SMART_PLUG_OFF;
        	}
        }
		
        usbstatusimage = (RelativeLayout) findViewById(R.id.device_plug_control_usb_status_image);
        if(usbstatusimage != null){
        	// USB status and control are shown only for project 2. The image is still set for
        	// other projects so that refreshDeviceStatus can update it later without a null check.
        	if(deviceproject != PROJECT_YET6003_WIFI){
        		usbstatusimage.setVisibility(View.GONE);
        	}
        	
        	if(deviceusbstatus == 1){
        		usbstatusimage.setBackgroundResource(R.drawable.device_pic_smartplug_usb_on);
        		usbcontrolflag = SMART_PLUG_USB_ON;
	    	}else{
	    		usbstatusimage.setBackgroundResource(R.drawable.device_pic_smartplug_usb_off);
	    		usbcontrolflag = SMART_PLUG_USB_OFF;
	    	}
        }
        
        rssiimage = (ImageView) findViewById(R.id.device_plug_control_rssi_image);
        voltagetitle = (TextView) findViewById(R.id.device_plug_control_real_time_voltage_title);
        voltagetxt = (TextView) findViewById(R.id.device_plug_control_real_time_voltage);
        currenttitle = (TextView) findViewById(R.id.device_plug_control_real_time_current_title);
        currenttxt = (TextView) findViewById(R.id.device_plug_control_real_time_current);
        powertitle = (TextView) findViewById(R.id.device_plug_control_real_time_power_title);
        powertxt = (TextView) findViewById(R.id.device_plug_control_real_time_power);
        
        // This runs before the control buttons are looked up. It only needs the status, RSSI and
        // reading views found above.
        refreshDeviceStatus();
        
        controlimage = (ImageButton) findViewById(R.id.device_plug_control_control_image);
        if(controlimage != null){
        	controlimage.setOnClickListener(this);
        }
        
        usbcontrolimage = (ImageButton) findViewById(R.id.device_plug_control_usb_control_image);
        if(usbcontrolimage != null){
        	usbcontrolimage.setOnClickListener(this);
        	if(deviceproject != PROJECT_YET6003_WIFI){
        		usbcontrolimage.setVisibility(View.GONE);
        	}
        }
        
        newlabel = (ImageView) findViewById(R.id.device_plug_control_edit_new_label);
        if(newlabel != null){
	        if(checkFirmwareVersion()){
	            newlabel.setVisibility(View.VISIBLE);
	        }else{
	            newlabel.setVisibility(View.GONE);
	        }
        }
        
        llMiddle = (LinearLayout) findViewById(R.id.ll_middle);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        
        // llMiddle and llBottom are used without a null check, so both ids must exist in the
        // layout.
        if(deviceproject == PROJECT_YET6005_WIFI){
	        llMiddle.setVisibility(View.GONE);
	        llBottom.setVisibility(View.GONE);
        }
	}
	
	/**
	 * The stored name replaces device_name as soon as getLocalDatabase finds a row, while
	 * device_mac remains the key for every later query and request.
	 */
	private void getIntentExtra(){
		Intent intent = getIntent();
		devicename = intent.getStringExtra("device_name");
		devicemac = intent.getStringExtra("device_mac");
	}
	
	private void initDatabase(){
		mdatabase = new Database(this);
		getLocalDatabase();
	}	
	
	/**
	 * The database is opened and closed around each read. If no row matches devicemac, every field
	 * keeps its previous value.
	 */
	private void getLocalDatabase(){
		mdatabase.open();
		
		String[] column = {"name","type",
				"project","place",
				"ip","status",
				"usb_status","voltage",
				"current","power",
				"online","push",
				"rssi","software_version",
				"version_code"
		};
		
		Cursor cursor = mdatabase.queryData("plug_control_device", 
				column, "mac", devicemac);
		if(cursor != null){
			if(cursor.moveToFirst()){
				devicename = cursor.getString(cursor.getColumnIndex("name"));
				devicetype = cursor.getInt(cursor.getColumnIndex("type"));
				deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
				deviceip = cursor.getString(cursor.getColumnIndex("ip"));
				devicestatus = cursor.getInt(cursor.getColumnIndex("status"));
				devicerssi = cursor.getInt(cursor.getColumnIndex("rssi"));
				deviceusbstatus = cursor.getInt(cursor.getColumnIndex("usb_status"));
				devicevoltage = cursor.getInt(cursor.getColumnIndex("voltage"));
				devicecurrent = cursor.getInt(cursor.getColumnIndex("current"));
				devicepower = cursor.getInt(cursor.getColumnIndex("power"));
				deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
				MainDefine.DEBUG_PRINTLN("->In DevicePlugControlActivity getLocalDatabase; deviceonline=" + deviceonline);
			}
			cursor.close();
		}
		
		mdatabase.close();
	}
	
	private void initSystemManager(){
		sysManager = new SystemManager(this);
	}
	
	private void initReceiveDataManager(){
		rcvdatamanager = new ReceiveDataManager(this);
	}
	
	private void initHandler(){
		plugcontrolhandler = new DevicePlugControlHandler();
	}
	
	private void initSendControlCommand(){
		sendcommand = new SendControlCommand(this, devicetype, deviceproject, devicemac, plugbindservice);
		sendcommand.setSendControlCommandListener(sendcommandlistener);
	}
	
	/**
	 * Online states 1 and 3 poll every 5 seconds over UDP using code 1280, and state 2 polls every
	 * 10 seconds over HTTP. The polling interval is the sleep at the start of each pass.
	 */
	private void initStatusRefreshThread(){
		statusrefreshflag = true;
		// onoffrefreshflag is true whenever the device is not in online state 1. The same rule is
		// repeated in each broadcast branch.
		if(deviceonline == 1)
			onoffrefreshflag = false;
		else
			onoffrefreshflag = true;
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				while(statusrefreshflag){
					// online states 1 and 3 poll the device over UDP, state 2 polls the server over HTTP
					if((deviceonline == 1) 
							|| (deviceonline == 3)){
						try { 
							Thread.sleep(5000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				
						MainDefine.DEBUG_PRINTLN("->Device Plug local refresh; isactive = " + isactive);
						// sendcommand is assigned only after the service connects, and this UDP
						// branch is reached as soon as the first 5-second sleep ends.
						if(isactive == true){
							sendcommand.startSendControlCommand(1280, DEVICE_CONTROL_RESEND_TIMES);
						}
						
					}else if(deviceonline == 2){
						try { 
							Thread.sleep(10000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						// This consumes the one-shot skip set by a full TCP status packet, so one
						// HTTP poll is dropped right after fresh TCP data has been stored.
						if(skiphttprefreshflag){
							MainDefine.DEBUG_PRINTLN("-->Device Plug skip refresh.");
							skiphttprefreshflag = false;
						}else{
							MainDefine.DEBUG_PRINTLN("->Device Plug isactive = " + isactive);
							if(isactive == true){
								HTTPGetDeviceData httpgetdevice = new HTTPGetDeviceData(DevicePlugControlActivity.this, devicemac);
								httpgetdevice.setHTTPGetDeviceDataListener(getdevicedatalistener);
								httpgetdevice.startHTTPGetDeviceData();
							}
						}
					}
				}
			}
		}).start();
		
	}
	
	private void stopStatusRefreshThread(){
		statusrefreshflag = false;
	}
	
	/**
	 * This receives the outcome of commands sent through sendcommand. Success and remote sends
	 * only set flags here, and views are redrawn through other paths.
	 */
	private SendControlCommandListener sendcommandlistener = new SendControlCommandListener(){

		@Override
		public void SendCommandSuccess(UDPPackageParse pkg) {
			receiveflag = true;
		}

		@Override
		public void SendRemoteCommand() {
			onoffrefreshflag = true;
		}

		@Override
		public void SendCommandTimeout() {
			// Message.obtain with a target handler binds the message to plugcontrolhandler, and
			// sendToTarget delivers it on that handler's thread.
			Message msg = Message.obtain(plugcontrolhandler);
			msg.what = 25;
			msg.sendToTarget(); 
		}
		
	};
	
	
	//TCP service
	private void initTCPService(){
		Intent intent = new Intent(this, TCPBindService.class);
		bindService(intent, plugbindserviceconn, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection plugbindserviceconn = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TCPBindService.TCPBinderService iBinder = (TCPBindService.TCPBinderService)service;
			// The service gets this activity's TCP listener before sendcommand is built, so
			// replies to the first command can reach it.
			plugbindservice = iBinder.getService();
			plugbindservice.setTCPServiceListener(sendremotecontrollistener);
			
			// This is the only place sendcommand is created, and it needs plugbindservice, which
			// is set two lines above.
			initSendControlCommand();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	};
	
	/**
	 * This handles packets from the bound TCP service and reacts only to command 6. A short result
	 * triggers an HTTP fetch, while a full payload is written straight to the database and shown.
	 */
	private TCPServiceListener sendremotecontrollistener = new TCPServiceListener(){

		@Override
		public void TCPReceiveData(TCPPackageParse pkg) {
			MainDefine.DEBUG_PRINTLN("->In DevicePlugControlActivity TCPReceiveData command = " + (int) pkg.getCommand());

			if(pkg.getCommand() == 6){
				MainDefine.DEBUG_PRINTLN("->In DevicePlugControlActivity TCPReceiveData.");
			
				receiveflag = true;
				// For example, a one-byte reply leads to an HTTP fetch unless a skip is pending. A
				// longer payload is stored by ReceiveDataManager and displayed.
				if(pkg.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH){
					if(skiphttprefreshflag == false){
						HTTPGetDeviceData httpgetdevice = new HTTPGetDeviceData(DevicePlugControlActivity.this, devicemac);
						httpgetdevice.setHTTPGetDeviceDataListener(getdevicedatalistener);
						httpgetdevice.startHTTPGetDeviceData();
					}
				}else{
					if(rcvdatamanager.updateAllStatusToDatabase(null, pkg.getUDPPackageData())){
						// The skip flag is set only when the database update reports success, so a
						// failed parse still leaves the next HTTP poll in place.
						skiphttprefreshflag = true;
						getLocalDatabase();
			        	refreshDeviceStatus();
					}
				}
			}
		}

		@Override
		public void TCPReceiveTimeout() {
			
		}
		
	};
	
	/**
	 * A successful fetch only posts message 26, and the handler then reloads the row and redraws
	 * the views on the UI thread. A failed fetch changes nothing.
	 */
	private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener(){

		@Override
		public void onHttpGetDeviceDataSuccess() {
			MainDefine.DEBUG_PRINTLN("->In DevicePlugControlActivity onHttpGetDeviceDataSuccess.");

			Message msg = Message.obtain(plugcontrolhandler);
			msg.what = 26;
			msg.sendToTarget();
		}

		@Override
		public void onHttpGetDeviceDataFailed() {
			
		}
		
	};
	

	/**
	 * onDestroy unregisters this receiver, so these four actions are heard only for the activity's
	 * lifetime.
	 */
	private void initBroadcastReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("udp_monitor_receive_control_status");
		filter.addAction("udp_monitor_receive_setting_status");
		filter.addAction("udp_monitor_receive_scan_information");
		filter.addAction("check_network_status_change");
		registerReceiver(plugReceiveBroadcastReceiver, filter);
	}
	
	private BroadcastReceiver plugReceiveBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction() != null){
				
				// Control and setting status updates are reloaded from the database and redrawn,
				// then the online-state flag is recomputed.
				if(intent.getAction().equals("udp_monitor_receive_control_status") ||
						intent.getAction().equals("udp_monitor_receive_setting_status")){
					
					getLocalDatabase();
		        	refreshDeviceStatus();
		    		
		        	if(deviceonline == 1)
		    			onoffrefreshflag = false;
		    		else
		    			onoffrefreshflag = true;
		        	
		    		MainDefine.DEBUG_PRINTLN("->Network is change1, deviceonline = " + deviceonline);
					
				}else if(intent.getAction().equals("udp_monitor_receive_scan_information")){
					getLocalDatabase();
		        	refreshDeviceStatus();
		    		
		        	if(deviceonline == 1)
		    			onoffrefreshflag = false;
		    		else
		    			onoffrefreshflag = true;
		        	
		        	if(sendcommand != null){
		        		sendcommand.refreshNetworkStatus();
		        	}
		    		
		    		MainDefine.DEBUG_PRINTLN("->Network is change2, deviceonline = " + deviceonline);
				}else if(intent.getAction().equals("check_network_status_change")){
					// Only the "online" column is read here, so the other fields and the views
					// keep their current values.
					mdatabase.open();
					
					Cursor cursor = mdatabase.queryData("plug_control_device", "online",
							"mac", devicemac);
					if(cursor.moveToFirst())
			   		{
						deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
			   		}
					cursor.close();
					
					mdatabase.close();
					
		    		if(deviceonline == 1)
		    			onoffrefreshflag = false;
		    		else
		    			onoffrefreshflag = true;
		        	
		        	if(sendcommand != null){
		        		sendcommand.refreshNetworkStatus();
						sendcommand.sendRemoteHeartBeat();
		        	}

		    		MainDefine.DEBUG_PRINTLN("->Network is change3, deviceonline = " + deviceonline);

					// Both extras default to 0 when missing. A toast appears only when
					// network_status is -1 and num_ is at least 3.
					int networkstatus=intent.getIntExtra("network_status", 0);
					if(networkstatus==-1){
						int num=intent.getIntExtra("num_", 0);
						if(num>=3){
							MainDefine.toastNoNetwork(DevicePlugControlActivity.this);
						}
					}
						
				}
			}
		}
		
	};
	
	/**
	 * This re-reads just the name after the basic settings screen returns, and it keeps the old
	 * name when no row matches.
	 */
	private void refreshDeviceName(){
		mdatabase.open();
		Cursor cursor = mdatabase.queryData("plug_control_device", "name",
				"mac", devicemac);
				if(cursor.moveToFirst())
		   		{
					devicename = cursor.getString(cursor.getColumnIndex("name"));
		   		}
				cursor.close();
 		mdatabase.close();
 		titletxt.setText(devicename.toUpperCase());
	}
	
	/**
	 * This re-evaluates the "new" badge after the basic settings screen returns, in case the
	 * stored version_code changed there.
	 */
	private void refreshFirmwareVersion(){
		MainDefine.DEBUG_PRINTLN("->plug refresh firmware version.");
		
		if(checkFirmwareVersion()){
			newlabel.setVisibility(View.VISIBLE);
		}else{
			newlabel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Raw integers are scaled for display. Voltage is in tenths, so 2205 shows "220.5V". Current
	 * is in thousandths, so 1234 shows "1.23A".
	 */
	private void refreshDeviceStatus(){
		DecimalFormat voltagedf = new DecimalFormat("###0.0");
		DecimalFormat currentdf = new DecimalFormat("###0.00");
		
		double temp = (double)devicevoltage;
		voltagetxt.setText(voltagedf.format((double)(temp/10)) + "V");
		
		temp = (double)devicecurrent;
		currenttxt.setText(currentdf.format((double)(temp/1000)) + "A");
		
		// Power is divided by 10,000 for watts, so 500000 shows "50.00W". Values above 10,000,000
		// are divided by 10,000,000 and labelled kW, so 20000000 shows "2.00kW".
		temp = (double)devicepower;
		if(temp > 10000000.0){
			powertxt.setText(currentdf.format((double)(temp/10000000)) + "kW");
		}else{
			powertxt.setText(currentdf.format((double)(temp/10000)) + "W");
		}
		
		// Values other than 0 and 1 leave both the image and controlflag unchanged. The USB switch
		// below follows the same rule.
		switch(devicestatus){
		case 0:
			statusimage.setBackgroundResource(R.drawable.device_pic_smartplug_off);
			controlflag = SMART_PLUG_OFF;
			break;
			
		case 1:
			statusimage.setBackgroundResource(R.drawable.device_pic_smartplug_on);
			controlflag = SMART_PLUG_ON;
			break;
			
		default:
			break;
		}
		
		switch(deviceusbstatus){
		case 0:
			usbstatusimage.setBackgroundResource(R.drawable.device_pic_smartplug_usb_off);
			usbcontrolflag = SMART_PLUG_USB_OFF;
			break;
			
		case 1:
			usbstatusimage.setBackgroundResource(R.drawable.device_pic_smartplug_usb_on);
			usbcontrolflag = SMART_PLUG_USB_ON;
			break;
			
		default:
			break;
		}
		
		// The cast to byte reads the low 8 bits as a signed value. A stored 200 becomes -56 and
		// shows level 4, while -80 shows level 2 and -90 shows level 1.
		if((byte)devicerssi >= -63){
			rssiimage.setImageResource(R.drawable.wifi_rssi_level4);
		}else if(((byte)devicerssi >= -74) && ((byte)devicerssi < -63)){
			rssiimage.setImageResource(R.drawable.wifi_rssi_level3);
		}else if(((byte)devicerssi >= -85) && ((byte)devicerssi < -74)){
			rssiimage.setImageResource(R.drawable.wifi_rssi_level2);
		}else if((byte)devicerssi < -85){
			rssiimage.setImageResource(R.drawable.wifi_rssi_level1);
		}
		
	}
	
	/**
	 * This reports whether the current account's latest known firmware version for this plug's
	 * project is higher than the plug's version_code. Device types other than 6, and unknown
	 * projects, return false after closing the database.
	 */
	private boolean checkFirmwareVersion(){
		mdatabase.open();
		
		boolean newfirmware = false;
		String column = null;
		
		if(devicetype == 6 && deviceproject == PROJECT_YET6002_WIFI){
			column = "yet6002_version";
		}else if(devicetype == 6 && deviceproject == PROJECT_YET6003_WIFI){
			column = "yet6003_version";
		}else if(devicetype == 6 && deviceproject == PROJECT_YET6004_WIFI){
			column = "yet6004_version";
		}else if(devicetype == 6 && deviceproject == PROJECT_YET6005_WIFI){
			column = "yet6005_version";
		}else{
			mdatabase.close();
			return false;
		}
				
		// The latest versions are stored per user account in "device_version_table", with one
		// column per project.
		Cursor cursor = mdatabase.queryData("device_version_table", column,
				"user_account", sysManager.getSharedCurrentAccount());
		if(cursor != null){
			if(cursor.moveToFirst())
	   		{
				// The comparison is strict. A stored version of 12 against a device version of 10
				// gives true, and 10 against 10 gives false.
				newfirmware = cursor.getInt(cursor.getColumnIndex(column)) > deviceversioncode;
	   		}
			cursor.close();
		}	
		mdatabase.close();
		
		return newfirmware;
	}

	/**
	 * A fresh copy of the activity layout is inflated and passed to showAtLocation as the parent
	 * view.
	 */
	private void startPopUpWindow(){
		LayoutInflater li = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = li.inflate(R.layout.activity_device_plug_control, null);
		showPopUpWindow(popupView);
	}
	
	private void showPopUpWindow(View parentView){
		LayoutInflater inflater = LayoutInflater.from(this);
        View popupwindowView = inflater.inflate(R.layout.layout_device_edit_popwindow, null);
        // The popup fills the screen and is focusable, which is the fourth constructor argument.
        // Its transparent space area acts as the area outside the menu.
        popupWindow = new PopupWindow(popupwindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true); 
        // Returning false lets every touch pass on to the popup's own views.
        popupWindow.setTouchInterceptor(new OnTouchListener() {
        	        
        @Override
	        public boolean onTouch(View v, MotionEvent event) { 
	            return false;
	        }
    	});
        
        // A background drawable is set together with outside-touchable so that touches outside the
        // popup content dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popupWindow.setOutsideTouchable(true);
        
        // A tap on the empty space dismisses the popup.
        LinearLayout spacelayout = (LinearLayout) popupwindowView.findViewById(R.id.device_edit_pop_space);
        spacelayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();	
			}
        	
        });
        
        RelativeLayout basicsettingbtn = (RelativeLayout) popupwindowView.findViewById(R.id.device_edit_pop_basic_setting);
        basicsettingbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
		        // Account type 0 opens the screen, and type 1 shows a not-allowed dialog that also
		        // closes the popup. Any other value does nothing, and the advanced and delete
		        // options below follow the same rule.
		        if(sysManager.getSharedAccountType() == 0) {
		        	Intent intent = new Intent();
		    		intent.setClass(DevicePlugControlActivity.this, DeviceBasicSettingActivity.class);
		    		intent.putExtra("device_mac", devicemac);
		    		intent.putExtra("device_type", devicetype);
		    		intent.putExtra("device_project", deviceproject);
		    		// Request codes 115, 116 and 117 are matched in onActivityResult to decide
		    		// what to refresh when the opened screen returns.
		    		startActivityForResult(intent, 115);
		    	} else if(sysManager.getSharedAccountType() == 1) {
		    		final CustomDialog dialog = new CustomDialog(DevicePlugControlActivity.this);
		    		dialog.setTitle(R.string.custom_dialog_warn_title_text);
		    		dialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
		    		dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){

		    			@Override
		    			public void onClick(CustomDialog customdialog) {
		    				dialog.dismiss();
		    		    	popupWindow.dismiss();
		    			}
		    			
		    		});
		    		dialog.setCanceledOnTouchOutside(false);
		    		dialog.show();
		    	}
			}
        	
        });
        
        // This shows the same firmware check as the "new" badge on the main screen, evaluated
        // again each time the popup opens.
        RelativeLayout versionnewtexttxt = (RelativeLayout) popupwindowView.findViewById(R.id.device_edit_pop_basic_setting_version_new_text);
        if(versionnewtexttxt != null){	
			if(checkFirmwareVersion()){
				versionnewtexttxt.setVisibility(View.VISIBLE);
			}else{
				versionnewtexttxt.setVisibility(View.GONE);
			}
        }
        
        RelativeLayout advancedsettingbtn = (RelativeLayout) popupwindowView.findViewById(R.id.device_edit_pop_advanced_setting);
        advancedsettingbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(sysManager.getSharedAccountType() == 0) {
					Intent intent = new Intent();
		    		intent.setClass(DevicePlugControlActivity.this, DevicePlugAdvancedActivity.class);
		    		intent.putExtra("device_mac", devicemac);
		    		intent.putExtra("device_type", devicetype);
		    		startActivityForResult(intent, 117);
		    	} else if(sysManager.getSharedAccountType() == 1) {
		    		final CustomDialog dialog = new CustomDialog(DevicePlugControlActivity.this);
		    		dialog.setTitle(R.string.custom_dialog_warn_title_text);
		    		dialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
		    		dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){

		    			@Override
		    			public void onClick(CustomDialog customdialog) {
		    				dialog.dismiss();
		    		    	popupWindow.dismiss();
		    			}
		    			
		    		});
		    		dialog.setCanceledOnTouchOutside(false);
		    		dialog.show();
		    	}
			}
        	
        });
        
        RelativeLayout deviceinformationbtn = (RelativeLayout) popupwindowView.findViewById(R.id.device_edit_pop_device_information);
        deviceinformationbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	    		intent.setClass(DevicePlugControlActivity.this, DeviceInformationActivity.class);
	    		intent.putExtra("device_mac", devicemac);
	    		intent.putExtra("device_type", devicetype);
	    		intent.putExtra("device_project", deviceproject);
	    		startActivityForResult(intent, 116);
			}
        	
        });
        
        // Deleting asks for confirmation first, in deletePlugDevice. The popup stays open until
        // the device list reloads or the user cancels.
        RelativeLayout deletedevicebtn = (RelativeLayout) popupwindowView.findViewById(R.id.device_edit_pop_delete_device);
        deletedevicebtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(sysManager.getSharedAccountType() == 0) {
					deletePlugDevice();
		    	} else if(sysManager.getSharedAccountType() == 1) {
		    		final CustomDialog dialog = new CustomDialog(DevicePlugControlActivity.this);
		    		dialog.setTitle(R.string.custom_dialog_warn_title_text);
		    		dialog.setMessage(R.string.device_list_dialog_not_allow_delete_device);
		    		dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){

		    			@Override
		    			public void onClick(CustomDialog customdialog) {
		    				dialog.dismiss();
		    		    	popupWindow.dismiss();
		    			}
		    			
		    		});
		    		dialog.setCanceledOnTouchOutside(false);
		    		dialog.show();
		    	}
			}
        	
        });
        
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * The message is built from two string resources with the device name in between. OK starts
	 * the HTTP delete, and Cancel closes both the dialog and the popup.
	 */
	private void deletePlugDevice(){
		final CustomDialog dialog = new CustomDialog(DevicePlugControlActivity.this);
		dialog.setTitle(R.string.custom_dialog_warn_title_text);
		dialog.setMessage(this.getResources().getString(R.string.device_list_dialog_delete_device) + 
				devicename + this.getResources().getString(R.string.device_list_dialog_delete_device_continue));
		dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){

			@Override
			public void onClick(CustomDialog customdialog) {
				dialog.dismiss();
				HTTPDeleteDevice httpdeletedevice = new HTTPDeleteDevice(DevicePlugControlActivity.this, devicemac);
				httpdeletedevice.setHTTPDeleteDeviceListener(deletedevicelistener); 
				httpdeletedevice.startHTTPDeleteDevice();
			}
			
		});
		dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener(){

			@Override
			public void onClick(CustomDialog customdialog) {
				dialog.dismiss();
    	    	popupWindow.dismiss();
			}
			
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * After the server delete finishes, command 256 is sent to the plug, the device list and
	 * operation timers are fetched again, and the activity closes once the list fetch reports
	 * back.
	 */
	private HTTPDeleteDeviceListener deletedevicelistener = new HTTPDeleteDeviceListener(){

		@Override
		public void onHttpDeleteDeviceFinish() {
			// This uses sendcommand without a null check.
			sendcommand.startSendControlCommand(256, DEVICE_CONTROL_RESEND_TIMES);
			
			HTTPGetAllDevices httpgetdevices = new HTTPGetAllDevices(DevicePlugControlActivity.this);
			httpgetdevices.setHTTPGetAllDevicesListener(getalldevicelistener);
			httpgetdevices.startHTTPGetAllDevices(NetworkDetector.getConnectedType(DevicePlugControlActivity.this));

			HTTPGetOperationTimer timer = new HTTPGetOperationTimer(DevicePlugControlActivity.this);
			timer.startHTTPGetOperationTimer();
		}
		
	};

	/**
	 * Both the success and empty-list outcomes close the popup and the activity. A failed fetch
	 * leaves both open.
	 */
	private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener(){

		@Override
		public void onHttpGetAllDevicesSuccess(
				ArrayList<HashMap<String, Object>> resultlist) {
			
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			finish();
		}

		@Override
		public void onHttpGetAllDevicesNoDevice() {
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			finish();
		}

		@Override
		public void onHttpGetAllDevicesFailed() {
		}
		
	};
	
	/**
	 * This parses a UDP status packet and writes it to the row keyed by the packet's source MAC.
	 * It returns false for a null packet or an empty table.
	 */
	private boolean updateStatusToDatabase(UDPPackageParse pkg){
		boolean result = false;
		if(pkg == null){
			MainDefine.DEBUG_PRINTLN("->In DevicePlugControlActivity UDPPackageParse pkg is null");
			return false;
		}
		
		pkg.getDeviceType();
		byte[] macaddress = pkg.getSourceMac();
		byte[] devicedata = pkg.getPackageData();
		// The six source MAC bytes are joined as colon-separated hex pairs to match the "mac" key
		// format used in the table.
		String mac = DataManager.byteToStrHex(macaddress[0]) + ":" + DataManager.byteToStrHex(macaddress[1]) + ":" + 
	    		DataManager.byteToStrHex(macaddress[2]) + ":" + DataManager.byteToStrHex(macaddress[3]) + ":" + 
	    		DataManager.byteToStrHex(macaddress[4]) + ":" + DataManager.byteToStrHex(macaddress[5]);
		
		mdatabase.open();
		// The whole table is queried only to check that at least one row exists before updating.
		// The update itself targets the row matching mac.
		Cursor cursor = mdatabase.queryData("plug_control_device");
		if(cursor != null){
			if(cursor.moveToFirst()){
				ContentValues values = new ContentValues();
				// Data byte 0 is the status. Bytes 1–2 hold the voltage and 3–4 the current, each
				// big-endian. For example, bytes 0x08 0x9D give 2205.
				values.put("status", devicedata[0]);
				values.put("voltage", (int)((devicedata[1]&0xff)<<8 | (devicedata[2]&0xff)));
				values.put("current", (int)((devicedata[3]&0xff)<<8 | (devicedata[4]&0xff)));
				// Bytes 5–8 form a big-endian 32-bit power value, masked byte by byte so sign bits
				// do not spread. It is stored as a double.
				values.put("power", (double)((devicedata[5]&0xff)<<24 | (devicedata[6]&0xff)<<16 | (devicedata[7]&0xff)<<8 | (devicedata[8]&0xff)));
				
				mdatabase.updateData("plug_control_device", values, "mac", mac);
				
				result = true;
			}
			cursor.close();
		}	
		mdatabase.close();
		
		return result;
	}
	
	
	/**
	 * Each request code first closes the edit popup and then refreshes what that screen may have
	 * changed. Code 115 refreshes the name and firmware badge, 116 reloads the whole row, and 117
	 * refreshes nothing.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(requestCode == 115){
        	if(popupWindow != null){
        		popupWindow.dismiss();
        	}
        	refreshDeviceName();
        	refreshFirmwareVersion();
        }else if(requestCode == 116){
        	if(popupWindow != null){
        		popupWindow.dismiss();
        	}
        	
        	getLocalDatabase();
        	refreshDeviceStatus();
        }else if(requestCode == 117){
        	if(popupWindow != null){
        		popupWindow.dismiss();
        	}
        }

	}
	
}
