/*
 * Shows an RF converter's remote controllers and their keys in an expandable list and sends a
 * tapped key to the converter. The base screen is given the converter's layout, table and firmware
 * column. initDeviceView first shows what is stored locally, then asks the server for the current
 * set, and both server callbacks re-read the tables and redraw. remotelist is the one shared list:
 * readRemoteControllers rebuilds it, the adapter reads it by position, and sendRemoteKey packs a
 * remote and a key from it into an 11-byte payload. Deleting the device also deletes its stored
 * remotes and keys.
 */
package com.cydeno.thomas.UI;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cydeno.thomas.HTTP.HTTPGetRemoteController;
import com.cydeno.thomas.Interface.HTTPGetRemoteControllerListener;
import com.cydeno.thomas.Model.RemoteController;
import com.cydeno.thomas.Model.RemoteControllerKey;
import com.cydeno.thomas.R;

import java.util.ArrayList;

/**
 * The RF converter (type 1 projects 5 to 10): its state, and the remote controllers stored for it
 * (tables remote_controller and remote_controller_key, which HTTPGetRemoteController fills; the
 * screen fetches them again when it opens), each with its keys. A tapped key is sent to the
 * converter (command 0x0342 + the remote's id (4 bytes), brand (2), frequency, speed, the key's
 * type (1 byte each) and value (2), high bytes first); the device answers with the key it sends.
 */
public class DeviceRFConverterActivity extends DeviceStateActivity {

    /**
     * The command id sent with each key payload.
     */
    public static final int RF_CONVERTER_SEND_REMOTE_KEY = 0x0342;

