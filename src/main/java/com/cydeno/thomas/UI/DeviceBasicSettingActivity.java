/*
 * Lets the user view and edit one device's basic settings (name, place, push setting and
 * associated camera) and start a firmware upgrade, a factory restore or, for one camera kind, a
 * clock sync. onCreate reads the device kind and MAC from the launching intent, loads the device
 * row, place list and camera list from the local database, builds the views, binds the TCP service
 * and registers a receiver for UDP monitor broadcasts. Save posts the edited fields over HTTP and
 * closes the screen on success. Upgrade and restore send control commands through
 * SendControlCommand, which exists only after the TCP service connects. Upgrade progress returns
 * as broadcasts, and a restore reply triggers an HTTP restore and a device-data refresh. Clock
 * sync opens a camera channel, sends the phone time once authorized, and ends on the camera's
 * reply or a 20-second timeout.
 */
package com.cydeno.thomas.UI;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cydeno.smarteye_neye.utils.TLV_T_TIMESYNRSP;
import com.cydeno.smarteye_neye.utils.VersionManager;
import com.cydeno.smarteye_neye.utils._TLV_V_TIMESYNREQ;
import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPGetDeviceData;
import com.cydeno.thomas.HTTP.HTTPGetDeviceLinkage;
import com.cydeno.thomas.HTTP.HTTPGetRemoteController;
import com.cydeno.thomas.HTTP.HTTPRestoreDefault;
import com.cydeno.thomas.HTTP.HTTPUpdateDeviceData;
import com.cydeno.thomas.Interface.HTTPGetDeviceDataListener;
import com.cydeno.thomas.Interface.HTTPRestoreDefaultListener;
import com.cydeno.thomas.Interface.HTTPUpdateDeviceDataListener;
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

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handles clicks for the back, save, upgrade, restore and time-sync views itself. Camera channel
 * events are funnelled through the handler field, which is created with the activity and so runs
 * its work on the activity's main thread.
 */
