/*
 * Runs the control screen for one four-channel switch device, picked by the MAC in the launching
 * intent. It loads that device's row from the local database and draws the per-channel on/off
 * images, the mode label, the Wi-Fi strength and, when a camera is linked, a live camera view.
 * Button touches become control commands through a SendControlCommand object. That object exists
 * only after the TCP service binds, so until then every touch and every click except Back is
 * ignored. Fresh state comes from a background polling thread, TCP replies, HTTP fetches and local
 * broadcasts, and these paths reload the row with getLocalDatabase before redrawing. HTTP results
 * reach the main thread through the handler, and a popup menu opens settings, information and
 * delete flows whose results reload the state.
 */
package com.cydeno.thomas.UI;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.smarteye.WansView.TouchedView;
import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPDeleteDevice;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.HTTP.HTTPGetDeviceData;
import com.cydeno.thomas.Interface.HTTPDeleteDeviceListener;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Interface.HTTPGetDeviceDataListener;
import com.cydeno.thomas.Interface.OnCancelCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.ReceiveDataManager;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Service.WansViewNeyeService;
import com.cydeno.thomas.Service.WansViewService;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.UDP.UDPPackageParse;
import com.cydeno.thomas.Util.NetworkDetector;

import glnk.media.AView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click listener for Back and the edit menu, and as its own touch listener for the
 * four switch buttons, so both callbacks dispatch on the view id.
 */
public class DeviceSwitchControlNewS36Activity extends BaseUI implements View.OnClickListener,View.OnTouchListener{
    private ImageButton backbtn;
    private RelativeLayout editbtnlayout;
    
    private TextView modetext;
    
    /**
     * The four channel views run first to fourth, matching devicestatus1 to devicestatus4 and the
     * channel bytes FIRST_SWITCH to FOURTH_SWITCH.
     */
    private RelativeLayout firstswitchstatuslayout,secondswitchstatuslayout,thirdswitchstatuslayout,fourthswitchstatuslayout;
    private ImageView firstswitchstatus,secondswitchstatus,thirdswitchstatus,fourthswitchstatus;
    private TextView firstswitchstatustxt,secondswitchstatustxt,thirdswitchstatustxt,fourthswitchstatustxt;
    /**
     * Shows the LED-on image while any switch button is held and the LED-off image after release
     * or cancel.
     */
    private ImageView switchledstatus;
    private ImageButton firstswitchbtn,secondswitchbtn,thirdswitchbtn,fourthswitchbtn;
    private ImageView rssiimage;
    private RelativeLayout ipclayout;
    /**
     * Player surface used when the linked camera is type 8, project 1; it is handed to
     * WansViewService.startIPCamera.
     */
    private TouchedView ipcview;
    /**
     * Container shown for type 8, project 2 cameras; WansViewNeyeService receives it together with
     * mVideoView.
     */
    private RelativeLayout videoWindow;    
    //EYE IPC
    private String ipcdid;
    private AView mVideoView = null;  
    
    private RelativeLayout imagelayout;
    private ImageView newlabel;
    
    private ReceiveDataManager rcvdatamanager;
    private SendControlCommand sendcommand;
    private SystemManager sysManager;
    
    private String deviceip;
    private String devicemac;
    private String devicename;
    /**
     * Mode value from the database; it selects the commands in onTouch and the label in
     * refreshDeviceMode, and becomes the first byte of controldata.
     */
    private int devicemode;
    private int devicetype;
    private int deviceerpoject;
    /**
     * Channel states where 0 shows the off image and 1 the on image; in modes 2 and 4 they also
     * decide between commands 512 and 513.
     */
    private int devicestatus1;
    private int devicestatus2;
    private int devicestatus3;
    private int devicestatus4;
    /**
     * Stored as an int but read as a signed byte in refreshWifiRssi.
     */
    private int devicerssi;
    /**
     * MAC of the linked camera; an empty string means no camera, and then the static image layout
     * is shown instead of the camera layout.
     */
    private String devicerelatedipc;
    /**
     * Decides which branch the polling thread takes, and through onoffrefreshflag whether the
     * device counts as being in state 1.
     */
    private int deviceonline;
    /**
     * Firmware version code of the device, compared with the per-account server version in
     * checkFirmwareVersion.
     */
    private int deviceversioncode;
    /**
     * MAC of the camera currently playing; a player for a different MAC is stopped before the
     * linked camera starts.
     */
    private String playingipcmac;
    private TextView titletxt;
        
    private DeviceSwitchControlHandler switchcontrolhandler;
    /**
     * Volatile because the polling thread reads it in its loop while onDestroy clears it on the
     * main thread.
     */
    private volatile boolean statusrefreshflag=false;        
    private boolean onoffrefreshflag=false;    
    /**
     * Set when a TCP reply has already written fresh status to the database; the polling thread
     * clears it once and skips that round's HTTP fetch.
     */
    private boolean skiphttprefreshflag=false;
    /**
     * True between onResume and onPause; the polling thread sends nothing while it is false.
     */
    private boolean isactive;
    
    private LinearLayout abovebtnlayout, belowbtnlayout;
    /**
     * Rebuilt on each switch-button touch as two bytes: the mode and then the channel number.
     */
    private byte[] controldata;
    
    private Database mdatabase;
    
    /**
     * Kept as a field so dialogs, activity results and the delete flow can dismiss the menu that
     * is open.
     */
    private PopupWindow popupWindow=null;
    
    /**
     * Channel numbers sent as the second byte of controldata.
     */
    public final static byte FIRST_SWITCH=0x01;
    public final static byte SECOND_SWITCH=0x02;
    public final static byte THIRD_SWITCH=0x03;    
    public final static byte FOURTH_SWITCH=0x04;
    
    private TCPBindService switchbindservice;
    private WansViewNeyeService wansviewneyeservice;
    private WansViewService wansviewservice;
    
