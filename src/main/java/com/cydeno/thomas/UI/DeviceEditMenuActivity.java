/*
 * Builds the popup edit menu for device control screens and runs its four actions: opening basic
 * setting, advanced setting or device information for a result, and deleting the device. Before
 * the menu is shown, a subclass must set sysManager and the device fields, and it sets sendcommand
 * once it can send commands. It supplies getLocalDatabase and refreshView and may override the
 * four hooks. Deletion runs as a chain: confirmation dialog, server delete, unbind command and
 * onDeviceDeleted, then a device list fetch whose success or empty result dismisses the popup and
 * finishes the screen.
 */
package com.cydeno.thomas.UI;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.thomas.Base.BaseUI;
import com.cydeno.thomas.Custom.CustomDialog;
import com.cydeno.thomas.HTTP.HTTPDeleteDevice;
import com.cydeno.thomas.HTTP.HTTPGetAllDevices;
import com.cydeno.thomas.Interface.HTTPDeleteDeviceListener;
import com.cydeno.thomas.Interface.HTTPGetAllDevicesListener;
import com.cydeno.thomas.Interface.OnCancelCustomDialogListener;
import com.cydeno.thomas.Interface.OnOKCustomDialogListener;
import com.cydeno.thomas.Model.SendControlCommand;
import com.cydeno.thomas.Model.SystemManager;
import com.cydeno.thomas.R;
import com.cydeno.thomas.Util.NetworkDetector;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The edit menu of the device screens built on it (the gateway, RF converter and sensor screens
 * through DeviceStateActivity, and the IP camera screens): layout_device_edit_popwindow with basic
 * setting 115, advanced setting 117, device information 116, and delete (from the server, the
 * unbind command 256, then the device list is fetched again and the screen closes). The screen
 * sets sysManager, sendcommand and the device fields, and reloads and redraws itself after a
 * setting screen returns.
 */
public abstract class DeviceEditMenuActivity extends BaseUI {

    /**
     * Every menu action except device information checks getSharedAccountType, so this must be set
     * before showPopUpWindow runs.
     */
    protected SystemManager sysManager;
    /**
     * May stay null until the subclass has a command sender; while it is null, the unbind command
     * after deletion is skipped.
     */
    protected SendControlCommand sendcommand;
    /**
     * Holds the popup most recently built by showPopUpWindow, which the dialogs and result
     * callbacks dismiss; it is null until the menu has been opened once.
     */
    private PopupWindow popupWindow = null;

    /**
     * These fields go into the setting intents and the delete message; subclasses fill them, and
     * getLocalDatabase may overwrite them with the stored row.
     */
    protected String devicename;
    protected String devicemac;
    protected int devicetype;
    protected int deviceproject;

    /** Reloads the fields from the device's row. */
    protected abstract void getLocalDatabase();

    /** Draws the screen from the fields read. */
    protected abstract void refreshView();

    /** The advanced setting screen (extras device_mac, device_type), or null: the entry is greyed. */
    protected Class<?> getAdvancedSettingClass() {
        return null;
    }

    /** Whether the server has newer firmware for the device: basic setting then shows its new label. */
    protected boolean checkFirmwareVersion() {
        return false;
    }

    /** Adds the screen's own extras to the basic setting intent. */
    protected void putBasicSettingExtras(Intent intent) {
    }

    /** Runs after the server deleted the device, before the device list is fetched again. */
    protected void onDeviceDeleted() {
    }

