/*
 * Pushes device settings edited in the app to a server as POST form parameters and reports the
 * outcome to a listener. Each of the three start methods copies its arguments into shared outer
 * fields and launches a new inner AsyncTask. That task's doInBackground builds the parameter list,
 * picks a PHP script and maps the JSON reply to 0 for success, the server's errno for a rejected
 * request, or -1 when there is no reply or it cannot be read. onPostExecute then runs on the UI
 * thread and either calls the listener's success method or shows a warning dialog, reporting
 * failure only after its OK button is pressed. Only the general device update also writes the new
 * values into the local database table for that device kind.
 */
package com.cydeno.thomas.HTTP;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.Interface.HTTPUpdateDeviceDataListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one request's inputs in plain fields that the inner tasks read later. Each start method
 * overwrites them, so a second start made before an earlier task's doInBackground has run changes
 * what that earlier task sends and stores.
 */
public class HTTPUpdateDeviceData
{
    /**
     * Used to build every dialog, and passed to Database and SystemManager in the constructor, so
     * it must be able to host dialogs when a task finishes.
     */
    private Context mContext;
    /**
     * Opened and closed only in UpdateDeviceData's success branch, after the server has accepted
     * the change.
     */
    private Database mDatabase;
    /**
     * Queried on the worker thread for the current server domain every time a request URL is
     * built, so a domain change applies to the next request.
     */
    private SystemManager sysManager;
    
    /**
     * Shared by UpdateIPCameraSettngs and UpdateDeviceData; each onPreExecute replaces it and the
     * matching onPostExecute dismisses whichever dialog it holds at that moment.
     */
    private CustomDialog progressdialog;
    /**
     * May stay null; every callback site checks it, so requests still run and dialogs still show
     * without a listener.
     */
    private HTTPUpdateDeviceDataListener updatedevicelistener;
    
    /**
     * One parser instance serves every request this object starts, including ones whose tasks
     * overlap.
     */
    private JSONParser jsonparser = new JSONParser();
    
    /**
     * The only input every start method sets; each of the three requests sends it as mac, and the
     * local update uses it to pick the row.
     */
    private String devicemac;
    /**
     * Set only by startHTTPUpdateDeviceData and read twice by UpdateDeviceData: once to build the
     * request and again, after success, to fill the local row.
     */
    private String devicename;
    /**
     * Type code that selects the PHP script, the extra parameters and the local table: 1 gateway,
     * 2 door, 3 window, 4 curtain, 5 light, 6 plug, 7 switch, 8 IP camera, 33 sensor.
     */
    private int devicetype;
    /**
     * Read only for types 1 and 33, where it picks a sub-kind; for any other type its value has no
     * effect.
     */
    private int deviceproject;
    private int deviceplace;
    /**
     * Sent as push and, for types 2, 3 and 4, also as open_push and close_push, so all three carry
     * the same number.
     */
    private int devicepush;
    private String devicerelatedipc;
    /**
     * This field and the four after it are set only by startHTTPUpdateIPCameraInfor, and read only
     * by UpdateIPCameraInfor.
     */
    private String deviceip;
    private String devicedid;
    private String deviceversion;
    private int devicerssi;
    private String devicermac;
    private String devicerssid;
    /**
     * Set with devicepassword only by startHTTPUpdateIPCameraSettings; other start methods leave
     * both holding their last values.
     */
    private String deviceusername;
    private String devicepassword;
    
    /**
     * Builds the Database and SystemManager once per instance; no network work happens until a
     * start method is called.
     */
    public HTTPUpdateDeviceData(Context context)
    {
        mContext = context;
        mDatabase = new Database(context);
        sysManager = new SystemManager(context);
    }
    
    /**
     * The listener is read only when a task finishes or a dialog's OK is pressed, so setting it
     * just after a start call still reaches that request.
     */
    public void setHTTPUpdateDeviceDataListener(HTTPUpdateDeviceDataListener listener)
    {
        updatedevicelistener = listener;
    }
    
