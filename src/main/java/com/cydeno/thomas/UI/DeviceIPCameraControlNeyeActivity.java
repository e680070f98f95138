/*
 * Shows one camera's live view through WansViewNeyeService and hosts the shared edit menu, adding
 * the camera's did to the basic setting intent. onCreate reads the extras, loads the row (name,
 * type, project, did), sets the title and creates a black AView, then binds two services. The TCP
 * connection creates sendcommand; the neye connection receives the video window, the AView and the
 * did. onDestroy unbinds the TCP service and, when the neye service had connected, stops it and
 * unbinds it.
 */
package com.cydeno.thomas.UI;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Service.WansViewNeyeService;
import com.cydeno.thomas.TCP.TCPBindService;

import glnk.media.AView;

/**
 * Control screen of a Neye (goolink) IP camera (type 8 project 2), opened from the device lists
 * with device_name and device_mac: plays the camera's live view into an AView in its video window
 * through WansViewNeyeService, and has the edit menu of the other control screens. Basic setting
 * gets the camera's did as ipcamera_player_did for its time sync.
 */
public class DeviceIPCameraControlNeyeActivity extends DeviceEditMenuActivity implements View.OnClickListener{

	private Database mdatabase;
	private TCPBindService ipcamerabindservice;
	private WansViewNeyeService wansviewneyeservice;

	private ImageButton backbtn;
	private RelativeLayout editbtnlayout;
	private TextView titletext;
	private RelativeLayout videoWindow;
	private AView mVideoView = null;//ipc播放的view

	/**
	 * Stays null when no row matches devicemac, and is then passed as null to the service and to
	 * basic setting.
	 */
	private String ipcdid;//摄像机设备的DID

	/**
	 * The row must be loaded before the services bind, because both service connections read
	 * devicetype, deviceproject or ipcdid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_ipcamera_control_neye);

		getIntentExtra();
		initDatabase();
		initSystemManager();
		initView();
		initTCPService();
		initWansViewNeyeService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Always unbound, because the bind in onCreate is unconditional.
		unbindService(ipcamerabindserviceconn);
		// The neye service is stopped before it is unbound.
		if (wansviewneyeservice != null) {
			wansviewneyeservice.stop();
			unbindService(wansviewneyeserviceconnection);
		}
	}

	private void getIntentExtra() {
		Intent intent = getIntent();
		devicename = intent.getStringExtra("device_name");
		devicemac = intent.getStringExtra("device_mac");
	}

	private void initDatabase() {
		mdatabase = new Database(DeviceIPCameraControlNeyeActivity.this);
		// The camera's type and project until its row tells them.
		devicetype = 8;
		deviceproject = 2;
		getLocalDatabase();
	}

	/**
	 * Reads the camera's name, type, project and did from ipcamera_control_device.
	 */
	@Override
	protected void getLocalDatabase() {
		// The query adds the did column; when no row is found, the defaults 8 and 2 stand and
		// ipcdid is left unchanged.
		mdatabase.open();
		String[] colu = { "name", "type", "project", "did" };
		Cursor cursortemp = mdatabase.queryData("ipcamera_control_device", colu, "mac", devicemac);
		if (cursortemp.moveToFirst()) {
			devicename = cursortemp.getString(cursortemp.getColumnIndex("name"));
			devicetype = cursortemp.getInt(cursortemp.getColumnIndex("type"));
			deviceproject = cursortemp.getInt(cursortemp.getColumnIndex("project"));
			ipcdid = cursortemp.getString(cursortemp.getColumnIndex("did"));
		}
		cursortemp.close();
		mdatabase.close();
	}

	private void initSystemManager() {
		sysManager = new SystemManager(this);
	}

	private void initView() {
		backbtn = (ImageButton) findViewById(R.id.device_ipcamera_control_neye_back_btn);
		backbtn.setOnClickListener(this);
		editbtnlayout = (RelativeLayout) findViewById(R.id.device_ipcamera_control_neye_edit_button_layout);
		editbtnlayout.setOnClickListener(this);
		titletext = (TextView) findViewById(R.id.device_ipcamera_control_neye_title);
		refreshView();
		videoWindow = (RelativeLayout) findViewById(R.id.rl_video_window);
		// The AView is created in code rather than found in the layout; it is handed to the neye
		// service together with videoWindow when that service connects.
		mVideoView = new AView(this);
		mVideoView.setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void refreshView() {
		// A null name leaves the layout's title in place.
		if (devicename != null) {
			titletext.setText(devicename.toUpperCase());
		}
	}

	@Override
	protected void putBasicSettingExtras(Intent intent) {
		intent.putExtra("ipcamera_player_did", ipcdid);
	}

	private void initTCPService() {
		Intent intent = new Intent(DeviceIPCameraControlNeyeActivity.this, TCPBindService.class);
		bindService(intent, ipcamerabindserviceconn, BIND_AUTO_CREATE);
	}

	private void initWansViewNeyeService() {
		Intent intent = new Intent(DeviceIPCameraControlNeyeActivity.this, WansViewNeyeService.class);
		bindService(intent, wansviewneyeserviceconnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_ipcamera_control_neye_back_btn:
			finish();
			break;
		case R.id.device_ipcamera_control_neye_edit_button_layout:
			showPopUpWindow(v);
			break;
		default:
			break;
		}
	}

	private ServiceConnection ipcamerabindserviceconn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TCPBindService.TCPBinderService binder = (TCPBindService.TCPBinderService) service;
			ipcamerabindservice = binder.getService();
			// sendcommand captures the type and project as they are at connection time.
			sendcommand = new SendControlCommand(DeviceIPCameraControlNeyeActivity.this, devicetype, deviceproject, devicemac, ipcamerabindservice);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	private ServiceConnection wansviewneyeserviceconnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			WansViewNeyeService.WansViewServiceBinder binder = (WansViewNeyeService.WansViewServiceBinder) service;
			wansviewneyeservice = binder.getService();
			// Uses the did read in getLocalDatabase, which onCreate runs before the bind.
			wansviewneyeservice.setVideoView(DeviceIPCameraControlNeyeActivity.this, videoWindow, mVideoView, ipcdid, false);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
}