    /**
     * True while a switch button is held, so the polling thread does not send a status request
     * between press and release.
     */
    private boolean isTouch = false;
    /**
     * Defaults used when no camera row is found, which lead initIpcService to the WansViewService
     * path.
     */
    private int ipcType = 8;
    private int ipcProject = 1;
    /**
     * Reused in two places: a TCP reply of this length (1) triggers an HTTP fetch, and control
     * payloads are this length plus one (2 bytes).
     */
    public static final int REMOTE_RESPONSE_RESULT_LENGTH=1;
    
    /**
     * Indexed by devicemode minus one for modes 1 to 5; for example devicemode 3 selects index 2,
     * the mode-3 string.
     */
    private int[] strmode = {R.string.device_switch_control_switch_mode1, 
    						 R.string.device_switch_control_switch_mode2,
    						 R.string.device_switch_control_switch_mode3,
    						 R.string.device_switch_advanced_toggle_latched_mode_radio_text,
    						 R.string.device_switch_control_switch_mode5};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_switch_control_new_s36);
        getIntentExtra();
        initHandler();
        initDatabase();
        initIpcType();
        initSystemManager();
        initReceiveDataManager();
        initView();
        initTCPService();
        initIpcService();
        initBroadcastReceiver();
        initStatusRefreshThread();        
    }

	/**
	 * Looks up the linked camera by MAC and copies its type, project and did; with no linked MAC
	 * or no matching row, the earlier values (defaults 8 and 1 on first call) stay.
	 */
	private void initIpcType() {
		if(devicerelatedipc != null){
        	mdatabase.open();
        	// Several columns are requested, but only type, project and did are read here.
        	String param[] = {"name","type","project",
        			"place","ip","status","did",
        			"username","password","online","push",
        			"rssi","rssid","software_version", "version_code"};
        	Cursor ipccursor = mdatabase.queryData("ipcamera_control_device",param,
        			"mac",devicerelatedipc);
        	if(ipccursor.moveToFirst()){
        		ipcType = ipccursor.getInt(ipccursor.getColumnIndex("type"));
        		ipcProject = ipccursor.getInt(ipccursor.getColumnIndex("project"));
        		ipcdid = ipccursor.getString(ipccursor.getColumnIndex("did"));
        	}
        	mdatabase.close();
        }
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        stopStatusRefreshThread();
        unbindService(switchbindserviceconn);
        if(wansviewservice!=null)
        	unbindService(wansviewserviceconnection);
        if(wansviewneyeservice != null){
        	wansviewneyeservice.stop();
        	unbindService(wansviewneyeserviceconnection);
        }
        unregisterReceiver(switchReceiveBroadcastReceiver);

    }
    
    @Override
    public void onPause(){
        super.onPause();
        isactive=false;
    }
    @Override 
    public void onResume(){
        super.onResume();
        isactive=true;
        if(switchbindservice!=null){
        	switchbindservice.setTCPServiceListener(sendremotecontrollistener);
        }
    }

    /**
     * Chooses the camera service by the linked camera's type and project. Type 8 with project 1
     * uses the TouchedView and WansViewService, type 8 with project 2 uses the video window and
     * WansViewNeyeService, and any other pair binds neither. It runs again after basic settings,
     * so an existing binding is released before binding anew.
     */
    private void initIpcService() {
    	if(ipcType == 8 && ipcProject == 1){
			ipcview.setVisibility(View.VISIBLE);
			videoWindow.setVisibility(View.GONE);
			if(wansviewservice != null )
				unbindService(wansviewserviceconnection);
			initWansViewService();
		}else if(ipcType == 8 && ipcProject == 2){
			ipcview.setVisibility(View.GONE);
			videoWindow.setVisibility(View.VISIBLE);
			if(wansviewneyeservice != null ){
				wansviewneyeservice.stop();
				unbindService(wansviewneyeserviceconnection);
			}
			initWansViewNeyeService();
		}
	}

	@Override
    public void onClick(View v) {
      if(sendcommand==null && v.getId()!=R.id.device_switch_control_back_btn) return;
      switch(v.getId()){
      	case R.id.device_switch_control_back_btn:
            finish();
            break;
        case R.id.device_switch_control_edit_button_layout:
        	startPopUpWindow();
            break;
        }  
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(sendcommand==null) return false;
        switch(v.getId()){
        case R.id.device_switch_control_first_switch_button:
            // Array length is REMOTE_RESPONSE_RESULT_LENGTH + 1 = 2, so index 0 holds the mode and
            // index 1 the channel.
            controldata=new byte[REMOTE_RESPONSE_RESULT_LENGTH+1];
            controldata[0]=(byte)devicemode;
            controldata[1]=FIRST_SWITCH;
            if(event.getAction()==MotionEvent.ACTION_DOWN){   
            	isTouch = true;
            	switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
                // For channel 1 in mode 2 or 4, status 1 sends 512 and any other status sends 513,
                // each with the payload and a count argument of 3.
                if(devicemode==2||devicemode==4){
                    if(devicestatus1==1) {
                    	sendcommand.startSendControlCommand(512, controldata, 3);
                    } else {
                    	sendcommand.startSendControlCommand(513, controldata, 3);
                    }
                }else if(devicemode==0){
                	// Mode 0 sends 258 without a payload on both press and release, so one tap
                	// produces two sends.
                	sendcommand.startSendControlCommand(258, 3);
                }
            } else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){       
            	isTouch = false;
            	switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
                if(devicemode==0){
                	sendcommand.startSendControlCommand(258, 3);
                }
            }
            break;
        case R.id.device_switch_control_second_switch_button:
            controldata=new byte[REMOTE_RESPONSE_RESULT_LENGTH+1];
            controldata[0]=(byte)devicemode;
            controldata[1]=SECOND_SWITCH;
            if(event.getAction()==MotionEvent.ACTION_DOWN){
            	isTouch = true;
            	switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
                if(devicemode==2||devicemode==4){
                    if(devicestatus2==1) {
                    	sendcommand.startSendControlCommand(512, controldata, 3);
                    } else {
                    	sendcommand.startSendControlCommand(513, controldata, 3);
                    }
                }else if(devicemode==0){
                	sendcommand.startSendControlCommand(258, 3);
                }
            } else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
            	isTouch = false;
            	switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
                if(devicemode==0){
                	sendcommand.startSendControlCommand(258, 3);
                }
            }
            break;
        case R.id.device_switch_control_third_switch_button:
            controldata=new byte[REMOTE_RESPONSE_RESULT_LENGTH+1];
            controldata[0]=(byte)devicemode;
            controldata[1]=THIRD_SWITCH;
            if(event.getAction()==MotionEvent.ACTION_DOWN){
            	isTouch = true;
                switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
                // Channels 3 and 4 differ from 1 and 2: in mode 4 they always send 513 whatever
                // their status, and only mode 2 picks between 512 and 513.
                if(devicemode==4){
                    sendcommand.startSendControlCommand(513, controldata, 3);
                }else if(devicemode==2){
                    if(devicestatus3==1) {
                    	sendcommand.startSendControlCommand(512, controldata, 3);
                    } else {
                    	sendcommand.startSendControlCommand(513, controldata, 3);
                    }
                }else if(devicemode==0){
                	sendcommand.startSendControlCommand(258, 3);
                }
            } else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
            	isTouch = false;
                switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
                if(devicemode==0){
                	sendcommand.startSendControlCommand(258, 3);
                }
            }
            break;
        case R.id.device_switch_control_fourth_switch_button:
            controldata=new byte[REMOTE_RESPONSE_RESULT_LENGTH+1];
            controldata[0]=(byte)devicemode;
            controldata[1]=FOURTH_SWITCH;
            if(event.getAction()==MotionEvent.ACTION_DOWN){
            	isTouch = true;
                switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
                if(devicemode==4){
                    sendcommand.startSendControlCommand(513, controldata, 3);
                }else if(devicemode==2){
                    if(devicestatus4==1) {
                    	sendcommand.startSendControlCommand(512, controldata, 3);
                    } else {
                    	sendcommand.startSendControlCommand(513, controldata, 3);
                    }
                } else if(devicemode==0){
                	sendcommand.startSendControlCommand(258, 3);
                }
            }else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
            	isTouch = false;
                switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
                if(devicemode==0){
                	sendcommand.startSendControlCommand(258, 3);
                }
            }
            break;                                
        }
        // Returning false leaves the event unconsumed, so the button's own pressed-state handling
        // still runs.
        return false;       
    }               
                      
    /**
     * Finds the views, attaches listeners and draws the first state from the fields
     * getLocalDatabase filled; the mode text, the RSSI image and the status images must be found
     * before refreshAllDeviceStatus uses them.
     */
    private void initView() {
        backbtn=(ImageButton) findViewById(R.id.device_switch_control_back_btn);
        if(backbtn!=null){
        	backbtn.setOnClickListener(this);
        }
        editbtnlayout=(RelativeLayout) findViewById(R.id.device_switch_control_edit_button_layout);
        if(editbtnlayout!=null){
        	editbtnlayout.setOnClickListener(this);
        }
        
        titletxt=(TextView) findViewById(R.id.device_switch_control_title);
        if(titletxt!=null){
        	// devicename comes from the database row if one was found, otherwise from the intent
        	// extra.
        	titletxt.setText(devicename.toUpperCase());
        }
        
        modetext=(TextView) findViewById(R.id.device_switch_control_mode);        
        rssiimage=(ImageView) findViewById(R.id.device_switch_control_rssi_image);
        
        firstswitchstatuslayout=(RelativeLayout) findViewById(R.id.device_switch_control_first_switch_status_layout);
        secondswitchstatuslayout=(RelativeLayout) findViewById(R.id.device_switch_control_second_switch_status_layout);
        thirdswitchstatuslayout=(RelativeLayout) findViewById(R.id.device_switch_control_third_switch_status_layout);
        fourthswitchstatuslayout=(RelativeLayout) findViewById(R.id.device_switch_control_fourth_switch_status_layout);
        
        firstswitchstatus=(ImageView) findViewById(R.id.device_switch_control_first_switch_status);
        secondswitchstatus=(ImageView) findViewById(R.id.device_switch_control_second_switch_status);
        thirdswitchstatus=(ImageView) findViewById(R.id.device_switch_control_third_switch_status);
        fourthswitchstatus=(ImageView) findViewById(R.id.device_switch_control_fourth_switch_status);
        
        firstswitchstatustxt=(TextView) findViewById(R.id.device_switch_control_first_switch_status_text);
        secondswitchstatustxt=(TextView) findViewById(R.id.device_switch_control_second_switch_status_text);
        thirdswitchstatustxt=(TextView) findViewById(R.id.device_switch_control_third_switch_status_text);
        fourthswitchstatustxt=(TextView) findViewById(R.id.device_switch_control_fourth_switch_status_text);
        
        switchledstatus=(ImageView) findViewById(R.id.device_switch_control_remote_led_status);
        abovebtnlayout=(LinearLayout) findViewById(R.id.device_switch_control_above_button_layout);
        belowbtnlayout=(LinearLayout) findViewById(R.id.device_switch_control_below_button_layout);
        firstswitchbtn=(ImageButton) findViewById(R.id.device_switch_control_first_switch_button);
        if(firstswitchbtn!=null){
        	firstswitchbtn.setOnTouchListener(this);
        }
        secondswitchbtn=(ImageButton) findViewById(R.id.device_switch_control_second_switch_button);
        if(secondswitchbtn!=null){
        	secondswitchbtn.setOnTouchListener(this);
        }
        thirdswitchbtn=(ImageButton) findViewById(R.id.device_switch_control_third_switch_button);
        if(thirdswitchbtn!=null){
        	thirdswitchbtn.setOnTouchListener(this);
        }
        fourthswitchbtn=(ImageButton) findViewById(R.id.device_switch_control_fourth_switch_button);
        if(fourthswitchbtn!=null){
        	fourthswitchbtn.setOnTouchListener(this);
        }
        ipclayout = (RelativeLayout)findViewById(R.id.device_switch_control_ipcamera_layout);
        ipcview = (TouchedView)findViewById(R.id.device_switch_control_ipcamera_player_view);
        videoWindow=(RelativeLayout)findViewById(R.id.rl_video_window);
		// The AView is created in code rather than from the layout; WansViewNeyeService receives
		// it later.
		mVideoView = new AView(this); 
		mVideoView.setBackgroundColor(Color.BLACK);
        imagelayout = (RelativeLayout)findViewById(R.id.device_switch_control_image_layout);
                
        // When the service is not yet bound, startIPCameraPlayer does nothing here and playback
        // starts from the connection callback instead.
        refreshStatusLayout();
        refreshAllDeviceStatus();
        
        newlabel=(ImageView) findViewById(R.id.device_switch_control_edit_new_label);
        if(newlabel!=null){
        	// Shows the "new" label when the per-account server firmware version is above the
        	// device's version code.
        	if(checkFirmwareVersion()){
        		newlabel.setVisibility(View.VISIBLE);
        	}else{
        		newlabel.setVisibility(View.GONE);
        	}
        }
    }
    /**
     * Switches between the camera layout and the static image layout depending on whether a camera
     * MAC is linked, and tries to start playback in the camera case.
     */
    private void refreshStatusLayout(){
    	if(devicerelatedipc.equals("")){
    		ipclayout.setVisibility(View.GONE);
    		imagelayout.setVisibility(View.VISIBLE);
    	}else{
    		ipclayout.setVisibility(View.VISIBLE);
    		imagelayout.setVisibility(View.GONE);
    		startIPCameraPlayer();
    	}
    }
    
    /**
     * Acts only once WansViewService is bound; it stops a player for a different MAC, starts the
     * linked camera in ipcview and records it in playingipcmac.
     */
    private void startIPCameraPlayer(){
    	if(!devicerelatedipc.equals("")){
			if(wansviewservice != null ){
				if(playingipcmac!=null && !playingipcmac.equals(devicerelatedipc)){
					wansviewservice.stopIPCPlayer(playingipcmac);
				}
	   			wansviewservice.startIPCamera(devicerelatedipc, ipcview);
	   			playingipcmac = devicerelatedipc;
	   		}
		}
    }
    
    /**
     * Only name and MAC come from the intent; every other device field comes from the database.
     */
    private void getIntentExtra(){
        Intent intent=getIntent();
        devicename=intent.getStringExtra("device_name");
        devicemac=intent.getStringExtra("device_mac");
    }
    
    private void initDatabase() {
        mdatabase=new Database(this);
        getLocalDatabase();
    }
    
    /**
     * Reloads every device field from the switch_control_device row whose mac equals devicemac.
     * Most refresh paths call it before redrawing. When no row matches, the fields keep their
     * previous values.
     */
    private void getLocalDatabase(){
        mdatabase.open();
        String param[] = {"name","type","project","place",
                "ip","mode","status1","status2",
                "status3","status4","online",
                "push","related_ipc","rssi",
                "software_version", "version_code"};
        Cursor cursor=mdatabase.queryData("switch_control_device",param,"mac",devicemac);
        if(cursor.moveToFirst()) {
            devicename=cursor.getString(cursor.getColumnIndex("name"));
            devicetype=cursor.getInt(cursor.getColumnIndex("type"));
            deviceerpoject=cursor.getInt(cursor.getColumnIndex("project"));
            deviceip=cursor.getString(cursor.getColumnIndex("ip"));
            devicemode=cursor.getInt(cursor.getColumnIndex("mode"));
            devicerssi=cursor.getInt(cursor.getColumnIndex("rssi"));
            devicestatus1=cursor.getInt(cursor.getColumnIndex("status1"));
            devicestatus2=cursor.getInt(cursor.getColumnIndex("status2"));
            devicestatus3=cursor.getInt(cursor.getColumnIndex("status3"));
            devicestatus4=cursor.getInt(cursor.getColumnIndex("status4"));
            deviceonline=cursor.getInt(cursor.getColumnIndex("online"));
            devicerelatedipc=cursor.getString(cursor.getColumnIndex("related_ipc"));
            deviceversioncode=cursor.getInt(cursor.getColumnIndex("version_code"));
            
        }
        cursor.close();
        mdatabase.close();
    }
    
    private void initSystemManager() {
        sysManager=new SystemManager(this);
    }
    
    private void initReceiveDataManager() {
        rcvdatamanager=new ReceiveDataManager(this);
    }
    
    private void initHandler() {
        switchcontrolhandler=new DeviceSwitchControlHandler();
    }
    
    private void initSendControlCommand() {
        // Called only from onServiceConnected, because the command sender needs the bound TCP
        // service; until then sendcommand stays null.
        sendcommand=new SendControlCommand(this,devicetype, deviceerpoject, devicemac,switchbindservice);
        sendcommand.setSendControlCommandListener(sendcommandlistener);
    }
    
    /**
     * Starts a loop that runs until onDestroy clears statusrefreshflag. In online states 1 and 3
     * it sleeps 5 s, then sends status command 1280. In state 2 it sleeps 10 s, then starts an
     * HTTP fetch whose success posts message 28. Both sends wait for isactive and no held button.
     */
    private void initStatusRefreshThread(){
        statusrefreshflag=true;
        new Thread(new Runnable(){
            @Override
            public void run(){
                while(statusrefreshflag){                
                    // online states 1 and 3 poll the device directly, state 2 polls over HTTP
                    if((deviceonline==1)||(deviceonline==3)){
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MainDefine.DEBUG_PRINTLN("->Device Switch local refresh; isactive = "+isactive);
                        if(isactive && !isTouch){
                        	sendcommand.startSendControlCommand(1280, 3);
                        }
                    }else if(deviceonline==2){
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The skip flag, set by a TCP status update, drops one HTTP round because
                        // the database is already fresh, and is reset so the next 10 s round
                        // fetches again.
                        if(skiphttprefreshflag==true){
                            MainDefine.DEBUG_PRINTLN("-->Device Switch skip refresh.");
                            skiphttprefreshflag=false;
                        } else {
                        	MainDefine.DEBUG_PRINTLN("->Device Switch isactive = "+isactive);
                        	if(isactive && !isTouch){
                        		// The fetch runs with the listener below, which posts to the
                        		// handler instead of touching views from this thread.
                        		HTTPGetDeviceData httpgetdata=new HTTPGetDeviceData(DeviceSwitchControlNewS36Activity.this, devicemac);
                                httpgetdata.setHTTPGetDeviceDataListener(getdevicedatalistener);
                                httpgetdata.startHTTPGetDeviceData();
                        	}
                        }
                    }
                }
            }
        }).start();
    }
    
    private void stopStatusRefreshThread(){
        // Only clears the flag; the thread notices it after finishing its current sleep and
        // iteration.
        statusrefreshflag=false;
    }
    
    private void initTCPService() {
        // BIND_AUTO_CREATE starts the service if needed; the connection callback then delivers the
        // binder asynchronously.
        Intent tcpintent = new Intent(this,TCPBindService.class);
        bindService(tcpintent, switchbindserviceconn, BIND_AUTO_CREATE);
    }
    
    private void initWansViewService( ){
    	Intent intent = new Intent(this,WansViewService.class);
        bindService(intent,wansviewserviceconnection,BIND_AUTO_CREATE);
    }
    private void initWansViewNeyeService(){
    	Intent intent = new Intent(this,WansViewNeyeService.class);
        bindService(intent,wansviewneyeserviceconnection,BIND_AUTO_CREATE);
    }
    
    private void initBroadcastReceiver(){
        // The three udp_monitor actions carry updated device data, and check_network_status_change
        // reports connectivity changes; all four go to switchReceiveBroadcastReceiver.
        IntentFilter intentfilter=new IntentFilter();
        intentfilter.addAction("udp_monitor_receive_control_status");
        intentfilter.addAction("udp_monitor_receive_setting_status");
        intentfilter.addAction("udp_monitor_receive_scan_information");
        intentfilter.addAction("check_network_status_change");
        registerReceiver(switchReceiveBroadcastReceiver, intentfilter);
    }
    
    /**
     * Redraws channel images, mode label and Wi-Fi strength from the current fields without
     * reading the database.
     */
    private void refreshAllDeviceStatus(){
        refreshDeviceStatus();
        refreshDeviceMode();
        refreshWifiRssi();
    }
    
    /**
     * Only the values 0 and 1 change an image; any other status value leaves that channel's image
     * as it was.
     */
    private void refreshDeviceStatus(){
        
        switch(devicestatus1){
        case 0:
            firstswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
            break;
        case 1:
            firstswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
            break;
        }
        switch(devicestatus2){
        case 0:
            secondswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
            break;
        case 1:
            secondswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
            break;
        }
        switch(devicestatus3){
        case 0:
            thirdswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
            break;
        case 1:
            thirdswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
            break;
        }
        switch(devicestatus4){
        case 0:
            fourthswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
            break;
        case 1:
            fourthswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
            break;
        }
    }
    
    /**
     * Modes 1 to 5 use strmode, mode 7 reuses the mode-2 string, and any other value shows the
     * unknown-mode string. Each label is prefixed by the common mode title.
     */
    private void refreshDeviceMode(){
        if (devicemode >= 1 && devicemode <= 5) {
        	modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode)+getResources().getString(strmode[devicemode-1]));
        } else if (devicemode == 7) {
        	modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode)+getResources().getString(R.string.device_switch_control_switch_mode2));
        } else {
        	modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode)+getResources().getString(R.string.device_switch_control_switch_mode_unknown));
        }
    }
    /**
     * The int is cast to a signed byte first, so a stored 200 becomes -56 and shows level 4. The
     * bands are -63 and above for level 4, -64 to -74 for level 3, -75 to -85 for level 2, and
     * below -85 for level 1.
     */
    private void refreshWifiRssi() {
        if((byte)devicerssi>=-63){
            rssiimage.setImageResource(R.drawable.wifi_rssi_level4);
        }else if(((byte)devicerssi<-63)&&((byte)devicerssi>=-74)){
            rssiimage.setImageResource(R.drawable.wifi_rssi_level3);
        }else if(((byte)devicerssi<-74)&&((byte)devicerssi>=-85)){
            rssiimage.setImageResource(R.drawable.wifi_rssi_level2);
        }else if((byte)devicerssi<-85){
            rssiimage.setImageResource(R.drawable.wifi_rssi_level1);
        }
    }
    
    /**
     * Re-reads only the name column after basic settings may have renamed the device, then
     * uppercases it into the title.
     */
    private void refreshDeviceName(){
        
        mdatabase.open();
        Cursor cursor=mdatabase.queryData("switch_control_device", "name","mac",devicemac);
        if(cursor.moveToFirst()) {
            devicename=cursor.getString(cursor.getColumnIndex("name"));
        }
        mdatabase.close();
        
        titletxt.setText(devicename.toUpperCase());     
    }
    
    private void refreshFirmwareVersion(){
    	MainDefine.DEBUG_PRINTLN("->switch refresh firmware version.");
    	if(checkFirmwareVersion()){
    		newlabel.setVisibility(View.VISIBLE);
    	}else{
    		newlabel.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Reads the server-side firmware version stored for the current account and compares it with
     * the device's version code. For example, a server value of 12 against a device value of 10
     * returns true. A null cursor or a missing row returns false.
     */
    private boolean checkFirmwareVersion() {
    	mdatabase.open();
        Cursor cursor= mdatabase.queryData("device_version_table", "yet404_3_s36_version",
        		"user_account",sysManager.getSharedCurrentAccount());
        boolean flag=false;
        if(cursor!=null){
        	if(cursor.moveToFirst()){
        		int serverversion=cursor.getInt(cursor.getColumnIndex("yet404_3_s36_version"));
        		if(serverversion>deviceversioncode){
        			flag=true;
        		}
        	}
        	cursor.close();
        }
        mdatabase.close();
        return flag;
	}
	private void startPopUpWindow(){
		// The inflated layout serves only as the parent view handed to showAtLocation.
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_device_switch_control, null);
        showPopUpWindow(view);
    }
    
    @SuppressLint("ResourceAsColor")
    private void showPopUpWindow(View parent) {
        
        LayoutInflater layoutinflater = LayoutInflater.from(this);
        View popview = layoutinflater.inflate(R.layout.layout_device_edit_popwindow, null);
        
        popupWindow = new PopupWindow(popview,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {    
                return false;
            }
        });
        // A background drawable together with setOutsideTouchable lets a touch outside the content
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popupWindow.setOutsideTouchable(true);
        
        // Tapping the empty space area inside the full-screen popup dismisses it.
        LinearLayout poplayout=(LinearLayout) popview.findViewById(R.id.device_edit_pop_space);
        poplayout.setOnClickListener(new OnClickListener() {    
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }    
            }
        });
        RelativeLayout basicsettinglayout=(RelativeLayout) popview.findViewById(R.id.device_edit_pop_basic_setting);
        basicsettinglayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sysManager.getSharedAccountType()==0){
                    Intent settingintent=new Intent();
                    settingintent.setClass(DeviceSwitchControlNewS36Activity.this, DeviceBasicSettingActivity.class);
                    settingintent.putExtra("device_mac", devicemac);
                    settingintent.putExtra("device_type", devicetype);
                    settingintent.putExtra("device_project", deviceerpoject);
                    // Request code 115 makes onActivityResult reload the device and camera state
                    // after basic settings.
                    startActivityForResult(settingintent,115);
                }else if(sysManager.getSharedAccountType()==1){
                    CustomDialog customdialog=new CustomDialog(DeviceSwitchControlNewS36Activity.this);
                    customdialog.setTitle(R.string.custom_dialog_warn_title_text);
                    customdialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
                    customdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            if(popupWindow!=null){
                                popupWindow.dismiss();
                            }
                        }
                    });
                    customdialog.setCanceledOnTouchOutside(false);
                    customdialog.show();
                }
            }
        });
        
        // Repeats the firmware check so the menu's "new" badge agrees with the label on the main
        // screen.
        RelativeLayout newviewlayout=(RelativeLayout) popview.findViewById(R.id.device_edit_pop_basic_setting_version_new_text);
        if(newviewlayout!=null){
        	if(checkFirmwareVersion()){
        		newviewlayout.setVisibility(View.VISIBLE);
        	}else{
        		newviewlayout.setVisibility(View.GONE);
        	}
        }
        
        // Advanced settings work only for project 10; for other projects the entry gets no click
        // listener and its text is drawn in the disabled colour.
        if(deviceerpoject==10){
            RelativeLayout advancedsettinglayout=(RelativeLayout) popview.findViewById(R.id.device_edit_pop_advanced_setting);
            advancedsettinglayout.setBackgroundResource(R.drawable.base_normalcy_button_normal_shape);
            advancedsettinglayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sysManager.getSharedAccountType()==0){
                        Intent advancedintent=new Intent();
                        advancedintent.setClass(DeviceSwitchControlNewS36Activity.this, DeviceSwitchAdvancedActivity.class);
                        advancedintent.putExtra("device_mac", devicemac);
                        advancedintent.putExtra("device_type", devicetype);
                        // Request code 117 makes onActivityResult reload the row and redraw all
                        // statuses.
                        startActivityForResult(advancedintent,117);
                    }else if(sysManager.getSharedAccountType()==1){
                        CustomDialog customdialog=new CustomDialog(DeviceSwitchControlNewS36Activity.this);
                        customdialog.setTitle(R.string.custom_dialog_warn_title_text);
                        customdialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
                        customdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                if(popupWindow!=null){
                                    popupWindow.dismiss();
                                }
                            }
                        });
                        customdialog.setCanceledOnTouchOutside(false);
                        customdialog.show();
                    }
                }
            });
        }else{
            RelativeLayout advancedsettinglayout=(RelativeLayout) popview.findViewById(R.id.device_edit_pop_advanced_setting);
            advancedsettinglayout.setBackgroundResource(R.drawable.base_normalcy_button_normal_shape);
            TextView advancedsettingtxt=(TextView) popview.findViewById(R.id.device_edit_pop_advanced_setting_txt);
            advancedsettingtxt.setTextColor(getResources().getColor(R.color.base_text_disable));
        }
        
        RelativeLayout deviceinfolayout=(RelativeLayout) popview.findViewById(R.id.device_edit_pop_device_information);
        deviceinfolayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent infointent=new Intent();
                infointent.setClass(DeviceSwitchControlNewS36Activity.this, DeviceInformationActivity.class);
                infointent.putExtra("device_mac", devicemac);
                infointent.putExtra("device_type", devicetype);
                infointent.putExtra("device_project", deviceerpoject);
                // Request code 116 only closes the menu when the information screen returns.
                startActivityForResult(infointent,116);
            }
        });
        
        RelativeLayout deletedevicelayout=(RelativeLayout) popview.findViewById(R.id.device_edit_pop_delete_device);
        deletedevicelayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sysManager.getSharedAccountType()==0){
                    deleteSwitchDevice();
                }else if(sysManager.getSharedAccountType()==1){
                    CustomDialog customdialog=new CustomDialog(DeviceSwitchControlNewS36Activity.this);
                    customdialog.setTitle(R.string.custom_dialog_warn_title_text);
                    customdialog.setMessage(R.string.device_list_dialog_not_allow_delete_device);
                    customdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            if(popupWindow!=null){
                                popupWindow.dismiss();
                            }
                        }
                    });
                    customdialog.setCanceledOnTouchOutside(false);
                    customdialog.show();
                }
            }
        });
        
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
    
    /**
     * Asks for confirmation with the device name in the message. OK starts the HTTP delete, whose
     * listener sends command 256, refreshes the device list and finishes this screen. Cancel
     * closes both the dialog and the menu.
     */
    private void deleteSwitchDevice() {
        CustomDialog customdialog=new CustomDialog(this);
        customdialog.setTitle(R.string.custom_dialog_warn_title_text);
        customdialog.setMessage(getResources().getString(R.string.device_list_dialog_delete_device)+devicename+
                getResources().getString(R.string.device_list_dialog_delete_device_continue));
        customdialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                HTTPDeleteDevice httpdeletedevice=new HTTPDeleteDevice(DeviceSwitchControlNewS36Activity.this, devicemac);
                httpdeletedevice.setHTTPDeleteDeviceListener(deletedevicelistener);
                httpdeletedevice.startHTTPDeleteDevice();
            }
        });
        customdialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener(){
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
            }
        });
        customdialog.setCanceledOnTouchOutside(false);
        customdialog.show();
    }
    
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent resultIntent){
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if(requestCode==115){
            if(popupWindow!=null){
                popupWindow.dismiss();
            }
            // Basic settings can change the name, firmware data or linked camera, so the row,
            // camera type, title, firmware label, layout and camera service are all refreshed in
            // this order; initIpcType must run before initIpcService, which reads its result.
            getLocalDatabase();
            initIpcType();
            refreshDeviceName();
            refreshFirmwareVersion();
            refreshStatusLayout();
            initIpcService();
        }else if(requestCode==117){
            if(popupWindow!=null){
                popupWindow.dismiss();
            }
            getLocalDatabase();
            // Advanced settings can change mode and channel states, so only the row and the status
            // views are refreshed.
            refreshAllDeviceStatus();
        }else if(requestCode==116){
            if(popupWindow!=null){
                popupWindow.dismiss();
            }
        }
    }
    
    /**
     * Handles the four registered actions. The three UDP actions reload the row and redraw
     * everything, and the scan action also updates sendcommand's network status. The
     * network-change action re-reads only the online column, refreshes sendcommand's network
     * status and sends a heartbeat.
     */
    private BroadcastReceiver switchReceiveBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction()!=null){
                if(intent.getAction().equals("udp_monitor_receive_control_status")){
                    getLocalDatabase();
                    refreshAllDeviceStatus();                    
                    // onoffrefreshflag becomes true whenever the device is in any online state
                    // other than 1.
                    onoffrefreshflag=(deviceonline!=1)?true:false;
                    MainDefine.DEBUG_PRINTLN("->Network is change1, deviceonline = "+deviceonline);
                }else if(intent.getAction().equals("udp_monitor_receive_setting_status")){
                    getLocalDatabase();
                    refreshAllDeviceStatus();                    
                    onoffrefreshflag=(deviceonline!=1)?true:false;
                    MainDefine.DEBUG_PRINTLN("->Network is change1, deviceonline = "+deviceonline);
                }else if(intent.getAction().equals("udp_monitor_receive_scan_information")){
                    getLocalDatabase();
                    refreshAllDeviceStatus();
                    onoffrefreshflag=(deviceonline!=1)?true:false;
                    if(sendcommand!=null){
                        sendcommand.refreshNetworkStatus();
                    }
                    MainDefine.DEBUG_PRINTLN("->Network is change2, deviceonline = "+deviceonline);
                }else if(intent.getAction().equals("check_network_status_change")){
                    mdatabase.open();
                    Cursor cursor=mdatabase.queryData("switch_control_device", "online", 
                            "mac", devicemac);
                    if(cursor.moveToFirst()){
                        // Only the online value is reloaded here, which is enough to switch the
                        // polling thread between its local and HTTP branches.
                        deviceonline=cursor.getInt(cursor.getColumnIndex("online"));
                        onoffrefreshflag=(deviceonline!=1)?true:false;
                    }
                    cursor.close();
                    mdatabase.close();
                    if(sendcommand!=null){
                        sendcommand.refreshNetworkStatus();
                        sendcommand.sendRemoteHeartBeat();
                    }
                    MainDefine.DEBUG_PRINTLN("->Network is change3, deviceonline = "+deviceonline);
                    int networkstatus=intent.getIntExtra("network_status",0);
                    int count=intent.getIntExtra("num_",0);
                    // A no-network toast appears only when status is -1 and the count extra is at
                    // least 3; missing extras default to 0, so no toast.
                    if(networkstatus==-1&&count>=3){
                        MainDefine.toastNoNetwork(DeviceSwitchControlNewS36Activity.this);
                    }
                }
            }
        }
    };
    
    /**
     * Only command 6 is handled. A payload of exactly one byte makes it fetch over HTTP, unless a
     * TCP update has just set the skip flag. A longer payload is written straight into the
     * database; on success it sets the skip flag, reloads the row and redraws only the channel
     * images.
     */
    private TCPServiceListener sendremotecontrollistener = new TCPServiceListener() {
        @Override
        public void TCPReceiveData(TCPPackageParse parsedata) {
        	if(parsedata.getCommand()==6){
            	if(parsedata.getDatalength()==REMOTE_RESPONSE_RESULT_LENGTH){
                    if(skiphttprefreshflag==false){
                    	HTTPGetDeviceData httpgetdevicedata=new HTTPGetDeviceData(DeviceSwitchControlNewS36Activity.this, devicemac);
                        httpgetdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
                        httpgetdevicedata.startHTTPGetDeviceData();
                    }
                }else{
                	// Passes null as the first argument and the raw UDP-format payload carried in
                	// the TCP package; the returned flag tells whether the database was changed.
                	boolean updateflag=rcvdatamanager.updateAllStatusToDatabase(null, parsedata.getUDPPackageData());
                    if(updateflag){
                        // Setting this makes the polling thread skip its next HTTP round and the
                        // single-byte branch above skip its fetch, since the database already
                        // holds this data.
                        skiphttprefreshflag=true;                        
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
    
    private ServiceConnection switchbindserviceconn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Casting the binder yields the service instance. Registering the listener here, then
            // creating sendcommand, is what enables the buttons and the popup.
            TCPBindService.TCPBinderService tcpbinder=(TCPBindService.TCPBinderService) service;
            switchbindservice=tcpbinder.getService();
            switchbindservice.setTCPServiceListener(sendremotecontrollistener);
            initSendControlCommand();
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };
    
    private SendControlCommandListener sendcommandlistener=new SendControlCommandListener() {
        
        @Override
        public void SendRemoteCommand() {
            // onoffrefreshflag is also set true each time a remote command is sent.
            onoffrefreshflag=true;
        }
        
        @Override
        public void SendCommandTimeout() {
            // A timeout posts message 27 to the handler.
            Message msg=Message.obtain(switchcontrolhandler);
            msg.what=27;
            msg.sendToTarget();
        }
        
        @Override
        public void SendCommandSuccess(UDPPackageParse parsedata) {
        }
    };
    
    private HTTPGetDeviceDataListener getdevicedatalistener=new HTTPGetDeviceDataListener() {
        @Override
        public void onHttpGetDeviceDataSuccess() {
            // Posting to the handler moves the reload and redraw onto the thread the handler was
            // created on, the main thread in onCreate, because this callback may arrive on another
            // thread.
            Message msg=Message.obtain(switchcontrolhandler);
            msg.what=28;
            msg.sendToTarget();
        }
        @Override
        public void onHttpGetDeviceDataFailed() {
        }
    };
    
    private HTTPDeleteDeviceListener deletedevicelistener=new HTTPDeleteDeviceListener() {
        @Override
        public void onHttpDeleteDeviceFinish() {
            // Command 256 is sent after the server delete finishes, and then the full device list
            // is fetched with the current connection type.
            sendcommand.startSendControlCommand(256, 3);
            HTTPGetAllDevices httpgetalldevices=new HTTPGetAllDevices(DeviceSwitchControlNewS36Activity.this);
            httpgetalldevices.setHTTPGetAllDevicesListener(getalldevicelistener);
            httpgetalldevices.startHTTPGetAllDevices(NetworkDetector.getConnectedType(DeviceSwitchControlNewS36Activity.this));
        }
    };
    
    private HTTPGetAllDevicesListener getalldevicelistener=new HTTPGetAllDevicesListener() {
        @Override
        public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> deviceslist) {
            // Both a non-empty list and an empty one close the menu and leave this screen; a
            // failed fetch leaves both open.
            if(popupWindow!=null){
                popupWindow.dismiss();
            }
            finish();
        }
        @Override
        public void onHttpGetAllDevicesNoDevice() {
            if(popupWindow!=null){
                popupWindow.dismiss();
            }
            finish();
        }
        @Override
        public void onHttpGetAllDevicesFailed() {
        }
    };
    
    private ServiceConnection wansviewserviceconnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            WansViewService.WansViewServiceBinder serviceBinder=(WansViewService.WansViewServiceBinder) service;
            wansviewservice=serviceBinder.getService();
            // Stops a player for a different MAC before starting the linked camera; with no linked
            // camera nothing starts.
            if(playingipcmac!=null && !playingipcmac.equals(devicerelatedipc)){
        		wansviewservice.stopIPCPlayer(playingipcmac);
        	}
            if(!devicerelatedipc.equals("")){
                wansviewservice.startIPCamera(devicerelatedipc,ipcview);
                playingipcmac = devicerelatedipc;
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };
    
    private ServiceConnection wansviewneyeserviceconnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            WansViewNeyeService.WansViewServiceBinder serviceBinder=(WansViewNeyeService.WansViewServiceBinder) service;
            wansviewneyeservice=serviceBinder.getService();
            // A different camera's playback is stopped before the video view is set up for ipcdid;
            // playingipcmac then records the linked MAC.
            if(playingipcmac!=null && !playingipcmac.equals(devicerelatedipc)){
            	wansviewneyeservice.stop();
        	}
            wansviewneyeservice.setVideoView(DeviceSwitchControlNewS36Activity.this, videoWindow, mVideoView,  ipcdid,false);
            playingipcmac = devicerelatedipc;
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };
    
    /**
     * Created in onCreate without a looper argument, so it runs on the main thread's looper and
     * may update views.
     */
    public final class DeviceSwitchControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            // Message 28, posted after a successful HTTP fetch, reloads the row and redraws the
            // channel images, mode label and Wi-Fi strength.
            case 28:
                getLocalDatabase();
                refreshAllDeviceStatus();
                break;
            }
        }
    }
    
    
}
