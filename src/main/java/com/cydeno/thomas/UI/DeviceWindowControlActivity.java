/*
 * Shows and controls one roller-window device, identified by the MAC passed in the launching
 * intent. Its stored state is read from the local database into fields and drawn as a status
 * image, a signal icon and enabled or disabled buttons. Presses are turned into numbered control
 * commands through a SendControlCommand, which exists only after the TCP service binds. Updates
 * arrive from UDP-monitor broadcasts, TCP responses and HTTP fetches, and each ends by re-reading
 * the device row with getLocalDatabase and redrawing. A background loop polls every 5 or 10
 * seconds depending on the online value, and a second thread posts one animation frame per second
 * while the status is 3 or 4. When a camera is linked, one of two camera services is bound by type
 * and project to play its video in place of the status image.
 */
package com.cydeno.thomas.UI;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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

public class DeviceWindowControlActivity extends BaseUI implements OnClickListener,OnTouchListener {

    /**
     * Runs on the main thread and receives what the worker threads and listeners post: 20 draws
     * one animation frame and 21 reloads and redraws from the database. Any other what value, such
     * as the 19 posted on a command timeout, falls to the default branch.
     */
    private DeviceWindowControlHandler windowcontrolhandler;
    /**
     * True while the status animation should run; startWindowAction sets it, stopWindowAction
     * clears it, and WaitWindowStatusChangeThread checks it once per loop.
     */
    private boolean changetimeflag;
    /**
     * Identifies the single animation thread that may keep running; any older thread sees that it
     * is no longer this value and leaves its loop.
     */
    private WaitWindowStatusChangeThread statuschangethread;
    /**
     * Animation frame counter, read modulo 11 to choose one of eleven images. 0x8001 is 32769, and
     * 32769 % 11 is 0, so the first frame is the 100 image; the remainder stays between 0 and 10
     * as long as the counter is not negative.
     */
    private int imagechange=0x8001;

    private SystemManager sysManager;
    private SendControlCommand sendcommand;
    private Database mdatabase;
    private ReceiveDataManager rcvdatamanager;

    private ImageButton backbtn;
    private RelativeLayout editbtnlayout;
    private RelativeLayout ipclayout;
    private TouchedView ipcview;
    private AView mVideoView=null;
    private PopupWindow popupWindow=null;
    private LinearLayout imagelayout;
    private TextView titletext;
    private ImageView statusimage;
    private Button openbtn;
    private Button stopbtn;
    private Button closebtn;
    private Button lockbtn;
    private Button unlockbtn;
    private ImageView newlabel;
    private ImageView rssiimage;
    private RelativeLayout videoWindow;
    private String deviceip;
    private String devicemac;
    private String devicerelatedipc;
    private String devicename;
    /**
     * MAC of the camera whose video is currently playing, so a different camera can be stopped
     * before another one starts.
     */
    private String playingipcmac;
    private int devicetype;
    private int deviceproject;
    private int deviceonline;
    private int devicestatus;
    private int devicerssi;
    private int devicelock;
    private int devicecurrentjourney;
    private int devicetotaljourney;
    private int devicemode;
    private int deviceversioncode;

    private WansViewService wansviewservice;
    private WansViewNeyeService wansviewneyeservice;
    private TCPBindService windowbindservice;
    private String ipcdid;
    private String ipcusername;
    private String ipcpassword;

    /**
     * Camera type and project select the video service in initIpcService; they keep these defaults
     * (8 and 1) when no camera row is found, which selects WansViewService.
     */
    private int ipcType= 8;
    private int ipcProject= 1;

    /**
     * True between onResume and onPause; the polling thread only sends or fetches while it is
     * true, so nothing is polled while the screen is hidden.
     */
    private boolean isactive;
    private boolean isfindipc =false;
    /**
     * Volatile because the polling thread reads it in its loop condition while onDestroy clears it
     * on the main thread.
     */
    private volatile boolean statusrefreshflag=false;
    private boolean onoffrefreshflag=false;
    /**
     * Set when a TCP response carries the full status, so the next remote poll skips one HTTP
     * fetch; the polling thread clears it after skipping.
     */
    private boolean skiphttprefreshflag=false;

    // Data length of a remote control confirmation that carries only a result code
    public static final int REMOTE_RESPONSE_RESULT_LENGTH   = 1;
    
