/*
 * Turns device rows from the app's Database into lists of string-keyed maps, one map per device,
 * timer or firmware entry, ready for list views to bind to. Each public list method opens the
 * shared database and runs one query: a per-type table, a union, a place, gateway-node,
 * active-device or version query. It walks the cursor row by row and adds derived values such as a
 * drawable id from getDeviceTypeIcon, a place name from place_type and a localized status string,
 * then closes the cursor and the database. getFirmwareUpdateDeviceList also sets a flag that
 * getFirmwareUpdate reads afterwards, so that pair must be called in that order.
 */
package com.cydeno.thomas.Model;

import android.content.Context;
import android.database.Cursor;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Device types are the codes 1 to 8 and 33, and within a type a project number selects the model.
 * Status codes mean different things per type, and the list methods turn them into string
 * resources. An instance keeps one Context and one Database for all of its calls, and the firmware
 * flag is shared between getFirmwareUpdateDeviceList and getFirmwareUpdate.
 */
public class BuildDeviceList
{
    /**
     * 0 and 1 are the same codes that the type 2 to 4 status mapping below turns into the close
     * and open strings.
     */
    public final static int DEVICE_CLOSE = 0x00;
    public final static int DEVICE_OPEN = 0x01;

    /**
     * The same 0 and 1 values that the type 5 and 6 status mapping turns into the off and on
     * strings.
     */
    public final static int DEVICE_OFF = 0x00;
    public final static int DEVICE_ON = 0x01;

    /**
     * Null until the one-argument constructor runs. The list methods use it only to read localized
     * status strings through getResources, so those methods need it set.
     */
    private Context context = null;
    /**
     * Opened at the start and closed at the end of every list method rather than held open between
     * calls. Place and version lookups reuse it while the outer cursor is still being read.
     */
    private Database database = null;
    /**
     * Reset to false at the start of getFirmwareUpdateDeviceList and set to true once any row
     * there is found behind its latest version. It stays as the last scan left it until the next
     * scan, and getFirmwareUpdate returns it.
     */
    private boolean isDeviceUpdate = false;

    /**
     * Twelve drawable ids at indexes 0 to 11. Each position lines up with the same position in
     * offlineImages, so a single index can pick either the online or the offline drawable of one
     * device kind.
     */
    private int[] onlineImages = {
            R.drawable.device_icon_smartgateway,
            R.drawable.device_icon_door,
            R.drawable.device_icon_window,
            R.drawable.device_icon_curtain,
            R.drawable.device_icon_smartlight,
            R.drawable.device_icon_smartplug,
            R.drawable.device_icon_smartswitch,
            R.drawable.device_icon_ipcamera,
            R.drawable.device_icon_motion_sensor,
            R.drawable.device_icon_door_sensor,
            R.drawable.device_icon_smoke_sensor,
            R.drawable.device_icon_combustible_gas_sensor
    };

    /**
     * Same length (twelve) and the same order as onlineImages, holding the offline drawables, so
     * an index that is valid for one array is valid for the other.
     */
    private int[] offlineImages = {
            R.drawable.device_icon_smartgateway_offline,
            R.drawable.device_icon_door_offline,
            R.drawable.device_icon_window_offline,
            R.drawable.device_icon_curtain_offline,
            R.drawable.device_icon_smartlight_offline,
            R.drawable.device_icon_smartplug_offline,
            R.drawable.device_icon_smartswitch_offline,
            R.drawable.device_icon_ipcamera_offline,
            R.drawable.device_icon_motion_sensor_offline,
            R.drawable.device_icon_door_sensor_offline,
            R.drawable.device_icon_smoke_sensor_offline,
            R.drawable.device_icon_combustible_gas_sensor_offline
    };

    // gateway, door, window, curtain, light, plug, switch, IP camera, sensor
    private int []deviceTypes = {
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            33,
    };

    /**
     * Leaves context and database null. getDeviceTypeIcon and getFirmwareUpdate work on such an
     * instance, but every list method starts with database.open() and would throw a
     * NullPointerException.
     */
    public BuildDeviceList()
    {

    }

    /**
     * Keeps the context for resource strings and builds a Database on it. Nothing is opened here
     * because each list method opens and closes the database itself.
     */
    public BuildDeviceList(Context context)
    {
        this.context  = context;
        database  = new Database(this.context);
    }

    /**
     * Returns the slot of deviceType in deviceTypes. For type 33 it adds project minus 1, so each
     * sensor project gets its own slot after the plain types. Examples: type 5 gives 4, and type
     * 33 with project 3 gives 8 + 2 = 10. A type not in the table, or type 33 with a project
     * outside 1 to 5, gets through the loop without a return and the method returns
     * deviceTypes.length, which is 9.
     */
    private int checkDeviceTypePosition(int deviceType, int project)
    {
        int i;

        // i is declared outside the loop so that its final value, the table length, is what the
        // method returns when nothing matches.
        for (i = 0; i < deviceTypes.length; i++)
        {
            if (deviceTypes[i] == deviceType)
            {
                // sensors take one position per project
                if (deviceType == 33)
                {
                    // Each project adds project minus 1 to the sensor slot. A project not listed
                    // here skips every return, and the loop then runs on to its end.
                    if (project == 1)
                        return i + 0;
                    else if (project == 2)
                        return i + 1;
                    else if (project == 3)
                        return i + 2;
                    else if (project == 4)
                        return i + 3;
                    else if (project == 5)
                        return i + 4;
                }
                else
                    return i;
            }
        }

        return i;
    }