    /**
     * Stores the general settings and starts UpdateDeviceData; devicetype and deviceproject must
     * match the device, since they decide which script and which local table are used.
     */
    public void startHTTPUpdateDeviceData(String mac, String name, int type, int project, int place, int push, String relatedipc)
    {
        MainDefine.DEBUG_PRINTLN("->In startHTTPUpdateDeviceData");
        devicemac = mac;
        devicename = name;
        devicetype = type;
        deviceproject = project;
        deviceplace = place;
        devicepush = push;
        devicerelatedipc = relatedipc;
        // An AsyncTask instance can run only once, so each call creates a new task; execute passes
        // no arguments and the task reads the outer fields.
        new UpdateDeviceData().execute();
    }
    
    /**
     * Starts a request that sends only the MAC, username and password to the IP camera script; no
     * local database row is changed.
     */
    public void startHTTPUpdateIPCameraSettings(String mac, String username, String password)
    {
        MainDefine.DEBUG_PRINTLN("->In startHTTPUpdateDeviceData");
        devicemac = mac;
        deviceusername = username;
        devicepassword = password;
        new UpdateIPCameraSettngs().execute();
    }
    
    /**
     * Starts a background report of network details for an IP camera, with no wait dialog; the
     * local database is not touched.
     */
    public void startHTTPUpdateIPCameraInfor(String mac, String ip, String did, String version, int rssi, String rmac, String rssid)
    {
        devicemac = mac;
        deviceip = ip;
        devicedid = did;
        deviceversion = version;
        devicerssi = rssi;
        devicermac = rmac;
        devicerssid = rssid;
        
        new UpdateIPCameraInfor().execute();
    }
    
