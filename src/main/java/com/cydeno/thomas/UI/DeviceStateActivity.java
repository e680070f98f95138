/*
 * Builds one device's control screen from its table row and keeps that row current. onCreate reads
 * the extras, loads the row, draws the views, binds the TCP service and registers for the LAN
 * monitor broadcasts. A SendControlCommand exists only once the service is bound, so polls before
 * then send nothing. The local poll, relayed TCP replies, broadcasts and HTTP fetches all end the
 * same way: the row is read again with getLocalDatabase and the screen is redrawn with
 * refreshView. A subclass's readDeviceRow and refreshDeviceView therefore run on every update, in
 * that order.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.HTTP.HTTPGetDeviceData;
import com.cydeno.thomas.Interface.HTTPGetDeviceDataListener;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Interface.TCPServiceListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.ReceiveDataManager;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.TCP.TCPBindService;
import com.cydeno.thomas.TCP.TCPPackageParse;
import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * What the gateway, RF converter and sensor screens share (opened with device_name and
 * device_mac): the device's row from its table, the live status of the other control screens
 * (command 1280 every 5 s on the LAN, HTTPGetDeviceData every 10 s when remote, relayed replies and
 * LAN monitor broadcasts into the table) and their edit menu (DeviceEditMenuActivity, with the
 * firmware label from device_version_table). Each screen names its layout, its table, the columns
 * it reads and how it draws them.
 */
public abstract class DeviceStateActivity extends DeviceEditMenuActivity implements View.OnClickListener {

    // Data length of a remote reply that carries only a result code
    public static final int REMOTE_RESPONSE_RESULT_LENGTH = 1;
    /**
     * Poll period in ms while the device is reachable on the LAN (online 1 or 3), and also while
     * it is offline.
     */
    private static final int LOCAL_REFRESH_INTERVAL = 5000;
    /**
     * Poll period in ms while the device is reachable only remotely (online 2), where each poll is
     * an HTTP fetch.
     */
    private static final int REMOTE_REFRESH_INTERVAL = 10000;

    /**
     * Opened and closed around each query, never held open between them.
     */
    protected Database mdatabase;
    /**
     * Stores a relayed status report (command 0x2100) into the tables.
     */
    protected ReceiveDataManager rcvdatamanager;
    /**
     * Null until onServiceConnected runs; onResume checks it before setting the listener again.
     */
    private TCPBindService statebindservice;
    /**
     * Created in onCreate on the main thread, so the poll runnable and its view updates run there.
     */
    private Handler refreshhandler;

    private TextView titletext;
    private TextView onlinetext;
    private ImageView newlabel;
    private ImageView rssiimage;

    protected String deviceip;
    /**
     * 1 means LAN, 2 remote and 3 both, as refreshView shows them; any other value is drawn as
     * offline.
     */
    protected int deviceonline;
    protected int devicestatus;
    /**
     * Stored as an int but read as a signed byte in refreshView.
     */
    protected int devicerssi;
    /**
     * Compared against this model's column in device_version_table to show the new-firmware label.
     */
    protected int deviceversioncode;

    /** The screen's layout; it holds the views named device_state_*. */
    protected abstract int getLayoutId();

    /** The device table this screen reads. */
    protected abstract String getDeviceTable();

    /** The firmware column of device_version_table for this model, or null. */
    protected abstract String getVersionColumn();

    /** Reads the screen's own columns from the device's row. */
    protected abstract void readDeviceRow(Cursor cursor);

    /** Looks up the screen's own views. */
    protected abstract void initDeviceView();

    /** Draws the screen's own views from the fields read. */
    protected abstract void refreshDeviceView();

    /** Stores a relayed setting report; the screens with settings handle their own. */
    protected boolean updateSettingToDatabase(UDPPackageParse udppackage) {
        // Returning false means a relayed report other than 0x2100 is neither stored nor redrawn
        // on screens that keep this default.
        return false;
    }

