/*
 * Reads the method, the main class byte and the device list from the intent once in onCreate, then
 * fills in the message and routes the three buttons in onClick. The device list is never read on
 * this page; it is only handed on to the next screen on retry.
 */
package com.cydeno.thomas.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Failure page of an add method (LanSearchWaitingActivity opens it with add_device_method 3,
 * add_device_type and active_devices): says that adding failed. Try again starts the same method
 * once more with active_devices (method 3 is the LAN search; any other goes back to the method
 * list); back home closes it.
 */
public class AddDeviceFailedActivity extends BaseUI implements View.OnClickListener{

	/**
	 * Defaults to 0 when the extra is absent, and retry treats 0 like any method other than 3.
	 */
	private int adddevicemethod;
	private byte adddevicetype;
	private ArrayList<HashMap<String, Object>> activeDevices;

	private ImageButton backbtn;
	private TextView messagetext;
	private Button retrybtn;
	private Button homebtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_failed);

		adddevicemethod = getIntent().getIntExtra("add_device_method", 0);
		// A missing extra gives 0, which getDeviceTypeName maps to the unknown-type name.
		adddevicetype = getIntent().getByteExtra("add_device_type", (byte) 0);
		// Null when the extra is absent; it is passed on unchanged on retry.
		activeDevices = (ArrayList<HashMap<String,Object>>)getIntent().getSerializableExtra("active_devices");

		initView();
	}

	private void initView(){
		backbtn = (ImageButton)findViewById(R.id.add_device_failed_back_btn);
		backbtn.setOnClickListener(this);
		messagetext = (TextView)findViewById(R.id.add_device_failed_message_text);
		// The type's name string fills the failure message's format argument.
		messagetext.setText(getString(R.string.add_device_failed_message_text, getString(AddDeviceSucceedActivity.getDeviceTypeName(adddevicetype))));
		retrybtn = (Button)findViewById(R.id.add_device_failed_retry_btn);
		retrybtn.setOnClickListener(this);
		homebtn = (Button)findViewById(R.id.add_device_failed_home_btn);
		homebtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_device_failed_retry_btn:
			Intent intent = new Intent();
			if(adddevicemethod == 3){
				intent.setClass(AddDeviceFailedActivity.this, LanSearchWaitingActivity.class);
			} else {
				intent.setClass(AddDeviceFailedActivity.this, AddDeviceMethodActivity.class);
			}
			intent.putExtra("active_devices", activeDevices);
			startActivity(intent);
			// Finishing after starting the retry screen keeps this failure page out of the back
			// stack, so leaving the retry screen does not return here.
			finish();
			break;
		case R.id.add_device_failed_back_btn:
		case R.id.add_device_failed_home_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
