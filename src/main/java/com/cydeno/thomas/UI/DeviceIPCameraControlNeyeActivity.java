package com.cydeno.thomas.UI;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDeleteDevice;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.Interface.HTTPDeleteDeviceListener;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Interface.OnCancelCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Service.WansViewNeyeService;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.Util.NetworkDetector;

import glnk.media.AView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Control screen of a Neye (goolink) IP camera (type 8 project 2), opened from the device lists
 * with device_name and device_mac: plays the camera's live view into an AView in its video window
 * through WansViewNeyeService, and has the edit menu of the other control screens. Basic setting
 * gets the camera's did as ipcamera_player_did for its time sync.
 */
public class DeviceIPCameraControlNeyeActivity extends BaseUI implements View.OnClickListener{

	private Database mdatabase;
	private SystemManager sysManager;
	private TCPBindService ipcamerabindservice;
	private SendControlCommand sendcommand;
	private WansViewNeyeService wansviewneyeservice;

	private ImageButton backbtn;
	private RelativeLayout editbtnlayout;
	private TextView titletext;
	private RelativeLayout videoWindow;
	private AView mVideoView = null;//ipc播放的view
	private PopupWindow popupWindow = null;

	private String devicename;
	private String devicemac;
	private int devicetype = 8;
	private int deviceproject = 2;
	private String ipcdid;//摄像机设备的DID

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
		getLocalDatabase();
	}

	/**
	 * Reads the camera's name, type, project and did from ipcamera_control_device.
	 */
	private void getLocalDatabase() {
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
		refreshDeviceName();
		videoWindow = (RelativeLayout) findViewById(R.id.rl_video_window);
		mVideoView = new AView(this);
		mVideoView.setBackgroundColor(Color.BLACK);
	}

	private void refreshDeviceName() {
		if (devicename != null) {
			titletext.setText(devicename.toUpperCase());
		}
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

	private void showPopUpWindow(View view) {
		View contentview = LayoutInflater.from(DeviceIPCameraControlNeyeActivity.this).inflate(R.layout.layout_device_edit_popwindow, null);
		popupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		LinearLayout space = (LinearLayout) contentview.findViewById(R.id.device_edit_pop_space);
		space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedview) {
				popupWindow.dismiss();
			}
		});
		RelativeLayout basicsetting = (RelativeLayout) contentview.findViewById(R.id.device_edit_pop_basic_setting);
		basicsetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedview) {
				if (sysManager.getSharedAccountType() == 0) {
					Intent intent = new Intent();
					intent.setClass(DeviceIPCameraControlNeyeActivity.this, DeviceBasicSettingActivity.class);
					intent.putExtra("device_mac", devicemac);
					intent.putExtra("device_type", devicetype);
					intent.putExtra("device_project", deviceproject);
					intent.putExtra("ipcamera_player_did", ipcdid);
					startActivityForResult(intent, 115);
				} else if (sysManager.getSharedAccountType() == 1) {
					showNotAllowDialog(R.string.device_list_dialog_not_allow_setting_device);
				}
			}
		});

		// Cameras have no advanced setting screen.
		RelativeLayout advancedsetting = (RelativeLayout) contentview.findViewById(R.id.device_edit_pop_advanced_setting);
		advancedsetting.setBackgroundResource(R.drawable.base_normalcy_button_normal_shape);
		TextView advancedsettingtxt = (TextView) contentview.findViewById(R.id.device_edit_pop_advanced_setting_txt);
		advancedsettingtxt.setTextColor(getResources().getColor(R.color.base_text_disable));

		RelativeLayout deviceinformation = (RelativeLayout) contentview.findViewById(R.id.device_edit_pop_device_information);
		deviceinformation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedview) {
				Intent intent = new Intent();
				intent.setClass(DeviceIPCameraControlNeyeActivity.this, DeviceInformationActivity.class);
				intent.putExtra("device_mac", devicemac);
				intent.putExtra("device_type", devicetype);
				intent.putExtra("device_project", deviceproject);
				startActivityForResult(intent, 116);
			}
		});

		RelativeLayout deletedevice = (RelativeLayout) contentview.findViewById(R.id.device_edit_pop_delete_device);
		deletedevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedview) {
				if (sysManager.getSharedAccountType() == 0) {
					deleteIPCameraDevice();
				} else if (sysManager.getSharedAccountType() == 1) {
					showNotAllowDialog(R.string.device_list_dialog_not_allow_delete_device);
				}
			}
		});
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	private void showNotAllowDialog(int messageid) {
		CustomDialog dialog = new CustomDialog(DeviceIPCameraControlNeyeActivity.this);
		dialog.setTitle(R.string.custom_dialog_warn_title_text);
		dialog.setMessage(messageid);
		dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
			@Override
			public void onClick(CustomDialog dialog) {
				dialog.dismiss();
				popupWindow.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void deleteIPCameraDevice() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.custom_dialog_warn_title_text);
		dialog.setMessage(getResources().getString(R.string.device_list_dialog_delete_device)
				+ devicename + getResources().getString(R.string.device_list_dialog_delete_device_continue));
		dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
			@Override
			public void onClick(CustomDialog dialog) {
				dialog.dismiss();
				// 1. 从服务器删除设备
				HTTPDeleteDevice httpdeletedevice = new HTTPDeleteDevice(DeviceIPCameraControlNeyeActivity.this, devicemac);
				httpdeletedevice.setHTTPDeleteDeviceListener(deletedevicelistener);
				httpdeletedevice.startHTTPDeleteDevice();
			}
		});
		dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener() {
			@Override
			public void onClick(CustomDialog dialog) {
				dialog.dismiss();
				popupWindow.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Basic settings (115) may rename the camera; device information (116) only closes the popup.
		if (requestCode == 115) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			getLocalDatabase();
			refreshDeviceName();
		} else if (requestCode == 116) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}

	private ServiceConnection ipcamerabindserviceconn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TCPBindService.TCPBinderService binder = (TCPBindService.TCPBinderService) service;
			ipcamerabindservice = binder.getService();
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
			wansviewneyeservice.setVideoView(DeviceIPCameraControlNeyeActivity.this, videoWindow, mVideoView, ipcdid, false);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	private HTTPDeleteDeviceListener deletedevicelistener = new HTTPDeleteDeviceListener() {
		@Override
		public void onHttpDeleteDeviceFinish() {
			// 2. 发送删除设备指令
			sendcommand.startSendControlCommand(256, 3);
			// 3. 重新从服务器获取所有设备
			HTTPGetAllDevices httpgetalldevice = new HTTPGetAllDevices(DeviceIPCameraControlNeyeActivity.this);
			httpgetalldevice.setHTTPGetAllDevicesListener(getalldevicelistener);
			httpgetalldevice.startHTTPGetAllDevices(NetworkDetector.getConnectedType(DeviceIPCameraControlNeyeActivity.this));
		}
	};

	private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener() {
		@Override
		public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> listarray) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			finish();
		}

		@Override
		public void onHttpGetAllDevicesNoDevice() {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			finish();
		}

		@Override
		public void onHttpGetAllDevicesFailed() {

		}
	};
}
