/*
 * Shows and changes one switch device's operating mode and remote-control learning, for the device
 * whose MAC address arrives in the launching intent. Its row in the local "switch_control_device"
 * table supplies project, set method and mode, which decide which radio buttons and learning
 * buttons are shown, enabled and checked. Commands go out through a SendControlCommand that exists
 * only after the bound TCP service connects, so user input is ignored until then. Broadcasts and
 * incoming TCP packets each reload the row and redraw the settings, while the refreshingmode flag
 * keeps those redraws from being sent back to the device as new mode commands.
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
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPGetDeviceData;
import com.cydeno.thomas.Interface.HTTPGetDeviceDataListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.ReceiveDataManager;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.R;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * Handles both button clicks and radio-group changes itself, so every control in the layout is
 * wired to this one instance.
 */
public class DeviceSwitchAdvancedActivity extends BaseUI implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener{
	
	private ImageButton backbtn;
	private RelativeLayout learningalllayout;
	private Button learningallbtn;
	/** 设备设置功能启用 */
	private RadioGroup modegroup;
	private RadioButton momentaryradiobtn;
	private RadioButton toggleradiobtn;
	private RadioButton latchedradiobtn;
	private RadioButton momentarytoggleradiobtn;
	
	/** 设备学习通道 */
	private LinearLayout learningchlayout;
	private LinearLayout topchannellayout;
	private LinearLayout bottomchannellayout;
	private Button channel1btn;
	private Button channel2btn;
	private Button channel3btn;
	private Button channel4btn;

	/**
	 * Copy of the device's database row, filled by getLocalDatabase; if no row matches devicemac,
	 * each field keeps its previous value, which is zero or null on the first load.
	 */
	private int deviceonline;
	private String deviceip;
	private String devicemac;
	private String devicename;
	private int devicetype;
	private int deviceproject;
	private int devicesetmethod;
	private int devicemode;
	
	private Database mdatabase;
	private ReceiveDataManager rcvdatamanager;
	private SendControlCommand sendcommand;
	/**
	 * True only while refreshDeviceMode is checking radios from stored data, so onCheckedChanged
	 * skips sending; without it, each redraw that changes the checked radio would send a mode
	 * command to the device.
	 */
	private boolean refreshingmode = false;
	
	private TCPBindService switchbindservice;
	
	/**
	 * Lets the "set by hardware" warning appear at most once per activity instance, even though
	 * refreshSetMethod runs on every broadcast and matching TCP packet.
	 */
	private boolean showsettingdialog = true;
	
	/**
	 * A command-6 TCP packet whose data length equals this value carries only a result, so device
	 * data is fetched again over HTTP; longer packets carry an embedded UDP package that is parsed
	 * directly.
	 */
	public static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;
	
	private ServiceConnection switchbindserviceconn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only for the binder returned by TCPBindService, which is the service
			// this connection is bound to in initTCPService.
			TCPBindService.TCPBinderService switchbinderservice = (TCPBindService.TCPBinderService)service;
			
			switchbindservice = switchbinderservice.getService();
			// The sender is built after switchbindservice is assigned, so it receives a non-null
			// service; until this callback runs, sendcommand stays null and onClick and
			// onCheckedChanged return early.
			switchbindservice.setTCPServiceListener(tcpserverlistener);
			