    /**
     * Builds one map per device across all device tables, grouped in deviceTypes order: all
     * gateways first, then doors, windows, curtains, lights, plugs, switches, cameras and finally
     * sensors. Each map holds image, name, type, project, mac, online and active. online and
     * active are the raw integer column values, not booleans. Returns an empty list when no table
     * has rows.
     */
    public ArrayList<HashMap<String, Object>>  getListOfAllDevice()
    {
        Cursor currentCursor = null;
        // Columns read from the per-type tables. The gateway and sensor union queries take no
        // column list, so they have to yield the same six names for the getColumnIndex calls below
        // to find them.
        String []column = {"name", "type", "project", "mac", "online", "active"};
        // Nine passes, one per entry in deviceTypes. A type added to that array also needs a case
        // in the switch below, or its pass yields nothing.
        final int loopInterval = deviceTypes.length;

        ArrayList<HashMap<String, Object>> deviceList = new  ArrayList<HashMap<String, Object>>();

        // One open covers all nine queries. The database is closed once, after the loop.
        database.open();

        for (int i = 0; i < loopInterval; i++)
        {
            // Types 1 and 33 are read through union queries. Types 2 to 8 each read one table
            // filtered on its type column. The default case leaves the cursor null, so a type code
            // without a case here adds no rows.
            switch (deviceTypes[i])
            {
                case 1:
                    currentCursor = database.queryUnionAllGatewayDeviceTable(deviceTypes[i]);
                    break;

                case 2:
                    currentCursor = database.queryData("door_control_device", column, "type", deviceTypes[i]);
                    break;

                case 3:
                    currentCursor = database.queryData("window_control_device", column, "type", deviceTypes[i]);
                    break;

                case 4:
                    currentCursor = database.queryData("curtain_control_device", column, "type", deviceTypes[i]);
                    break;

                case 5:
                    currentCursor = database.queryData("light_control_device", column, "type", deviceTypes[i]);
                    break;

                case 6:
                    currentCursor = database.queryData("plug_control_device", column, "type", deviceTypes[i]);
                    break;

                case 7:
                    currentCursor = database.queryData("switch_control_device", column, "type", deviceTypes[i]);
                    break;

                case 8:
                    currentCursor = database.queryData("ipcamera_control_device", column, "type", deviceTypes[i]);
                    break;

                case 33:
                    currentCursor = database.queryUnionAllSensorDeviceTable(deviceTypes[i]);
                    break;

                default:
                    currentCursor = null;
                    break;
            }

            // Null means no query ran for this type, so nothing is added and there is nothing to
            // close.
            if (currentCursor != null)
            {
                // moveToFirst returns false on an empty cursor. That skips the row loop but still
                // reaches the close below.
                if (currentCursor.moveToFirst())
                {
                    // Rows are visited from 0 to getCount minus 1 in the order the query returned
                    // them. getCount is read again on each pass.
                    for (int j = 0; j < currentCursor.getCount(); j++)
                    {
                        // A new map is made for each row because every map is kept in the returned
                        // list. Reusing one map would leave every entry pointing at the last row.
                        HashMap<String, Object> deviceMap = new HashMap<String, Object>();

                        // moveToFirst has already placed the cursor on row 0. Positioning on row j
                        // each pass keeps reads and loop index in step, including the first pass.
                        currentCursor.moveToPosition(j);

                        // getColumnIndex returns -1 for a column the cursor lacks, and -1 is not a
                        // valid index for getString or getInt, so every query feeding this loop
                        // has to supply all six names.
                        String name = currentCursor.getString(currentCursor.getColumnIndex("name"));
                        int type = currentCursor.getInt(currentCursor.getColumnIndex("type"));
                        int project = currentCursor.getInt(currentCursor.getColumnIndex("project"));
                        String mac = currentCursor.getString(currentCursor.getColumnIndex("mac"));
                        int online = currentCursor.getInt(currentCursor.getColumnIndex("online"));
                        int activeOrNot = currentCursor.getInt(currentCursor.getColumnIndex("active"));

                        // Any non-zero online value counts as online. The flag only picks the
                        // online or offline drawable, and the stored online value stays the raw
                        // integer.
                        if (online != 0)
                        {
                            // Example: type 6 with project 1 and online 1 gives the smart plug
                            // drawable, and with online 0 it gives the smart plug offline
                            // drawable.
                            deviceMap.put("image", getDeviceTypeIcon(type, project, online != 0));
                            deviceMap.put("name", name);
                            deviceMap.put("type", type);
                            deviceMap.put("project", project);
                            deviceMap.put("mac", mac);
                            deviceMap.put("online", online);
                            deviceMap.put("active", activeOrNot);

                            deviceList.add(deviceMap);
                        }
                        else
                        {
                            // online is 0 on this path, so getDeviceTypeIcon returns the offline
                            // variant. The other keys match those of the online path.
                            deviceMap.put("image", getDeviceTypeIcon(type, project, online != 0));
                            deviceMap.put("name", name);
                            deviceMap.put("type", type);
                            deviceMap.put("project", project);
                            deviceMap.put("mac", mac);
                            deviceMap.put("online", online);
                            deviceMap.put("active", activeOrNot);

                            deviceList.add(deviceMap);
                        }
                    }
                }
                // Closed before the next pass assigns a new cursor, so each per-type cursor is
                // released before the next query runs.
                currentCursor.close();
            }
        }

        // Closed only after every per-type cursor has been read and closed.
        database.close();

        return deviceList;
    }