    private TextView remotenumbertext;
    private ExpandableListView remotelistview;
    private RemoteListAdapter remotelistadapter;
    /**
     * Shared by the adapter and the child click handler, both of which index it by group position.
     */
    private ArrayList<RemoteController> remotelist = new ArrayList<RemoteController>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_rf_converter;
    }

    @Override
    protected String getDeviceTable() {
        return "rf_converter_device";
    }

    @Override
    protected String getVersionColumn() {
        // Projects 5 to 10 each map to their own column; any other project gets null.
        switch (deviceproject) {
            case 5: return "yet6955_version";
            case 6: return "yet6956_version";
            case 7: return "yet6956_2_version";
            case 8: return "yet6955_2_version";
            case 9: return "yet6956_3_version";
            case 10: return "yet6956_3_s12_version";
            default: return null;
        }
    }

    /**
     * Reads nothing from the converter's row; the remotes come from their own tables.
     */
    @Override
    protected void readDeviceRow(Cursor cursor) {
    }

    @Override
    protected void initDeviceView() {
        remotenumbertext = (TextView) findViewById(R.id.device_rf_converter_remote_number_text);
        remotelistview = (ExpandableListView) findViewById(R.id.device_rf_converter_remote_list_view);
        remotelistadapter = new RemoteListAdapter();
        remotelistview.setAdapter(remotelistadapter);
        remotelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                sendRemoteKey(remotelist.get(groupPosition), (RemoteControllerKey) remotelistadapter.getChild(groupPosition, childPosition));
                // Returning true marks the tap as handled.
                return true;
            }
        });
        // Local data is shown first, so the list has content while the server request runs.
        readRemoteControllers();

        HTTPGetRemoteController httpgetremotecontroller = new HTTPGetRemoteController(this);
        httpgetremotecontroller.setHTTPGetRemoteControllerListener(getremotecontrollerlistener);
        // The result arrives through getremotecontrollerlistener, which re-reads the tables and
        // redraws.
        httpgetremotecontroller.startHTTPGetRemoteController(devicemac);
    }

    @Override
    protected void refreshDeviceView() {
        // The label is followed by the count; three remotes append 3.
        remotenumbertext.setText(getResources().getString(R.string.device_rf_converter_remote_number) + remotelist.size());
        // Redraws groups and children from remotelist as it now stands.
        remotelistadapter.notifyDataSetChanged();
    }

    @Override
    protected void onDeviceDeleted() {
        // The converter's remote controllers go with it, as on the home list.
        mdatabase.open();
        mdatabase.deleteData("remote_controller_key", "mac", devicemac);
        mdatabase.deleteData("remote_controller", "mac", devicemac);
        mdatabase.close();
    }

    /** Reads the converter's remote controllers and their keys, both in their order. */
    private void readRemoteControllers() {
        // Cleared first so that each read replaces the list rather than adding to it.
        remotelist.clear();
        mdatabase.open();
        // Remotes come sorted by r_order ascending, so group positions follow that order.
        Cursor remotecursor = mdatabase.queryData("remote_controller", new String[]{"mac"}, new String[]{devicemac}, "r_order asc");
        while (remotecursor.moveToNext()) {
            int remoteorder = remotecursor.getInt(remotecursor.getColumnIndex("r_order"));
            RemoteController remote = new RemoteController(devicemac, remoteorder,
                    remotecursor.getString(remotecursor.getColumnIndex("r_name")),
                    remotecursor.getInt(remotecursor.getColumnIndex("id")),
                    remotecursor.getInt(remotecursor.getColumnIndex("brand")),
                    remotecursor.getInt(remotecursor.getColumnIndex("frequency")),
                    remotecursor.getInt(remotecursor.getColumnIndex("speed")));
            // Keys belong to a remote through the mac and the remote's r_order, and come in
            // k_order order.
            Cursor keycursor = mdatabase.queryData("remote_controller_key", new String[]{"mac", "r_order"},
                    new String[]{devicemac, String.valueOf(remoteorder)}, "k_order asc");
            while (keycursor.moveToNext()) {
                remote.setRemoteKey(new RemoteControllerKey(devicemac, remoteorder,
                        keycursor.getInt(keycursor.getColumnIndex("k_order")),
                        keycursor.getString(keycursor.getColumnIndex("k_name")),
                        keycursor.getInt(keycursor.getColumnIndex("image")),
                        keycursor.getInt(keycursor.getColumnIndex("type")),
                        keycursor.getInt(keycursor.getColumnIndex("value"))));
            }
            // Each key cursor is closed before the next remote is read, while the database stays
            // open across both loops.
            keycursor.close();
            remotelist.add(remote);
        }
        remotecursor.close();
        mdatabase.close();
    }

    private void sendRemoteKey(RemoteController remote, RemoteControllerKey key) {
        int id = remote.getRemoteId();
        // Each value is split high byte first and cast to byte, keeping its low 8 bits; for
        // example, id 0x01020304, brand 0x0A0B, frequency 5, speed 2, key type 1 and value 0x0100
        // give 01 02 03 04 0A 0B 05 02 01 01 00.
        byte[] data = {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id,
                (byte) (remote.getRemoteBrand() >> 8), (byte) remote.getRemoteBrand(), (byte) remote.getRemoteFrequency(),
                (byte) remote.getRemotespeed(), (byte) key.getKeyType(), (byte) (key.getKeyValue() >> 8), (byte) key.getKeyValue()};
        // While sendcommand is null the tap sends nothing.
        if (sendcommand != null)
            sendcommand.startSendControlCommand(RF_CONVERTER_SEND_REMOTE_KEY, data, 3);
    }

    private HTTPGetRemoteControllerListener getremotecontrollerlistener = new HTTPGetRemoteControllerListener() {
        @Override
        public void onHttpGetRemoteControllerSuccess() {
            // Rebuilds remotelist from the refreshed tables before the view reads it.
            readRemoteControllers();
            refreshDeviceView();
        }

        @Override
        public void onHttpGetRemoteControllerFailed() {
            // "No data" has emptied the tables; other failures leave them as they were.
            readRemoteControllers();
            refreshDeviceView();
        }
    };

    /** Remote controllers as groups (name), their keys as children (name). */
    private class RemoteListAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return remotelist.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Key counts come straight from each remote's list, so they match what
            // readRemoteControllers loaded.
            return remotelist.get(groupPosition).getRemoteKeyList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return remotelist.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return remotelist.get(groupPosition).getRemoteKeyList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so they change whenever the list does; hasStableIds returns
            // false accordingly.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused through convertView; only the name text is reset.
            if (convertView == null)
                convertView = View.inflate(DeviceRFConverterActivity.this, R.layout.item_remote_controller_list, null);
            TextView nametext = (TextView) convertView.findViewById(R.id.item_remote_controller_list_name);
            nametext.setText(remotelist.get(groupPosition).getRemoteName());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(DeviceRFConverterActivity.this, R.layout.item_remote_controller_key_list, null);
            TextView nametext = (TextView) convertView.findViewById(R.id.item_remote_controller_key_list_name);
            nametext.setText(((RemoteControllerKey) getChild(groupPosition, childPosition)).getKeyName());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows must be selectable for the child click listener to fire.
            return true;
        }
    }
}
