package com.cydeno.thomas.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.cydeno.smarteye.apconfig.CameraAPConfigActivity;
import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ways to add a device, opened from the home screen's add button with active_devices: the LAN
 * search (LanSearchWaitingActivity, which adds what it finds and reads active_devices) and the
 * camera's Wi-Fi setup in AP mode (CameraAPConfigActivity). This screen closes once a way is
 * chosen, so the result pages lead back to the home screen.
 */
public class AddDeviceMethodActivity extends BaseUI implements View.OnClickListener{

	private ArrayList<HashMap<String, Object>> activeDevices;

	private ImageButton backbtn;
	private Button lansearchbtn;
	private Button cameraapbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_method);

		activeDevices = (ArrayList<HashMap<String,Object>>)getIntent().getSerializableExtra("active_devices");

		initView();
	}

	private void initView(){
		backbtn = (ImageButton)findViewById(R.id.add_device_method_back_btn);
		backbtn.setOnClickListener(this);
		lansearchbtn = (Button)findViewById(R.id.add_device_method_lan_search_btn);
		lansearchbtn.setOnClickListener(this);
		cameraapbtn = (Button)findViewById(R.id.add_device_method_camera_ap_btn);
		cameraapbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.add_device_method_lan_search_btn:
			intent.setClass(AddDeviceMethodActivity.this, LanSearchWaitingActivity.class);
			intent.putExtra("active_devices", activeDevices);
			startActivity(intent);
			finish();
			break;
		case R.id.add_device_method_camera_ap_btn:
			intent.setClass(AddDeviceMethodActivity.this, CameraAPConfigActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.add_device_method_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
