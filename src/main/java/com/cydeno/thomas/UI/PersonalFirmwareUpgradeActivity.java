/*
 * Lists the devices whose map holds firmware_update 1 and, after a confirmation dialog, sends
 * command 259 to the tapped one. onResume rebuilds devicelist from BuildDeviceList each time the
 * screen comes back and hands that same list to the adapter, so the position the item listener
 * receives indexes the row that was drawn. A row with online 2 gets a one-button notice and
 * nothing is sent. For other rows a SendControlCommand is built with the shared
 * sendcommandlistener, which reports success or timeout through showUpgradeMessage.
 */
package com.cydeno.thomas.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.Interface.OnCancelCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Interface.SendControlCommandListener;
import com.cydeno.thomas.Model.BuildDeviceList;
import com.cydeno.thomas.Model.MainDefine;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.R;
import com.cydeno.thomas.UDP.UDPPackageParse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The devices that have a newer firmware (BuildDeviceList.getFirmwareUpdateDeviceList,
 * firmware_update 1). A tap upgrades one with command 259, as DeviceBasicSettingActivity does; a
 * device reached only through the cloud (online 2) gets the same refusal as there, so the command
 * always goes over the LAN and no relay is bound. MainSettingFragment opens it with request 120
 * and recomputes its badge on return.
 */
public class PersonalFirmwareUpgradeActivity extends BaseUI implements View.OnClickListener
{
    private ImageButton backbtn;
    private ListView devicelistview;

    /**
     * Replaced in onResume, not edited in place; the item listener reads it by the tapped
     * position, which matches because the adapter is built over this same list.
     */
    private ArrayList<HashMap<String, Object>> devicelist;

    /**
     * Shared by every upgrade sent from this screen. The reply's content is not read: any success
     * shows the started text and any timeout shows the failed text, each in a new dialog.
     */
    private SendControlCommandListener sendcommandlistener = new SendControlCommandListener()
    {
        @Override
        public void SendCommandSuccess(UDPPackageParse reply)
        {
            showUpgradeMessage(R.string.personal_firmware_upgrade_started_message);
        }

        @Override
        public void SendCommandTimeout()
        {
            showUpgradeMessage(R.string.device_advanced_upgrade_dialog_failed_message);
        }

        // Nothing is shown for this callback; only success and timeout open a dialog.
        @Override
        public void SendRemoteCommand()
        {
        }
    };

    private AdapterView.OnItemClickListener deviceitemlistener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Final so the OK listener below still reads this row's map when the dialog is
            // confirmed later.
            final HashMap<String, Object> device = devicelist.get(position);
            CustomDialog dialog = new CustomDialog(PersonalFirmwareUpgradeActivity.this);
            dialog.setTitle(R.string.custom_dialog_warn_title_text);
            // The map must hold an Integer under online. For example, a row with online 2 only
            // gets the OK dialog, while online 0 or 1 gets the confirmation with a cancel button.
            if((Integer)device.get("online") == 2)
            {
                dialog.setMessage(R.string.device_advanced_upgrade_remote_dialog_message);
                dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
                {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        dialog.dismiss();
                    }
                });
            }
            else
            {
                // The device name follows the fixed text after one space, e.g. the fixed text then
                // " Lamp".
                dialog.setMessage(getString(R.string.device_advanced_upgrade_dialog_message) + " " + device.get("name"));
                dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
                {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        dialog.dismiss();
                        MainDefine.DEBUG_PRINTLN("->Firmware upgrade " + device.get("mac"));
                        // Built anew for each confirmation from the row's type, project and mac;
                        // the casts need type and project stored as Integer and mac as String.
                        SendControlCommand sendcommand = new SendControlCommand(PersonalFirmwareUpgradeActivity.this,
                                (Integer)device.get("type"), (Integer)device.get("project"), (String)device.get("mac"), null);
                        sendcommand.setSendControlCommandListener(sendcommandlistener);
                        // The outcome arrives through sendcommandlistener, not as a return value
                        // here.
                        sendcommand.startSendControlCommand(259, 3);
                    }
                });
                dialog.setOnCancelButtonListener(R.string.custom_dialog_cancel_btn_text, new OnCancelCustomDialogListener()
                {
                    @Override
                    public void onClick(CustomDialog dialog)
                    {
                        dialog.dismiss();
                    }
                });
            }
            // Outside touches don't close the dialog, so it ends only through its buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_firmware_upgrade);

        backbtn = (ImageButton)findViewById(R.id.personal_firmware_upgrade_back);
        backbtn.setOnClickListener(this);
        devicelistview = (ListView)findViewById(R.id.personal_firmware_upgrade_list_view);
        // The empty text takes the list's place whenever the filtered list has no rows.
        devicelistview.setEmptyView(findViewById(R.id.personal_firmware_upgrade_empty_text));
        devicelistview.setOnItemClickListener(deviceitemlistener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Only the rows with a newer firmware.
        devicelist = new ArrayList<HashMap<String, Object>>();
        // Queried anew on every resume, so the rows reflect what BuildDeviceList returns at each
        // return to the screen.
        for(HashMap<String, Object> device : new BuildDeviceList(PersonalFirmwareUpgradeActivity.this).getFirmwareUpdateDeviceList())
        {
            // A row that getFirmwareUpdateDeviceList returns is still skipped unless this value is
            // 1; the cast needs an Integer under that key.
            if((Integer)device.get("firmware_update") == 1)
            {
                devicelist.add(device);
            }
        }
        // Only image and name are bound to the row views; the other keys stay in the map for the
        // item listener.
        devicelistview.setAdapter(new SimpleAdapter(this,
                                                    devicelist,
                                                    R.layout.item_personal_firmware_upgrade_list,
                                                    new String[]{"image", "name"},
                                                    new int[]{R.id.item_personal_firmware_upgrade_image, R.id.item_personal_firmware_upgrade_name}));
    }

    /**
     * message is a string resource id; each call shows a new dialog under the upgrade title with a
     * single OK button.
     */
    private void showUpgradeMessage(int message)
    {
        CustomDialog dialog = new CustomDialog(PersonalFirmwareUpgradeActivity.this);
        dialog.setTitle(R.string.device_advanced_upgrade_dialog_title);
        dialog.setMessage(message);
        dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener()
        {
            @Override
            public void onClick(CustomDialog dialog)
            {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View view)
    {
        // The listener is set only on the back button, so this is the one case handled.
        if(view.getId() == R.id.personal_firmware_upgrade_back)
        {
            PersonalFirmwareUpgradeActivity.this.finish();
        }
    }
}