    /**
     * Warning dialog for a refused action; its OK button closes both the dialog and the menu, and
     * a touch outside does not cancel it.
     */
    private void showNotAllowDialog(int messageId) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.custom_dialog_warn_title_text);
        dialog.setMessage(messageId);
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

    /**
     * Each call inflates a new full-screen, focusable popup, wires every entry, and stores it in
     * popupWindow, replacing the earlier popup object.
     */
    protected void showPopUpWindow(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_device_edit_popwindow, null);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // An empty background lets a touch outside dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popupWindow.setOutsideTouchable(true);

        // The empty area around the entries closes the menu on a tap.
        LinearLayout pop_space = (LinearLayout) view.findViewById(R.id.device_edit_pop_space);
        pop_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        RelativeLayout pop_basicsetting = (RelativeLayout) view.findViewById(R.id.device_edit_pop_basic_setting);
        pop_basicsetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Account type 0 may open settings, type 1 is refused, any other does nothing.
                if (sysManager.getSharedAccountType() == 0) {
                    Intent intent = new Intent(DeviceEditMenuActivity.this, DeviceBasicSettingActivity.class);
                    intent.putExtra("device_mac", devicemac);
                    intent.putExtra("device_type", devicetype);
                    intent.putExtra("device_project", deviceproject);
                    putBasicSettingExtras(intent);
                    startActivityForResult(intent, 115);
                } else if (sysManager.getSharedAccountType() == 1) {
                    showNotAllowDialog(R.string.device_list_dialog_not_allow_setting_device);
                }
            }
        });

        // The new-version badge is optional in the layout, so a missing view is skipped; otherwise
        // checkFirmwareVersion sets its visibility once, when the menu opens.
        RelativeLayout pop_basicsetting_version_newtext = (RelativeLayout) view.findViewById(R.id.device_edit_pop_basic_setting_version_new_text);
        if (pop_basicsetting_version_newtext != null)
            pop_basicsetting_version_newtext.setVisibility(checkFirmwareVersion() ? View.VISIBLE : View.GONE);

        RelativeLayout pop_advancedsetting = (RelativeLayout) view.findViewById(R.id.device_edit_pop_advanced_setting);
        // getAdvancedSettingClass is called here to choose the entry's look, and called again at
        // click time to pick the screen to start.
        if (getAdvancedSettingClass() != null) {
            pop_advancedsetting.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (sysManager.getSharedAccountType() == 0) {
                        Intent intent = new Intent(DeviceEditMenuActivity.this, getAdvancedSettingClass());
                        intent.putExtra("device_mac", devicemac);
                        intent.putExtra("device_type", devicetype);
                        startActivityForResult(intent, 117);
                    } else if (sysManager.getSharedAccountType() == 1) {
                        showNotAllowDialog(R.string.device_list_dialog_not_allow_setting_device);
                    }
                }
            });
        } else {
            // No advanced settings for this device: the entry is greyed and does nothing.
            pop_advancedsetting.setBackgroundResource(R.drawable.base_normalcy_button_normal_shape);
            TextView advancedsettingtxt = (TextView) view.findViewById(R.id.device_edit_pop_advanced_setting_txt);
            advancedsettingtxt.setTextColor(getResources().getColor(R.color.base_text_disable));
        }

        // Device information has no account type check, so every account can open it.
        RelativeLayout pop_deviceinformation = (RelativeLayout) view.findViewById(R.id.device_edit_pop_device_information);
        pop_deviceinformation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(DeviceEditMenuActivity.this, DeviceInformationActivity.class);
                intent.putExtra("device_mac", devicemac);
                intent.putExtra("device_type", devicetype);
                intent.putExtra("device_project", deviceproject);
                startActivityForResult(intent, 116);
            }
        });

        // Only account type 0 reaches deleteDevice, which first asks for confirmation.
        RelativeLayout pop_deletedevice = (RelativeLayout) view.findViewById(R.id.device_edit_pop_delete_device);
        pop_deletedevice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sysManager.getSharedAccountType() == 0) {
                    deleteDevice();
                } else if (sysManager.getSharedAccountType() == 1) {
                    showNotAllowDialog(R.string.device_list_dialog_not_allow_delete_device);
                }
            }
        });

        // Gravity.CENTER with zero offsets places the full-screen popup over the window that holds
        // v.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * The message puts devicename between two strings. OK closes only the dialog and starts the
     * server delete for devicemac, so the menu stays open until the list fetch ends; Cancel closes
     * both the dialog and the menu.
     */
    private void deleteDevice() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.custom_dialog_warn_title_text);
        dialog.setMessage(getResources().getString(R.string.device_list_dialog_delete_device) + devicename
                + getResources().getString(R.string.device_list_dialog_delete_device_continue));
        dialog.setOnOKButtonListener(R.string.custom_dialog_ok_btn_text, new OnOKCustomDialogListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                HTTPDeleteDevice httpdeletedevice = new HTTPDeleteDevice(DeviceEditMenuActivity.this, devicemac);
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

    /**
     * Runs when the server delete finishes, in this order: the command (when a sender exists), the
     * subclass hook, then a fresh device list request over the current connection type.
     */
    private HTTPDeleteDeviceListener deletedevicelistener = new HTTPDeleteDeviceListener() {
        @Override
        public void onHttpDeleteDeviceFinish() {
            // The device is told to unbind, and the screen closes once the device list is fetched.
            if (sendcommand != null)
                sendcommand.startSendControlCommand(256, 3);
            onDeviceDeleted();
            HTTPGetAllDevices httpgetalldevices = new HTTPGetAllDevices(DeviceEditMenuActivity.this);
            httpgetalldevices.setHTTPGetAllDevicesListener(getalldevicelistener);
            httpgetalldevices.startHTTPGetAllDevices(NetworkDetector.getConnectedType(DeviceEditMenuActivity.this));
        }
    };

    /**
     * Both fetch outcomes handled here close the menu and finish the screen; the null check covers
     * a popup that was never built.
     */
    private HTTPGetAllDevicesListener getalldevicelistener = new HTTPGetAllDevicesListener() {
        @Override
        public void onHttpGetAllDevicesSuccess(ArrayList<HashMap<String, Object>> deviceList) {
            if (popupWindow != null)
                popupWindow.dismiss();
            finish();
        }

        @Override
        public void onHttpGetAllDevicesNoDevice() {
            if (popupWindow != null)
                popupWindow.dismiss();
            finish();
        }

        // A failed fetch closes nothing, so the screen and its menu stay open.
        @Override
        public void onHttpGetAllDevicesFailed() {
        }
    };

    /**
     * The result code is ignored, so any return from the three menu screens counts. Example:
     * returning from device information (116) only dismisses the menu, while returning from basic
     * setting (115) also reloads the row and redraws.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Basic settings can change the name and firmware data, advanced ones the settings.
        if (requestCode == 115 || requestCode == 116 || requestCode == 117) {
            if (popupWindow != null)
                popupWindow.dismiss();
            if (requestCode != 116) {
                getLocalDatabase();
                refreshView();
            }
        }
    }
}