public class DeviceBasicSettingActivity extends BaseUI implements View.OnClickListener{
	private String devicename;
	private int deviceproject;
	private int deviceplace;
	private int devicepush;
	/**
	 * Empty string means no associated camera. It matches the placeholder at index 0 of
	 * ipcmaclist, which ipcSelection falls back to.
	 */
	private String devicerelatedipc = "";
	private String devicemac;
	private int devicetype;
	private String deviceip;
	private int deviceonline;
	private int deviceversioncode;
	/**
	 * The position in this array is the push value stored and sent, because initView puts each
	 * index into pushtypelist alongside the matching label.
	 */
	private int[] pushid= new int[]{R.string.device_basic_setting_device_push_non_push,
									R.string.device_basic_setting_device_push_push};
	private ImageButton backbtn;
	private Button savebtn;
	private Database mdatabase;
	private EditText nameedit;
	private Spinner placespinner,pushspinner,correlatedipcspinner;
	private RelativeLayout upgradelayout,restorelayout,basicnewlabel,rlTimeSyn;
	private ArrayList<String> placenamelist;
	private ArrayList<Integer> placetypelist;
	private ArrayAdapter<String> placeadapter,pushadapter,ipcnameadapter;
	private ArrayList<String> pushnamelist;
	private ArrayList<Integer> pushtypelist;
	private ArrayList<String> ipcnamelist;
	private ArrayList<String> ipcmaclist;
	private TextView pushtxt,correlatedipctxt;
	private UDPPackageBinder sendPackage;
	private UDPRequest sendRequest;
	private TCPBindService basicbindservice;
	private SystemManager sysManager;
	private boolean disabledremote = false;
	private int resendtimes = 0;
	private SendControlCommand sendcommand;
	/**
	 * Created when the user confirms an upgrade and shown only when a status broadcast with first
	 * byte 1 arrives. Later statuses dismiss it.
	 */
	private CustomDialog upgradewaitdialog;
	private boolean receiveflag = false;
	private int remoteresendtimes = 0;
	private ReceiveDataManager rcvdatamanager;
	/**
	 * Set by upgrade status 1 and cleared by status 4. Status 4 shows success and sends the
	 * follow-up commands only while this is set, so a 4 with no earlier 1 is ignored.
	 */
	private boolean upgradeflag = false;
	private CustomDialog timeSynProgressDialog;
	/**
	 * Message codes for handler. Code 23 is used separately for forwarded IO-control payloads.
	 */
	private static final int IPCAMERA_CONNECTED = 101;
	private static final int IPCAMERA_ONDISCONNECTED = 102;
	private static final int IPCAMERA_AUTHORIZED = 103;
	private static final int IPCAMERA_TIME_SYNCHRONIZATION_FAIL = 104;
	/**
	 * Passed as the repeat count to every startSendControlCommand call in this class.
	 */
	public static final int DEVICE_CONTROL_RESEND_TIMES = 3;
	public static final int DEVICE_CONTROL_SEND_HOLDTIME = 3;
	public static final int DEVICE_CONTROL_SEND_TIMES = 1;
	/**
	 * A TCP command-6 packet whose data is longer than this is treated as carrying an embedded UDP
	 * package that may hold firmware version data.
	 */
	public static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;
	/**
	 * Camera login data. The ID comes from the intent and is read only for device type 8, project
	 * 2. Username and password come from the camera's database row.
	 */
	private String ipCameraDid = null;
	private String ipCameraUsername = null;
	private String ipCameraPassword = null;
	/**
	 * At most one camera channel exists at a time: connectTo calls stop first, and stop releases
	 * the channel and clears this field.
	 */
	private GlnkChannel tmpSettingChannel = null;
	private MySettingDataSource tmpSettingSource = null;
	private boolean isIpCameraConnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. getLocalDatabase picks its table from the type, project and MAC read
		// by getIntentExtra. initView calls checkFirmwareVersion, which needs sysManager for the
		// account. The view lists come from the database load. Binding is asynchronous, so
		// sendcommand stays null until onServiceConnected runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_basic_setting);
		getIntentExtra();
		initDatabase();
		initSystemManager();
		initReceiveDataManager();
		initView();
		initTCPService();
		initBroadcastReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases the camera channel before the activity finishes, so a sync in progress
		// does not keep the connection open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stop();
			finish();
		}
		return super.onKeyDown(keyCode,event);
	}

	/**
	 * Runs once the bound TCP service is available. It registers the TCP listener and only then
	 * builds sendcommand, because the command sender is constructed with the service instance.
	 */
	private ServiceConnection basicbindserviceconn = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TCPBindService.TCPBinderService basicbinderservice = (TCPBindService.TCPBinderService)service;
			basicbindservice = basicbinderservice.getService();
			basicbindservice.setTCPServiceListener(tcpserverlistener);
			initSendControlCommand();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {}
	};

	@Override
	protected void onDestroy() {
		// These three calls undo onCreate's bind and register, and release any camera channel that
		// is still open.
		unbindService(basicbindserviceconn);
		unregisterReceiver(monitorReceiveBroadcastReceiver);
		stop();
		super.onDestroy();
	}

	/**
	 * Stops and then releases the channel, and clears the field so later calls from back, destroy
	 * or connectTo do nothing when no channel is open.
	 */
	private void stop() {
		if(tmpSettingChannel != null){
			tmpSettingChannel.stop();
			tmpSettingChannel.release();
			tmpSettingChannel = null;
		}
	}

	private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Receives only the two actions added in initBroadcastReceiver.
			if(intent.getAction() != null){
				if(intent.getAction().equals("udp_monitor_receive_upgrade_status")){
					MainDefine.DEBUG_PRINTLN("-->In DeviceBasicSettingActivity receive Broadcast.");
					intent.getStringExtra("udp_monitor_receive_ip");
					intent.getByteArrayExtra("udp_monitor_receive_device_type");
					byte[] mac = intent.getByteArrayExtra("udp_monitor_receive_device_mac");
					int command = intent.getIntExtra("udp_monitor_receive_device_command", 0);
					int datalen = intent.getIntExtra("udp_monitor_receive_device_data_length", 0);
					byte[] data = intent.getByteArrayExtra("udp_monitor_receive_device_data");
					// The stored MAC string is converted to bytes so it can be compared with the
					// broadcast's MAC. This way only events from this device are handled.
					byte[] devicemacbyte = DataManager.stringMacToByte(devicemac);
					// Only command 0x2160 with a positive reported data length reaches the status
					// handler, which reads the first data byte.
					if(DataManager.compareByteArray(devicemacbyte,mac) && command == 0x2160 && datalen > 0){
						MainDefine.DEBUG_PRINTLN("-->Firmware upgrade handler.");
						firmwareUpgradeStatusChange(data);
					}
				} else if(intent.getAction().equals("udp_monitor_receive_report_information")) {
					MainDefine.DEBUG_PRINTLN("-->in BroadcastReceiver report firmware version.");
					// A report may have changed the stored version_code, so the row is reloaded
					// before the new-version label is re-evaluated.
					getLocalDatabase();
					if(checkFirmwareVersion())
						basicnewlabel.setVisibility(View.VISIBLE);
					else
						basicnewlabel.setVisibility(View.GONE);
				}
			}
		}
	};

	private void initView() {
		backbtn = (ImageButton)findViewById(R.id.device_basic_setting_back_btn);
		if(backbtn != null)
	  	backbtn.setOnClickListener(this);
		savebtn = (Button)findViewById(R.id.device_basic_setting_save_btn);
	  	if(savebtn != null)
	  		savebtn.setOnClickListener(this);
	  	nameedit = (EditText)findViewById(R.id.device_basic_setting_device_name_edit);
	  	if(nameedit != null)
	  		nameedit.setText(devicename);
	  	placespinner = (Spinner)findViewById(R.id.device_basic_setting_device_place_spinner);
	  	if(placenamelist != null){
	  		// Each dropdown row is inflated fresh rather than reusing convertView. The row
	  		// matching the spinner's current selection gets the pressed background colour.
	  		placeadapter = new ArrayAdapter<String>(this,R.layout.device_basic_place_spinner_checked,placenamelist){
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					int pos = position;
					View view = View.inflate(getContext(), R.layout.device_basic_place_spinner_item, null);
					TextView textview = (TextView)view.findViewById(R.id.device_basic_place_spinner_item_label);
					textview.setText(placenamelist.get(pos));
					if(placespinner.getSelectedItemPosition() == position)
						view.setBackgroundColor(getResources().getColor(R.color.base_spinner_item_press));
					return view;
				}
			};
		    placeadapter.setDropDownViewResource(R.layout.device_basic_place_spinner_checked);
		    placespinner.setAdapter(placeadapter);
		    // Converts the stored place type to a spinner position. For example, with place_type
		    // rows 3, 5, 7 and deviceplace 5, indexOf gives position 1.
		    placespinner.setSelection(placetypelist.indexOf(deviceplace));
		    placespinner.setOnItemSelectedListener(placespinneritemlistener);
	  	}
	  	pushtxt = (TextView)findViewById(R.id.device_basic_setting_device_push_title);
	  	pushspinner = (Spinner)findViewById(R.id.device_basic_setting_device_push_spinner);
	  	pushnamelist = new ArrayList<String>();
	  	pushtypelist = new ArrayList<Integer>();
	  	// Each label's type is its own index, so spinner position, list index and push value are
	  	// always equal.
	  	for(int index=0;index<pushid.length;index++){
	  		pushnamelist.add(getResources().getString(pushid[index]));
	  		pushtypelist.add(index);
	  	}
	  	pushadapter = new ArrayAdapter<String>(this,R.layout.device_basic_place_spinner_checked,pushnamelist){
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				int pos = position;
				View view = View.inflate(getContext(), R.layout.device_basic_place_spinner_item, null);
				TextView textview = (TextView)view.findViewById(R.id.device_basic_place_spinner_item_label);
				textview.setText(pushnamelist.get(pos));
				if(pushspinner.getSelectedItemPosition() == position)
					view.setBackgroundColor(getResources().getColor(R.color.base_spinner_item_press));
				return view;
			}
		};
	    pushadapter.setDropDownViewResource(R.layout.device_basic_place_spinner_checked);
	    pushspinner.setAdapter(pushadapter);
	    // Relies on that equality. A stored push value of 1 selects the second entry.
	    pushspinner.setSelection(devicepush);
	    pushspinner.setOnItemSelectedListener(pushspinneritemlistener);
	    correlatedipctxt = (TextView)findViewById(R.id.device_basic_setting_correlated_ipc_title);
	    correlatedipcspinner = (Spinner)findViewById(R.id.device_basic_setting_correlated_ipc_spinner);
	    if(ipcnamelist != null){
	    	ipcnameadapter = new ArrayAdapter<String>(this,R.layout.device_basic_place_spinner_checked,ipcnamelist){
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					int pos = position;
					View view = View.inflate(getContext(), R.layout.device_basic_place_spinner_item, null);
					TextView textview = (TextView)view.findViewById(R.id.device_basic_place_spinner_item_label);
					textview.setText(ipcnamelist.get(pos));
					if(correlatedipcspinner.getSelectedItemPosition() == position)
						view.setBackgroundColor(getResources().getColor(R.color.base_spinner_item_press));
					return view;
				}
			};
		    ipcnameadapter.setDropDownViewResource(R.layout.device_basic_place_spinner_checked);
		    correlatedipcspinner.setAdapter(ipcnameadapter);
		    // Maps the stored camera MAC to its list position. An unknown or empty MAC gives
		    // position 0, the "uncorrelated" placeholder.
		    correlatedipcspinner.setSelection(ipcSelection(devicerelatedipc));
		    correlatedipcspinner.setOnItemSelectedListener(correlatedipcspinneritemlistener);
	    }
	    // Device type 8 has no push or associated-camera setting, so both rows are hidden.
	    if(devicetype == 8){
	    	if(pushtxt != null && pushspinner != null){
	    		pushtxt.setVisibility(View.GONE);
	    		pushspinner.setVisibility(View.GONE);
	    	}
	    }
	    if(devicetype == 8){
	    	if(correlatedipctxt != null && correlatedipcspinner != null){
	    		correlatedipctxt.setVisibility(View.GONE);
	    		correlatedipcspinner.setVisibility(View.GONE);
	    	}
	    }
	    // Hides the associated-camera row for the listed type and project pairs. For example, type
	    // 1 project 1 is hidden and type 1 project 5 stays visible. Type 7 project 3 is hidden and
	    // type 7 project 1 stays visible. Types 6, 33 and 5 are always hidden.
	    if((devicetype == 1 && deviceproject != 5 && deviceproject != 6 && deviceproject != 8 && deviceproject != 7 && deviceproject != 9 && deviceproject != 10) ||
	    	(devicetype == 6) ||
	    	(devicetype == 7 && deviceproject != 7 && deviceproject != 9 && deviceproject != 1 && deviceproject != 8 && deviceproject != 10) ||
	    	(devicetype == 33) ||
	    	(devicetype == 5)){
	    	if(correlatedipctxt != null && correlatedipcspinner != null){
	    		correlatedipctxt.setVisibility(View.GONE);
	    		correlatedipcspinner.setVisibility(View.GONE);
	    	}
	    }
	    upgradelayout = (RelativeLayout)findViewById(R.id.device_basic_setting_upgrade_firmware_layout);
	  	if(upgradelayout != null)
	  		upgradelayout.setOnClickListener(this);
	  	restorelayout = (RelativeLayout)findViewById(R.id.device_basic_setting_restore_default_layout);
	  	if(restorelayout != null)
	  		restorelayout.setOnClickListener(this);
	  	basicnewlabel = (RelativeLayout)findViewById(R.id.device_basic_setting_upgrade_firmware_version_new_text);
	  	if(basicnewlabel != null){
	  		// The label is shown only when the account's stored version for this model is strictly
	  		// higher than the device's version_code.
	  		if(checkFirmwareVersion())
					basicnewlabel.setVisibility(View.VISIBLE);
				else
					basicnewlabel.setVisibility(View.GONE);
	  	}
	  	rlTimeSyn = (RelativeLayout) findViewById(R.id.device_basic_time_synchonization_default_layout);
		  	// Shown only for type 8 project 2 with a camera ID from the intent, the same case in
		  	// which getIntentExtra reads the ID. The click listener is attached either way, but a
		  	// hidden row receives no clicks.
		  	if(devicetype == 8
		  			&& deviceproject == 2 && ipCameraDid != null){
		  		rlTimeSyn.setVisibility(View.VISIBLE);
		  	}else{
		  		rlTimeSyn.setVisibility(View.GONE);
	  		}
		rlTimeSyn.setOnClickListener(this);
	}

	/**
	 * Type and project both default to 1 when the extras are absent. getLocalDatabase later
	 * overwrites deviceproject with the project column of the row it finds.
	 */
	private void getIntentExtra() {
		Intent intent = getIntent();
		devicemac = intent.getStringExtra("device_mac");
		devicetype = intent.getIntExtra("device_type", 1);
		deviceproject = intent.getIntExtra("device_project", 1);
		if(devicetype == 8
				&& deviceproject == 2){
			ipCameraDid = intent.getStringExtra("ipcamera_player_did");
		}
	}

	private void initDatabase() {
	  	mdatabase = new Database(this);
	  	//initialize local return value from database
	  	getLocalDatabase();
	}

	/**
	 * Picks the device table from devicetype (and from the project for types 1 and 33), reads the
	 * row whose mac column equals devicemac, and copies the common columns into the fields. It
	 * then rebuilds the place and camera lists. It opens and closes the database itself, and is
	 * called again from the receiver and TCP listener to refresh the values.
	 */
	private void getLocalDatabase() {
		mdatabase.open();
		if(devicetype == 2){
			// Column sets differ per table: door, window and curtain have a lock column, and
			// switches have no status column. Only the columns shared by all tables are read back.
			String[] keydoor = new String[]{
				"name",
				"type",
				"project",
				"place",
				"ip",
				"status",
				"lock",
				"online",
				"push",
				"related_ipc",
				"rssi",
				"software_version",
				"version_code"};
			Cursor cursor = mdatabase.queryData("door_control_device",keydoor,"mac",devicemac);
			// With no matching row, moveToFirst is false and every field keeps its previous value,
			// such as the defaults 0, null and "" on first load.
			if(cursor != null && cursor.moveToFirst()){
				devicename = cursor.getString(cursor.getColumnIndex("name"));
				deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
				deviceplace = cursor.getInt(cursor.getColumnIndex("place"));
				deviceip = cursor.getString(cursor.getColumnIndex("ip"));
				deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				devicepush = cursor.getInt(cursor.getColumnIndex("push"));
				devicerelatedipc = cursor.getString(cursor.getColumnIndex("related_ipc"));
				deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
			}
			if(cursor != null) cursor.close();
		}else if(devicetype == 3){
			String[] keywindow = new String[]{
				"name",
				"type",
				"project",
				"place",
				"ip",
				"status",
				"lock",
				"online",
				"push",
				"related_ipc",
				"rssi",
				"software_version",
				"version_code"};
			Cursor cursor = mdatabase.queryData("window_control_device",keywindow,"mac",devicemac);
			if(cursor != null && cursor.moveToFirst()){
				devicename = cursor.getString(cursor.getColumnIndex("name"));
				deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
				deviceplace = cursor.getInt(cursor.getColumnIndex("place"));
				deviceip = cursor.getString(cursor.getColumnIndex("ip"));
				deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				devicepush = cursor.getInt(cursor.getColumnIndex("push"));
				devicerelatedipc = cursor.getString(cursor.getColumnIndex("related_ipc"));
				deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
			}
			if(cursor != null) cursor.close();
		}else if(devicetype == 4){
			String[] keycurtain = new String[]{
				"name",
				"type",
				"project",
				"place",
				"ip",
				"status",
				"lock",
				"online",
				"push",
				"related_ipc",
				"rssi",
				"software_version",
				"version_code"};
			Cursor cursor = mdatabase.queryData("curtain_control_device",keycurtain,"mac",devicemac);
			if(cursor != null && cursor.moveToFirst()){
				devicename = cursor.getString(cursor.getColumnIndex("name"));
				deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
				deviceplace = cursor.getInt(cursor.getColumnIndex("place"));
				deviceip = cursor.getString(cursor.getColumnIndex("ip"));
				deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				devicepush = cursor.getInt(cursor.getColumnIndex("push"));
				devicerelatedipc = cursor.getString(cursor.getColumnIndex("related_ipc"));
				deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
			}
			if(cursor != null) cursor.close();
		}else if(devicetype == 6){
			String[] keyplug= new String[]{
				"name",
				"type",
				"project",
				"place",
				"ip",
				"status",
				"online",
				"push",
				"related_ipc",
				"rssi",
				"software_version",
				"version_code"};
			Cursor cursor = mdatabase.queryData("plug_control_device",keyplug,"mac",devicemac);
			if(cursor != null && cursor.moveToFirst()){
				devicename = cursor.getString(cursor.getColumnIndex("name"));
				deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
				deviceplace = cursor.getInt(cursor.getColumnIndex("place"));
				deviceip = cursor.getString(cursor.getColumnIndex("ip"));
				deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				devicepush = cursor.getInt(cursor.getColumnIndex("push"));
				devicerelatedipc = cursor.getString(cursor.getColumnIndex("related_ipc"));
				deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
			}
			if(cursor != null) cursor.close();
		}else if(devicetype == 5){
			String[] keylight = new String[]{
				"name",
				"type",
				"project",
				"place",
				"ip",
				"status",
				"online",
				"push",
				"related_ipc",
				"rssid",
				"software_version",
				"version_code"};
			Cursor cursor = mdatabase.queryData("light_control_device",keylight,"mac",devicemac);
			if(cursor != null && cursor.moveToFirst()){
				devicename = cursor.getString(cursor.getColumnIndex("name"));
				deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
				deviceplace = cursor.getInt(cursor.getColumnIndex("place"));
				deviceip = cursor.getString(cursor.getColumnIndex("ip"));
				deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				devicepush = cursor.getInt(cursor.getColumnIndex("push"));
				devicerelatedipc = cursor.getString(cursor.getColumnIndex("related_ipc"));
				deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
			}
			if(cursor != null) cursor.close();
		}else if(devicetype == 1){
			// Type 1 uses one table for project 1 and another for projects 5 to 10. Any other
			// project queries nothing and leaves the fields unchanged.
			if(deviceproject == 1){
				String[] keygateway = new String[]{
					"name",
					"type",
					"project",
					"place",
					"ip",
					"status",
					"online",
					"push",
					"related_ipc",
					"rssi",
					"software_version",
					"version_code"};
					Cursor cursor = mdatabase.queryData("smart_gateway_device",keygateway,"mac",devicemac);
				if(cursor != null && cursor.moveToFirst()){
					devicename = cursor.getString(cursor.getColumnIndex("name"));
					deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
					deviceplace = cursor.getInt(cursor.getColumnIndex("place"));
					deviceip = cursor.getString(cursor.getColumnIndex("ip"));
					deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
					devicepush = cursor.getInt(cursor.getColumnIndex("push"));
					devicerelatedipc = cursor.getString(cursor.getColumnIndex("related_ipc"));
					deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
				}
				if(cursor != null) cursor.close();
			}else if(deviceproject == 5
					|| deviceproject == 6
					|| deviceproject == 7
					|| deviceproject == 8
					|| deviceproject == 9
					|| deviceproject == 10){
				String[] keygateway = new String[]{
					"name",
					"type",
					"project",
					"place",
					"ip",
					"status",
					"online",
					"push",
					"related_ipc",
					"rssi",
					"software_version",
					"version_code"};
					Cursor cursor = mdatabase.queryData("rf_converter_device",keygateway,"mac",devicemac);
				if(cursor != null && cursor.moveToFirst()){
					devicename = cursor.getString(cursor.getColumnIndex("name"));
					deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
					deviceplace = cursor.getInt(cursor.getColumnIndex("place"));
					deviceip = cursor.getString(cursor.getColumnIndex("ip"));
					deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
					devicepush = cursor.getInt(cursor.getColumnIndex("push"));
					devicerelatedipc = cursor.getString(cursor.getColumnIndex("related_ipc"));
					deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
				}
				if(cursor != null) cursor.close();
			}
		}else if(devicetype == 7){
			String[] keyswitch = new String[]{
				"name",
				"type",
				"project",
				"place",
				"ip",
				"online",
				"push",
				"related_ipc",
				"rssi",
				"software_version",
				"version_code"};
			Cursor cursor = mdatabase.queryData("switch_control_device",keyswitch,"mac",devicemac);
			if(cursor != null && cursor.moveToFirst()){
				devicename = cursor.getString(cursor.getColumnIndex("name"));
				deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
				deviceplace = cursor.getInt(cursor.getColumnIndex("place"));
				deviceip = cursor.getString(cursor.getColumnIndex("ip"));
				deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				devicepush = cursor.getInt(cursor.getColumnIndex("push"));
				devicerelatedipc = cursor.getString(cursor.getColumnIndex("related_ipc"));
				deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
			}
			if(cursor != null) cursor.close();
		}else if(devicetype == 8){
			// The camera table has no related_ipc column but supplies the username and password
			// that connectTo uses to log in.
			String[] keyipc = new String[]{
				"name",
				"type",
				"project",
				"place",
				"ip",
				"online",
				"push",
				"rssi",
				"software_version",
				"version_code",
				"username",
				"password"};
			Cursor cursor = mdatabase.queryData("ipcamera_control_device",keyipc,"mac",devicemac);
			if(cursor != null && cursor.moveToFirst()){
				devicename = cursor.getString(cursor.getColumnIndex("name"));
				deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
				deviceplace = cursor.getInt(cursor.getColumnIndex("place"));
				deviceip = cursor.getString(cursor.getColumnIndex("ip"));
				deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				devicepush = cursor.getInt(cursor.getColumnIndex("push"));
				deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
				ipCameraUsername = cursor.getString(cursor.getColumnIndex("username"));
				ipCameraPassword = cursor.getString(cursor.getColumnIndex("password"));
			}
			if(cursor != null) cursor.close();
		}else if(devicetype == 33){
			// sensors: the project selects the table
			String sensortable = null;
			// The sensor project number chooses the table. Projects outside 1 to 5 leave
			// sensortable null, so no query runs.
			if(deviceproject == 1)
				sensortable = "motion_sensor_device";
			else if(deviceproject == 2)
				sensortable = "door_sensor_device";
			else if(deviceproject == 3)
				sensortable = "smoke_sensor_device";
			else if(deviceproject == 4)
				sensortable = "combustible_gas_sensor_device";
			else if(deviceproject == 5)
				sensortable = "water_sensor_device";
			if(sensortable != null){
				String[] keysensor = new String[]{
						"name",
						"type",
						"project",
						"place",
						"ip",
						"online",
						"push",
						"related_ipc",
						"rssi",
						"software_version",
						"version_code"};
						Cursor cursor = mdatabase.queryData(sensortable,keysensor,"mac",devicemac);
					if(cursor != null && cursor.moveToFirst()){
						devicename = cursor.getString(cursor.getColumnIndex("name"));
						deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
						deviceplace = cursor.getInt(cursor.getColumnIndex("place"));
						deviceip = cursor.getString(cursor.getColumnIndex("ip"));
						deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
						devicepush = cursor.getInt(cursor.getColumnIndex("push"));
						devicerelatedipc = cursor.getString(cursor.getColumnIndex("related_ipc"));
						deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
					}
					if(cursor != null) cursor.close();
			}
		}
		// Place names and types are parallel lists. The same index in both describes one
		// place_type row, which is how the place spinner's position is turned back into a type.
		placenamelist = new ArrayList<String>();
		placetypelist = new ArrayList<Integer>();
		String[] keyplace = new String[]{
			"place_name",
			"place_type"};
		Cursor placecursor = mdatabase.queryData("place_type", keyplace);
		if(placecursor != null && placecursor.moveToFirst()){
			// Rows are visited by absolute position, so the moveToFirst in the condition only
			// guards against an empty cursor.
			for(int index=0;index<placecursor.getCount();index++){
				placecursor.moveToPosition(index);
				String placename = placecursor.getString(placecursor.getColumnIndex("place_name"));
				int placetype = placecursor.getInt(placecursor.getColumnIndex("place_type"));
				placenamelist.add(placename);
				placetypelist.add(placetype);
			}
		}
		
		if(placecursor != null) placecursor.close();
		ipcnamelist = new ArrayList<String>();
		ipcmaclist = new ArrayList<String>();
		// Index 0 is the "no camera" entry with an empty MAC. This keeps spinner positions aligned
		// with ipcmaclist and gives ipcSelection its fallback.
		ipcnamelist.add(getResources().getString(R.string.device_basic_setting_uncorrelated_ipc_txt));
		ipcmaclist.add("");
		String[] ipckey = new String[]{
			"name",
			"mac"};
		Cursor ipccursor = mdatabase.queryData("ipcamera_control_device", ipckey);
		if(ipccursor != null && ipccursor.moveToFirst()){
			for(int index=0;index<ipccursor.getCount();index++){
				ipccursor.moveToPosition(index);
				String ipcname = ipccursor.getString(ipccursor.getColumnIndex("name"));
				String ipcmac = ipccursor.getString(ipccursor.getColumnIndex("mac"));
				// A camera is listed if it is the one this device already points to, or if
				// queryUnionAllDeviceForIPC returns false for its MAC.
				if(devicerelatedipc.equals(ipcmac) || !mdatabase.queryUnionAllDeviceForIPC(ipcmac)){
					ipcnamelist.add(ipcname);
					ipcmaclist.add(ipcmac);
				}
			}
		}
		if(ipccursor != null) ipccursor.close();
		mdatabase.close();
	}

	private void initSystemManager(){
		sysManager = new SystemManager(this);
	}

	private void initReceiveDataManager(){
		rcvdatamanager = new ReceiveDataManager(this);
	}

	/**
	 * Needs basicbindservice, so it is only called from onServiceConnected.
	 */
	private void initSendControlCommand(){
		sendcommand = new SendControlCommand(this,devicetype,deviceproject,devicemac,basicbindservice);
		sendcommand.setSendControlCommandListener(sendcommandlistener);
	}

	private void initTCPService() {
		Intent intentservice = new Intent(this,TCPBindService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running. The connection is
		// delivered later to basicbindserviceconn.
		bindService(intentservice, basicbindserviceconn, BIND_AUTO_CREATE);
	}

	private void initBroadcastReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("udp_monitor_receive_upgrade_status");
		mFilter.addAction("udp_monitor_receive_report_information");
		registerReceiver(monitorReceiveBroadcastReceiver, mFilter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.device_basic_setting_back_btn:
				stop();
				finish();
				break;
			case R.id.device_basic_setting_save_btn:
				// Nothing is sent when the name is empty. checkDeviceName shows the warning dialog
				// instead.
				if(checkDeviceName())
					startUpdateDeviceData();
				break;
			case R.id.device_basic_setting_upgrade_firmware_layout:
			{
				CustomDialog dialog = new CustomDialog(this);
				dialog.setTitle(R.string.custom_dialog_warn_title_text);
				// When deviceonline is 2, only an informational dialog with an OK button appears
				// and no command is sent. The restore branch below works the same way.
				if(deviceonline == 2)	{
					dialog.setMessage(R.string.device_advanced_upgrade_remote_dialog_message);
					dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,new OnOKCustomDialogListener(){
						@Override
						public void onClick(CustomDialog Dialog) {
							Dialog.dismiss();
						}
					});
				} else {
					// The confirmation text depends on whether a newer stored version exists. Type
					// 1 project 1 also gets the supplement text inserted before the main message.
					if(checkFirmwareVersion()){
						if(devicetype == 1 && deviceproject == 1)
							dialog.setMessage(getResources().getString(R.string.device_advanced_upgrade_dialog_message_supplement) + getResources().getString(R.string.device_advanced_upgrade_dialog_message));
						else
							dialog.setMessage(getResources().getString(R.string.device_advanced_upgrade_dialog_message));
					}else{
						if(devicetype == 1 && deviceproject == 1)
							dialog.setMessage(getResources().getString(R.string.device_advanced_upgrade_latest_dialog_message) + getResources().getString(R.string.device_advanced_upgrade_dialog_message_supplement) + getResources().getString(R.string.device_advanced_upgrade_dialog_message));
						else
							dialog.setMessage(getResources().getString(R.string.device_advanced_upgrade_latest_dialog_message) + getResources().getString(R.string.device_advanced_upgrade_dialog_message));
					}
					dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,new OnOKCustomDialogListener(){
						@Override
						public void onClick(CustomDialog Dialog) {
							Dialog.dismiss();
							// The wait dialog is created before the command goes out, so that
							// upgrade status broadcasts have a dialog to show or dismiss.
							upgradewaitdialog = new CustomDialog(DeviceBasicSettingActivity.this);
							disabledremote = true;
							// Sends command 259 up to DEVICE_CONTROL_RESEND_TIMES times. Its
							// progress is reported back through the upgrade status broadcast, not
							// through sendcommandlistener.
							sendcommand.startSendControlCommand(259, DEVICE_CONTROL_RESEND_TIMES);
						}
					});
					dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener(){
						@Override
						public void onClick(CustomDialog Dialog) {
							Dialog.dismiss();
						}
					});
				}
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();	
			}
			break;
			case R.id.device_basic_setting_restore_default_layout:
			{
				CustomDialog dialog = new CustomDialog(this);
				dialog.setTitle(R.string.custom_dialog_warn_title_text);
				if(deviceonline == 2)	{
					dialog.setMessage(R.string.device_advanced_restore_remote_dialog_message);
					dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
						@Override
						public void onClick(CustomDialog Dialog) {
							Dialog.dismiss();
						}
					});
				} else {
					dialog.setMessage(R.string.device_advanced_restore_dialog_message);
					dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
						@Override
						public void onClick(CustomDialog Dialog) {
							Dialog.dismiss();
							disabledremote = true;
							// Sends command 260. sendcommandlistener reacts to a reply with that
							// command by starting the HTTP restore.
							sendcommand.startSendControlCommand(260, DEVICE_CONTROL_RESEND_TIMES);
						}
					});
					dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text,new OnCancelCustomDialogListener(){
						@Override
						public void onClick(CustomDialog Dialog) {
							Dialog.dismiss();
						}
					});
				}
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			break;
			case R.id.device_basic_time_synchonization_default_layout:
				connectIpCameraAndTimeSyn();
				break;
			default:
			break;
		}
	}

	/**
	 * Asks for confirmation first. On OK, it shows a non-cancellable progress dialog and connects.
	 * The progress dialog closes on the camera's sync reply or on the 20-second timeout.
	 */
	private void connectIpCameraAndTimeSyn() {
		CustomDialog basicIpCameraTimeSynDialog = new CustomDialog(DeviceBasicSettingActivity.this);
		basicIpCameraTimeSynDialog.setTitle(R.string.custom_dialog_warn_title_text);
		basicIpCameraTimeSynDialog.setMessage(R.string.device_ipcamera_time_synchronization_dialog);
		basicIpCameraTimeSynDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text,
				new OnOKCustomDialogListener(){
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();
						// One progress dialog is created once and reused for later sync attempts.
						if (timeSynProgressDialog == null)
							timeSynProgressDialog = new CustomDialog(DeviceBasicSettingActivity.this);
						timeSynProgressDialog.setTitle(getResources().getString(R.string.custom_dialog_warn_title_text));
						timeSynProgressDialog.setWaitProgressBar();
						timeSynProgressDialog.setMessage(getResources().getString(R.string.device_ipcamera_time_synchronization_ing));
						timeSynProgressDialog.setCanceledOnTouchOutside(false);
						timeSynProgressDialog.show();
						connectTo(ipCameraDid,ipCameraUsername,ipCameraPassword);
					}
				});
		basicIpCameraTimeSynDialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, 
				new OnCancelCustomDialogListener() {
					@Override
					public void onClick(CustomDialog dialog) {
						dialog.dismiss();
					}
				});
		basicIpCameraTimeSynDialog.setCanceledOnTouchOutside(true);
		basicIpCameraTimeSynDialog.show();
	}

	/**
	 * Channel callbacks are reduced to handler messages: connected, disconnected, authorized, and
	 * every IO-control payload. All other events are ignored.
	 */
	class MySettingDataSource extends DataSourceListener2{
		@Override
		public void onConnecting() {
		}
		
		@Override
		public void onConnected(int sid, String name, int version) {	    	
			handler.sendEmptyMessage(IPCAMERA_CONNECTED);
		}
		
		@Override
		public void onDisconnected(int sid) {			
			handler.sendEmptyMessage(IPCAMERA_ONDISCONNECTED);
		}

		@Override
		public void onReConnecting() {			
		}
		
		@Override
		public void onPermision(int permision) {
		}
		
		@Override
		public void onDataRate(int rate) {
		}
		
		@Override
		public void onModeChanged(int mode, String addr, int port) {
		}
		
		@Override
		public void onAVStreamFormat(byte[] data) {			
			super.onAVStreamFormat(data);
		}

		@Override
		public void onIOCtrlByManu(byte[] iocommand){
		}

		@Override
		public void onAuthorized(int authority) {
			handler.sendEmptyMessage(IPCAMERA_AUTHORIZED);
		}
		
		@Override
		public void onIOCtrl(int type, byte[] data) {			
			super.onIOCtrl(type, data);
			// The payload and its type travel in a Bundle under message code 23. handleMessage
			// acts only on type 1008.
			Bundle b = new Bundle();
			b.putByteArray("data", data);
			b.putInt("type", type);
			Message msg = new Message();
			msg.setData(b);
			msg.what = 23;
			handler.sendMessage(msg);
		}
		
	}
	/**
	 * Posted 20 seconds after connectTo starts the channel. It reports failure unless
	 * handleMessage removes it first, when the type 1008 reply arrives.
	 */
	Runnable timeKeepingRunnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(IPCAMERA_TIME_SYNCHRONIZATION_FAIL);
		}
	};

	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// IPCAMERA_CONNECTED does nothing. The time request is sent only after
			// IPCAMERA_AUTHORIZED, so the request goes out only once the channel is authorized.
			switch (msg.what) {
			case IPCAMERA_CONNECTED:
				break;
			case IPCAMERA_ONDISCONNECTED:
				isIpCameraConnected = false;
				break;
			case IPCAMERA_AUTHORIZED:
				isIpCameraConnected = true;
				sendToSysTime();
				break;
			case 23:
				Bundle b = msg.getData();
				byte c[] = b.getByteArray("data");
				int type = b.getInt("type");
				// time synchronization response
				if(type == 1008){
					TLV_T_TIMESYNRSP socTLV = null;
					try {
						// The reply is parsed from offset 0. If parsing throws, socTLV stays null
						// and the failure toast is shown.
						socTLV = TLV_T_TIMESYNRSP.deserialize(c, 0);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Only a result of 0x1 counts as success. Any other value, or a parse failure,
					// shows the failed message.
					if(socTLV != null && socTLV.result == 0x1){
						Toast.makeText(DeviceBasicSettingActivity.this, getResources().
								getString(R.string.device_ipcamera_time_synchronization_success), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(DeviceBasicSettingActivity.this, getResources().
								getString(R.string.device_ipcamera_time_synchronization_failed), Toast.LENGTH_SHORT).show();
					}
					// Cancels the pending timeout, so the same attempt does not show a second
					// failure toast.
					handler.removeCallbacks(timeKeepingRunnable);
					if(timeSynProgressDialog != null){
						timeSynProgressDialog.dismiss();
					}
				}
				break;
			case IPCAMERA_TIME_SYNCHRONIZATION_FAIL:
				// Timeout path: closes the progress dialog and reports failure.
				if(timeSynProgressDialog != null){
					timeSynProgressDialog.dismiss();
				}
				Toast.makeText(DeviceBasicSettingActivity.this, getResources().
						getString(R.string.device_ipcamera_time_synchronization_failed), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Releases any earlier channel, then opens a new one with the camera ID and login. The channel
	 * number and data type come from VersionManager, with 0 between them. The response timeout is
	 * armed right after start.
	 */
	private void connectTo(String did, String username, String password) {
		System.out.println("connect: " + did);
		stop();
		tmpSettingSource = new MySettingDataSource();
		tmpSettingChannel = new GlnkChannel(tmpSettingSource);
		int channelNo = VersionManager.getInstance().getChannelNo();
  		int dType = VersionManager.getInstance().getDataType();
		tmpSettingChannel.setMetaData(did, username, password, channelNo, 0, dType);
		tmpSettingChannel.start();
		// 1000 * 20 = 20000 ms before timeKeepingRunnable fires.
		handler.postDelayed(timeKeepingRunnable, 1000*20);
	}


	/**
	 * Only an exactly empty name is rejected, so a name of spaces passes. The dialog is always
	 * built but shown only when the check fails.
	 */
	private boolean checkDeviceName() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.custom_dialog_warn_title_text);
		boolean namecheck = true;
		if(nameedit.getText().toString().equals("")){
			dialog.setMessage(R.string.device_basic_setting_dialog_device_name_is_empty);
			namecheck = false;
		}
		if(namecheck != true){
			dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
				@Override
				public void onClick(CustomDialog Dialog) {
					Dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}	
		return namecheck;
	}

	private void startUpdateDeviceData() {
		// The name is taken from the text field here. Place, push and camera come from the spinner
		// listeners, which update the fields on every selection.
		devicename = nameedit.getText().toString();
		HTTPUpdateDeviceData mUpdateDeviceTask = new HTTPUpdateDeviceData(this);
		mUpdateDeviceTask.setHTTPUpdateDeviceDataListener(updatedevicedatalistener);
		// Sends the MAC as the key together with all editable values, including those the user
		// left unchanged.
		mUpdateDeviceTask.startHTTPUpdateDeviceData(devicemac, devicename, devicetype, deviceproject, deviceplace, devicepush, devicerelatedipc);
	}

	private HTTPUpdateDeviceDataListener updatedevicedatalistener = new HTTPUpdateDeviceDataListener(){
		@Override
		public void onHttpUpdateDeviceDataSuccess() {
			// Closing on success is the only result. On failure the screen stays open and no
			// message is shown here.
			finish();
		}
		@Override
		public void onHttpUpdateDeviceDataFailed() {}
	};

	private SendControlCommandListener sendcommandlistener = new SendControlCommandListener(){
		//http request
		@Override
		public void SendCommandSuccess(UDPPackageParse udpdata) {
			// Only a reply to command 260 triggers anything. Replies to the upgrade and follow-up
			// commands are not handled here.
			if(udpdata != null && udpdata.getCommand() == 260){
				HTTPRestoreDefault mrestoredefault = new HTTPRestoreDefault(DeviceBasicSettingActivity.this);
				mrestoredefault.setHTTPRestoreDefaultListener(restoredefaultlistener);
				mrestoredefault.startHTTPRestoreDefault(devicemac, devicetype, deviceproject);
			}
		}

		@Override
		public void SendCommandTimeout() {}
		@Override
		public void SendRemoteCommand(){}
	};

	private TCPServiceListener tcpserverlistener = new TCPServiceListener(){
		//receive from tcp
		@Override
		public void TCPReceiveData(TCPPackageParse tcpdata) {
			// Command 6 always triggers a device-data refetch. Its payload is checked separately
			// for firmware version data.
			int command = tcpdata.getCommand();
			if(command == 6){
				receiveflag = true;
				HTTPGetDeviceData mGetDeviceDataTask = new HTTPGetDeviceData(DeviceBasicSettingActivity.this,devicemac);
				mGetDeviceDataTask.setHTTPGetDeviceDataListener(getdevicedatalistener);
				mGetDeviceDataTask.startHTTPGetDeviceData();
				// The embedded package is used only when the data is longer than one byte, its
				// command is 8967, and the database update reports success. Only then is the row
				// reloaded and the new-version label refreshed.
				if(tcpdata.getDatalength() > REMOTE_RESPONSE_RESULT_LENGTH
						&& tcpdata.getUDPPackageData().getCommand() == 8967
						&& rcvdatamanager.updateFirmwareVersionToDatabase(null, tcpdata.getUDPPackageData())){
					getLocalDatabase();
					if(checkFirmwareVersion())
						basicnewlabel.setVisibility(View.VISIBLE);
					else
						basicnewlabel.setVisibility(View.GONE);
				}
			}
		}
		@Override
		public void TCPReceiveTimeout() {}
	};

	private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener(){
		@Override
		public void onHttpGetDeviceDataSuccess() {
			// After a successful refetch, type 1 project 1 also fetches linkage data, and type 1
			// projects 5 to 10 fetch remote controllers for this MAC. Other devices fetch nothing
			// more.
			if(devicetype == 1 && deviceproject == 1){
				new HTTPGetDeviceLinkage(DeviceBasicSettingActivity.this).startHTTPGetDeviceLinkage();
			}else if(devicetype == 1 && (deviceproject == 5 || deviceproject == 6 || deviceproject == 7 || deviceproject == 8 || deviceproject == 9 || deviceproject == 10)){
				new HTTPGetRemoteController(DeviceBasicSettingActivity.this).startHTTPGetRemoteController(devicemac);
			}
		}
		@Override
		public void onHttpGetDeviceDataFailed() {}
	};

	private HTTPRestoreDefaultListener restoredefaultlistener = new HTTPRestoreDefaultListener(){
		@Override
		public void onHttpRestoreDefaultSuccess() {
			// A successful restore refreshes the device data, which leads into
			// getdevicedatalistener's follow-up fetches.
			HTTPGetDeviceData mGetDeviceDataTask = new HTTPGetDeviceData(DeviceBasicSettingActivity.this,devicemac);
			mGetDeviceDataTask.setHTTPGetDeviceDataListener(getdevicedatalistener);
			mGetDeviceDataTask.startHTTPGetDeviceData();
		}
		@Override
		public void onHttpRestoreDefaultFailed() {}
	};

	/**
	 * The first data byte is the status. 0 shows the failed dialog, 1 shows the waiting dialog, 3
	 * shows the disconnect dialog, and 4 shows success only after a 1. Other values are ignored.
	 * The caller guarantees a positive reported length before this reads data[0].
	 */
	private void firmwareUpgradeStatusChange(byte[] data) {
		if(data[0] == 0){
			if(upgradewaitdialog != null)
				upgradewaitdialog.dismiss();
			CustomDialog faildialog = new CustomDialog(this);
			faildialog.setTitle(R.string.device_advanced_upgrade_dialog_title);
			faildialog.setMessage(R.string.device_advanced_upgrade_dialog_failed_message);
			faildialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
				@Override
				public void onClick(CustomDialog Dialog) {
					Dialog.dismiss();
				}
			});
			faildialog.setCanceledOnTouchOutside(false);
			faildialog.show();
		} else if(data[0] == 1){
			upgradeflag = true;
			if(upgradewaitdialog != null){
				upgradewaitdialog.setTitle(R.string.device_advanced_upgrade_dialog_title);
				upgradewaitdialog.setWaitProgressBar();
				upgradewaitdialog.setMessage(R.string.device_advanced_upgrade_dialog_waiting_message);
				upgradewaitdialog.setCanceledOnTouchOutside(false);
				upgradewaitdialog.show();
			}
		} else if(data[0] == 3){
			if(upgradewaitdialog != null)
				upgradewaitdialog.dismiss();
			CustomDialog faildialog = new CustomDialog(this);
			faildialog.setTitle(R.string.device_advanced_upgrade_dialog_title);
			faildialog.setMessage(R.string.device_advanced_upgrade_dialog_disconnect_message);
			faildialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
				@Override
				public void onClick(CustomDialog Dialog) {
					Dialog.dismiss();
				}
			});
			faildialog.setCanceledOnTouchOutside(false);
			faildialog.show();
		} else if(data[0] == 4){
			if(upgradeflag){
				upgradeflag = false;
				if(upgradewaitdialog != null)
					upgradewaitdialog.dismiss();
				CustomDialog successdialog = new CustomDialog(this);
				successdialog.setTitle(R.string.device_advanced_upgrade_dialog_title);
				successdialog.setMessage(R.string.device_advanced_upgrade_dialog_success_message);
				successdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
					@Override
					public void onClick(CustomDialog Dialog) {
						Dialog.dismiss();
					}
				});
				successdialog.setCanceledOnTouchOutside(false);
				successdialog.show();
				// After success, command 1031 is sent, then command 262 carrying the current
				// server domain from SystemManager. Each is sent with a repeat count of 3.
				sendcommand.startSendControlCommand(1031, DEVICE_CONTROL_RESEND_TIMES);
				String serverdomain = sysManager.getSharedCurrentServerDomain();
				sendcommand.startSendControlCommandDomain(262, serverdomain, 3);
			}
		}
	}

	/**
	 * Maps the type and project pair to a column of device_version_table and reads that column for
	 * the current account. It returns true only if the stored value is strictly greater than
	 * deviceversioncode. For example, 12 against 11 gives true and 11 against 11 gives false. An
	 * unmapped pair returns false. The database is closed on every path.
	 */
	private boolean checkFirmwareVersion() {
		mdatabase.open();
		String key = null;
		if(devicetype == 1 && deviceproject == 1){
			key = "yet6950_version";
		}else if(devicetype == 1 && deviceproject == 5){
			key = "yet6955_version";
		}else if(devicetype == 1 && deviceproject == 6){
			key = "yet6956_version";
		}else if(devicetype == 1 && deviceproject == 7){
			key = "yet6956_2_version";
		}else if(devicetype == 1 && deviceproject == 8){
			key = "yet6955_2_version";
		}else if(devicetype == 1 && deviceproject == 9){
			key = "yet6956_3_version";
		}else if(devicetype == 1 && deviceproject == 10){
			key = "yet6956_3_s12_version";
		}else if(devicetype == 2 && deviceproject == 1){
			key = "yet866_version";
		}else if(devicetype == 2 && deviceproject == 7){
			key = "yet866_3_version";
		}else if(devicetype == 2 && deviceproject == 4){
			key = "yet868_version";
		}else if(devicetype == 2 && deviceproject == 5){
			key = "yet845_version";
		}else if(devicetype == 2 && deviceproject == 6){
			key = "yet863_version";
		}else if(devicetype == 2 && deviceproject == 8){
			key = "yet6006_version";
		}else if(devicetype == 6 && deviceproject == 1){
			key = "yet6002_version";
		}else if(devicetype == 6 && deviceproject == 2){
			key = "yet6003_version";
		}else if(devicetype == 6 && deviceproject == 3){
			key = "yet6004_version";
		}else if(devicetype == 6 && deviceproject == 4){
			key = "yet6005_version";
		}else if(devicetype == 7 && deviceproject == 3){
			key = "yet401_version";
		}else if(devicetype == 7 && deviceproject == 2){
			key = "yet402_version";
		}else if(devicetype == 7 && deviceproject == 4){
			key = "yet402t_version";
		}else if(devicetype == 7 && deviceproject == 5){
			key = "yetsc403_version";
		}else if(devicetype == 7 && deviceproject == 6){
			key = "yet402jy_version";
		}else if(devicetype == 7 && deviceproject == 1){
			key = "yet404_version";
		}else if(devicetype == 7 && deviceproject == 7){
			key = "yet404_2_version";
		}else if(devicetype == 7 && deviceproject == 8){
			key = "yet404_3_version";
		}else if(devicetype == 7 && deviceproject == 10){
			key = "yet404_3_s36_version";
		}else if(devicetype == 7 && deviceproject == 9){
			key = "yet402_3_version";
		}else if(devicetype == 3 && deviceproject == 1){
			key = "yet846_version";
		}else if(devicetype == 3 && deviceproject == 2){
			key = "yet847_version";
		}else if(devicetype == 4 && deviceproject == 1){
			key = "yet848_version";
		}else if(devicetype == 4 && deviceproject == 2){
			key = "yet858_version";
		}else if(devicetype == 33 && deviceproject == 1){
			key = "yet6200_version";
		}else if(devicetype == 33 && deviceproject == 2){
			key = "yet6201_version";
		}else if(devicetype == 33 && deviceproject == 3){
			key = "yet6202_version";
		}else if(devicetype == 33 && deviceproject == 4){
			key = "yet6203_version";
		}else if(devicetype == 33 && deviceproject == 5){
			key = "yet6204_version";
		}else if(devicetype == 5 && deviceproject == 1){
			key = "yet6131_version";
		}else{
			// Unknown model: the early return also closes the database opened above.
			mdatabase.close();
			return false;
		}
		
		boolean newversion = false;
		Cursor cursor = mdatabase.queryData("device_version_table",key,"user_account",sysManager.getSharedCurrentAccount());
		if(cursor != null && cursor.moveToFirst()){
			if(cursor.getInt(cursor.getColumnIndex(key)) > deviceversioncode)
				newversion = true;
		}
		if(cursor != null) cursor.close();
		mdatabase.close();
		return newversion;
	}

	/**
	 * Scans the whole list, so the last matching MAC wins. With no match the result is 0, the
	 * placeholder entry.
	 */
	private int ipcSelection(String mac){
		int selection = 0;
		for(int index=0;index<ipcmaclist.size();index++){
			if(ipcmaclist.get(index).equals(mac))
				selection = index;
		}
		return selection;
	}
	
	/**
	 * Selection only updates deviceplace. Nothing is saved until the save button sends all fields.
	 */
	private Spinner.OnItemSelectedListener placespinneritemlistener = new Spinner.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			MainDefine.DEBUG_PRINTLN("->place type = "+placetypelist.get(position));
			deviceplace = placetypelist.get(position);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	private Spinner.OnItemSelectedListener pushspinneritemlistener = new Spinner.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			MainDefine.DEBUG_PRINTLN("->push type = "+pushtypelist.get(position));
			// Position equals push value because of how pushtypelist was filled in initView.
			devicepush = pushtypelist.get(position);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	private Spinner.OnItemSelectedListener correlatedipcspinneritemlistener = new Spinner.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			MainDefine.DEBUG_PRINTLN("->ipc name = "+ipcnamelist.get(position));
			// Position 0 stores the empty MAC, which clears the association when saved.
			devicerelatedipc = ipcmaclist.get(position);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	/**
	 * Builds the time request from the phone's clock settings and sends it on the open channel. It
	 * runs only from the IPCAMERA_AUTHORIZED message, after connectTo has created the channel.
	 */
	private void sendToSysTime() {
		_TLV_V_TIMESYNREQ tlvTime = new _TLV_V_TIMESYNREQ();
		getContentResolver();
		boolean is24 = DateFormat.is24HourFormat(getApplicationContext());

		if (is24) {
			// istwelve is 0 for a 24-hour clock and 1 for a 12-hour clock.
			tlvTime.istwelve = (char) 0;
		} else {
			tlvTime.istwelve = (char) 1;
		}

		// ZONE_OFFSET is in milliseconds and excludes daylight saving. The zone is sent in minutes,
		// so every zone fits the short. For example, UTC+10 gives 36000000 / 60000 = 600 minutes.
		tlvTime.zone = (short) (Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 60000);

		TimeZone timezone1 = TimeZone.getDefault();
		// dst is set only while daylight saving is in effect. It is the saving in seconds, so a
		// one-hour saving of 3600000 ms gives 3600.
		if (timezone1.inDaylightTime(new Date(System.currentTimeMillis())))
			tlvTime.dst = timezone1.getDSTSavings() / 1000;

		// Whole seconds since the epoch, plus the millisecond remainder in 0 to 999 in usec. For
		// example, 1700000000123 ms gives sec 1700000000 and usec 123.
		tlvTime.sec = Integer.parseInt("" + System.currentTimeMillis() / 1000);
		tlvTime.usec = Integer.parseInt("" + System.currentTimeMillis() % 1000);

		byte[] timeReq = null;
		try {
			timeReq = tlvTime.serialize();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (timeReq != null) {
			// Sends the serialized request with type 0x03EF. The camera's answer comes back
			// through onIOCtrl as type 1008.
			tmpSettingChannel.sendData(0x03EF, timeReq);
		} else {
			// If serialization failed, the user sees the failure toast at once. The timeout posted
			// by connectTo still remains pending.
			Toast.makeText(DeviceBasicSettingActivity.this, getResources().
					getString(R.string.device_ipcamera_time_synchronization_failed),
					Toast.LENGTH_SHORT).show();
		}
	}
}