    private ServiceConnection statebindserviceconn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }

        // The binder is cast to TCPBindService's own binder type. The listener is set here, and
        // only then is the command sender built, using the type, project and mac read from the row
        // in onCreate.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TCPBindService.TCPBinderService myBinder = (TCPBindService.TCPBinderService) service;
            statebindservice = myBinder.getService();
            statebindservice.setTCPServiceListener(tcpservicelistener);
            initSendControlCommand();
        }
    };

    private final BroadcastReceiver monitorReceiveBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The LAN monitor and the command replies have already written the table.
            getLocalDatabase();
            refreshView();
            // Control and setting status broadcasts only update the row. Scan information and
            // network-change broadcasts also make the sender recheck the network.
            if (sendcommand != null && !"udp_monitor_receive_control_status".equals(intent.getAction())
                    && !"udp_monitor_receive_setting_status".equals(intent.getAction())) {
                sendcommand.refreshNetworkStatus();
            }
            if ("check_network_status_change".equals(intent.getAction())) {
                if (sendcommand != null)
                    sendcommand.sendRemoteHeartBeat();
                // The no-network toast shows only when network_status is -1 and num_ is at least
                // 3; a missing extra counts as 0, so no toast.
                if (intent.getIntExtra("network_status", 0) == -1 && intent.getIntExtra("num_", 0) >= 3)
                    MainDefine.toastNoNetwork(DeviceStateActivity.this);
            }
        }
    };

    private SendControlCommandListener sendcommandlistener = new SendControlCommandListener() {
        @Override
        public void SendRemoteCommand() {
        }

        // Only a timeout has an effect here, and that effect is a log line; a successful command's
        // reply reaches the screen through the broadcasts or the TCP listener.
        @Override
        public void SendCommandTimeout() {
            MainDefine.DEBUG_PRINTLN("->" + getDeviceTable() + " command timeout.");
        }

        @Override
        public void SendCommandSuccess(UDPPackageParse udppackage) {
        }
    };

    private TCPServiceListener tcpservicelistener = new TCPServiceListener() {
        @Override
        public void TCPReceiveData(TCPPackageParse tcppackage) {
            // Only command 6 from the TCP service is handled; every other command is ignored.
            if (tcppackage.getCommand() == 6) {
                // A reply with only the result code carries no data: the server's copy is fetched.
                if (tcppackage.getDatalength() == REMOTE_RESPONSE_RESULT_LENGTH) {
                    startHTTPGetDeviceData();
                } else {
                    UDPPackageParse udppackage = tcppackage.getUDPPackageData();
                    boolean updated;
                    // A 0x2100 status report is written by rcvdatamanager with no context
                    // argument; any other relayed command goes to the subclass. The screen is
                    // redrawn only if something was stored.
                    if (udppackage.getCommand() == 0x2100)
                        updated = rcvdatamanager.updateAllStatusToDatabase(null, udppackage);
                    else
                        updated = updateSettingToDatabase(udppackage);
                    if (updated) {
                        getLocalDatabase();
                        refreshView();
                    }
                }
            }
        }

        @Override
        public void TCPReceiveTimeout() {
        }
    };

    /**
     * A successful fetch makes the screen read the row again and redraw; a failed one leaves the
     * screen as it was.
     */
    private HTTPGetDeviceDataListener getdevicedatalistener = new HTTPGetDeviceDataListener() {
        @Override
        public void onHttpGetDeviceDataSuccess() {
            getLocalDatabase();
            refreshView();
        }

        @Override
        public void onHttpGetDeviceDataFailed() {
        }
    };

    /**
     * Re-posts itself on every run, choosing the next delay from the online value at that moment.
     * For example, with online 2 it fetches over HTTP and runs again in 10 s. With online 3 it
     * sends command 1280 with argument 3 and runs again in 5 s. With online 0 it sends nothing but
     * still runs again in 5 s, so it resumes once a broadcast marks the device online.
     */
    private Runnable statusrefreshrunnable = new Runnable() {
        @Override
        public void run() {
            if (deviceonline == 2) {
                startHTTPGetDeviceData();
                refreshhandler.postDelayed(this, REMOTE_REFRESH_INTERVAL);
            } else {
                if ((deviceonline == 1 || deviceonline == 3) && sendcommand != null)
                    sendcommand.startSendControlCommand(1280, 3);
                refreshhandler.postDelayed(this, LOCAL_REFRESH_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Must come before getLocalDatabase, which queries by devicemac.
        getIntentExtra();
        refreshhandler = new Handler();
        // Needed by checkFirmwareVersion, which the first refreshView calls.
        sysManager = new SystemManager(this);
        mdatabase = new Database(this);
        // Loaded before initView because initView ends in refreshView, which draws from these
        // fields.
        getLocalDatabase();
        rcvdatamanager = new ReceiveDataManager(this);
        initView();
        initTCPService();
        initBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll before unbinding, so no later run uses a sender whose service has gone.
        refreshhandler.removeCallbacks(statusrefreshrunnable);
        unbindService(statebindserviceconn);
        unregisterReceiver(monitorReceiveBroadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the screen is hidden; onResume posts it again.
        refreshhandler.removeCallbacks(statusrefreshrunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen may have set its own listener on the bound service meanwhile.
        if (statebindservice != null)
            statebindservice.setTCPServiceListener(tcpservicelistener);
        // The first poll after resuming waits one full period; it does not run at once.
        refreshhandler.postDelayed(statusrefreshrunnable,
                deviceonline == 2 ? REMOTE_REFRESH_INTERVAL : LOCAL_REFRESH_INTERVAL);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_state_back_btn) {
            finish();
        } else if (v.getId() == R.id.device_state_edit_button_layout) {
            showPopUpWindow(v);
        }
    }

    private void getIntentExtra() {
        Intent intent = getIntent();
        // The name from the extra is used until a row is found, which then replaces it.
        devicename = intent.getStringExtra("device_name");
        devicemac = intent.getStringExtra("device_mac");
    }

    /** Reloads the fields from the device's row; with no row they keep their values. */
    @Override
    protected void getLocalDatabase() {
        mdatabase.open();
        // Only the first row with this mac is read.
        Cursor cursor = mdatabase.queryData(getDeviceTable(), "mac", devicemac);
        if (cursor.moveToFirst()) {
            devicename = cursor.getString(cursor.getColumnIndex("name"));
            devicetype = cursor.getInt(cursor.getColumnIndex("type"));
            deviceproject = cursor.getInt(cursor.getColumnIndex("project"));
            deviceip = cursor.getString(cursor.getColumnIndex("ip"));
            deviceonline = cursor.getInt(cursor.getColumnIndex("online"));
            devicestatus = cursor.getInt(cursor.getColumnIndex("status"));
            devicerssi = cursor.getInt(cursor.getColumnIndex("rssi"));
            deviceversioncode = cursor.getInt(cursor.getColumnIndex("version_code"));
            // Called while the cursor is still open; it is closed right after, so subclasses must
            // not close it or keep it.
            readDeviceRow(cursor);
        }
        cursor.close();
        mdatabase.close();
    }

    private void initView() {
        ImageButton backbtn = (ImageButton) findViewById(R.id.device_state_back_btn);
        backbtn.setOnClickListener(this);
        RelativeLayout editbtnlayout = (RelativeLayout) findViewById(R.id.device_state_edit_button_layout);
        editbtnlayout.setOnClickListener(this);
        titletext = (TextView) findViewById(R.id.device_state_title);
        onlinetext = (TextView) findViewById(R.id.device_state_online_text);
        newlabel = (ImageView) findViewById(R.id.device_state_edit_new_label);
        rssiimage = (ImageView) findViewById(R.id.device_state_rssi_image);
        initDeviceView();
        refreshView();
    }

    /**
     * Draws only from fields, so callers reload the row first. For example, a stored rssi of 190
     * casts to the byte -66. That is below -63 but at least -74, so the screen shows level 3.
     */
    @Override
    protected void refreshView() {
        titletext.setText(devicename.toUpperCase());
        switch (deviceonline) {
            case 1:
                onlinetext.setText(R.string.device_state_online_lan);
                break;
            case 2:
                onlinetext.setText(R.string.device_state_online_remote);
                break;
            case 3:
                onlinetext.setText(R.string.device_state_online_lan_remote);
                break;
            default:
                onlinetext.setText(R.string.device_state_offline);
                break;
        }
        // The rssi is a signed byte in dBm, in the bands of the other control screens.
        if ((byte) devicerssi >= -63)
            rssiimage.setImageResource(R.drawable.wifi_rssi_level4);
        else if ((byte) devicerssi >= -74)
            rssiimage.setImageResource(R.drawable.wifi_rssi_level3);
        else if ((byte) devicerssi >= -85)
            rssiimage.setImageResource(R.drawable.wifi_rssi_level2);
        else
            rssiimage.setImageResource(R.drawable.wifi_rssi_level1);
        // Queries the database on every redraw.
        newlabel.setVisibility(checkFirmwareVersion() ? View.VISIBLE : View.GONE);
        refreshDeviceView();
    }

    private void initSendControlCommand() {
        // Stored in the inherited sendcommand field, which the edit menu and the poll use.
        sendcommand = new SendControlCommand(this, devicetype, deviceproject, devicemac, statebindservice);
        sendcommand.setSendControlCommandListener(sendcommandlistener);
    }

    private void initTCPService() {
        Intent bindintent = new Intent(this, TCPBindService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; onDestroy unbinds it.
        bindService(bindintent, statebindserviceconn, Context.BIND_AUTO_CREATE);
    }

    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("udp_monitor_receive_control_status");
        filter.addAction("udp_monitor_receive_setting_status");
        filter.addAction("udp_monitor_receive_scan_information");
        filter.addAction("check_network_status_change");
        registerReceiver(monitorReceiveBroadcastReceiver, filter);
    }

    private void startHTTPGetDeviceData() {
        // A new fetch object is made for each request, each reporting to the same listener.
        HTTPGetDeviceData httpgetdevicedata = new HTTPGetDeviceData(this, devicemac);
        httpgetdevicedata.setHTTPGetDeviceDataListener(getdevicedatalistener);
        httpgetdevicedata.startHTTPGetDeviceData();
    }

    @Override
    protected boolean checkFirmwareVersion() {
        String columString = getVersionColumn();
        boolean unNewerVersion = false;
        // Models with no firmware column never show the label and do not touch the database.
        if (columString == null)
            return false;
        mdatabase.open();
        // The version row is looked up per account, using the account currently stored in
        // SystemManager.
        Cursor cursor = mdatabase.queryData("device_version_table", columString, "user_account", sysManager.getSharedCurrentAccount());
        if (cursor.moveToFirst()) {
            // The label shows when the server's version for this model is higher than the device's.
            unNewerVersion = cursor.getInt(cursor.getColumnIndex(columString)) > deviceversioncode;
        }
        cursor.close();
        mdatabase.close();
        // False when the account has no version row.
        return unNewerVersion;
    }
}