    /**
     * Sends camera login settings while a wait dialog blocks the screen, and reports the outcome
     * through the same listener methods as the general update.
     */
    class UpdateIPCameraSettngs extends AsyncTask<String, String, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Created in onPreExecute, which runs on the UI thread before doInBackground, so the
            // dialog is visible for the whole request.
            progressdialog = new CustomDialog(mContext);
            progressdialog.setTitle(R.string.custom_dialog_wait_title_text);
            progressdialog.setWaitProgressBar();
            progressdialog.setCanceledOnTouchOutside(false);
            // Back can close the wait dialog but a touch outside cannot; closing it does not stop
            // the request, and onPostExecute still runs and dismisses it again.
            progressdialog.setCancelable(true);
            progressdialog.show();
        }
        
        @Override
        protected Integer doInBackground(String... args)
        {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            // security_code goes first in every request here, followed by the device MAC that
            // selects the record.
            params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
            params.add(new BasicNameValuePair("mac", devicemac));
            params.add(new BasicNameValuePair("username", deviceusername));
            params.add(new BasicNameValuePair("password", devicepassword));
            
            // Blocks the worker thread until the server replies; the URL is built from the current
            // server domain and the script name.
            JSONObject json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_ipcamera_data.php"), "POST", params);
            
            // A null reply is mapped to -1, the same code as a parse failure, so both lead to the
            // network-error dialog.
            if (json == null)
                return -1;
            
            MainDefine.DEBUG_PRINTLN("-->Update Device = " + json.toString());
            try
            {
                // A reply with result 0 returns 0; any other result returns the errno field
                // instead, for example result 1 with errno 12 returns 12. An errno of -1 would
                // take the network-error path.
                int result = json.getInt("result");
                if (result == 0)
                    return result;
                else
                    return json.getInt("errno");
                
            }
            catch (final JSONException e)
            {
                e.printStackTrace();
                // A missing result or errno field ends up here and is treated as a network
                // failure, not as a rejection.
                return -1;
            }
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            // Dismissed before any result dialog is built, so the wait dialog never sits on top of
            // the warning.
            progressdialog.dismiss();
            super.onPostExecute(result);
            
            // -1 means there was no usable reply; the listener's failure method is called only
            // once the user presses OK, not right away.
            if (result == -1)
            {
                CustomDialog mDialog = new CustomDialog(mContext);
                mDialog.setTitle(R.string.custom_dialog_warn_title_text);
                mDialog.setMessage(R.string.http_error_network_abnormal);
                mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
                {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        dialog.dismiss();
                        
                        if (updatedevicelistener != null)
                            updatedevicelistener.onHttpUpdateDeviceDataFailed();
                    }
                });
                mDialog.show();
            }
            else
            {
                // Success is reported at once with no dialog; unlike the general update, nothing
                // is written locally.
                if (result == 0)
                {
                    if (updatedevicelistener != null)
                        updatedevicelistener.onHttpUpdateDeviceDataSuccess();
                }
                else
                {
                    // Any nonzero errno shows the same generic update-failed message; the code
                    // itself is not shown or passed on.
                    CustomDialog mDialog = new CustomDialog(mContext);
                    mDialog.setTitle(R.string.custom_dialog_warn_title_text);
                    mDialog.setMessage(R.string.device_basic_setting_dialog_update_failed);
                    mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
                    {
                        @Override
                        public void onClick(CustomDialog dialog)
                        {
                            dialog.dismiss();
                            
                            if (updatedevicelistener != null)
                                updatedevicelistener.onHttpUpdateDeviceDataFailed();
                        }
                    });
                    mDialog.show();
                }
            }
        }
    }
    
    /**
     * Reports a camera's network details silently: it shows no wait dialog, but failures still
     * raise the same warning dialogs and listener calls as the other tasks.
     */
    class UpdateIPCameraInfor extends AsyncTask<String, String, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            // Only the base call runs, so no progressdialog is created and onPostExecute has
            // nothing to dismiss.
            super.onPreExecute();
        }
        
        @Override
        protected Integer doInBackground(String... args)
        {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
            params.add(new BasicNameValuePair("mac", devicemac));
            params.add(new BasicNameValuePair("ip", deviceip));
            params.add(new BasicNameValuePair("did", devicedid));
            params.add(new BasicNameValuePair("fw_version", deviceversion));
            // rssi is the one int in this request and is sent as text, for example -45 becomes
            // "-45".
            params.add(new BasicNameValuePair("rssi", String.valueOf(devicerssi)));
            params.add(new BasicNameValuePair("rmac", devicermac));
            params.add(new BasicNameValuePair("rssid", devicerssid));
            
            // Posts to the same script as UpdateIPCameraSettngs, but with network fields instead
            // of login fields.
            JSONObject json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_ipcamera_data.php"), "POST", params);
            
            if (json == null)
                return -1;
            
            MainDefine.DEBUG_PRINTLN("-->Update Device = " + json.toString());
            try
            {
                int result = json.getInt("result");
                if (result == 0)
                    return result;
                else
                    return json.getInt("errno");
                
            }
            catch (final JSONException e)
            {
                e.printStackTrace();
                return -1;
            }
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            // No dialog to dismiss here; the result handling that follows matches
            // UpdateIPCameraSettngs exactly.
            super.onPostExecute(result);
            
            if (result == -1)
            {
                CustomDialog mDialog = new CustomDialog(mContext);
                mDialog.setTitle(R.string.custom_dialog_warn_title_text);
                mDialog.setMessage(R.string.http_error_network_abnormal);
                mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
                {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        dialog.dismiss();
                        
                        if (updatedevicelistener != null)
                            updatedevicelistener.onHttpUpdateDeviceDataFailed();
                    }
                });
                mDialog.show();
            }
            else
            {
                if (result == 0)
                {
                    if (updatedevicelistener != null)
                        updatedevicelistener.onHttpUpdateDeviceDataSuccess();
                }
                else
                {
                    CustomDialog mDialog = new CustomDialog(mContext);
                    mDialog.setTitle(R.string.custom_dialog_warn_title_text);
                    mDialog.setMessage(R.string.device_basic_setting_dialog_update_failed);
                    mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
                    {
                        @Override
                        public void onClick(CustomDialog dialog)
                        {
                            dialog.dismiss();
                            
                            if (updatedevicelistener != null)
                                updatedevicelistener.onHttpUpdateDeviceDataFailed();
                        }
                    });
                    mDialog.show();
                }
            }
        }
    }
    
    /**
     * Sends a device's name, place, push and related camera to a script chosen by type and
     * project; once the server accepts, it copies the same values into the local table for that
     * kind of device.
     */
    class UpdateDeviceData extends AsyncTask<String, String, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressdialog = new CustomDialog(mContext);
            progressdialog.setTitle(R.string.custom_dialog_wait_title_text);
            progressdialog.setWaitProgressBar();
            progressdialog.setCanceledOnTouchOutside(false);
            progressdialog.setCancelable(true);
            progressdialog.show();
        }
        
        @Override
        protected Integer doInBackground(String... args)
        {
            // Stays null if the switch below finds no matching type and project, which makes the
            // task return -1 and show the network-error dialog.
            JSONObject json = null;
            
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            params.add(new BasicNameValuePair("security_code", "YOUR_SECURITY_CODE"));
            params.add(new BasicNameValuePair("mac", devicemac));
            params.add(new BasicNameValuePair("name", devicename));
            params.add(new BasicNameValuePair("place", String.valueOf(deviceplace)));
            // Both ints are sent as decimal text, for example place 3 becomes "3".
            params.add(new BasicNameValuePair("push", String.valueOf(devicepush)));
            
            // Types 2, 3 and 4 send the push value twice more, as open_push and close_push.
            if (devicetype == 2)
            {
                params.add(new BasicNameValuePair("open_push", String.valueOf(devicepush)));
                params.add(new BasicNameValuePair("close_push", String.valueOf(devicepush)));
            }
            else if (devicetype == 3)
            {
                params.add(new BasicNameValuePair("open_push", String.valueOf(devicepush)));
                params.add(new BasicNameValuePair("close_push", String.valueOf(devicepush)));
            }
            else if (devicetype == 4)
            {
                params.add(new BasicNameValuePair("open_push", String.valueOf(devicepush)));
                params.add(new BasicNameValuePair("close_push", String.valueOf(devicepush)));
            }
            
            // IP cameras have no related camera
            if (devicetype != 8)
            {
                // Every type except 8 sends related_ipc, even if the value is null; for type 3 the
                // full list is security_code, mac, name, place, push, open_push, close_push and
                // related_ipc.
                params.add(new BasicNameValuePair("related_ipc", devicerelatedipc));
            }
            
            // Picks the script by type; for example type 6 posts to update_plug_data.php, and type
            // 9 matches no case, so no request is made.
            switch (devicetype)
            {
                case 1: // gateway
                    // Gateways split by project: project 1 goes to the gateway script and projects
                    // 5 to 10 to the RF converter script; any other project makes no request.
                    if (deviceproject == 1)
                        json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_gateway_data.php"), "POST", params);
                    else if (deviceproject == 5 || deviceproject == 6
                        || deviceproject == 7 || deviceproject == 8
                        || deviceproject == 9 || deviceproject == 10)
                        json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_rf_converter_data.php"), "POST", params);
                    // break is needed here and below, since falling into the next case would send
                    // a second request and overwrite json.
                    break;
                
                case 3: // window control
                    json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_window_data.php"), "POST", params);
                    break;
                
                case 4: // curtain control
                    json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_curtain_data.php"), "POST", params);
                    break;
                
                case 5: // light control
                    json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_light_data.php"), "POST", params);
                    break;
                
                case 7: // switch control
                    json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_switch_data.php"), "POST", params);
                    break;
                
                case 2: // door control
                    json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_door_data.php"), "POST", params);
                    break;
                
                case 8: // IP camera
                    json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_ipcamera_data.php"), "POST", params);
                    break;
                
                case 6: // plug control
                    json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_plug_data.php"), "POST", params);
                    break;
                
                case 33: // sensors, kind chosen by project
                    // Sensors use project 1 to 5 for motion, door, smoke, combustible gas and
                    // water; a sensor with any other project sends nothing and ends at -1.
                    if (deviceproject == 1)
                        json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_motion_sensor_data.php"), "POST", params);
                    else if (deviceproject == 2)
                        json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_door_sensor_data.php"), "POST", params);
                    else if (deviceproject == 3)
                        json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_smoke_sensor_data.php"), "POST", params);
                    else if (deviceproject == 4)
                        json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_combustible_gas_sensor_data.php"), "POST", params);
                    else if (deviceproject == 5)
                        json = jsonparser.makeHttpRequest(HTTPDefine.GetPhpUrl(sysManager.getSharedCurrentServerDomain(), "update_water_sensor_data.php"), "POST", params);
                    break;
            }
            
            // Reached for unmatched type/project pairs as well as network failure, and both give
            // -1.
            if (json == null)
                return -1;
            
            MainDefine.DEBUG_PRINTLN("-->Update Device = " + json.toString());
            try
            {
                int result = json.getInt("result");
                if (result == 0)
                    return result;
                else
                    return json.getInt("errno");
                
            }
            catch (final JSONException e)
            {
                e.printStackTrace();
                return -1;
            }
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // Here the wait dialog is dismissed after the base call, unlike UpdateIPCameraSettngs,
            // but before any result dialog is shown.
            progressdialog.dismiss();
            
            if (result == -1)
            {
                CustomDialog mDialog = new CustomDialog(mContext);
                mDialog.setTitle(R.string.custom_dialog_warn_title_text);
                mDialog.setMessage(R.string.http_error_network_abnormal);
                mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
                {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        dialog.dismiss();
                        
                        if (updatedevicelistener != null)
                            updatedevicelistener.onHttpUpdateDeviceDataFailed();
                    }
                });
                mDialog.show();
            }
            else
            {
                if (result == 0)
                {
                    // The local table is written only after the server returned result 0, so a
                    // rejected or failed request leaves the stored values unchanged.
                    mDatabase.open();
                    ContentValues initialValues = new ContentValues();
                    // Uses the same type and project split as the request switch, so the local
                    // table matches the script that accepted the change; for example type 1 with
                    // project 8 writes to rf_converter_device.
                    switch (devicetype)
                    {
                        case 1: // gateway
                            if (deviceproject == 1)
                            {
                                initialValues.put("name", devicename);
                                initialValues.put("place", deviceplace);
                                initialValues.put("push", devicepush);
                                initialValues.put("related_ipc", devicerelatedipc);
                                // The last two arguments give the column mac and the device MAC,
                                // which select the row to change.
                                mDatabase.updateData("smart_gateway_device", initialValues, "mac", devicemac);
                            }
                            else if (deviceproject == 5 || deviceproject == 6
                                || deviceproject == 7 || deviceproject == 8
                                || deviceproject == 9 || deviceproject == 10)
                            {
                                initialValues.put("name", devicename);
                                initialValues.put("place", deviceplace);
                                initialValues.put("push", devicepush);
                                initialValues.put("related_ipc", devicerelatedipc);
                                mDatabase.updateData("rf_converter_device", initialValues, "mac", devicemac);
                            }
                            break;
                        
                        case 3: // window control
                            initialValues.put("name", devicename);
                            initialValues.put("place", deviceplace);
                            initialValues.put("push", devicepush);
                            initialValues.put("related_ipc", devicerelatedipc);
                            mDatabase.updateData("window_control_device", initialValues, "mac", devicemac);
                            break;
                        
                        case 4: // curtain control
                            initialValues.put("name", devicename);
                            initialValues.put("place", deviceplace);
                            initialValues.put("push", devicepush);
                            initialValues.put("related_ipc", devicerelatedipc);
                            mDatabase.updateData("curtain_control_device", initialValues, "mac", devicemac);
                            break;
                        
                        case 5: // light control
                            initialValues.put("name", devicename);
                            initialValues.put("place", deviceplace);
                            initialValues.put("push", devicepush);
                            initialValues.put("related_ipc", devicerelatedipc);
                            mDatabase.updateData("light_control_device", initialValues, "mac", devicemac);
                            break;
                        
                        case 7: // switch control
                            initialValues.put("name", devicename);
                            initialValues.put("place", deviceplace);
                            initialValues.put("push", devicepush);
                            initialValues.put("related_ipc", devicerelatedipc);
                            mDatabase.updateData("switch_control_device", initialValues, "mac", devicemac);
                            break;
                        
                        case 2: // door control
                            initialValues.put("name", devicename);
                            initialValues.put("place", deviceplace);
                            initialValues.put("push", devicepush);
                            initialValues.put("related_ipc", devicerelatedipc);
                            mDatabase.updateData("door_control_device", initialValues, "mac", devicemac);
                            break;
                        
                        case 8: // IP camera
                            initialValues.put("name", devicename);
                            initialValues.put("place", deviceplace);
                            initialValues.put("push", devicepush);
                            // The camera row gets no related_ipc value, matching the request,
                            // which also leaves it out for type 8.
                            mDatabase.updateData("ipcamera_control_device", initialValues, "mac", devicemac);
                            break;
                        
                        case 6: // plug control
                            initialValues.put("name", devicename);
                            initialValues.put("place", deviceplace);
                            initialValues.put("push", devicepush);
                            initialValues.put("related_ipc", devicerelatedipc);
                            mDatabase.updateData("plug_control_device", initialValues, "mac", devicemac);
                            break;
                        
                        case 33: // sensors, kind chosen by project
                            if (deviceproject == 1)
                            {
                                initialValues.put("name", devicename);
                                initialValues.put("place", deviceplace);
                                initialValues.put("push", devicepush);
                                initialValues.put("related_ipc", devicerelatedipc);
                                mDatabase.updateData("motion_sensor_device", initialValues, "mac", devicemac);
                            }
                            else if (deviceproject == 2)
                            {
                                initialValues.put("name", devicename);
                                initialValues.put("place", deviceplace);
                                initialValues.put("push", devicepush);
                                initialValues.put("related_ipc", devicerelatedipc);
                                mDatabase.updateData("door_sensor_device", initialValues, "mac", devicemac);
                            }
                            else if (deviceproject == 3)
                            {
                                initialValues.put("name", devicename);
                                initialValues.put("place", deviceplace);
                                initialValues.put("push", devicepush);
                                initialValues.put("related_ipc", devicerelatedipc);
                                mDatabase.updateData("smoke_sensor_device", initialValues, "mac", devicemac);
                            }
                            else if (deviceproject == 4)
                            {
                                initialValues.put("name", devicename);
                                initialValues.put("place", deviceplace);
                                initialValues.put("push", devicepush);
                                initialValues.put("related_ipc", devicerelatedipc);
                                mDatabase.updateData("combustible_gas_sensor_device", initialValues, "mac", devicemac);
                            }
                            else if (deviceproject == 5)
                            {
                                initialValues.put("name", devicename);
                                initialValues.put("place", deviceplace);
                                initialValues.put("push", devicepush);
                                initialValues.put("related_ipc", devicerelatedipc);
                                mDatabase.updateData("water_sensor_device", initialValues, "mac", devicemac);
                            }
                            // A sensor project outside 1 to 5 cannot reach here, because such a
                            // request is never sent and returns -1.
                            break;
                    }
                    
                    // Closed before the listener runs, so a listener that opens the database
                    // itself starts from a closed connection.
                    mDatabase.close();
                    // Reached for every result 0, even if no case above matched the type and
                    // nothing was written.
                    if (updatedevicelistener != null)
                        updatedevicelistener.onHttpUpdateDeviceDataSuccess();
                }
                else
                {
                    // A nonzero errno leaves the local table unchanged and shows the generic
                    // failure message; the listener hears of it only after OK is pressed.
                    CustomDialog mDialog = new CustomDialog(mContext);
                    mDialog.setTitle(R.string.custom_dialog_warn_title_text);
                    mDialog.setMessage(R.string.device_basic_setting_dialog_update_failed);
                    mDialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
                    {
                        @Override
                        public void onClick(CustomDialog dialog)
                        {
                            dialog.dismiss();
                            
                            if (updatedevicelistener != null)
                                updatedevicelistener.onHttpUpdateDeviceDataFailed();
                        }
                    });
                    mDialog.show();
                }
            }
        }
    }
}