    /**
     * Lists the devices of one type with ten keys: image, name, type, project, mac, ip, place (a
     * display name, not the numeric code), status (a localized string), online and updated_at. A
     * type with no case below runs no query, logs a debug message and returns an empty list. This
     * applies to any value other than 1 to 8 and 33.
     */
    public ArrayList<HashMap<String, Object>> getListByDeviceType(int deviceType)
    {
        Cursor currentCursor = null;
        // Nine columns for the per-type tables. The gateway and sensor union queries are not given
        // this array, so they must return the same names for the reads below.
        String []column = {"name", "type", "project", "place", "mac", "ip", "status", "online", "updated_at"};

        ArrayList<HashMap<String, Object>> deviceList = new  ArrayList<HashMap<String, Object>>();

        database.open();

        // Routes to the same queries as getListOfAllDevice, but with no default case: an unmatched
        // type simply keeps currentCursor null.
        switch (deviceType)
        {
            case 1:
                currentCursor = database.queryUnionAllGatewayDeviceTable(deviceType);
                break;

            case 2:
                currentCursor = database.queryData("door_control_device", column, "type", deviceType);
                break;

            case 3:
                currentCursor = database.queryData("window_control_device", column, "type", deviceType);
                break;

            case 4:
                currentCursor = database.queryData("curtain_control_device", column, "type", deviceType);
                break;

            case 5:
                currentCursor = database.queryData("light_control_device", column, "type", deviceType);
                break;

            case 6:
                currentCursor = database.queryData("plug_control_device", column, "type", deviceType);
                break;

            case 7:
                currentCursor = database.queryData("switch_control_device", column, "type", deviceType);
                break;

            case 8:
                currentCursor = database.queryData("ipcamera_control_device", column, "type", deviceType);
                break;

            case 33:
                currentCursor = database.queryUnionAllSensorDeviceTable(deviceType);
                break;
        }

        // A null cursor and an empty result both fall through to the debug message in the else
        // branch and leave the list empty.
        if (currentCursor != null && currentCursor.moveToFirst())
        {
            for (int j = 0; j < currentCursor.getCount(); j++)
            {
                HashMap<String, Object> deviceMap = new HashMap<String, Object>();

                currentCursor.moveToPosition(j);

                String name = currentCursor.getString(currentCursor.getColumnIndex("name"));
                int type = currentCursor.getInt(currentCursor.getColumnIndex("type"));
                int project = currentCursor.getInt(currentCursor.getColumnIndex("project"));
                // A numeric place code. The place_type lookup below turns it into the name stored
                // under the place key.
                int place = currentCursor.getInt(currentCursor.getColumnIndex("place"));
                String mac = currentCursor.getString(currentCursor.getColumnIndex("mac"));
                String ip = currentCursor.getString(currentCursor.getColumnIndex("ip"));
                int status = currentCursor.getInt(currentCursor.getColumnIndex("status"));
                int online = currentCursor.getInt(currentCursor.getColumnIndex("online"));
                String updatedAt = currentCursor.getString(currentCursor.getColumnIndex("updated_at"));

                // Looks up the place_type row whose place_type column equals this code and reads
                // its place_name. The second cursor runs on the same open database while the outer
                // cursor is still being read.
                Cursor placeCursor = database.queryData("place_type", "place_name", "place_type", place);

                // Stays an empty string when no place_type row matches, so a device with an
                // unknown place code shows a blank place.
                String placeName = "";
                if (placeCursor != null && placeCursor.moveToFirst())
                    placeName = placeCursor.getString(placeCursor.getColumnIndex("place_name"));
                // Closed on every row whether or not a match was found, so per-row lookups do not
                // pile up open cursors.
                if (placeCursor != null)
                    placeCursor.close();

                // Stays empty for types 1, 7 and 8, for any type the switch does not list, and for
                // type 33 with a project outside 1 to 5.
                String deviceStatus = "";
                // The same status code means different things per type, so the string is chosen by
                // type first and then by code. A code not listed for a type yields the unknown
                // string.
                switch (type)
                {
                    case 1:
                        deviceStatus = "";
                        break;

                    case 2:
                    case 3:
                    case 4:
                        // For types 2 to 4, codes 0 to 5 pick the plain strings (close, open,
                        // stop, closing, opening, blocked), 6 to 11 the left_ strings and 12 to 17
                        // the right_ strings. A code of 18 or more, or a negative code, picks
                        // unknown. Example: status 13 gives right_close.
                        if (status == 0)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_close);
                        else if (status == 1)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_open);
                        else if (status == 2)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_stop);
                        else if (status == 3)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_closing);
                        else if (status == 4)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_opening);
                        else if (status == 5)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_blocked);
                        else if (status == 6)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_open);
                        else if (status == 7)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_close);
                        else if (status == 8)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_stop);
                        else if (status == 9)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_prevent);
                        else if (status == 10)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_opening);
                        else if (status == 11)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_closing);
                        else if (status == 12)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_open);
                        else if (status == 13)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_close);
                        else if (status == 14)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_stop);
                        else if (status == 15)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_prevent);
                        else if (status == 16)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_opening);
                        else if (status == 17)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_closing);
                        else
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        break;


                    case 5:
                    case 6:
                        // Types 5 and 6 share the on/off wording: 0 gives off, 1 gives on, and any
                        // other code gives unknown.
                        if (status == 0)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_off);
                        else if (status == 1)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_on);
                        else
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        break;

                    case 7:
                    case 8:
                        deviceStatus = "";
                        break;

                    case 33:
                        // For type 33 the project selects the wording. Project 1 uses
                        // nobody/somebody, 2 uses close/open, and 3 to 5 use safety/danger.
                        // Example: project 3 with status 1 gives the danger string, and project 1
                        // with status 7 gives unknown.
                        if (project == 1)
                        {
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_nobody);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_somebody);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        }
                        else if (project == 2)
                        {
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_close);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_open);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        }
                        else if (project == 3)
                        {
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        }
                        else if (project == 4)
                        {
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        }
                        else if (project == 5)
                        {
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        }
                        break;
                }

                // An offline row does not store the status computed above and shows the
                // disconnected string instead. Example: a type 5 device with status 1 and online 0
                // shows disconnected, not on.
                if (online != 0)
                {
                    deviceMap.put("image", getDeviceTypeIcon(type, project, (online != 0)));
                    deviceMap.put("name", name);
                    deviceMap.put("type", type);
                    deviceMap.put("project", project);
                    deviceMap.put("mac", mac);
                    deviceMap.put("ip", ip);
                    deviceMap.put("place", placeName);
                    deviceMap.put("status", deviceStatus);
                    deviceMap.put("online", online);
                    // Copied exactly as stored, without parsing or formatting.
                    deviceMap.put("updated_at", updatedAt);

                    deviceList.add(deviceMap);
                }
                else
                {
                    deviceMap.put("image", getDeviceTypeIcon(type, project, (online != 0)));
                    deviceMap.put("name", name);
                    deviceMap.put("type", type);
                    deviceMap.put("project", project);
                    deviceMap.put("mac", mac);
                    deviceMap.put("ip", ip);
                    deviceMap.put("place", placeName);
                    // Applies to every offline device whatever its type, including types 1, 7 and
                    // 8, whose online status would have been empty.
                    deviceMap.put("status", context.getResources().getString(R.string.device_list_device_status_disconnected));
                    deviceMap.put("online", online);
                    deviceMap.put("updated_at", updatedAt);

                    deviceList.add(deviceMap);
                }
            }
        }
        else
            MainDefine.DEBUG_PRINTLN("-->In BuildDeviceList getListByDeviceType find database failed!!");

        // Closed outside the if so that an empty but non-null cursor is also released.
        if (currentCursor != null)
            currentCursor.close();
        // Closed only after the outer cursor and every per-row place cursor have been closed.
        database.close();

        return deviceList;
    }

    /**
     * Lists the devices that the place union query returns for one place code, with the same ten
     * keys and the same status and offline rules as getListByDeviceType. A null cursor or no rows
     * gives an empty list and a debug message.
     */
    public ArrayList<HashMap<String, Object>> getListByPlaceType(int placeType)
    {
        Cursor currentCursor = null;

        ArrayList<HashMap<String, Object>> deviceList = new  ArrayList<HashMap<String, Object>>();

        database.open();

        // The union query decides the columns, so it has to supply the nine names read below:
        // name, type, project, place, mac, ip, status, online and updated_at.
        currentCursor = database.queryByPlaceUnionTable(placeType);

        // Rows are added in the order the union returns them, and nothing here re-sorts them.
        if (currentCursor != null && currentCursor.moveToFirst())
        {
            for (int j = 0; j < currentCursor.getCount(); j++)
            {
                HashMap<String, Object> deviceMap = new HashMap<String, Object>();

                currentCursor.moveToPosition(j);

                String name = currentCursor.getString(currentCursor.getColumnIndex("name"));
                int type = currentCursor.getInt(currentCursor.getColumnIndex("type"));
                int project = currentCursor.getInt(currentCursor.getColumnIndex("project"));
                // Read from each row rather than taken from placeType, and resolved to a display
                // name just below.
                int place = currentCursor.getInt(currentCursor.getColumnIndex("place"));
                String mac = currentCursor.getString(currentCursor.getColumnIndex("mac"));
                String ip = currentCursor.getString(currentCursor.getColumnIndex("ip"));
                int status = currentCursor.getInt(currentCursor.getColumnIndex("status"));
                int online = currentCursor.getInt(currentCursor.getColumnIndex("online"));
                String updatedAt = currentCursor.getString(currentCursor.getColumnIndex("updated_at"));

                // Looked up again for every row. A place code with no place_type row leaves
                // placeName empty.
                Cursor placeCursor = database.queryData("place_type", "place_name", "place_type", place);

                String placeName = "";
                if (placeCursor != null && placeCursor.moveToFirst())
                    placeName = placeCursor.getString(placeCursor.getColumnIndex("place_name"));
                if (placeCursor != null)
                    placeCursor.close();

                // Same type and project mapping as in getListByDeviceType. The mapping is written
                // out separately in each list method, so a change to the status wording has to be
                // made in every one of them.
                String deviceStatus = "";
                switch (type)
                {
                    case 1:
                        deviceStatus = "";
                        break;

                    case 2:
                    case 3:
                    case 4:
                        // Example: a curtain (type 4) reporting 4 gets the opening string, 10 gets
                        // left_opening, and 20 gets unknown.
                        if (status == 0)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_close);
                        else if (status == 1)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_open);
                        else if (status == 2)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_stop);
                        else if (status == 3)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_closing);
                        else if (status == 4)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_opening);
                        else if (status == 5)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_blocked);
                        else if (status == 6)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_open);
                        else if (status == 7)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_close);
                        else if (status == 8)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_stop);
                        else if (status == 9)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_prevent);
                        else if (status == 10)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_opening);
                        else if (status == 11)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_closing);
                        else if (status == 12)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_open);
                        else if (status == 13)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_close);
                        else if (status == 14)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_stop);
                        else if (status == 15)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_prevent);
                        else if (status == 16)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_opening);
                        else if (status == 17)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_closing);
                        else
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        break;


                    case 5:
                    case 6:
                        // A light or plug reporting 1 shows on and one reporting 0 shows off. The
                        // string is only kept while the device is online.
                        if (status == 0)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_off);
                        else if (status == 1)
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_on);
                        else
                            deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        break;

                    case 7:
                    case 8:
                        deviceStatus = "";
                        break;

                    case 33:
                        // Project 1 uses nobody/somebody, 2 uses close/open, and 3 to 5 use
                        // safety/danger. Project 6 or any other unlisted project leaves the string
                        // empty.
                        if (project == 1)
                        {
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_nobody);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_somebody);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        }
                        else if (project == 2)
                        {
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_close);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_open);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        }
                        else if (project == 3)
                        {
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        }
                        else if (project == 4)
                        {
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        }
                        else if (project == 5)
                        {
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                        }
                        break;
                }

                // The online flag decides between the mapped status and the disconnected string.
                // The image key follows the same flag through getDeviceTypeIcon.
                if (online != 0)
                {
                    deviceMap.put("image", getDeviceTypeIcon(type, project, (online != 0)));
                    deviceMap.put("name", name);
                    deviceMap.put("type", type);
                    deviceMap.put("project", project);
                    deviceMap.put("mac", mac);
                    deviceMap.put("ip", ip);
                    deviceMap.put("place", placeName);
                    deviceMap.put("status", deviceStatus);
                    deviceMap.put("online", online);
                    deviceMap.put("updated_at", updatedAt);

                    deviceList.add(deviceMap);
                }
                else
                {
                    deviceMap.put("image", getDeviceTypeIcon(type, project, (online != 0)));
                    deviceMap.put("name", name);
                    deviceMap.put("type", type);
                    deviceMap.put("project", project);
                    deviceMap.put("mac", mac);
                    deviceMap.put("ip", ip);
                    deviceMap.put("place", placeName);
                    deviceMap.put("status", context.getResources().getString(R.string.device_list_device_status_disconnected));
                    deviceMap.put("online", online);
                    deviceMap.put("updated_at", updatedAt);

                    deviceList.add(deviceMap);
                }
            }
        }
        else
            MainDefine.DEBUG_PRINTLN("-->In BuildDeviceList getListByPlaceType find database failed!!");

        // Released even when the query returned no rows.
        if (currentCursor != null)
            currentCursor.close();
        database.close();

        return deviceList;
    }

    /**
     * Lists the devices that the gateway-node union query returns for the given gateway MAC, one
     * map per node, with the same ten keys and rules as getListByDeviceType. A null cursor or no
     * rows yields an empty list without a debug message.
     */
    public ArrayList<HashMap<String, Object>> getNodeListByGatewayMac(String mac)
    {
        Cursor currentCursor = null;

        ArrayList<HashMap<String, Object>> deviceList = new  ArrayList<HashMap<String, Object>>();

        database.open();

        // The argument is passed only to this query. Each map's mac comes from the node's own row.
        currentCursor = database.queryGatewayNodeUnionTable(mac);

        if (currentCursor != null)
        {
            if (currentCursor.moveToFirst())
            {
                for (int j = 0; j < currentCursor.getCount(); j++)
                {
                    HashMap<String, Object> deviceMap = new HashMap<String, Object>();

                    currentCursor.moveToPosition(j);

                    String name = currentCursor.getString(currentCursor.getColumnIndex("name"));
                    int type = currentCursor.getInt(currentCursor.getColumnIndex("type"));
                    int project = currentCursor.getInt(currentCursor.getColumnIndex("project"));
                    int place = currentCursor.getInt(currentCursor.getColumnIndex("place"));
                    // Kept as nodeMac so it does not shadow the gateway MAC parameter. The node's
                    // value, not the parameter, goes under the mac key.
                    String nodeMac = currentCursor.getString(currentCursor.getColumnIndex("mac"));
                    String ip = currentCursor.getString(currentCursor.getColumnIndex("ip"));
                    int status = currentCursor.getInt(currentCursor.getColumnIndex("status"));
                    int online = currentCursor.getInt(currentCursor.getColumnIndex("online"));
                    String updatedAt = currentCursor.getString(currentCursor.getColumnIndex("updated_at"));

                    // A place lookup for each node on the still-open database, with an empty name
                    // when the code has no place_type row.
                    Cursor placeCursor = database.queryData("place_type", "place_name", "place_type", place);

                    String placeName = "";
                    if (placeCursor != null && placeCursor.moveToFirst())
                        placeName = placeCursor.getString(placeCursor.getColumnIndex("place_name"));
                    if (placeCursor != null)
                        placeCursor.close();

                    String deviceStatus = "";
                    // A node's type drives the same mapping used throughout this class. Types 1, 7
                    // and 8 get no status text.
                    switch (type)
                    {
                        case 1:
                            deviceStatus = "";
                            break;

                        case 2:
                        case 3:
                        case 4:
                            // Door, window and curtain codes: 0 gives close, 1 open, 2 stop, 3
                            // closing, 4 opening and 5 blocked. 6 to 11 give the left_ variants
                            // and 12 to 17 the right_ variants.
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_close);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_open);
                            else if (status == 2)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_stop);
                            else if (status == 3)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_closing);
                            else if (status == 4)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_opening);
                            else if (status == 5)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_blocked);
                            else if (status == 6)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_open);
                            else if (status == 7)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_close);
                            else if (status == 8)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_stop);
                            else if (status == 9)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_prevent);
                            else if (status == 10)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_opening);
                            else if (status == 11)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_closing);
                            else if (status == 12)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_open);
                            else if (status == 13)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_close);
                            else if (status == 14)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_stop);
                            else if (status == 15)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_prevent);
                            else if (status == 16)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_opening);
                            else if (status == 17)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_closing);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            break;


                        case 5:
                        case 6:
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_off);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_on);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            break;

                        case 7:
                        case 8:
                            deviceStatus = "";
                            break;

                        case 33:
                            // Example: a sensor with project 2 and status 0 gives the close
                            // string, and project 5 with status 0 gives safety.
                            if (project == 1)
                            {
                                if (status == 0)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_nobody);
                                else if (status == 1)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_somebody);
                                else
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            }
                            else if (project == 2)
                            {
                                if (status == 0)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_close);
                                else if (status == 1)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_open);
                                else
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            }
                            else if (project == 3)
                            {
                                if (status == 0)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                                else if (status == 1)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                                else
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            }
                            else if (project == 4)
                            {
                                if (status == 0)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                                else if (status == 1)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                                else
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            }
                            else if (project == 5)
                            {
                                if (status == 0)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                                else if (status == 1)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                                else
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            }
                            break;
                    }

                    // An online node keeps the mapped status, and an offline node shows
                    // disconnected.
                    if (online != 0)
                    {
                        deviceMap.put("image", getDeviceTypeIcon(type, project, (online != 0)));
                        deviceMap.put("name", name);
                        deviceMap.put("type", type);
                        deviceMap.put("project", project);
                        deviceMap.put("mac", nodeMac);
                        deviceMap.put("ip", ip);
                        deviceMap.put("place", placeName);
                        deviceMap.put("status", deviceStatus);
                        deviceMap.put("online", online);
                        deviceMap.put("updated_at", updatedAt);

                        deviceList.add(deviceMap);
                    }
                    else
                    {
                        deviceMap.put("image", getDeviceTypeIcon(type, project, (online != 0)));
                        deviceMap.put("name", name);
                        deviceMap.put("type", type);
                        deviceMap.put("project", project);
                        deviceMap.put("mac", nodeMac);
                        deviceMap.put("ip", ip);
                        deviceMap.put("place", placeName);
                        deviceMap.put("status", context.getResources().getString(R.string.device_list_device_status_disconnected));
                        deviceMap.put("online", online);
                        deviceMap.put("updated_at", updatedAt);

                        deviceList.add(deviceMap);
                    }
                }
            }
            // Inside the null check, so a cursor that exists is closed whether it had rows or not.
            currentCursor.close();
        }

        // Reached on every path, including a null cursor, so the database is always closed before
        // returning.
        database.close();

        return deviceList;
    }

    /**
     * Lists the devices returned by the active-device union query, with the same ten keys, place
     * lookup and status rules as getListByDeviceType. No active column is read or stored, because
     * the query alone decides which rows come back.
     */
    public ArrayList<HashMap<String, Object>> getActiveDeviceList()
    {
        Cursor currentCursor = null;

        ArrayList<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();

        database.open();

        // Takes no argument: the selection of rows happens entirely inside this query.
        currentCursor = database.queryUnionAllActiveDevice();

        if (currentCursor != null)
        {
            if (currentCursor.moveToFirst())
            {
                for (int j = 0; j < currentCursor.getCount(); j++)
                {
                    HashMap<String, Object> deviceMap = new HashMap<String, Object>();

                    currentCursor.moveToPosition(j);

                    String name = currentCursor.getString(currentCursor.getColumnIndex("name"));
                    int type = currentCursor.getInt(currentCursor.getColumnIndex("type"));
                    int project = currentCursor.getInt(currentCursor.getColumnIndex("project"));
                    // Resolved to a display name through place_type, and a blank name is stored
                    // when there is no match.
                    int place = currentCursor.getInt(currentCursor.getColumnIndex("place"));
                    String mac = currentCursor.getString(currentCursor.getColumnIndex("mac"));
                    String ip = currentCursor.getString(currentCursor.getColumnIndex("ip"));
                    int status = currentCursor.getInt(currentCursor.getColumnIndex("status"));
                    int online = currentCursor.getInt(currentCursor.getColumnIndex("online"));
                    String updatedAt = currentCursor.getString(currentCursor.getColumnIndex("updated_at"));

                    // When the place code has no matching row, moveToFirst returns false and
                    // placeName stays empty.
                    Cursor placeCursor = database.queryData("place_type", "place_name", "place_type", place);

                    String placeName = "";
                    if (placeCursor != null && placeCursor.moveToFirst())
                        placeName = placeCursor.getString(placeCursor.getColumnIndex("place_name"));
                    if (placeCursor != null)
                        placeCursor.close();

                    String deviceStatus = "";
                    // The status text depends on the type. Types not listed keep an empty string.
                    switch (type)
                    {
                        case 1:
                            deviceStatus = "";
                            break;

                        case 2:
                        case 3:
                        case 4:
                            // Example: status 9 picks left_prevent and status 2 picks stop.
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_close);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_open);
                            else if (status == 2)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_stop);
                            else if (status == 3)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_closing);
                            else if (status == 4)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_opening);
                            else if (status == 5)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_blocked);
                            else if (status == 6)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_open);
                            else if (status == 7)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_close);
                            else if (status == 8)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_stop);
                            else if (status == 9)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_prevent);
                            else if (status == 10)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_opening);
                            else if (status == 11)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_left_closing);
                            else if (status == 12)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_open);
                            else if (status == 13)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_close);
                            else if (status == 14)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_stop);
                            else if (status == 15)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_prevent);
                            else if (status == 16)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_opening);
                            else if (status == 17)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_right_closing);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            break;

                        case 5:
                        case 6:
                            // Only 0 and 1 are known codes for types 5 and 6. Anything else is
                            // shown as unknown.
                            if (status == 0)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_off);
                            else if (status == 1)
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_on);
                            else
                                deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            break;

                        case 7:
                        case 8:
                            deviceStatus = "";
                            break;

                        case 33:
                            // Projects 3, 4 and 5 share the safety/danger wording. Project 1 is a
                            // presence wording and project 2 an open/close wording.
                            if (project == 1)
                            {
                                if (status == 0)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_nobody);
                                else if (status == 1)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_somebody);
                                else
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            }
                            else if (project == 2)
                            {
                                if (status == 0)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_close);
                                else if (status == 1)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_open);
                                else
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            }
                            else if (project == 3)
                            {
                                if (status == 0)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                                else if (status == 1)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                                else
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            }
                            else if (project == 4)
                            {
                                if (status == 0)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                                else if (status == 1)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                                else
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            }
                            else if (project == 5)
                            {
                                if (status == 0)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_safety);
                                else if (status == 1)
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_danger);
                                else
                                    deviceStatus = context.getResources().getString(R.string.device_list_device_status_unknown);
                            }
                            break;
                    }

                    // Online rows keep the mapped status, and offline rows replace it with the
                    // disconnected string.
                    if (online != 0)
                    {
                        deviceMap.put("image", getDeviceTypeIcon(type, project, (online != 0)));
                        deviceMap.put("name", name);
                        deviceMap.put("type", type);
                        deviceMap.put("project", project);
                        deviceMap.put("mac", mac);
                        deviceMap.put("ip", ip);
                        deviceMap.put("place", placeName);
                        deviceMap.put("status", deviceStatus);
                        deviceMap.put("online", online);
                        deviceMap.put("updated_at", updatedAt);

                        deviceList.add(deviceMap);
                    }
                    else
                    {
                        deviceMap.put("image", getDeviceTypeIcon(type, project, (online != 0)));
                        deviceMap.put("name", name);
                        deviceMap.put("type", type);
                        deviceMap.put("project", project);
                        deviceMap.put("mac", mac);
                        deviceMap.put("ip", ip);
                        deviceMap.put("place", placeName);
                        deviceMap.put("status", context.getResources().getString(R.string.device_list_device_status_disconnected));
                        deviceMap.put("online", online);
                        deviceMap.put("updated_at", updatedAt);

                        deviceList.add(deviceMap);
                    }
                }
            }
            // Released whether or not the query returned rows.
            currentCursor.close();
        }

        // Closed after the last per-row place cursor has been released.
        database.close();

        return deviceList;
    }

    /**
     * Lists the devices from the version union query with image, name, type, project, mac, ip,
     * firmware_update and online. firmware_update is 1 when the latest version recorded for that
     * type and project is greater than the device's version_code, and 0 otherwise. It also leaves
     * isDeviceUpdate true if any row was flagged and false if none was, for getFirmwareUpdate to
     * report.
     */
    public ArrayList<HashMap<String, Object>> getFirmwareUpdateDeviceList()
    {
        Cursor currentCursor = null;

        ArrayList<HashMap<String, Object>> deviceList = new  ArrayList<HashMap<String, Object>>();

        // Reset before scanning so that a result from an earlier call does not carry over. It only
        // becomes true again if this scan flags a row.
        isDeviceUpdate = false;
        database.open();

        // Rows have to carry version_code besides the usual device columns, since that is the
        // value compared against the latest versions.
        currentCursor = database.queryUnionAllVersionDevice();

        if (currentCursor != null)
        {
            if (currentCursor.moveToFirst())
            {
                for (int j = 0; j < currentCursor.getCount(); j++)
                {
                    HashMap<String, Object> deviceMap = new HashMap<String, Object>();

                    currentCursor.moveToPosition(j);

                    String name = currentCursor.getString(currentCursor.getColumnIndex("name"));
                    int type = currentCursor.getInt(currentCursor.getColumnIndex("type"));
                    int project = currentCursor.getInt(currentCursor.getColumnIndex("project"));
                    currentCursor.getInt(currentCursor.getColumnIndex("place"));
                    String mac = currentCursor.getString(currentCursor.getColumnIndex("mac"));
                    String ip = currentCursor.getString(currentCursor.getColumnIndex("ip"));
                    currentCursor.getInt(currentCursor.getColumnIndex("status"));
                    int online = currentCursor.getInt(currentCursor.getColumnIndex("online"));
                    // The device's current firmware version as an integer, compared numerically
                    // below.
                    int projectVersion = currentCursor.getInt(currentCursor.getColumnIndex("version_code"));

                    // Queried again for each device row, and only its first row is read. The table
                    // is used as a single record of latest versions with one column per model.
                    Cursor projectVersionCursor = database.queryData("device_version_table");

                    // Computed once for the icon choice below. The raw online value is what goes
                    // into the map.
                    boolean deviceOnline = (online != 0);
                    // Stays 0 unless the matching version column holds a larger value. Types or
                    // projects without a branch below keep 0, and type 8 is among them.
                    int firmwareUpdate = 0;
                    // An empty version table or a null cursor leaves every device at 0, and
                    // isDeviceUpdate stays false for the whole scan.
                    if (projectVersionCursor != null && projectVersionCursor.moveToFirst())
                    {
                        // the firmware is outdated when the latest version is newer than the device's
                        switch (type)
                        {
                            // Gateways: projects 1 and 5 to 10 each have their own version column.
                            // Projects 2 to 4, or any other value, get no comparison and stay 0.
                            case 1:
                                if (project == 1)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6950_version"));

                                    // The test is strictly greater, so an equal version counts as
                                    // up to date. Example: version_code 12 with a stored 15 sets
                                    // firmwareUpdate to 1, while 15 against 15 leaves 0.
                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        // Never set back to false inside the loop, so one outdated
                                        // device is enough to make the whole scan report an
                                        // update.
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 5)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6955_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 6)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6956_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 7)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6956_2_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 8)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6955_2_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 9)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6956_3_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 10)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6956_3_s12_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }

                                break;

                            // Doors: projects 1, 4, 5, 6, 7 and 8 are compared. Projects 2 and 3
                            // have no branch here and stay 0.
                            case 2:
                                if (project == 1)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet866_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 7)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet866_3_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 4)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet868_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 5)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet845_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 6)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet863_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 8)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6006_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                break;

                            // Windows: only projects 1 and 2 are compared.
                            case 3:
                                if (project == 1)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet846_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 2)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet847_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                break;

                            // Curtains: only projects 1 and 2 are compared, each against its own
                            // column.
                            case 4:
                                if (project == 1)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet848_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 2)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet858_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                break;

                            // Lights: only project 1 is compared. Every other light project stays
                            // 0.
                            case 5:
                                if (project == 1)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6131_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                break;

                            // Plugs: projects 1 to 4 are compared, each against its own column.
                            case 6:
                                if (project == 1)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6002_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 2)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6003_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 3)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6004_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 4)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6005_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                break;

                            // Switches: projects 1 to 10 each map to a column. The branches are
                            // not in numeric order, but that does not matter because each project
                            // matches exactly one test.
                            case 7:
                                if (project == 3)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet401_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 2)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet402_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 4)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet402t_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 9)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet402_3_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 5)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yetsc403_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 6)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet402jy_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 1)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet404_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 7)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet404_2_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 8)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet404_3_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 10)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet404_3_s36_version"));

                                    // Example: a type 7 device with project 10 and version_code 3
                                    // is flagged when the yet404_3_s36_version column holds 4 or
                                    // more.
                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                break;

                            // IP cameras are never compared, so their firmware_update is always 0
                            // and they never set isDeviceUpdate.
                            case 8:
                                break;

                            // Sensors: projects 1 to 5 are compared, each against its own column.
                            // Other sensor projects stay 0.
                            case 33:
                                if (project == 1)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6200_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 2)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6201_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 3)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6202_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 4)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6203_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                else if (project == 5)
                                {
                                    int value = projectVersionCursor.getInt(projectVersionCursor.getColumnIndex("yet6204_version"));

                                    if (value > projectVersion)
                                    {
                                        firmwareUpdate = 1;
                                        isDeviceUpdate = true;
                                    }
                                }
                                break;
                        }
                    }

                    // Closed for every device row, whether it was empty or not, before the next
                    // row opens another.
                    if (projectVersionCursor != null)
                        projectVersionCursor.close();

                    // Both paths store the same eight keys, and the online flag only changes the
                    // icon. Unlike the other lists, there is no place, status or updated_at key.
                    if (online != 0)
                    {
                        deviceMap.put("image", getDeviceTypeIcon(type, project, deviceOnline));
                        deviceMap.put("name", name);
                        deviceMap.put("type", type);
                        deviceMap.put("project", project);
                        deviceMap.put("mac", mac);
                        deviceMap.put("ip", ip);
                        // 1 or 0 stored as an Integer for each row. isDeviceUpdate only tells
                        // whether any row got 1.
                        deviceMap.put("firmware_update", firmwareUpdate);
                        deviceMap.put("online", online);

                        deviceList.add(deviceMap);
                    }
                    else
                    {
                        deviceMap.put("image", getDeviceTypeIcon(type, project, deviceOnline));
                        deviceMap.put("name", name);
                        deviceMap.put("type", type);
                        deviceMap.put("project", project);
                        deviceMap.put("mac", mac);
                        deviceMap.put("ip", ip);
                        deviceMap.put("firmware_update", firmwareUpdate);
                        deviceMap.put("online", online);

                        deviceList.add(deviceMap);
                    }
                }
            }
            // Released whether or not the query returned rows.
            currentCursor.close();
        }

        // Closed after the last version cursor has been closed.
        database.close();

        return deviceList;
    }

    /**
     * Returns the flag left by the most recent getFirmwareUpdateDeviceList call on this instance,
     * or false if that method has not run yet.
     */
    public boolean getFirmwareUpdate()
    {
        return isDeviceUpdate;
    }

    /**
     * Lists the operation timers stored for one MAC, one map per matching operation_timer row,
     * with fourteen integer keys copied as stored: type, enable, operation, hour, minute, one flag
     * per weekday and circulate. No status mapping, icon or place lookup is done. No matching rows
     * gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> getOperationTimerList(String mac)
    {
        ArrayList<HashMap<String, Object>> operationList = new  ArrayList<HashMap<String, Object>>();

        database.open();

        // Three-argument queryData: the table name, the column to match and the value. The reads
        // below expect the fourteen column names used in them.
        Cursor currentCursor = database.queryData("operation_timer", "mac", mac);
        if (currentCursor != null && currentCursor.moveToFirst())
        {
            for (int j = 0; j < currentCursor.getCount(); j++)
            {
                currentCursor.moveToPosition(j);

                HashMap<String, Object> operationMap = new HashMap<String, Object>();

                int type = currentCursor.getInt(currentCursor.getColumnIndex("type"));
                int enable = currentCursor.getInt(currentCursor.getColumnIndex("enable"));
                int operation = currentCursor.getInt(currentCursor.getColumnIndex("operation"));
                // hour and minute come from separate columns and are copied without any range
                // check.
                int hour = currentCursor.getInt(currentCursor.getColumnIndex("hour"));
                int minute = currentCursor.getInt(currentCursor.getColumnIndex("minute"));

                // Each weekday is its own column and its own key, kept as the raw stored integer.
                int monday = currentCursor.getInt(currentCursor.getColumnIndex("monday"));
                int tuesday = currentCursor.getInt(currentCursor.getColumnIndex("tuesday"));
                int wednesday = currentCursor.getInt(currentCursor.getColumnIndex("wednesday"));
                int thursday = currentCursor.getInt(currentCursor.getColumnIndex("thursday"));
                int friday = currentCursor.getInt(currentCursor.getColumnIndex("friday"));
                int saturday = currentCursor.getInt(currentCursor.getColumnIndex("saturday"));
                int sunday = currentCursor.getInt(currentCursor.getColumnIndex("sunday"));

                // Copied as stored. Nothing here interprets it.
                int circulate = currentCursor.getInt(currentCursor.getColumnIndex("circulate"));

                operationMap.put("type", type);
                operationMap.put("enable", enable);
                operationMap.put("operation", operation);
                operationMap.put("hour", hour);
                operationMap.put("minute", minute);

                operationMap.put("monday", monday);
                operationMap.put("tuesday", tuesday);
                operationMap.put("wednesday", wednesday);
                operationMap.put("thursday", thursday);
                operationMap.put("friday", friday);
                operationMap.put("saturday", saturday);
                operationMap.put("sunday", sunday);

                operationMap.put("circulate", circulate);

                operationList.add(operationMap);
            }
        }

        // Closed even when the query matched no rows.
        if (currentCursor != null)
            currentCursor.close();
        database.close();

        return operationList;
    }

    /**
     * Maps a device type and project to a drawable id and picks the online or offline variant from
     * the flag. Any combination without a case falls back to the online door drawable, for example
     * type 1 with project 2, type 33 with project 6, or type 9, even when online is false. It
     * needs no database, so it works on an instance made with the no-argument constructor.
     */
    public int getDeviceTypeIcon(int type, int project, boolean online)
    {
        // Returned unchanged whenever no case below assigns a drawable, whatever the online flag
        // is.
        int iconId = R.drawable.device_icon_door;

        switch (type)
        {
            case 1:
                // Gateway projects 1 and 5 to 10 share one pair of drawables. Projects 2 to 4 keep
                // the default door drawable.
                if (project == 1)
                {
                    if (online)
                        iconId = R.drawable.device_icon_smartgateway;
                    else
                        iconId = R.drawable.device_icon_smartgateway_offline;
                }
                else if (project == 5 ||
                        project == 6 ||
                        project == 7 ||
                        project == 8 ||
                        project == 9 ||
                        project == 10)
                {
                    if (online)
                        iconId = R.drawable.device_icon_smartgateway;
                    else
                        iconId = R.drawable.device_icon_smartgateway_offline;
                }
                break;

            // Types 2 to 8 ignore project and have one drawable pair each.
            case 2:
                if (online)
                    iconId = R.drawable.device_icon_door;
                else
                    iconId = R.drawable.device_icon_door_offline;
                break;

            case 3:
                if (online)
                    iconId = R.drawable.device_icon_window;
                else
                    iconId = R.drawable.device_icon_window_offline;
                break;

            case 4:
                if (online)
                    iconId = R.drawable.device_icon_curtain;
                else
                    iconId = R.drawable.device_icon_curtain_offline;
                break;

            case 5:
                if (online)
                    iconId = R.drawable.device_icon_smartlight;
                else
                    iconId = R.drawable.device_icon_smartlight_offline;
                break;

            case 6:
                if (online)
                    iconId = R.drawable.device_icon_smartplug;
                else
                    iconId = R.drawable.device_icon_smartplug_offline;
                break;

            case 7:
                if (online)
                    iconId = R.drawable.device_icon_smartswitch;
                else
                    iconId = R.drawable.device_icon_smartswitch_offline;
                break;

            case 8:
                if (online)
                    iconId = R.drawable.device_icon_ipcamera;
                else
                    iconId = R.drawable.device_icon_ipcamera_offline;
                break;

            case 33:
                // Sensors choose a drawable by project: 1 motion, 2 door sensor, 3 smoke, 4
                // combustible gas and 5 water. Any other project keeps the default.
                if (project == 1)
                {
                    if (online)
                        iconId = R.drawable.device_icon_motion_sensor;
                    else
                        iconId = R.drawable.device_icon_motion_sensor_offline;
                }
                else if (project == 2)
                {
                    if (online)
                        iconId = R.drawable.device_icon_door_sensor;
                    else
                        iconId = R.drawable.device_icon_door_sensor_offline;
                }
                else if (project == 3)
                {
                    if (online)
                        iconId = R.drawable.device_icon_smoke_sensor;
                    else
                        iconId = R.drawable.device_icon_smoke_sensor_offline;
                }
                else if (project == 4)
                {
                    if (online)
                        iconId = R.drawable.device_icon_combustible_gas_sensor;
                    else
                        iconId = R.drawable.device_icon_combustible_gas_sensor_offline;
                }
                else if (project == 5)
                {
                    if (online)
                        iconId = R.drawable.device_icon_water_sensor;
                    else
                        iconId = R.drawable.device_icon_water_sensor_offline;
                }
                break;
        }

        // Always a valid drawable id, because the default is set before the switch.
        return iconId;
    }
}