			// 初始化数据发送
			initSendControlCommand();
		}
	};
	
	private BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The three actions match the ones registered in initBroadcastReceiver; for a settings
			// update the row is already stored, so it only needs reloading and redrawing.
			if (action.equals("udp_monitor_receive_setting_status")) {
				getLocalDatabase();
				refreshDeviceSettings();
			}
			else if (action.equals("udp_monitor_receive_scan_information")) {
				mdatabase.open();
				Cursor cursor = mdatabase.queryData("switch_control_device", "online", "mac", devicemac);
				// If no row matches, deviceonline keeps its old value; getLocalDatabase below
				// reads the online column again along with the rest of the row.
				if (cursor.moveToFirst()) {
					deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				}
				cursor.close();
				mdatabase.close();
				
				// Null until the TCP service connects, so broadcasts arriving earlier still reload
				// the row but skip the network refresh.
				if (sendcommand != null)
					sendcommand.refreshNetworkStatus();
				getLocalDatabase();
				refreshDeviceSettings();
			}
			else if (action.equals("check_network_status_change")) {
				mdatabase.open();
				Cursor cursor = mdatabase.queryData("switch_control_device", "online", "mac", devicemac);
				if (cursor.moveToFirst()) {
					deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
				}
				cursor.close();
				mdatabase.close();
				
				if (sendcommand != null)
					sendcommand.refreshNetworkStatus();
				
				getLocalDatabase();
				refreshDeviceSettings();
				
				// Missing extras default to 0, so no toast appears; with status -1 a toast needs
				// num of at least 3, e.g. num 2 shows nothing and num 3 shows it.
				int networkstatus = intent.getIntExtra("network_status", 0);
				int num = intent.getIntExtra("num_", 0);
				if (networkstatus == -1) {
					if (num >= 3)
					MainDefine.toastNoNetwork(DeviceSwitchAdvancedActivity.this);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getIntentExtra must run first because the database query keys on devicemac, and
		// initDatabase must run before initView because the layout and settings refresh read
		// deviceproject, devicesetmethod and devicemode.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_switch_advanced);
		
		getIntentExtra();
		initDatabase();
		initReceiveDataManager();
		initTCPService();
		initBroadcastReceiver();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the bindService in initTCPService and the registerReceiver in
		// initBroadcastReceiver.
		unbindService(switchbindserviceconn);
		
		unregisterReceiver(monitorReceiveBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		// The back button works at any time; every other click is dropped until the service
		// connection has created sendcommand.
		if (sendcommand == null && v.getId() != R.id.device_switch_advanced_back_btn) return;
		switch (v.getId()) {
		case R.id.device_switch_advanced_back_btn :
			finish();
			break;
		case R.id.device_switch_advanced_remote_control_learning_all_btn :
			// Learning uses command 528 with byte 0 for all channels or 1 to 4 for a single
			// channel, and the same third argument of 3 on every call.
			sendcommand.startSendControlCommand(528, (byte)0, 3);
			break;
		case R.id.device_switch_advanced_remote_control_learning_channel1_btn :
			sendcommand.startSendControlCommand(528, (byte)1, 3);
			break;
		case R.id.device_switch_advanced_remote_control_learning_channel2_btn :
			sendcommand.startSendControlCommand(528, (byte)2, 3);
			break;
		case R.id.device_switch_advanced_remote_control_learning_channel3_btn :
			sendcommand.startSendControlCommand(528, (byte)3, 3);
			break;
		case R.id.device_switch_advanced_remote_control_learning_channel4_btn :
			sendcommand.startSendControlCommand(528, (byte)4, 3);
			break;
		default :
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The data byte for command 776 matches the devicemode values refreshDeviceMode checks: 1,
		// 2, 3 and 4 select the momentary, toggle, latched and fourth radio respectively.
		if (sendcommand == null || refreshingmode) return;
		switch (checkedId) {
		case R.id.device_switch_advanced_momentary_mode_radio :
			sendcommand.startSendControlCommand(776, (byte)1, 3);
			break;
		case R.id.device_switch_advanced_toggle_mode_radio :
			sendcommand.startSendControlCommand(776, (byte)2, 3);
			break;
		case R.id.device_switch_advanced_latched_mode_radio :
			sendcommand.startSendControlCommand(776, (byte)3, 3);
			break;
		case R.id.device_switch_advanced_momentary_toggle_mode_radio :
			sendcommand.startSendControlCommand(776, (byte)4, 3);
			break;
		default :
			break;
		}
	}
	
	private void initView() {
		backbtn = (ImageButton) findViewById(R.id.device_switch_advanced_back_btn);
		if (backbtn != null)
		backbtn.setOnClickListener(this);
		
		// 设备模式设置
		modegroup = (RadioGroup) findViewById(R.id.device_switch_advanced_set_device_mode_radio_group);
		momentaryradiobtn = (RadioButton) findViewById(R.id.device_switch_advanced_momentary_mode_radio);
		toggleradiobtn = (RadioButton) findViewById(R.id.device_switch_advanced_toggle_mode_radio);
		latchedradiobtn = (RadioButton) findViewById(R.id.device_switch_advanced_latched_mode_radio);
		momentarytoggleradiobtn = (RadioButton) findViewById(R.id.device_switch_advanced_momentary_toggle_mode_radio);
		
		// 遥控学习
		learningalllayout = (RelativeLayout) findViewById(R.id.device_switch_advanced_remote_control_learning_all_layout);
		learningallbtn = (Button) findViewById(R.id.device_switch_advanced_remote_control_learning_all_btn);
		if (learningallbtn != null)
		learningallbtn.setOnClickListener(this);
		
		// 遥控学习通道
		learningchlayout = (LinearLayout) findViewById(R.id.device_switch_advanced_remote_control_learning_channel_layout);
		topchannellayout = (LinearLayout) findViewById(R.id.device_switch_advanced_remote_control_learning_top_channel_layout);
		bottomchannellayout = (LinearLayout) findViewById(R.id.device_switch_advanced_remote_control_learning_bottom_channel_layout);
		channel1btn = (Button) findViewById(R.id.device_switch_advanced_remote_control_learning_channel1_btn);
		channel2btn = (Button) findViewById(R.id.device_switch_advanced_remote_control_learning_channel2_btn);
		channel3btn = (Button) findViewById(R.id.device_switch_advanced_remote_control_learning_channel3_btn);
		channel4btn = (Button) findViewById(R.id.device_switch_advanced_remote_control_learning_channel4_btn);
		if (channel1btn != null)
		channel1btn.setOnClickListener(this);
		if (channel2btn != null)
		channel2btn.setOnClickListener(this);
		if (channel3btn != null)
		channel3btn.setOnClickListener(this);
		if (channel4btn != null)
		channel4btn.setOnClickListener(this);
		
		// The group listener is attached only after the first refresh, so checking the stored mode
		// here never reaches onCheckedChanged.
		refreshDeviceSettings();
		initLearningButtonLayout();
		
		if (modegroup != null)
		modegroup.setOnCheckedChangeListener(DeviceSwitchAdvancedActivity.this);
	}
	
	private void getIntentExtra() {
		Intent intent = getIntent();
		devicemac = intent.getStringExtra("device_mac");
		// Defaults to 0x2 if the intent lacks it; getLocalDatabase overwrites it when a row for
		// the MAC exists.
		devicetype = intent.getIntExtra("device_type", 0x2);
	}
	
	private void initDatabase() {
		mdatabase = new Database(this);
		
		getLocalDatabase();
	}
	
	private void getLocalDatabase() {
		mdatabase.open();
		
		Cursor c = null;
		// Only some of the selected columns are copied into fields; a null cursor or empty result
		// leaves every field unchanged.
		String[] selectList = new String[]{"name", "type", "project", "place", "ip", "online", "set_method", "mode", "status1", "status2", "status3", "status4"};
		c = mdatabase.queryData("switch_control_device", selectList, "mac", devicemac);
		if (c != null && c.moveToFirst()) {
			devicename = c.getString(c.getColumnIndex("name"));
			devicetype = c.getInt(c.getColumnIndex("type"));
			deviceproject = c.getInt(c.getColumnIndex("project"));
			deviceip = c.getString(c.getColumnIndex("ip"));
			deviceonline = c.getInt(c.getColumnIndex("online"));
			devicesetmethod = c.getInt(c.getColumnIndex("set_method"));
			devicemode = c.getInt(c.getColumnIndex("mode"));
		}
		if (c != null)
			c.close();
		
		mdatabase.close();
	}
	
	private void initReceiveDataManager() {
		rcvdatamanager = new ReceiveDataManager(this);
	}
	
	private void initSendControlCommand() {
		// devicetype and deviceproject are passed as values at this moment, so later row reloads
		// do not change what the sender was built with.
		sendcommand = new SendControlCommand(this, devicetype, deviceproject, devicemac, switchbindservice);
		sendcommand.setSendControlCommandListener(sendcommandlistener);
	}
	
	private void initTCPService() {
		Intent switchbindserviceintent = new Intent(this, TCPBindService.class);
		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected is called later, not
		// during this call.
		bindService(switchbindserviceintent, switchbindserviceconn, Context.BIND_AUTO_CREATE);
	}
	
	private void initBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("udp_monitor_receive_setting_status");
		filter.addAction("check_network_status_change");
		filter.addAction("udp_monitor_receive_scan_information");
		
		registerReceiver(monitorReceiveBroadcastReceiver, filter);
	}
	
	private void initLearningButtonLayout() {
		// Projects 7 and 9 show the top channel row plus momentary and toggle; 8 shows both rows
		// and all four modes; 10 shows both rows with toggle and the fourth radio relabelled; any
		// other project shows the single learn-all button. This runs only from initView, so a
		// later change of deviceproject does not re-layout.
		if (deviceproject == 7 || deviceproject == 9) {
			learningalllayout.setVisibility(View.GONE);
			learningchlayout.setVisibility(View.VISIBLE);
			topchannellayout.setVisibility(View.VISIBLE);
			bottomchannellayout.setVisibility(View.GONE);
			
			momentaryradiobtn.setVisibility(View.VISIBLE);
			toggleradiobtn.setVisibility(View.VISIBLE);
			latchedradiobtn.setVisibility(View.GONE);
			momentarytoggleradiobtn.setVisibility(View.GONE);
		}
		else if (deviceproject == 8) {
			learningalllayout.setVisibility(View.GONE);
			learningchlayout.setVisibility(View.VISIBLE);
			topchannellayout.setVisibility(View.VISIBLE);
			bottomchannellayout.setVisibility(View.VISIBLE);
			
			momentaryradiobtn.setVisibility(View.VISIBLE);
			toggleradiobtn.setVisibility(View.VISIBLE);
			latchedradiobtn.setVisibility(View.VISIBLE);
			momentarytoggleradiobtn.setVisibility(View.VISIBLE);
			momentarytoggleradiobtn.setText(getResources().getString(R.string.device_switch_advanced_momentary_toggle_mode_radio_text));
		}
		else if (deviceproject == 10) {
			learningalllayout.setVisibility(View.GONE);
			learningchlayout.setVisibility(View.VISIBLE);
			topchannellayout.setVisibility(View.VISIBLE);
			bottomchannellayout.setVisibility(View.VISIBLE);
			
			momentaryradiobtn.setVisibility(View.GONE);
			toggleradiobtn.setVisibility(View.VISIBLE);
			latchedradiobtn.setVisibility(View.GONE);
			momentarytoggleradiobtn.setVisibility(View.VISIBLE);
			momentarytoggleradiobtn.setText(getResources().getString(R.string.device_switch_advanced_toggle_latched_mode_radio_text));
		}
		else {
			learningalllayout.setVisibility(View.VISIBLE);
			learningchlayout.setVisibility(View.GONE);
		}
	}
	
	private void refreshDeviceSettings() {
		refreshSetMethod();
		refreshDeviceMode();
	}
	
	private void refreshSetMethod() {
		// Only projects 7 to 10 are affected: set method 0 disables all four radios and warns
		// once, 1 enables them, and any other value leaves them as they are.
		if (deviceproject == 7 || 
				deviceproject == 8 || 
				deviceproject == 9 ||
				deviceproject == 10) {
			switch (devicesetmethod) {
			case 0 :
				momentaryradiobtn.setEnabled(false);
				toggleradiobtn.setEnabled(false);
				latchedradiobtn.setEnabled(false);
				momentarytoggleradiobtn.setEnabled(false);
				
				if (showsettingdialog) {
					CustomDialog customDialog = new CustomDialog(DeviceSwitchAdvancedActivity.this);
	        		customDialog.setTitle(R.string.custom_dialog_warn_title_text);
	        		customDialog.setMessage(R.string.device_switch_advanced_dialog_settings_by_hardware);
	        		customDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
						
						@Override
						public void onClick(CustomDialog dialog) {
							dialog.dismiss();
						}
					});
	        		customDialog.setCanceledOnTouchOutside(false);
	        		customDialog.show();
	        		
	        		// Cleared after the first display, so later refreshes still disable the radios
	        		// but do not stack more dialogs.
	        		showsettingdialog = false;
				}
				break;
			case 1 :
				momentaryradiobtn.setEnabled(true);
				toggleradiobtn.setEnabled(true);
				latchedradiobtn.setEnabled(true);
				momentarytoggleradiobtn.setEnabled(true);
				break;
			default :
				break;
			}
		}
	}
	
	private void refreshDeviceMode() {
		// Set before any setChecked call and cleared after all of them, so every listener call
		// triggered in between is ignored.
		refreshingmode = true;
		if (deviceproject == 7 || deviceproject == 9) {
			// For projects 7 and 9 only modes 1 and 2 have a visible radio; any other mode leaves
			// the current check untouched.
			switch (devicemode) {
			case 0x01 :
				momentaryradiobtn.setChecked(true);
				break;
			case 0x02 :
				toggleradiobtn.setChecked(true);
				break;
			default :
				break;
			}
		}
		else if (deviceproject == 8) {
			switch (devicemode) {
			case 0x01 :
				momentaryradiobtn.setChecked(true);
				break;
			case 0x02 :
				toggleradiobtn.setChecked(true);
				break;
			case 0x03 :
				latchedradiobtn.setChecked(true);
				break;
			case 0x04 :
				momentarytoggleradiobtn.setChecked(true);
				break;
			default :
				break;
			}
		}
		else if (deviceproject == 10) {
			switch (devicemode) {
			// Project 10 shows only the toggle and fourth radios, so only modes 2 and 4 are
			// mapped; mode 4 checks the relabelled fourth radio.
			case 0x02 :
				toggleradiobtn.setChecked(true);
				break;
			case 0x04 :
				momentarytoggleradiobtn.setChecked(true);
				break;
			default :
				break;
			}
		}
		refreshingmode = false;
	}
	
	private TCPServiceListener tcpserverlistener = new TCPServiceListener() {

		@Override
		public void TCPReceiveData(TCPPackageParse parse) {
			// Only command 6 is handled; every other TCP command is ignored here.
			switch (parse.getCommand()) {
			case 6 :
				if (parse.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH) {
					/** 仅返回结果时，通过HTTP重新获取设备数据 */
					HTTPGetDeviceData httpGetDeviceData = new HTTPGetDeviceData(DeviceSwitchAdvancedActivity.this, devicemac);
					httpGetDeviceData.setHTTPGetDeviceDataListener(getdevicedatalistener);
					httpGetDeviceData.startHTTPGetDeviceData();
				}
				else if (parse.getDatalength() > REMOTE_RESPONSE_RESULT_LENGTH) {
					// The embedded UDP command decides which part is stored: 8704 redraws set
					// method and mode, 8712 only mode, 8713 only set method. Nothing is reloaded
					// unless the matching update method returns true.
					int udpcmd = parse.getUDPPackageData().getCommand();
					switch (udpcmd) {
					case 8704 :
						if (rcvdatamanager.updateSettingToDatabase(null, parse.getUDPPackageData())) {
							getLocalDatabase();
							refreshDeviceSettings();
						}
						break;
					case 8712 :
						if (rcvdatamanager.updateDeviceModeToDatabase(null, parse.getUDPPackageData())) {
							getLocalDatabase();
							refreshDeviceMode();
						}
						break;
					case 8713 :
						if (rcvdatamanager.updateSetMethodToDatabase(null, parse.getUDPPackageData())) {
							getLocalDatabase();
							refreshSetMethod();
						}
						break;
					default :break;
					}
				}
				break;
			default :break;
			}
		}

		@Override
		public void TCPReceiveTimeout() {
		}
	};
	
	/**
	 * Command outcomes do not change the screen through this listener; the displayed settings
	 * change only when a broadcast or TCP packet brings a reloaded row.
	 */
	private SendControlCommandListener sendcommandlistener = new SendControlCommandListener() {
		
		@Override
		public void SendRemoteCommand() {
			
		}
		
		@Override
		public void SendCommandTimeout() {
			
		}
		
		@Override
		public void SendCommandSuccess(UDPPackageParse parse) {
			
		}
	};
	
	/**
	 * The screen is not redrawn from these callbacks; after an HTTP fetch, the settings change
	 * only when a later broadcast or TCP packet reloads the row.
	 */
	private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {
		
		@Override
		public void onHttpGetDeviceDataSuccess() {
		}
		
		@Override
		public void onHttpGetDeviceDataFailed() {
			
		}
	};
}