    /**
     * SendControlCommand needs the bound TCP service, so it is created only here; until then
     * onClick ignores every button except back.
     */
    private ServiceConnection windowbindserviceconn=new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TCPBindService.TCPBinderService myBinder = (TCPBindService.TCPBinderService) service;
            windowbindservice = myBinder.getService();
            // Routes this service's received packets to sendremotecontrollistener.
            windowbindservice.setTCPServiceListener(sendremotecontrollistener);
            initSendControlCommand();
        }
    };
    
    /**
     * Binds the camera player used when the camera type is 8 and the project is 1; the player
     * draws into ipcview.
     */
    private ServiceConnection wansviewserviceconnection=new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WansViewService.WansViewServiceBinder myBinder=(WansViewService.WansViewServiceBinder) service;
            wansviewservice=myBinder.getService();
            // Stops a camera left playing under another MAC before the linked one starts, so only
            // one stream runs.
            if(playingipcmac!=null && playingipcmac.equals(devicerelatedipc)==false){
                wansviewservice.stopIPCPlayer(playingipcmac);
            }
            // An empty related_ipc value means no camera is linked, so nothing is started.
            if(!devicerelatedipc.equals("")){
                wansviewservice.startIPCamera(devicerelatedipc,ipcview);
                playingipcmac=devicerelatedipc;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * Binds the camera player used when the camera type is 8 and the project is 2; it draws into
     * videoWindow through the AView created in initView, addressed by the ipcdid read in
     * initIpcType.
     */
    private ServiceConnection wansviewneyeserviceconnection=new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WansViewNeyeService.WansViewServiceBinder myBinder=(WansViewNeyeService.WansViewServiceBinder) service;
            wansviewneyeservice=myBinder.getService();
            // Stops the current stream only when a camera with a different MAC was playing, then
            // attaches the view for the linked camera.
            if (playingipcmac != null && playingipcmac.equals(devicerelatedipc) == false) {
                wansviewneyeservice.stop();
            }
            wansviewneyeservice.setVideoView(DeviceWindowControlActivity.this, videoWindow, mVideoView, ipcdid,false);
            playingipcmac = devicerelatedipc;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * Reacts to status and network broadcasts by reloading the device row and redrawing, and also
     * refreshes the network state held by sendcommand where needed.
     */
    private final BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null){
                // Control and setting status broadcasts only reload and redraw; sendcommand is
                // left unchanged.
                if(intent.getAction().equals("udp_monitor_receive_control_status")
                        || intent.getAction().equals("udp_monitor_receive_setting_status")){
                    getLocalDatabase();
                    refreshDeviceStatus();
                    refreshDeviceLock();
                    // onoffrefreshflag is true for every online value except 1, the same rule
                    // applied in initStatusRefreshThread.
                    onoffrefreshflag=(deviceonline==1)?false:true;
                    MainDefine.DEBUG_PRINTLN("->Network is change1, deviceonline = " + deviceonline);
                }
                else if(intent.getAction().equals("udp_monitor_receive_scan_information")){
                    getLocalDatabase();
                    refreshDeviceStatus();
                    refreshDeviceLock();
                    onoffrefreshflag=(deviceonline==1)?false:true;
                    // A scan result can change the device address or online state, so the command
                    // sender reloads its network status; it is null until the TCP service binds.
                    if(sendcommand!=null)
                        sendcommand.refreshNetworkStatus();
                    MainDefine.DEBUG_PRINTLN("->Network is change2, deviceonline = " + deviceonline);
                }
                else if(intent.getAction().equals("check_network_status_change")){
                    // Only the online column is read here; the other fields keep their values, and
                    // the status image is not redrawn.
                    mdatabase.open();
                    Cursor cursor=mdatabase.queryData("window_control_device", "online", "mac", devicemac);
                    if(cursor.moveToFirst()){
                        deviceonline=cursor.getInt(cursor.getColumnIndex("online"));
                    }
                    cursor.close();
                    mdatabase.close();
                    onoffrefreshflag=(deviceonline==1)?false:true;
                    // After the network changes, sendcommand reloads its network state and sends a
                    // remote heartbeat; both are skipped until the TCP service has bound.
                    if(sendcommand!=null){
                        sendcommand.refreshNetworkStatus();
                        sendcommand.sendRemoteHeartBeat();
                    }
                    MainDefine.DEBUG_PRINTLN("->Network is change3, deviceonline = " + deviceonline);
                    // The no-network toast appears only when the broadcast reports -1 and its num_
                    // count is 3 or more, so a brief drop does not show it.
                    if(intent.getIntExtra("network_status", 0) == -1 && intent.getIntExtra("num_", 0) >= 3)
                        MainDefine.toastNoNetwork(DeviceWindowControlActivity.this);
                }
            }
        }
    };
    
    /**
     * Callbacks from SendControlCommand; a timeout posts what 19 to the handler, and a successful
     * UDP send needs no action because the UDP monitor broadcasts reload the state.
     */
    private SendControlCommandListener sendcommandlistener=new SendControlCommandListener() {
        
        @Override
        public void SendRemoteCommand() {
            onoffrefreshflag=true;
        }      

        @Override
        public void SendCommandTimeout() {
            Message msg = Message.obtain(windowcontrolhandler);
            msg.what=19;
            msg.sendToTarget();
        }
        @Override
        public void SendCommandSuccess(UDPPackageParse udppackage) {
        }
    };
    
    /**
     * Handles packets that arrive through the TCP service; only command 6 is acted on.
     */
    private TCPServiceListener sendremotecontrollistener=new TCPServiceListener() {

        @Override
        public void TCPReceiveData(TCPPackageParse tcppackage) {
            if(tcppackage.getCommand()==6){
                // A one-byte reply carries only a result code, so the current state is fetched
                // over HTTP, unless a full status packet already updated the database in this poll
                // cycle.
                if(tcppackage.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH){
                    if(skiphttprefreshflag==false){
                        HTTPGetDeviceData httpgetdevicedata=new HTTPGetDeviceData(DeviceWindowControlActivity.this, devicemac);
                        httpgetdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
                        httpgetdevicedata.startHTTPGetDeviceData();
                    }
                }else{
                    // A longer reply carries the device status, which ReceiveDataManager writes to
                    // the database; only if that write succeeds is the row reloaded and redrawn,
                    // and the next HTTP poll is skipped.
                    if(rcvdatamanager.updateAllStatusToDatabase(null, tcppackage.getUDPPackageData())){
                        skiphttprefreshflag=true;
                        getLocalDatabase();
                        refreshDeviceStatus();
                        refreshDeviceLock();
                    }
                }
            }
        }
        @Override
        public void TCPReceiveTimeout() {
        }
    };
    
    /**
     * Drives the status animation by posting what 20 to the handler once per second, so all image
     * changes happen on the main thread.
     */
    public class WaitWindowStatusChangeThread extends Thread{
        @Override
        public void run(){
            super.run();
            // One message 20 per second drives one animation frame. The loop ends at the first
            // check after changetimeflag goes false or another thread replaces it, which can be
            // up to a second after stopWindowAction.
            while(changetimeflag==true && statuschangethread==this){
                try{
                    Message msg=Message.obtain(windowcontrolhandler);
                    msg.what=20;
                    msg.sendToTarget();
                    Thread.sleep(1000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A successful fetch posts what 21 so the reload and redraw run on the main thread; on failure
     * the screen keeps its last values.
     */
    private HTTPGetDeviceDataListener getdevicedatalistener=new HTTPGetDeviceDataListener() {
        @Override
        public void onHttpGetDeviceDataSuccess() {
            Message msg=Message.obtain(windowcontrolhandler);
            msg.what=21;
            msg.sendToTarget();
        }
        @Override
        public void onHttpGetDeviceDataFailed() {
        }
    }; 
    
    /**
     * After the server delete finishes, sends command 256 to the device and then reloads the
     * device list from the server; the screen closes only when that list request returns.
     */
    private HTTPDeleteDeviceListener deletedevicelistener = new HTTPDeleteDeviceListener() {

        @Override
        public void onHttpDeleteDeviceFinish() {
            sendcommand.startSendControlCommand(256, 3);

            // The connection type from NetworkDetector is passed along with the device-list
            // request.
            HTTPGetAllDevices httpgetalldevices=new HTTPGetAllDevices(DeviceWindowControlActivity.this);
            httpgetalldevices.setHTTPGetAllDevicesListener(getalldevicelistener);
            httpgetalldevices.startHTTPGetAllDevices(NetworkDetector.getConnectedType(DeviceWindowControlActivity.this));
        }
    };


    /**
     * Success and the empty-list result both dismiss the menu and finish the screen; on failure
     * the screen stays open.
     */
    private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener() {

        @Override
        public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> deviceList) {
            if(popupWindow!=null)
                popupWindow.dismiss();
            finish();
        }

        @Override
        public void onHttpGetAllDevicesNoDevice() {
            if(popupWindow!=null)
                popupWindow.dismiss();
            finish();
        }

        @Override
        public void onHttpGetAllDevicesFailed() {
        }

    };

    /**
     * The init calls depend on their order: the MAC from the intent keys the database query; the
     * database fields give the linked camera; sysManager must exist before initView checks the
     * firmware; the views must exist before the camera service draws into them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_window_control);

        getIntentExtra();
        initHandler();
        initDatabase();
        // Runs after initDatabase because it needs devicerelatedipc from the device row.
        initIpcType();
        initSystemManager();
        initReceiveDataManager();
        initView();
        // Binding is asynchronous, so sendcommand stays null until windowbindserviceconn is
        // called.
        initTCPService();
        // Runs after initView because the chosen service draws into ipcview or videoWindow.
        initIpcService();
        initBroadcastReceiver();
        // Starts polling last, once the handler, database and views exist.
        initStatusRefreshThread();
    }

    /**
     * Reads the linked camera's type, project and device id from the camera table by its MAC. If
     * no row matches, the defaults of 8 and 1 remain and ipcdid keeps its previous value.
     */
    private void initIpcType(){
        if(devicerelatedipc!=null){
            mdatabase.open();
            String sqlstr[]={"name",
                    "type",
                    "project",
                    "place",
                    "ip",
                    "status",
                    "did",
                    "username",
                    "password",
                    "online",
                    "push",
                    "rssi",
                    "rssid",
                    "software_version",
                    "version_code"
            };
            // All fifteen columns are requested, but only type, project and did are read.
            Cursor cursor=mdatabase.queryData("ipcamera_control_device", sqlstr, "mac", devicerelatedipc);
            if(cursor.moveToFirst()){
                ipcType=cursor.getInt(cursor.getColumnIndex("type"));
                ipcProject=cursor.getInt(cursor.getColumnIndex("project"));
                ipcdid=cursor.getString(cursor.getColumnIndex("did"));
            }
            mdatabase.close();
        }
    }

    /**
     * Stops polling and unbinds every service that was bound; a camera service is unbound only if
     * its connection was made, which the non-null service field shows.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopStatusRefreshThread();
        // The TCP service is bound in every onCreate, so it is always unbound here.
        unbindService(windowbindserviceconn);
        if(wansviewservice!=null)
            unbindService(wansviewserviceconnection);
        if(wansviewneyeservice!=null) {
            wansviewneyeservice.stop();
            unbindService(wansviewneyeserviceconnection);
        }
        DeviceWindowControlActivity.this.unregisterReceiver(monitorReceiveBroadcastReceiver);
    }

    /**
     * Clearing isactive stops polling traffic, and the animation thread is released so it exits at
     * its next check.
     */
    @Override
    public void onPause(){
        super.onPause();
        isactive=false;
        stopWindowAction();
    }

    /**
     * Re-installs this screen's TCP listener on each resume once the service is bound, and
     * restarts the animation that onPause stopped if the status is still 3 or 4.
     */
    @Override
    public void onResume(){
        super.onResume();
        isactive=true;
        if(windowbindservice!=null)
            windowbindservice.setTCPServiceListener(sendremotecontrollistener);
        if((devicestatus==4)
                ||(devicestatus==3)){
            startWindowAction();
        }
    }

    /**
     * Shows the view for the chosen camera service, hides the other, and rebinds that service; any
     * existing connection is dropped first, because onActivityResult calls this again after basic
     * settings may have changed the linked camera. Any type or project other than 8 with 1 or 2
     * binds nothing.
     */
    private void initIpcService(){
        if(ipcType==8 && ipcProject==1) {
            ipcview.setVisibility(View.VISIBLE);
            videoWindow.setVisibility(View.GONE);
            if(wansviewservice!=null)
                unbindService(wansviewserviceconnection);
            initWansViewService();
        }
        else if(ipcType==8 && ipcProject==2){
            ipcview.setVisibility(View.GONE);
            videoWindow.setVisibility(View.VISIBLE);
            if(wansviewneyeservice!=null) {
                wansviewneyeservice.stop();
                unbindService(wansviewneyeserviceconnection);
            }
            initWansViewNeyeService();
        }
    }

    /**
     * Handles click buttons: back, the menu, stop, lock and unlock. Stop sends 514, lock 515, and
     * unlock 516, each with 3 as the second argument.
     */
    public void onClick(View v){
        // Until the TCP service binds, sendcommand is null; every click except back returns here
        // instead of failing.
        if(sendcommand==null && v.getId()!=R.id.device_window_control_back_btn) return;
        switch(v.getId()){
            case R.id.device_window_control_back_btn:
                finish();
                break;
            case R.id.device_window_control_edit_button_layout:
                startPopUpWindow();
                break;
            case R.id.device_window_control_stop_btn:
                sendcommand.startSendControlCommand(514, 3);
                break;
            case R.id.device_window_control_lock_button:
                sendcommand.startSendControlCommand(515, 3);
                break;
            case R.id.device_window_control_unlock_button:
                sendcommand.startSendControlCommand(516, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Open and close act on press and release rather than on click: pressing open sends 513,
     * pressing close sends 512. Releasing either sends 514, the stop button's code, but only when
     * the device mode is 1.
     */
    public boolean onTouch(View v, MotionEvent event){
        switch(v.getId()){
            case R.id.device_window_control_open_btn:
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    sendcommand.startSendControlCommand(513, 3);
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    if(devicemode==1){
                        sendcommand.startSendControlCommand(514, 3);
                    }else{
                        MainDefine.DEBUG_PRINTLN("--->Unknown Device Mode!");
                    }
                }
                break;
            case R.id.device_window_control_close_btn:
                MainDefine.DEBUG_PRINTLN("--->Window click close button!");
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    MainDefine.DEBUG_PRINTLN("--->Window send close command!");
                    sendcommand.startSendControlCommand(512, 3);
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    if(devicemode==1){
                        sendcommand.startSendControlCommand(514, 3);
                    }else{
                        MainDefine.DEBUG_PRINTLN("--->Unknown Device Mode!");
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the button still shows its pressed state
        // and gets its normal handling.
        return false;
    }

    private void initHandler(){
        MainDefine.DEBUG_PRINTLN("->Window initHandler");
        windowcontrolhandler=new DeviceWindowControlHandler();
    }

    /**
     * Finds the views, attaches the listeners and draws the first state from the fields loaded in
     * initDatabase.
     */
    private void initView(){
        backbtn=(ImageButton)findViewById(R.id.device_window_control_back_btn);
        if(backbtn!=null)
            backbtn.setOnClickListener(this);
        editbtnlayout=(RelativeLayout)findViewById(R.id.device_window_control_edit_button_layout);
        if(editbtnlayout!=null)
            editbtnlayout.setOnClickListener(this);
        titletext=(TextView)findViewById(R.id.device_window_control_title);
        // devicename comes from the intent extra, unless the database row has already replaced it.
        if(titletext!=null)
            titletext.setText(devicename.toUpperCase());
        rssiimage=(ImageView)findViewById(R.id.device_window_control_rssi_image);
        ipclayout=(RelativeLayout)findViewById(R.id.device_window_control_ipcamera_layout);
        ipcview=(TouchedView)findViewById(R.id.device_window_control_ipcamera_player_view);
        videoWindow = (RelativeLayout) findViewById(R.id.rl_video_window);
        // The video view is created here in code and is handed to the second camera service in
        // wansviewneyeserviceconnection.
        mVideoView = new AView(this);
        mVideoView.setBackgroundColor(0xFF000000);
        imagelayout=(LinearLayout)findViewById(R.id.device_window_control_image_layout);
        statusimage=(ImageView)findViewById(R.id.device_window_control_status_image);
        // Chooses between the camera and the status image; the camera cannot start yet because
        // wansviewservice is still null, so it starts later in wansviewserviceconnection.
        refreshStatusLayout();
        openbtn=(Button)findViewById(R.id.device_window_control_open_btn);
        if(openbtn!=null)
            openbtn.setOnTouchListener(this);
        stopbtn=(Button)findViewById(R.id.device_window_control_stop_btn);
        if(stopbtn!=null)
            stopbtn.setOnClickListener(this);
        closebtn=(Button)findViewById(R.id.device_window_control_close_btn);
        if(closebtn!=null)
            closebtn.setOnTouchListener(this);
        unlockbtn=(Button)findViewById(R.id.device_window_control_unlock_button);
        if(unlockbtn!=null)
            unlockbtn.setOnClickListener(this);
        lockbtn=(Button)findViewById(R.id.device_window_control_lock_button);
        if(lockbtn!=null)
            lockbtn.setOnClickListener(this);
        newlabel=(ImageView)findViewById(R.id.device_window_control_edit_new_label);
        if(newlabel!=null){
            // Shows the new-firmware marker when the stored server version is newer than the
            // device's version.
            if(checkFirmwareVersion()==true)
                newlabel.setVisibility(View.VISIBLE);//显示固件
            else
                newlabel.setVisibility(View.GONE);
        }
        refreshDeviceStatus();
        refreshDeviceLock();
    }

    /**
     * device_mac keys every database query and HTTP request; device_name is only the initial title
     * until the database row replaces it.
     */
    private void getIntentExtra(){
        Intent intent = getIntent();
        devicename = intent.getStringExtra("device_name");
        devicemac = intent.getStringExtra("device_mac");
    }

    private void initDatabase(){
        mdatabase=new Database(this);
        getLocalDatabase();
    }

    /**
     * Copies the device row for devicemac into the fields. If no row matches, every field keeps
     * its previous value, which is the Java default (0 or null) on the first call.
     */
    private void getLocalDatabase(){
        mdatabase.open();
        String sqlstr[]={"name", "type",
                "project", "place",
                "ip", "status",
                "lock", "current_journey",
                "total_journey", "mode",
                "online", "push",
                "related_ipc", "rssi", "version_code" };
        // Only the row whose mac column equals devicemac is requested.
        Cursor cursor=mdatabase.queryData("window_control_device", sqlstr, "mac", devicemac);
        if(cursor.moveToFirst()){
            devicename=cursor.getString(cursor.getColumnIndex("name"));
            devicetype=cursor.getInt(cursor.getColumnIndex("type"));
            deviceproject=cursor.getInt(cursor.getColumnIndex("project"));
            deviceip=cursor.getString(cursor.getColumnIndex("ip"));
            deviceonline=cursor.getInt(cursor.getColumnIndex("online"));
            devicerelatedipc=cursor.getString(cursor.getColumnIndex("related_ipc"));
            devicestatus=cursor.getInt(cursor.getColumnIndex("status"));
            devicerssi=cursor.getInt(cursor.getColumnIndex("rssi"));
            devicelock=cursor.getInt(cursor.getColumnIndex("lock"));
            devicecurrentjourney=cursor.getInt(cursor.getColumnIndex("current_journey"));
            devicetotaljourney=cursor.getInt(cursor.getColumnIndex("total_journey"));
            devicemode=cursor.getInt(cursor.getColumnIndex("mode"));
            deviceversioncode=cursor.getInt(cursor.getColumnIndex("version_code"));
        }
        cursor.close();
        mdatabase.close();
    }
    
    private void initSystemManager(){
        sysManager=new SystemManager(this);
    }
    
    private void initReceiveDataManager(){
        rcvdatamanager=new ReceiveDataManager(this);
    }
    
    /**
     * Wraps type, project, MAC and the bound TCP service so that later calls pass only a command
     * code and a second argument of 3.
     */
    private void initSendControlCommand(){
        sendcommand=new SendControlCommand(this, devicetype, deviceproject, devicemac, windowbindservice);
        sendcommand.setSendControlCommandListener(sendcommandlistener);
    }

    /**
     * Starts the polling loop; it ends only when stopStatusRefreshThread clears statusrefreshflag,
     * which happens in onDestroy.
     */
    private void initStatusRefreshThread(){
        statusrefreshflag=true;
        onoffrefreshflag=(deviceonline==1)?false:true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(statusrefreshflag){
                    // Online values 1 and 3 are polled with command 1280 through sendcommand every
                    // 5 seconds; value 2 is polled by HTTP every 10 seconds. The sleep comes
                    // before the request, so the first poll follows a full interval.
                    if(deviceonline==1 || deviceonline==3){
                        // Local refresh
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MainDefine.DEBUG_PRINTLN("->Device Window local refresh; isactive = " + isactive);
                        if(isactive)
                            sendcommand.startSendControlCommand(1280, 3);
                    }
                    else if(deviceonline==2){
                        // Remote refresh
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // If a full TCP status packet arrived since the last poll, this cycle's
                        // HTTP fetch is skipped and the flag is reset, so at most one cycle is
                        // skipped per packet.
                        if(skiphttprefreshflag)
                        {
                            MainDefine.DEBUG_PRINTLN("-->Device Window skip remote refresh.");
                            skiphttprefreshflag=false;
                        }
                        else
                        {
                            MainDefine.DEBUG_PRINTLN("->Device Window remote refresh; isactive = " + isactive);
                            // A successful fetch posts what 21, so the reload runs on the main
                            // thread even though the request starts on this thread.
                            if(isactive) {
                                HTTPGetDeviceData httpgetdevicedata = new HTTPGetDeviceData(DeviceWindowControlActivity.this, devicemac);
                                httpgetdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
                                httpgetdevicedata.startHTTPGetDeviceData();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Only clears the flag; the loop leaves after its current sleep, up to 10 seconds later.
     */
    private void stopStatusRefreshThread(){
        statusrefreshflag=false;
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; the result comes later in
     * windowbindserviceconn.
     */
    private void initTCPService(){
        Intent windowbindintent=new Intent(this,TCPBindService.class);
        bindService(windowbindintent, windowbindserviceconn, Context.BIND_AUTO_CREATE);
    }

    private void initWansViewService(){
        Intent intent=new Intent(this, WansViewService.class);
        bindService(intent, wansviewserviceconnection, Context.BIND_AUTO_CREATE);
    }

    private void initWansViewNeyeService(){
        Intent intent=new Intent(this, WansViewNeyeService.class);
        bindService(intent, wansviewneyeserviceconnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Registers for the four actions handled by monitorReceiveBroadcastReceiver; onDestroy
     * unregisters it.
     */
    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("udp_monitor_receive_control_status");
        filter.addAction("udp_monitor_receive_setting_status");
        filter.addAction("udp_monitor_receive_scan_information");
        filter.addAction("check_network_status_change");
        DeviceWindowControlActivity.this.registerReceiver(monitorReceiveBroadcastReceiver, filter);
    }

    /**
     * Called after basic settings, which may have renamed the device.
     */
    private void refreshDeviceName(){
        titletext.setText(devicename.toUpperCase());
    }

    /**
     * Called after basic settings, which may have changed the stored firmware versions.
     */
    private void refreshFirmwareVersion(){
        MainDefine.DEBUG_PRINTLN("->window refresh firmware version.");
        if(checkFirmwareVersion()==true)
            newlabel.setVisibility(View.VISIBLE);//显示固件
        else
            newlabel.setVisibility(View.GONE);
    }

    /**
     * Draws the status image from devicestatus and the signal icon from devicerssi. Status 0 shows
     * the 100 image and 1 the 0 image; 2 and 5 show the position from the travel values; 3 and 4
     * start the animation. Any other status leaves the image as it is.
     */
    private void refreshDeviceStatus(){
        switch(devicestatus){
            case 0:
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_100);
                break;
            case 1:
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_0);
                break;
            // A stopped window is drawn from current and total travel in stopShowLocation.
            case 2:
                stopShowLocation();
                break;
            // Both moving states start the same animation thread; the handler reads devicestatus
            // on each frame to pick the direction.
            case 3:
                startWindowAction();
                break;
            case 4:
                startWindowAction();
                break;
            case 5:
                stopShowLocation();
                break;
            default:
                break;
        }
        // Casting to byte reads the stored value as signed 8 bits, so a stored 200 becomes -56 and
        // shows level 4, and 180 becomes -76 and shows level 2. Boundaries: -63 and above is level
        // 4, -74 to -64 level 3, -85 to -75 level 2, below -85 level 1.
        if((byte)devicerssi>=-63)
            rssiimage.setImageResource(R.drawable.wifi_rssi_level4);
        else if((byte)devicerssi>=-74 && (byte)devicerssi < -63)
            rssiimage.setImageResource(R.drawable.wifi_rssi_level3);
        else if((byte)devicerssi>=-85 && (byte)devicerssi < -74)
            rssiimage.setImageResource(R.drawable.wifi_rssi_level2);
        else if((byte)devicerssi<-85)
            rssiimage.setImageResource(R.drawable.wifi_rssi_level1);
    }
    
    /**
     * Lock value 1 disables open, stop and close, and 0 enables them; lock and unlock stay usable
     * either way, and any other value leaves the buttons as they are.
     */
    private void refreshDeviceLock(){
        switch(devicelock){
            case 0:
                openbtn.setEnabled(true);
                stopbtn.setEnabled(true);
                closebtn.setEnabled(true);
                break;
            case 1:
                openbtn.setEnabled(false);
                stopbtn.setEnabled(false);
                closebtn.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * With no linked camera (an empty string) the status image layout is shown; otherwise the
     * camera layout is shown and playback is started.
     */
    private void refreshStatusLayout(){
        if(devicerelatedipc.equals("")){
            ipclayout.setVisibility(View.GONE);
            imagelayout.setVisibility(View.VISIBLE);
        }
        else{
            ipclayout.setVisibility(View.VISIBLE);
            imagelayout.setVisibility(View.GONE);
            startIPCameraPlayer();
        }
    }
    
    /**
     * Does nothing without a linked camera or before the first camera service has bound; once
     * bound, it stops any other camera that was playing and starts the linked one.
     */
    private void startIPCameraPlayer(){
        if(devicerelatedipc.equals("")||wansviewservice==null)
            return;
        if(playingipcmac!=null && !playingipcmac.equals(devicerelatedipc)){
            wansviewservice.stopIPCPlayer(playingipcmac);
        }
        wansviewservice.startIPCamera(devicerelatedipc,ipcview);
        playingipcmac=devicerelatedipc;
    }

    /**
     * Sets the run flag on every call but starts a thread only when none is registered, so
     * repeated status broadcasts do not stack threads.
     */
    private void startWindowAction(){
        changetimeflag=true;
        if(statuschangethread==null){
            statuschangethread=new WaitWindowStatusChangeThread();
            statuschangethread.start();
        }
    }

    private void stopWindowAction(){
        changetimeflag=false;
        // Clearing the reference lets the next startWindowAction create a new thread while the old
        // one leaves its loop at its next check.
        statuschangethread=null;
    }

    /**
     * Returns true only for device type 3 with project 1 or 2, when the server version stored for
     * the current account is greater than the device's version code. Example: a stored 12 against
     * a device version code of 10 gives true; 10 against 10 gives false.
     */
    private boolean checkFirmwareVersion(){
        String columString = "";
        int getversioncode = 0;
        Cursor cursor = null;
        boolean unNewerVersion = false;
        mdatabase.open();
        if(devicetype == 3){
            if(deviceproject == 1){
                columString =  "yet846_version";
                cursor = mdatabase.queryData("device_version_table", columString, "user_account", sysManager.getSharedCurrentAccount());
            }else if(deviceproject == 2){
                columString =  "yet847_version";
                cursor = mdatabase.queryData("device_version_table", columString, "user_account", sysManager.getSharedCurrentAccount());
            }
        }else{
            // Types other than 3 never show the marker; the database is closed before the early
            // return.
            unNewerVersion = false;
            mdatabase.close();
            return unNewerVersion;
        }
        // cursor stays null for type 3 with a project other than 1 or 2, so the result stays
        // false.
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                getversioncode = cursor.getInt(cursor.getColumnIndex(columString));//获取服务器版本
                unNewerVersion = (getversioncode > deviceversioncode)?true:false;//是否显示label
            }
            cursor.close();
        }
        mdatabase.close();
        return unNewerVersion;
    }

    /**
     * The inflated view serves only as the anchor passed to showAtLocation.
     */
    private void startPopUpWindow(){
        LayoutInflater layout=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=layout.inflate(R.layout.activity_device_window_control, null);
        showPopUpWindow(view);
    }
    
    /**
     * Builds the full-screen edit menu. Account type 0 can open basic or advanced settings and
     * delete; type 1 gets a warning dialog for those actions; device information is open to both.
     * Any other account type makes those three rows do nothing.
     */
    private void showPopUpWindow(View v){
    	
        View view = LayoutInflater.from(DeviceWindowControlActivity.this).inflate(R.layout.layout_device_edit_popwindow, null);
        // Full screen and focusable, so the menu takes input until it is dismissed.
        popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A background drawable is set so that outside touches dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popupWindow.setOutsideTouchable(true);
        // Tapping the empty area of the menu layout dismisses it.
        LinearLayout pop_space=(LinearLayout)view.findViewById(R.id.device_edit_pop_space);
        pop_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        
        RelativeLayout pop_basicsetting = (RelativeLayout) view.findViewById(R.id.device_edit_pop_basic_setting);
        pop_basicsetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
                if(sysManager.getSharedAccountType() == 0){
	                intent.setClass(DeviceWindowControlActivity.this, DeviceBasicSettingActivity.class);
	                intent.putExtra("device_mac", devicemac);
	                intent.putExtra("device_type", devicetype);
	                intent.putExtra("device_project", deviceproject);
	                // Request code 115 makes onActivityResult reload the row, the camera and the
	                // title.
	                startActivityForResult(intent, 115);
                }else if(sysManager.getSharedAccountType() == 1){
                	CustomDialog dialog = new CustomDialog(DeviceWindowControlActivity.this);
                    dialog.setTitle(R.string.custom_dialog_warn_title_text);
                    dialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
                    dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
            			@Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            popupWindow.dismiss();
                        }
                	});
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
        
        // The popup shows the same firmware marker, using the same check as newlabel.
        RelativeLayout pop_basicsetting_version_newtext = (RelativeLayout) view.findViewById(R.id.device_edit_pop_basic_setting_version_new_text);
        if(pop_basicsetting_version_newtext != null){
            if(checkFirmwareVersion()==true)
                pop_basicsetting_version_newtext.setVisibility(View.VISIBLE);//显示固件
            else
            	pop_basicsetting_version_newtext.setVisibility(View.GONE);
        }
        
        RelativeLayout pop_advancedsetting = (RelativeLayout) view.findViewById(R.id.device_edit_pop_advanced_setting);
        pop_advancedsetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
                if(sysManager.getSharedAccountType() == 0){
	                intent.setClass(DeviceWindowControlActivity.this, DeviceWindowAdvancedActivity.class);
	                intent.putExtra("device_mac", devicemac);
	                intent.putExtra("device_type", devicetype);
	                // Request code 117 makes onActivityResult reload the row and redraw the
	                // status.
	                startActivityForResult(intent, 117);
                }else if(sysManager.getSharedAccountType() == 1){
                	CustomDialog dialog = new CustomDialog(DeviceWindowControlActivity.this);
                    dialog.setTitle(R.string.custom_dialog_warn_title_text);
                    dialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
                    dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
            			@Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            popupWindow.dismiss();
                        }
                	});
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
        
        RelativeLayout pop_deviceinformation = (RelativeLayout) view.findViewById(R.id.device_edit_pop_device_information);
        pop_deviceinformation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
                intent.setClass(DeviceWindowControlActivity.this, DeviceInformationActivity.class);
                intent.putExtra("device_mac", devicemac);
                intent.putExtra("device_type", devicetype);
                intent.putExtra("device_project", deviceproject);
                // Request code 116 only dismisses the menu on return.
                startActivityForResult(intent, 116);
            }
        });
        
        RelativeLayout pop_deletedevice = (RelativeLayout) view.findViewById(R.id.device_edit_pop_delete_device);
        pop_deletedevice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Deletion goes through a confirm dialog; the server call starts only when OK is
            	// pressed.
            	if(sysManager.getSharedAccountType() == 0){
            		deleteWindowDevice();
                }else if(sysManager.getSharedAccountType() == 1){
                	CustomDialog dialog = new CustomDialog(DeviceWindowControlActivity.this);
                    dialog.setTitle(R.string.custom_dialog_warn_title_text);
                    dialog.setMessage(R.string.device_list_dialog_not_allow_delete_device);
                    dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
            			@Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            popupWindow.dismiss();
                        }
                	});
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
        
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Maps travel to one of eleven images in steps of ten percent, each band centred on its label.
     * Example: current 45 of total 100 gives 45, which is in the 45 to 54 band and shows the 50
     * image; 96 shows the 100 image and 4 shows the 0 image.
     */
    private void stopShowLocation(){
        // With a total travel of 0 or less the division is skipped and the previous image stays.
        if(devicetotaljourney>0){
            // Integer division truncates, so 449 of 1000 gives 44 and falls into the 35 to 44
            // band.
            int showlocation=(devicecurrentjourney*100)/devicetotaljourney;
            if(showlocation >= 95)
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_100);
            else if(showlocation < 95 && showlocation >=85)
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_90);
            else if(showlocation < 85 && showlocation >=75)
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_80);
            else if(showlocation < 75 && showlocation >=65)
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_70);
            else if(showlocation < 65 && showlocation >=55)
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_60);
            else if(showlocation < 55 && showlocation >=45)
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_50);
            else if(showlocation < 45 && showlocation >=35)
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_40);
            else if(showlocation < 35 && showlocation >=25)
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_30);
            else if(showlocation < 25 && showlocation >=15)
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_20);
            else if(showlocation < 15 && showlocation >=5)
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_10);
            else
                statusimage.setImageResource(R.drawable.device_pic_rollerwindow_0);
        }
    }
    
    /**
     * Asks for confirmation with the device name inside the message, then starts the server
     * delete, whose listener sends the device command and reloads the list.
     */
    private void deleteWindowDevice(){
        CustomDialog dialog = new CustomDialog(DeviceWindowControlActivity.this);
        dialog.setTitle(R.string.custom_dialog_warn_title_text);
        dialog.setMessage(getResources().getString(R.string.device_list_dialog_delete_device)+devicename+getResources().getString(R.string.device_list_dialog_delete_device_continue));
        dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener(){
    			@Override
                public void onClick(CustomDialog dialog) {
    				dialog.dismiss();
        			// The request is keyed by devicemac; the rest of the flow continues in
        			// deletedevicelistener.
        			HTTPDeleteDevice httpdeletedevice=new HTTPDeleteDevice(DeviceWindowControlActivity.this, devicemac);
        			httpdeletedevice.setHTTPDeleteDeviceListener(deletedevicelistener);
        			httpdeletedevice.startHTTPDeleteDevice();
                }
        	});
        dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener(){
    			@Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    // Cancel closes both the dialog and the menu.
                    popupWindow.dismiss();
                }
        	});
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Every result dismisses the menu; the reload depends on which screen returned, and resultCode
     * is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode==115){//基本设置
            if(popupWindow!=null)
                popupWindow.dismiss();
            getLocalDatabase();
            // Re-reads the camera type and project before initIpcService rebinds the matching
            // service, because basic settings may have changed the linked camera.
            initIpcType();
            refreshDeviceName();
            refreshFirmwareVersion();
            refreshStatusLayout();
            initIpcService();
        }
        else if(requestCode==117){//高级设置
            if(popupWindow!=null)
                popupWindow.dismiss();
            getLocalDatabase();
            refreshDeviceStatus();
        }
        else if(requestCode==116){//设备信息
            if(popupWindow!=null)
                popupWindow.dismiss();
        }
    }
    
    /**
     * Runs on the thread that created it in onCreate, the main thread, so it may touch views.
     */
    public final class DeviceWindowControlHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 20:
                    // Status 4 steps the counter up, giving 100, 90 and so on down to 0, then
                    // repeats. Status 3 steps it down; starting from 32769 (remainder 0) it shows
                    // 100, then 0, 10 and so on up to 100.
                    if(devicestatus==4){
                        if(imagechange%11==0)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_100);
                        else if(imagechange%11==1)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_90);
                        else if(imagechange%11==2)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_80);
                        else if(imagechange%11==3)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_70);
                        else if(imagechange%11==4)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_60);
                        else if(imagechange%11==5)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_50);
                        else if(imagechange%11==6)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_40);
                        else if(imagechange%11==7)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_30);
                        else if(imagechange%11==8)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_20);
                        else if(imagechange%11==9)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_10);
                        else if(imagechange%11==10)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_0);
                        // The counter changes only while the status is 3 or 4, so the sequence
                        // continues from the same frame after a pause.
                        imagechange++;
                    }else if(devicestatus==3){
                        if(imagechange%11==0)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_100);
                        else if(imagechange%11==1)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_90);
                        else if(imagechange%11==2)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_80);
                        else if(imagechange%11==3)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_70);
                        else if(imagechange%11==4)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_60);
                        else if(imagechange%11==5)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_50);
                        else if(imagechange%11==6)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_40);
                        else if(imagechange%11==7)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_30);
                        else if(imagechange%11==8)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_20);
                        else if(imagechange%11==9)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_10);
                        else if(imagechange%11==10)
                            statusimage.setImageResource(R.drawable.device_pic_rollerwindow_0);
                        imagechange--;
                    }
                    break;
                // Posted after a successful HTTP fetch; reloads the row and redraws status and
                // lock on the main thread.
                case 21:
                    getLocalDatabase();
                    refreshDeviceStatus();
                    refreshDeviceLock();
                    break;
                default:
                    break;
            }
        }
    }
}
