/*
 * Shows one camera's live view and its title, and hosts the shared edit menu. onCreate reads the
 * extras, loads the camera row, builds the views, then binds two services. The TCP service
 * connection creates sendcommand from the loaded type and project. The WansViewService connection
 * starts playback of devicemac into the TouchedView. onDestroy unbinds both, stopping the player
 * first when the camera service had connected.
 */
package com.cydeno.thomas.UI;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.smarteye.WansView.TouchedView;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Service.WansViewService;
import com.cydeno.thomas.TCP.TCPBindService;

/**
 * Control screen of a WansView IP camera (type 8 project 1), opened from the device lists with
 * device_name and device_mac: plays the camera's live view into its TouchedView through
 * WansViewService, and has the edit menu of the other control screens (basic setting, device
 * information, delete; cameras have no advanced setting, so that entry is greyed).
 */
public class DeviceIPCameraControlActivity extends DeviceEditMenuActivity implements View.OnClickListener{

	private Database mdatabase;
	private TCPBindService ipcamerabindservice;
	private WansViewService wansviewservice;

	private ImageButton backbtn;
	private RelativeLayout editbtnlayout;
	private TextView titletext;
	private TouchedView ipcview;


	/**
	 * The order matters: the extras give devicemac for the row lookup, the row gives the name
	 * refreshView shows, and ipcview exists before either service binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_ipcamera_control);

		getIntentExtra();
		initDatabase();
		initSystemManager();
		initView();
		initTCPService();
		initWansViewService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The TCP connection is always unbound, since its bind in onCreate is unconditional; the
		// camera service is stopped and unbound only if its connection set wansviewservice.
		unbindService(ipcamerabindserviceconn);
		if (wansviewservice != null) {
			wansviewservice.stopIPCPlayer(devicemac);
			unbindService(wansviewserviceconnection);
		}
	}

	private void getIntentExtra() {
		Intent intent = getIntent();
		devicename = intent.getStringExtra("device_name");
		// devicemac is the key for both the row lookup and the player, so it must come from the
		// extras before initDatabase runs.
		devicemac = intent.getStringExtra("device_mac");
	}

	private void initDatabase() {
		mdatabase = new Database(DeviceIPCameraControlActivity.this);
		// The camera's type and project until its row tells them.
		devicetype = 8;
		deviceproject = 1;
		getLocalDatabase();
	}

	/**
	 * Reads the camera's name, type and project from ipcamera_control_device.
	 */
	@Override
	protected void getLocalDatabase() {
		// The database is opened and closed around a single query; with no row for devicemac,
		// every field keeps its earlier value.
		mdatabase.open();
		String[] colu = { "name", "type", "project" };
		Cursor cursortemp = mdatabase.queryData("ipcamera_control_device", colu, "mac", devicemac);
		if (cursortemp.moveToFirst()) {
			devicename = cursortemp.getString(cursortemp.getColumnIndex("name"));
			devicetype = cursortemp.getInt(cursortemp.getColumnIndex("type"));
			deviceproject = cursortemp.getInt(cursortemp.getColumnIndex("project"));
		}
		cursortemp.close();
		mdatabase.close();
	}

	private void initSystemManager() {
		sysManager = new SystemManager(this);
	}

	private void initView() {
		backbtn = (ImageButton) findViewById(R.id.device_ipcamera_control_back_btn);
		backbtn.setOnClickListener(this);
		editbtnlayout = (RelativeLayout) findViewById(R.id.device_ipcamera_control_edit_button_layout);
		editbtnlayout.setOnClickListener(this);
		titletext = (TextView) findViewById(R.id.device_ipcamera_control_title);
		// refreshView runs only after titletext is found, because it writes to it.
		refreshView();
		ipcview = (TouchedView) findViewById(R.id.device_ipcamera_control_player_view);
	}

	@Override
	protected void refreshView() {
		// A null name leaves the layout's title in place; otherwise the name is shown in upper
		// case.
		if (devicename != null) {
			titletext.setText(devicename.toUpperCase());
		}
	}

	private void initTCPService() {
		Intent intent = new Intent(DeviceIPCameraControlActivity.this, TCPBindService.class);
		bindService(intent, ipcamerabindserviceconn, BIND_AUTO_CREATE);
	}

	private void initWansViewService() {
		Intent intent = new Intent(DeviceIPCameraControlActivity.this, WansViewService.class);
		bindService(intent, wansviewserviceconnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_ipcamera_control_back_btn:
			finish();
			break;
		case R.id.device_ipcamera_control_edit_button_layout:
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
			// sendcommand captures the type and project as they are at connection time; a later
			// getLocalDatabase does not rebuild it.
			sendcommand = new SendControlCommand(DeviceIPCameraControlActivity.this, devicetype, deviceproject, devicemac, ipcamerabindservice);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	private ServiceConnection wansviewserviceconnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			WansViewService.WansViewServiceBinder binder = (WansViewService.WansViewServiceBinder) service;
			wansviewservice = binder.getService();
			// Playback starts only once the service is bound, and it renders into the view found
			// in initView.
			wansviewservice.startIPCamera(devicemac, ipcview);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
}
