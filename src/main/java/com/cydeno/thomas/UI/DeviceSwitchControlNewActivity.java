/*
 * Shows and controls one multi-switch device, picked by the MAC in the launching intent. The
 * device's row in the local switch_control_device table is copied into fields and drawn as status
 * icons, mode text and a signal icon, and it is reloaded whenever a broadcast, a TCP reply or an
 * HTTP fetch reports new data. Touches on the four switch buttons become press and release
 * commands through a SendControlCommand that exists only once the TCP binding service has
 * connected. A background thread polls the device directly every five seconds or over HTTP every
 * ten, depending on the online state. If a camera is linked, one of two camera services is bound
 * and plays beside the switches. An edit popup opens the settings, information and delete screens,
 * and their results trigger the same reload and redraw.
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
 * Listens for both clicks and touches: clicks serve the back button and the edit area, while the
 * four switch buttons use touch so that pressing and releasing can send separate commands.
 */
public class DeviceSwitchControlNewActivity extends BaseUI implements OnClickListener, OnTouchListener {

    /**
     * Data length of a TCP command-6 reply that carries only a result and no status payload; such
     * a reply leads to an HTTP fetch instead of a direct database update.
     */
    public static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;
    /**
     * Switch indices 1 to 4; onTouch writes the same values as literals into the second byte of
     * controldata.
     */
    public static final byte FIRST_SWITCH = 1;
    public static final byte SECOND_SWITCH = 2;
    public static final byte THIRD_SWITCH = 3;
    public static final byte FOURTH_SWITCH = 4;

    /**
     * Created in initView and passed, together with videoWindow, to the second camera service when
     * that service connects.
     */
    private AView mVideoView = null;

    /**
     * Built in onCreate on the main thread, so messages sent to it from the listener callbacks are
     * handled on the main thread whichever thread sends them.
     */
    private DeviceSwitchControlHandler switchcontrolhandler;

    /**
     * Assigned in the TCP connection callback; sendcommand is built right after and depends on it.
     */
    private TCPBindService switchbindservice;

    /**
     * Bound only when the linked camera has type 8 and project 2; otherwise it stays null and
     * onDestroy skips it.
     */
    private WansViewNeyeService wansviewneyeservice;

    /**
     * Bound only when the linked camera has type 8 and project 1; otherwise it stays null and
     * onDestroy skips it.
     */
    private WansViewService wansviewservice;

    /**
     * Writes TCP status payloads into the local database; the screen then reloads its fields from
     * there rather than from the packet.
     */
    private ReceiveDataManager rcvdatamanager;

    /**
     * Null until the TCP service connects; onClick and onTouch return early while it is null,
     * except for the back button.
     */
    private SendControlCommand sendcommand;

    /**
     * Supplies the account type, where 0 may open settings and delete and 1 gets a refusal dialog,
     * and the current account used to look up firmware versions.
     */
    private SystemManager sysManager;

    /**
     * These device fields mirror one row of switch_control_device and are overwritten by every
     * getLocalDatabase call; devicemac from the intent is the key and is never reloaded.
     */
    private String devicename;
    private String devicemac;
    private String deviceip;
    private String devicerelatedipc;
    /**
     * The camera's did, read from ipcamera_control_device in initIpcType and passed to the second
     * camera service.
     */
    private String ipcdid;
    /**
     * MAC of the camera last started, so a different camera can be stopped before the linked one
     * starts; null until the first start.
     */
    private String playingipcmac;
    private int devicetype;
    private int deviceproject;
    private int devicemode;
    /**
     * For each switch, 0 draws the off icon and 1 the on icon; in the toggle modes the press
     * command depends on these values.
     */
    private int devicestatus1;
    private int devicestatus2;
    private int devicestatus3;
    private int devicestatus4;
    /**
     * Compared only after a cast to byte, so values stored as 0 to 255 are read as signed.
     */
    private int devicerssi;
    /**
     * 1 or 3 selects local polling and 2 selects HTTP polling in the refresh thread; 1 also clears
     * onoffrefreshflag in the broadcast handler.
     */
    private int deviceonline;
    /**
     * Compared against the newest version code stored for the account to decide whether the "new"
     * marker shows.
     */
    private int deviceversioncode;
    /**
     * Opened and closed around each query rather than held open across calls.
     */
    private Database mdatabase;

    private ImageButton backbtn;
    private RelativeLayout editbtnlayout;

    private RelativeLayout firstswitchstatuslayout;
    private RelativeLayout secondswitchstatuslayout;
    private RelativeLayout thirdswitchstatuslayout;
    private RelativeLayout fourthswitchstatuslayout;
    private RelativeLayout ipclayout;
    private RelativeLayout videoWindow;
    private RelativeLayout imagelayout;

    private TextView titletxt;
    private TextView modetext;
    private TextView firstswitchstatustxt;
    private TextView secondswitchstatustxt;
    private TextView thirdswitchstatustxt;
    private TextView fourthswitchstatustxt;

    private ImageView rssiimage;
    private ImageView firstswitchstatus;
    private ImageView secondswitchstatus;
    private ImageView thirdswitchstatus;
    private ImageView fourthswitchstatus;
    private ImageView switchledstatus;
    private ImageView newlabel;

    private TouchedView ipcview;

    private LinearLayout abovebtnlayout;
    private LinearLayout belowbtnlayout;
    /**
     * Set in onResume and cleared in onPause; the refresh thread sends nothing while the screen is
     * not in front.
     */
    private boolean isactive;
    /**
     * Volatile because the worker thread loops on it while onDestroy clears it on the main thread.
     */
    private volatile boolean statusrefreshflag = false;
    /**
     * Set true whenever the device is not reported online as 1, or when a remote command is sent.
     */
    private boolean onoffrefreshflag = false;
    /**
     * Set when a TCP reply delivered a full status; the next HTTP poll cycle consumes it and skips
     * one fetch, and a result-only TCP reply triggers no fetch while it is set.
     */
    private boolean skiphttprefreshflag = false;

    private ImageButton firstswitchbtn, secondswitchbtn, thirdswitchbtn, fourthswitchbtn;

    private PopupWindow popupWindow = null;

    /**
     * Two-byte payload rebuilt on every touch event: byte 0 is the current mode and byte 1 the
     * switch index, so press and release of one button send matching payloads.
     */
    private byte[] controldata;

    /**
     * Indexed by devicemode minus one for modes 1 to 5; for example mode 3 reads strmode[2], the
     * mode3 string.
     */
    private int[] strmode = {R.string.device_switch_control_switch_mode1, R.string.device_switch_control_switch_mode2, R.string.device_switch_control_switch_mode3, R.string.device_switch_control_switch_mode4, R.string.device_switch_control_switch_mode5};

    /**
     * While true the refresh thread sends neither a local poll nor an HTTP fetch, so nothing is
     * polled while a button is held.
     */
    private boolean isTouch = false;//false為手指離開

    /**
     * Defaults 8 and 1 select the first camera service if initIpcType finds no camera row;
     * initIpcType overwrites them when a row is found.
     */
    private int ipcType = 8;
    private int ipcProject = 1;

    /**
     * Handles the TCP binding: it takes the service from the binder, registers the TCP listener
     * and only then builds sendcommand, which receives that service in its constructor.
     */
    private ServiceConnection switchbindserviceconn = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            TCPBindService.TCPBinderService binder = (TCPBindService.TCPBinderService) service;
            switchbindservice = binder.getService();
            switchbindservice.setTCPServiceListener(sendremotecontrollistener);
            initSendControlCommand();
        }

        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * Handles the first camera service: it stops any other camera still playing, then starts the
     * linked camera in ipcview if one is set.
     */
    private ServiceConnection wansviewserviceconnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            WansViewService.WansViewServiceBinder binder = (WansViewService.WansViewServiceBinder) service;
            wansviewservice = binder.getService();
            // Stops the old player only when a different camera was playing; the same MAC is left
            // running and started again below.
            if (playingipcmac != null && (!playingipcmac.equals(devicerelatedipc))) {
                wansviewservice.stopIPCPlayer(playingipcmac);
            }
            // An empty related_ipc means no camera is linked, so nothing starts and playingipcmac
            // keeps its old value.
            if (!devicerelatedipc.equals("")) {
                wansviewservice.startIPCamera(devicerelatedipc, ipcview);
                playingipcmac = devicerelatedipc;
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * Handles the second camera service: it stops the previous stream when the linked camera
     * changed, then gives the service the video container, the AView and the camera did.
     */
    private ServiceConnection wansviewneyeserviceconnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            WansViewNeyeService.WansViewServiceBinder binder = (WansViewNeyeService.WansViewServiceBinder) service;
            wansviewneyeservice = binder.getService();
            if (playingipcmac != null && (!playingipcmac.equals(devicerelatedipc))) {
                wansviewneyeservice.stop();
            }
            wansviewneyeservice.setVideoView(DeviceSwitchControlNewActivity.this, videoWindow, mVideoView, ipcdid, false);
            // Records the linked camera as playing so a later change of camera stops this one
            // first.
            playingipcmac = devicerelatedipc;
        }

        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * Listens for four custom actions. Status and setting updates reload the row and redraw, scan
     * information also refreshes the command sender's network state, and a network change re-reads
     * only the online column.
     */
    private BroadcastReceiver switchReceiveBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) { // 接收來自廣播的訊息
            if (intent.getAction() != null) {
                // Both status actions mean the row has been updated elsewhere, so the full row is
                // reloaded before redrawing icons, mode and signal.
                if (intent.getAction().equals("udp_monitor_receive_control_status") || intent.getAction().equals("udp_monitor_receive_setting_status")) {
                    getLocalDatabase();
                    refreshAllDeviceStatus();
                    onoffrefreshflag = deviceonline != 1 ? true : false;
                    MainDefine.DEBUG_PRINTLN("->Network is change1, deviceonline = " + deviceonline);
                } else if (intent.getAction().equals("udp_monitor_receive_scan_information")) {
                    getLocalDatabase();
                    refreshAllDeviceStatus();
                    onoffrefreshflag = deviceonline != 1 ? true : false;
                    if (sendcommand != null) {
                        sendcommand.refreshNetworkStatus();
                    }
                    MainDefine.DEBUG_PRINTLN("->Network is change2, deviceonline = " + deviceonline);
                } else if (intent.getAction().equals("check_network_status_change")) {
                    mdatabase.open();
                    Cursor cr = mdatabase.queryData("switch_control_device", "online", "mac", devicemac);
                    if (cr.moveToFirst()) {
                        deviceonline = cr.getInt(cr.getColumnIndex("online"));
                        onoffrefreshflag = deviceonline != 1 ? true : false;
                    }
                    cr.close();
                    mdatabase.close();
                    if (sendcommand != null) {
                        sendcommand.refreshNetworkStatus();
                        sendcommand.sendRemoteHeartBeat();
                    }
                    MainDefine.DEBUG_PRINTLN("->Network is change3, deviceonline = " + deviceonline);
                    // Both extras default to 0 when missing, so the toast needs an explicit -1
                    // status and a count of at least 3; for example status -1 with num 2 shows
                    // nothing.
                    int status = intent.getIntExtra("network_status", 0);
                    int num = intent.getIntExtra("num_", 0);
                    if (status == -1 && num >= 3) {
                        MainDefine.toastNoNetwork(DeviceSwitchControlNewActivity.this);
                    }
                }
            }
        }
    };

    /**
     * Reacts to send outcomes: success is ignored, a timeout posts message 27 to the handler, and
     * a remote send marks onoffrefreshflag.
     */
    private SendControlCommandListener sendcommandlistener = new SendControlCommandListener() {

        @Override
        public void SendCommandSuccess(UDPPackageParse udpparse) {
        }

        @Override
        public void SendCommandTimeout() {
            Message deleteSwitchMessage = Message.obtain(switchcontrolhandler);
            deleteSwitchMessage.what = 27;
            deleteSwitchMessage.sendToTarget();
        }

        public void SendRemoteCommand() {
            onoffrefreshflag = true;
        }

    };

    /**
     * Only command 6 replies are handled. A one-byte reply triggers an HTTP fetch, and a longer
     * reply is stored as full status and redrawn at once.
     */
    private TCPServiceListener sendremotecontrollistener = new TCPServiceListener() {

        public void TCPReceiveData(TCPPackageParse tcpparse) {
            if (tcpparse.getCommand() == 6) { // 判斷對應ＴＣＰ回復
                // A one-byte reply carries no status, so the state is fetched over HTTP unless a
                // full TCP status already arrived in this cycle.
                if (tcpparse.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH) {
                    if (!skiphttprefreshflag) {
                        HTTPGetDeviceData rd = new HTTPGetDeviceData(DeviceSwitchControlNewActivity.this, devicemac);
                        rd.setHTTPGetDeviceDataListener(getdevicedatalistener);
                        rd.startHTTPGetDeviceData();
                    }
                } else {
                    // The row is reloaded only when the parser reports a successful write; the
                    // skip flag then cancels the next HTTP poll, which would otherwise return the
                    // same data.
                    if (rcvdatamanager.updateAllStatusToDatabase(null, tcpparse.getUDPPackageData())) {
                        skiphttprefreshflag = true;
                        getLocalDatabase();
                        // Only the switch icons are redrawn here; mode text and signal icon wait
                        // for a full refresh.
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
     * On success, posts message 28 so the handler reloads the row and redraws on the main thread;
     * a failure leaves the screen as it was.
     */
    private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {

        @Override
        public void onHttpGetDeviceDataSuccess() {
            Message deleteSwitchMessage = Message.obtain(switchcontrolhandler);
            deleteSwitchMessage.what = 28;
            deleteSwitchMessage.sendToTarget();
        }

        @Override
        public void onHttpGetDeviceDataFailed() {
        }

    };

    /**
     * After the HTTP delete, sends command 256 to the device and refetches the device list; the
     * screen closes only when that fetch reports success or no device.
     */
    private HTTPDeleteDeviceListener deletedevicelistener = new HTTPDeleteDeviceListener() {

        @Override
        public void onHttpDeleteDeviceFinish() { // HTTP刪除裝置結果回復
            sendcommand.startSendControlCommand(256, 3);
            HTTPGetAllDevices gad = new HTTPGetAllDevices(DeviceSwitchControlNewActivity.this);
            gad.setHTTPGetAllDevicesListener(getalldevicelistener);
            gad.startHTTPGetAllDevices(NetworkDetector.getConnectedType(DeviceSwitchControlNewActivity.this));
        }

    };

    /**
     * Closes the popup and the screen once the list is refetched; on failure both stay open.
     */
    private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener() {

        @Override
        public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> list) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            finish();
        }

        @Override
        public void onHttpGetAllDevicesFailed() {
        }

        @Override
        public void onHttpGetAllDevicesNoDevice() {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            finish();
        }

    };

    /**
     * The order matters. Intent extras give the MAC that the database load needs, and the load
     * gives the camera MAC for initIpcType. sysManager must exist before initView checks firmware,
     * and initView finds the camera views before initIpcService shows or hides them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_switch_control_new);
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
     * Reads the linked camera's type, project and did from ipcamera_control_device; if no row
     * matches, the previous values stay, which on first call are the defaults 8 and 1.
     */
    private void initIpcType() {
        if (devicerelatedipc != null) {
            mdatabase.open();
            String query[] = {"name", "type", "project", "place", "ip", "status", "did", "username", "password", "online", "push", "rssi", "rssid", "software_version", "version_code"};
            Cursor cr = mdatabase.queryData("ipcamera_control_device", query, "mac", devicerelatedipc);
            if (cr.moveToFirst()) {
                ipcType = cr.getInt(cr.getColumnIndex("type"));
                ipcProject = cr.getInt(cr.getColumnIndex("project"));
                ipcdid = cr.getString(cr.getColumnIndex("did"));
            }
            mdatabase.close();
        }
    }

    /**
     * The refresh loop sees the cleared flag only after its current sleep. TCP is unbound without
     * a check because onCreate always binds it, while each camera binding is released only if its
     * service connected.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopStatusRefreshThread();
        unbindService(switchbindserviceconn);
        if (wansviewservice != null) {
            unbindService(wansviewserviceconnection);
        }
        if (wansviewneyeservice != null) {
            wansviewneyeservice.stop();
            unbindService(wansviewneyeserviceconnection);
        }
        unregisterReceiver(switchReceiveBroadcastReceiver);

    }

    @Override
    public void onPause() {
        super.onPause();
        isactive = false;
    }

    /**
     * Re-registers the TCP listener every time the screen returns to the front; before the first
     * connection the service is null and onServiceConnected registers it instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        isactive = true;
        if (switchbindservice != null) {
            switchbindservice.setTCPServiceListener(sendremotecontrollistener);
        }
    }

    /**
     * Camera type 8 with project 1 uses the first service and ipcview, and type 8 with project 2
     * uses the second service and videoWindow; any other combination binds neither. A binding that
     * already exists is released before binding again, since this also runs after settings change.
     */
    private void initIpcService() {
        if ((ipcType == 8) && (ipcProject == 1)) {
            ipcview.setVisibility(View.VISIBLE);
            videoWindow.setVisibility(View.GONE);
            if (wansviewservice != null) {
                unbindService(wansviewserviceconnection);
            }
            initWansViewService();
        } else if ((ipcType == 8) && (ipcProject == 2)) {
            ipcview.setVisibility(View.GONE);
            videoWindow.setVisibility(View.VISIBLE);
            if (wansviewneyeservice != null) {
                wansviewneyeservice.stop();
                unbindService(wansviewneyeserviceconnection);
            }
            initWansViewNeyeService();
        }
    }

    /**
     * The back button works even before TCP connects; every other click is ignored until
     * sendcommand exists.
     */
    @Override
    public void onClick(View v) {
        if (sendcommand == null && v.getId() != R.id.device_switch_control_back_btn) return;
        switch (v.getId()) {
            case R.id.device_switch_control_back_btn:
                finish();
                break;
            case R.id.device_switch_control_edit_button_layout:
                startPopUpWindow();
                break;
            default:
                break;
        }

    }

    /**
     * Each button builds its payload and sends on press and on release according to devicemode.
     * Mode 0 sends code 258 on both without payload, and the toggle modes choose 512 or 513 from
     * the switch's stored status. Returning false lets the button's own touch handling run as
     * well.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (sendcommand == null) return false;
        switch (v.getId()) {
            case R.id.device_switch_control_first_switch_button:
                // Payload for the first switch: the mode byte followed by index 1.
                controldata = new byte[2];
                controldata[0] = (byte) devicemode;
                controldata[1] = 1;
                // Modes 1 and 3 press with 513, modes 2 and 4 toggle from devicestatus1 (status 1
                // sends 512, anything else 513), and mode 0 sends 258; other modes send nothing
                // but still light the LED icon.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouch = true;
                    switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
                    if (devicemode == 1) {
                        sendcommand.startSendControlCommand(513, controldata, 3);
                    } else if (devicemode == 3) {
                        sendcommand.startSendControlCommand(513, controldata, 3);
                    } else if (devicemode == 2 || devicemode == 4) {
                        if (devicestatus1 == 1) {
                            sendcommand.startSendControlCommand(512, controldata, 3);
                        } else {
                            sendcommand.startSendControlCommand(513, controldata, 3);
                        }
                    } else if (devicemode == 0) {
                        sendcommand.startSendControlCommand(258, 3);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isTouch = false;
                    switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
                    if (devicemode == 1) {
                        sendcommand.startSendControlCommand(512, controldata, 3);
                    } else if (devicemode == 0) {
                        sendcommand.startSendControlCommand(258, 3);
                    }
                }
                break;
            case R.id.device_switch_control_second_switch_button:
                // Second switch follows the first exactly: modes 1 and 3 press, modes 2 and 4
                // toggle from devicestatus2, and only mode 1 sends a release command.
                controldata = new byte[2];
                controldata[0] = (byte) devicemode;
                controldata[1] = 2;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouch = true;
                    switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
                    if (devicemode == 1 || devicemode == 3) {
                        sendcommand.startSendControlCommand(513, controldata, 3);
                    } else if (devicemode == 2 || devicemode == 4) {
                        if (devicestatus2 == 1) {
                            sendcommand.startSendControlCommand(512, controldata, 3);
                        } else {
                            sendcommand.startSendControlCommand(513, controldata, 3);
                        }
                    } else if (devicemode == 0) {
                        sendcommand.startSendControlCommand(258, 3);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isTouch = false;
                    switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
                    if (devicemode == 1) {
                        sendcommand.startSendControlCommand(512, controldata, 3);
                    } else if (devicemode == 0) {
                        sendcommand.startSendControlCommand(258, 3);
                    }
                }
                break;
            case R.id.device_switch_control_third_switch_button:
                // For the third switch, mode 4 acts like mode 1, with 513 on press and 512 on
                // release, and only mode 2 toggles, here from devicestatus3.
                controldata = new byte[2];
                controldata[0] = (byte) devicemode;
                controldata[1] = 3;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouch = true;
                    switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
                    if (devicemode == 1 || devicemode == 3 || devicemode == 4) {
                        sendcommand.startSendControlCommand(513, controldata, 3);
                    } else if (devicemode == 2) {
                        if (devicestatus3 == 1) {
                            sendcommand.startSendControlCommand(512, controldata, 3);
                        } else {
                            sendcommand.startSendControlCommand(513, controldata, 3);
                        }
                    } else if (devicemode == 0) {
                        sendcommand.startSendControlCommand(258, 3);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isTouch = false;
                    switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
                    // Modes 1 and 4 both send 512 on release; for example mode 4 sends 513 on
                    // press and 512 on release for this switch, while the first switch toggles in
                    // mode 4.
                    if (devicemode == 1 || devicemode == 4) {
                        sendcommand.startSendControlCommand(512, controldata, 3);
                    } else if (devicemode == 0) {
                        sendcommand.startSendControlCommand(258, 3);
                    }

                }
                break;
            case R.id.device_switch_control_fourth_switch_button:
                // Fourth switch mirrors the third: modes 1, 3 and 4 press with 513, mode 2 toggles
                // from devicestatus4, and modes 1 and 4 send 512 on release.
                controldata = new byte[2];
                controldata[0] = (byte) devicemode;
                controldata[1] = 4;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouch = true;
                    switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_on);
                    if (devicemode == 1 || devicemode == 3 || devicemode == 4) {
                        sendcommand.startSendControlCommand(513, controldata, 3);
                    } else if (devicemode == 2) {
                        if (devicestatus4 == 1) {
                            sendcommand.startSendControlCommand(512, controldata, 3);
                        } else {
                            sendcommand.startSendControlCommand(513, controldata, 3);
                        }
                    } else if (devicemode == 0) {
                        sendcommand.startSendControlCommand(258, 3);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isTouch = false;
                    switchledstatus.setImageResource(R.drawable.device_smartswitch_remote_led_off);
                    if (devicemode == 1 || devicemode == 4) {
                        sendcommand.startSendControlCommand(512, controldata, 3);
                    } else if (devicemode == 0) {
                        sendcommand.startSendControlCommand(258, 3);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Finds the views and wires the listeners, chooses how many switch rows to show from the
     * project, then draws the initial state; the device fields must already be loaded from the
     * database.
     */
    private void initView() {
        backbtn = (ImageButton) findViewById(R.id.device_switch_control_back_btn);
        if (backbtn != null) {
            backbtn.setOnClickListener(this);
        }
        editbtnlayout = (RelativeLayout) findViewById(R.id.device_switch_control_edit_button_layout);
        if (editbtnlayout != null) {
            editbtnlayout.setOnClickListener(this);
        }
        titletxt = (TextView) findViewById(R.id.device_switch_control_title);
        if (titletxt != null) {
            // The title comes from the database name when the row exists, otherwise from the
            // intent extra.
            titletxt.setText(devicename.toUpperCase());
        }
        modetext = (TextView) findViewById(R.id.device_switch_control_mode);
        rssiimage = (ImageView) findViewById(R.id.device_switch_control_rssi_image);

        firstswitchstatuslayout = (RelativeLayout) findViewById(R.id.device_switch_control_first_switch_status_layout);
        secondswitchstatuslayout = (RelativeLayout) findViewById(R.id.device_switch_control_second_switch_status_layout);
        thirdswitchstatuslayout = (RelativeLayout) findViewById(R.id.device_switch_control_third_switch_status_layout);
        fourthswitchstatuslayout = (RelativeLayout) findViewById(R.id.device_switch_control_fourth_switch_status_layout);

        firstswitchstatus = (ImageView) findViewById(R.id.device_switch_control_first_switch_status);
        secondswitchstatus = (ImageView) findViewById(R.id.device_switch_control_second_switch_status);
        thirdswitchstatus = (ImageView) findViewById(R.id.device_switch_control_third_switch_status);
        fourthswitchstatus = (ImageView) findViewById(R.id.device_switch_control_fourth_switch_status);

        firstswitchstatustxt = (TextView) findViewById(R.id.device_switch_control_first_switch_status_text);
        secondswitchstatustxt = (TextView) findViewById(R.id.device_switch_control_second_switch_status_text);
        thirdswitchstatustxt = (TextView) findViewById(R.id.device_switch_control_third_switch_status_text);
        fourthswitchstatustxt = (TextView) findViewById(R.id.device_switch_control_fourth_switch_status_text);

        switchledstatus = (ImageView) findViewById(R.id.device_switch_control_remote_led_status);

        abovebtnlayout = (LinearLayout) findViewById(R.id.device_switch_control_above_button_layout);
        belowbtnlayout = (LinearLayout) findViewById(R.id.device_switch_control_below_button_layout);

        firstswitchbtn = (ImageButton) findViewById(R.id.device_switch_control_first_switch_button);
        if (firstswitchbtn != null) {
            firstswitchbtn.setOnTouchListener(this);
        }
        secondswitchbtn = (ImageButton) findViewById(R.id.device_switch_control_second_switch_button);
        if (secondswitchbtn != null) {
            secondswitchbtn.setOnTouchListener(this);
        }
        thirdswitchbtn = (ImageButton) findViewById(R.id.device_switch_control_third_switch_button);
        if (thirdswitchbtn != null) {
            thirdswitchbtn.setOnTouchListener(this);
        }
        fourthswitchbtn = (ImageButton) findViewById(R.id.device_switch_control_fourth_switch_button);
        if (fourthswitchbtn != null) {
            fourthswitchbtn.setOnTouchListener(this);
        }

        // Four-switch projects show all rows, two-switch projects hide the lower pair
        switch (deviceproject) {
            case 1:
            case 10:
            case 8:
                firstswitchstatuslayout.setVisibility(View.VISIBLE);
                secondswitchstatuslayout.setVisibility(View.VISIBLE);
                thirdswitchstatuslayout.setVisibility(View.VISIBLE);
                fourthswitchstatuslayout.setVisibility(View.VISIBLE);
                abovebtnlayout.setVisibility(View.VISIBLE);
                belowbtnlayout.setVisibility(View.VISIBLE);
                break;
            case 7:
            case 9:
                firstswitchstatuslayout.setVisibility(View.VISIBLE);
                secondswitchstatuslayout.setVisibility(View.VISIBLE);
                thirdswitchstatuslayout.setVisibility(View.GONE);
                fourthswitchstatuslayout.setVisibility(View.GONE);
                abovebtnlayout.setVisibility(View.VISIBLE);
                belowbtnlayout.setVisibility(View.GONE);
                break;
            // Any other project keeps the visibility declared in the layout.
            default:
                break;
        }

        ipclayout = (RelativeLayout) findViewById(R.id.device_switch_control_ipcamera_layout);
        ipcview = (TouchedView) findViewById(R.id.device_switch_control_ipcamera_player_view);

        videoWindow = (RelativeLayout) findViewById(R.id.rl_video_window);
        // Created in code and given a black background; its container is videoWindow, found just
        // above.
        mVideoView = new AView(DeviceSwitchControlNewActivity.this);
        mVideoView.setBackgroundColor(Color.BLACK);

        imagelayout = (RelativeLayout) findViewById(R.id.device_switch_control_image_layout);

        // On first run no camera service is bound yet, so startIPCameraPlayer does nothing and the
        // connection callback starts playback later.
        refreshStatusLayout();
        refreshAllDeviceStatus();
        newlabel = (ImageView) findViewById(R.id.device_switch_control_edit_new_label);
        if (newlabel != null) {
            // Shows the "new" marker when the account's newest known firmware is ahead of the
            // device's.
            if (checkFirmwareVersion()) {
                newlabel.setVisibility(View.VISIBLE);
            } else {
                newlabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty related_ipc shows the device image, otherwise the camera area, and it tries to
     * start playback, which needs the first camera service to be bound.
     */
    private void refreshStatusLayout() {
        if (devicerelatedipc.equals("")) {
            ipclayout.setVisibility(View.GONE);
            imagelayout.setVisibility(View.VISIBLE);
        } else{
            ipclayout.setVisibility(View.VISIBLE);
            imagelayout.setVisibility(View.GONE);
            startIPCameraPlayer();
        }
    }

    /**
     * Does nothing until the first camera service is bound; like the connection callback, it stops
     * a different camera before starting the linked one.
     */
    private void startIPCameraPlayer() {
        if (!devicerelatedipc.equals("") && wansviewservice != null) {
            if (playingipcmac != null && (!playingipcmac.equals(devicerelatedipc))) {
                wansviewservice.stopIPCPlayer(playingipcmac);
            }
            wansviewservice.startIPCamera(devicerelatedipc, ipcview);
            playingipcmac = devicerelatedipc;
        }
    }

    /**
     * Only the name and MAC come from the intent; the name is replaced by the database value once
     * the row is found.
     */
    private void getIntentExtra() {
        Intent it = getIntent();
        devicename = it.getStringExtra("device_name");
        devicemac = it.getStringExtra("device_mac");
    }

    private void initDatabase() {
        mdatabase = new Database(this);
        getLocalDatabase();
    }

    /**
     * Copies the row for devicemac into the fields; if no row matches, every field keeps its
     * previous value.
     */
    private void getLocalDatabase() {
        mdatabase.open();
        String query[] = {"name", "type", "project", "place", "ip", "mode", "status1", "status2", "status3", "status4", "online", "push", "related_ipc", "rssi", "software_version", "version_code"};
        Cursor cr = mdatabase.queryData("switch_control_device", query, "mac", devicemac);
        if (cr.moveToFirst()) {
            devicename = cr.getString(cr.getColumnIndex("name"));
            devicetype = cr.getInt(cr.getColumnIndex("type"));
            deviceproject = cr.getInt(cr.getColumnIndex("project"));
            deviceip = cr.getString(cr.getColumnIndex("ip"));
            devicemode = cr.getInt(cr.getColumnIndex("mode"));
            devicerssi = cr.getInt(cr.getColumnIndex("rssi"));
            devicestatus1 = cr.getInt(cr.getColumnIndex("status1"));
            devicestatus2 = cr.getInt(cr.getColumnIndex("status2"));
            devicestatus3 = cr.getInt(cr.getColumnIndex("status3"));
            devicestatus4 = cr.getInt(cr.getColumnIndex("status4"));
            deviceonline = cr.getInt(cr.getColumnIndex("online"));
            devicerelatedipc = cr.getString(cr.getColumnIndex("related_ipc"));
            deviceversioncode = cr.getInt(cr.getColumnIndex("version_code"));
        }
        cr.close();
        mdatabase.close();
    }

    private void initSystemManager() {
        sysManager = new SystemManager(DeviceSwitchControlNewActivity.this);
    }

    private void initReceiveDataManager() {
        rcvdatamanager = new ReceiveDataManager(DeviceSwitchControlNewActivity.this);
    }

    private void initHandler() {
        switchcontrolhandler = new DeviceSwitchControlHandler();
    }

    /**
     * Uses the type, project and MAC as loaded when TCP connects; later reloads do not rebuild the
     * command sender.
     */
    private void initSendControlCommand() {
        sendcommand = new SendControlCommand(DeviceSwitchControlNewActivity.this, devicetype, deviceproject, devicemac, switchbindservice);
        sendcommand.setSendControlCommandListener(sendcommandlistener);
    }

    /**
     * Starts one worker that loops until the flag is cleared. Each branch sleeps before acting, so
     * the first poll comes 5 or 10 seconds after start, and nothing is sent while the screen is
     * paused or a button is held.
     */
    private void initStatusRefreshThread() {
        statusrefreshflag = true;
        new Thread(new Runnable() {

            @Override
            public void run() {

                while (statusrefreshflag) {
                    // Online values 1 and 3 poll the device directly with code 1280 every five
                    // seconds.
                    if (deviceonline == 1 || deviceonline == 3) {
                        // Local connection: poll the device directly
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MainDefine.DEBUG_PRINTLN("->Device Switch local refresh; isactive = " + isactive);
                        if (isactive && !isTouch) {
                            sendcommand.startSendControlCommand(1280, 3);
                        }
                    }
                    else if (deviceonline == 2) {
                        // Remote connection: refresh through HTTP
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A full TCP status in the last cycle makes this cycle skip its fetch; the
                        // flag is cleared so that exactly one fetch is skipped.
                        if (skiphttprefreshflag) {
                            MainDefine.DEBUG_PRINTLN("-->Device Switch skip refresh.");
                            skiphttprefreshflag = false;
                            continue;
                        }

                        MainDefine.DEBUG_PRINTLN("->Device Switch isactive = " + isactive);
                        if (isactive && !isTouch) {
                            HTTPGetDeviceData rd = new HTTPGetDeviceData(DeviceSwitchControlNewActivity.this, devicemac);
                            rd.setHTTPGetDeviceDataListener(getdevicedatalistener);
                            rd.startHTTPGetDeviceData();
                        }
                    }
                }
            }

        }).start();
    }

    /**
     * The worker stops at its next loop check, which comes after its current sleep.
     */
    private void stopStatusRefreshThread() {
        statusrefreshflag = false;
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
     * switchbindserviceconn, so sendcommand is null until then.
     */
    private void initTCPService() { // 初始化TCP連接服務
        Intent it = new Intent(DeviceSwitchControlNewActivity.this, TCPBindService.class);
        bindService(it, switchbindserviceconn, Context.BIND_AUTO_CREATE);
    }

    private void initWansViewService() {
        Intent wansViewService = new Intent(DeviceSwitchControlNewActivity.this, WansViewService.class);
        bindService(wansViewService, wansviewserviceconnection, Context.BIND_AUTO_CREATE);
    }

    private void initWansViewNeyeService() {
        Intent wansViewService = new Intent(DeviceSwitchControlNewActivity.this, WansViewNeyeService.class);
        bindService(wansViewService, wansviewneyeserviceconnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled even while
     * the screen is paused.
     */
    private void initBroadcastReceiver() { // 建立監聽廣播

        IntentFilter filter = new IntentFilter(); // 建立新的意圖過濾器
        filter.addAction("udp_monitor_receive_control_status");
        filter.addAction("udp_monitor_receive_setting_status");
        filter.addAction("udp_monitor_receive_scan_information");
        filter.addAction("check_network_status_change");
        DeviceSwitchControlNewActivity.this.registerReceiver(switchReceiveBroadcastReceiver, filter); // 註冊廣播接收者

    }

    /**
     * Full redraw from the current fields: switch icons, mode text and signal level.
     */
    private void refreshAllDeviceStatus() {
        refreshDeviceStatus();
        refreshDeviceMode();
        refreshWifiRssi();
    }

    /**
     * Each switch maps 0 to the off icon and 1 to the on icon; any other value leaves the icon
     * unchanged.
     */
    private void refreshDeviceStatus() {
        switch (devicestatus1) {
            case 0:
                firstswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
                break;
            case 1:
                firstswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
                break;
            default:
                break;
        }
        switch (devicestatus2) {
            case 0:
                secondswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
                break;
            case 1:
                secondswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
                break;
            default:
                break;
        }
        switch (devicestatus3) {
            case 0:
                thirdswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
                break;
            case 1:
                thirdswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
                break;
            default:
                break;
        }
        switch (devicestatus4) {
            case 0:
                fourthswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_off);
                break;
            case 1:
                fourthswitchstatus.setBackgroundResource(R.drawable.device_smartswitch_status_on);
                break;
            default:
                break;
        }
    }

    /**
     * Modes 1 to 5 use strmode, mode 7 reuses the mode2 text, project 5 hides the text for any
     * other mode, and everything else shows the unknown text. For example mode 0 on project 1
     * shows unknown.
     */
    private void refreshDeviceMode() {
        if (devicemode >= 1 && devicemode <= 5) {
            modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode) + getResources().getString(strmode[(devicemode - 1)]));
        } else if (devicemode == 7) {
            modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode) + getResources().getString(R.string.device_switch_control_switch_mode2));
        } else if (deviceproject == 5) {
            modetext.setVisibility(View.INVISIBLE);
        } else {
            modetext.setText(getResources().getString(R.string.device_switch_control_switch_mode) + getResources().getString(R.string.device_switch_control_switch_mode_unknown));
        }
    }

    /**
     * The byte cast reads stored values as signed, so 200 becomes -56 and shows level 4, and 180
     * becomes -76 and shows level 2. Each threshold is inclusive at its upper level.
     */
    private void refreshWifiRssi() {
        if ((byte) devicerssi >= -63) {
            rssiimage.setImageResource(R.drawable.wifi_rssi_level4);
        } else if ((byte) devicerssi >= -74 && (byte) devicerssi < -63) {
            rssiimage.setImageResource(R.drawable.wifi_rssi_level3);
        } else if ((byte) devicerssi >= -85 && (byte) devicerssi < -74) {
            rssiimage.setImageResource(R.drawable.wifi_rssi_level2);
        } else if ((byte) devicerssi < -85) {
            rssiimage.setImageResource(R.drawable.wifi_rssi_level1);
        }
    }

    /**
     * Re-reads only the name after settings return; if the row is gone, the previous name stays in
     * the title.
     */
    private void refreshDeviceName() {
        mdatabase.open();
        Cursor cr = mdatabase.queryData("switch_control_device", "name", "mac", devicemac);
        if (cr.moveToFirst()) {
            devicename = cr.getString(cr.getColumnIndex("name"));
        }
        mdatabase.close();
        titletxt.setText(devicename.toUpperCase());
    }

    /**
     * Redraws the edit-button marker after settings return, using the same check as initView.
     */
    private void refreshFirmwareVersion() {
        MainDefine.DEBUG_PRINTLN("->switch refresh firmware version.");
        if (checkFirmwareVersion()) {
            newlabel.setVisibility(View.VISIBLE);
        } else {
            newlabel.setVisibility(View.GONE);
        }
    }

    /**
     * Only device type 7 has a version column, chosen by project; any other type or project
     * returns false without querying. It returns true when the stored version for the current
     * account is strictly greater, for example 12 against a device's 10, and false when no row is
     * found.
     */
    private boolean checkFirmwareVersion() {
        mdatabase.open();
        String query = "";
        boolean newdetect = false;
        if ((devicetype == 7) && (deviceproject == 3)) {
            query = "yet401_version";
        } else if ((devicetype == 7) && (deviceproject == 2)) {
            query = "yet402_version";
        } else if ((devicetype == 7) && (deviceproject == 4)) {
            query = "yet402t_version";
        } else if ((devicetype == 7) && (deviceproject == 5)) {
            query = "yetsc403_version";
        } else if ((devicetype == 7) && (deviceproject == 6)) {
            query = "yet402jy_version";
        } else if ((devicetype == 7) && (deviceproject == 1)) {
            query = "yet404_version";
        } else if ((devicetype == 7) && (deviceproject == 7)) {
            query = "yet404_2_version";
        } else if ((devicetype == 7) && (deviceproject == 8)) {
            query = "yet404_3_version";
        } else if ((devicetype == 7) && (deviceproject == 10)) {
            query = "yet404_3_s36_version";
        } else if ((devicetype == 7) && (deviceproject == 9)) {
            query = "yet402_3_version";
        } else {
            mdatabase.close();
            return false;
        }

        Cursor cr = mdatabase.queryData("device_version_table", query, "user_account", sysManager.getSharedCurrentAccount());
        if (cr != null && cr.moveToFirst()) {
            if (cr.getInt(cr.getColumnIndex(query)) > deviceversioncode) {
                newdetect = true;
            }
        }
        if (cr != null) {
            cr.close();
        }
        mdatabase.close();
        return newdetect;
    }

    /**
     * Inflates a layout whose only use here is as the parent view passed to showAtLocation.
     */
    private void startPopUpWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_device_switch_control, null);
        showPopUpWindow(view);
    }

    /**
     * Builds a full-screen popup with basic settings, advanced settings, information and delete
     * entries. Settings and delete require account type 0; type 1 gets a refusal dialog that also
     * closes the popup.
     */
    @SuppressLint("ResourceAsColor")
    private void showPopUpWindow(View parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_device_edit_popwindow, null);
        LinearLayout hiddenspace = (LinearLayout) view.findViewById(R.id.device_edit_pop_space);

        RelativeLayout basicset = (RelativeLayout) view.findViewById(R.id.device_edit_pop_basic_setting);
        RelativeLayout advanceset = (RelativeLayout) view.findViewById(R.id.device_edit_pop_advanced_setting);
        RelativeLayout information = (RelativeLayout) view.findViewById(R.id.device_edit_pop_device_information);
        RelativeLayout deletedevice = (RelativeLayout) view.findViewById(R.id.device_edit_pop_delete_device);

        // The final true makes the popup focusable, so it takes input ahead of the screen below
        // it.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        // =====使窗體可觸=====
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A background drawable is set because PopupWindow needs one for outside touches to
        // dismiss it on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popupWindow.setOutsideTouchable(true);
        // Tapping the spare area closes the popup without choosing anything.
        hiddenspace.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        basicset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 0 opens basic settings with request 115, whose result reloads name,
                // firmware marker and camera; any account type other than 0 or 1 does nothing.
                if (sysManager.getSharedAccountType() == 0) {
                    Intent it = new Intent();
                    it.setClass(DeviceSwitchControlNewActivity.this, DeviceBasicSettingActivity.class);
                    it.putExtra("device_mac", devicemac);
                    it.putExtra("device_type", devicetype);
                    it.putExtra("device_project", deviceproject);
                    startActivityForResult(it, 115);
                } else if (sysManager.getSharedAccountType() == 1) {
                    final CustomDialog DeviceListDialog = new CustomDialog(DeviceSwitchControlNewActivity.this);
                    DeviceListDialog.setTitle(R.string.custom_dialog_warn_title_text);
                    DeviceListDialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
                    DeviceListDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {

                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            popupWindow.dismiss();
                        }

                    });
                    DeviceListDialog.setCanceledOnTouchOutside(false);
                    DeviceListDialog.show();
                }
            }

        });

        // The same firmware check drives the "new" marker inside the popup.
        RelativeLayout basicsetimage = (RelativeLayout) view.findViewById(R.id.device_edit_pop_basic_setting_version_new_text);
        if (basicsetimage != null) {
            if (checkFirmwareVersion()) {
                basicsetimage.setVisibility(View.VISIBLE);
            } else {
                basicsetimage.setVisibility(View.GONE);
            }
        }

        // Advanced settings open only for projects 7, 8, 9 and 10; for the rest no listener is set
        // and the text is greyed out, while both branches use the same background.
        if (deviceproject == 7
                || deviceproject == 8
                || deviceproject == 10
                || deviceproject == 9) {
            advanceset.setBackgroundResource(R.drawable.base_normalcy_button_normal_shape);
            advanceset.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (sysManager.getSharedAccountType() == 0) {
                        Intent it = new Intent();
                        it.setClass(DeviceSwitchControlNewActivity.this, DeviceSwitchAdvancedActivity.class);
                        it.putExtra("device_mac", devicemac);
                        it.putExtra("device_type", devicetype);
                        startActivityForResult(it, 117);
                    } else if (sysManager.getSharedAccountType() == 1) {
                        final CustomDialog DeviceListDialog = new CustomDialog(DeviceSwitchControlNewActivity.this);
                        DeviceListDialog.setTitle(R.string.custom_dialog_warn_title_text);
                        DeviceListDialog.setMessage(R.string.device_list_dialog_not_allow_setting_device);
                        DeviceListDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {

                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                popupWindow.dismiss();
                            }

                        });
                        DeviceListDialog.setCanceledOnTouchOutside(false);
                        DeviceListDialog.show();
                    }
                }

            });
        } else {
            advanceset.setBackgroundResource(R.drawable.base_normalcy_button_normal_shape);
            TextView advancesettxt = (TextView) view.findViewById(R.id.device_edit_pop_advanced_setting_txt);
            advancesettxt.setTextColor(getResources().getColor(R.color.base_text_disable));
        }
        // Information is open to every account type and uses request 116, whose result only closes
        // the popup.
        information.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(DeviceSwitchControlNewActivity.this, DeviceInformationActivity.class);
                it.putExtra("device_mac", devicemac);
                it.putExtra("device_type", devicetype);
                it.putExtra("device_project", deviceproject);
                startActivityForResult(it, 116);
            }

        });
        deletedevice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 0 goes to a confirmation dialog before anything is deleted; type 1 gets a
                // refusal.
                if (sysManager.getSharedAccountType() == 0) {
                    deleteSwitchDevice();
                } else if (sysManager.getSharedAccountType() == 1) {
                    final CustomDialog DeviceListDialog = new CustomDialog(DeviceSwitchControlNewActivity.this);
                    DeviceListDialog.setTitle(R.string.custom_dialog_warn_title_text);
                    DeviceListDialog.setMessage(R.string.device_list_dialog_not_allow_delete_device);
                    DeviceListDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {

                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                            popupWindow.dismiss();
                        }

                    });
                    DeviceListDialog.setCanceledOnTouchOutside(false);
                    DeviceListDialog.show();
                }
            }

        });

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * On OK only the dialog closes and the HTTP delete starts; the popup stays until the
     * device-list refetch closes it together with the screen. Cancel closes both the dialog and
     * the popup.
     */
    private void deleteSwitchDevice() {
        final CustomDialog LongClickDialog = new CustomDialog(this);
        LongClickDialog.setTitle(R.string.custom_dialog_warn_title_text);
        LongClickDialog.setMessage(getResources().getString(R.string.device_list_dialog_delete_device) + devicename + getResources().getString(R.string.device_list_dialog_delete_device_continue));
        LongClickDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {

            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                HTTPDeleteDevice delete = new HTTPDeleteDevice(DeviceSwitchControlNewActivity.this, devicemac);
                delete.setHTTPDeleteDeviceListener(deletedevicelistener);
                delete.startHTTPDeleteDevice();
            }

        });
        LongClickDialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener() {

            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                popupWindow.dismiss();
            }

        });
        LongClickDialog.setCanceledOnTouchOutside(false);
        LongClickDialog.show();
    }

    /**
     * resultCode is ignored, so every return runs the same reload. 115 reloads the row before
     * initIpcType so a changed camera link is used, then redraws name, marker and layout and
     * rebinds the camera service. 117 reloads the row and redraws status only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 116) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else if (requestCode == 115) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            getLocalDatabase();
            initIpcType();
            refreshDeviceName();
            refreshFirmwareVersion();
            refreshStatusLayout();
            initIpcService();
        } else if (requestCode == 117) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            getLocalDatabase();
            refreshAllDeviceStatus();
        }
    }

    /**
     * Runs on the main thread; only message 28 is handled, reloading the row and redrawing
     * everything after a successful HTTP fetch.
     */
    public final class DeviceSwitchControlHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 28: // device data fetched over HTTP
                    getLocalDatabase();
                    refreshAllDeviceStatus();
                    break;
            }
        }
    }

}
