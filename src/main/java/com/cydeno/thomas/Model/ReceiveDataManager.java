package com.cydeno.thomas.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * Copies device state from parsed UDP scan replies into per-category device tables. deviceType[1]
 * selects the category and its table. deviceType[0] selects the model within it, which fixes the
 * expected payload length and byte layout.
 */
public class ReceiveDataManager {
    private static final String TAG = ReceiveDataManager.class
            .getSimpleName();
    private Database mdatabase = null;
    private Context mcontext = null;

    /**
     * Constructor
     */
    public ReceiveDataManager(Context context) {
        mcontext = context;
        // One Database helper is kept per manager and is opened and closed inside each update
        // call.
        mdatabase = new Database(mcontext);
    }

    // Convent byte[] format mac to string
    private String getStringMac(byte[] mac) {
        // The argument needs at least six bytes, or an ArrayIndexOutOfBoundsException is thrown.
        // Each byte is converted by byteToStrHex and the results are joined with colons.
        return DataManager.byteToStrHex(mac[0]) + ":"
                + DataManager.byteToStrHex(mac[1]) + ":"
                + DataManager.byteToStrHex(mac[2]) + ":"
                + DataManager.byteToStrHex(mac[3]) + ":"
                + DataManager.byteToStrHex(mac[4]) + ":"
                + DataManager.byteToStrHex(mac[5]);
    }

    /**
     * Update device scan to database
     * 
     * @param nameIp
     *            address the package came from, empty if none
     * @param packetParse
     *            parsed UDP package
     * @return is update success
     */
    public boolean updateScanDataToDatabase(String nameIp,
            UDPPackageParse packetParse) {
        // A bad package is rejected before the database is opened.
        if (packetParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase Receive Bad UDP Package!");
            return false;
        }

        // isUpdated becomes true only when an update was issued for a recognized category and
        // subtype. It does not report how many rows changed.
        boolean isUpdated = false;
        byte[] deviceType = packetParse.getDeviceType();
        byte[] sourceMac = packetParse.getSourceMac();
        int dataLength = packetParse.getDataLength();
        byte[] data = packetParse.getPackageData();
        int temp = 0;
        // The same MAC string is used for both the lookup and every update, so it must match the
        // format the tables store.
        String strMac = getStringMac(sourceMac);
        // The database is opened for each call, and the MAC lookup runs on it right away.
        mdatabase.open();
        Cursor queryCursor = mdatabase.queryByMacUnionTable(strMac);

        // A scan only updates a device that already exists. An unknown MAC, or a null cursor,
        // writes nothing and returns false.
        if (queryCursor == null || !queryCursor.moveToFirst()) {
            MainDefine.DEBUG_PRINTLN("->In ReceiveDataManager updateScanDataToDatabase not find device mac="
                    + strMac);
        } else {
            // The union query must expose an online column, because its current value drives the
            // merge below.
            int online = queryCursor.getInt(queryCursor
                    .getColumnIndex("online"));
            ContentValues updateContentValues = new ContentValues();

            // Gateway
            if (deviceType[1] == 1) {
                // Gateway-category subtypes other than 1 and 5..10 write nothing and leave
                // isUpdated false.
                if (deviceType[0] == 1) {
                    if (nameIp == null || nameIp.equals("")) {
                        // The online column merges two kinds of sighting: 1 for a packet that came
                        // with an address, 2 for one without, and 3 once both kinds have been
                        // seen. Without an address, a stored 1 or 3 becomes 3 and any other stored
                        // value, including 0, becomes 2. With an address, a stored 2 or 3 becomes
                        // 3 and anything else becomes 1. Once a device reaches 3, it stays at 3.
                        if (online != 1 && online != 3) {
                            updateContentValues.put("online", (byte) 2);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    } else {
                        updateContentValues.put("ip", nameIp);
                        if (online != 2 && online != 3) {
                            updateContentValues.put("online", (byte) 1);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    }

                    // A failed length check returns before any update is issued. The online and ip
                    // values already put are discarded with the local ContentValues, so nothing is
                    // written for this packet.
                    if (dataLength != 55) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    // data[0] is not read. data[1..3] become the three dot-separated parts of
                    // software_version, so bytes 1, 2, 3 give "1.2.3". The 0xFF mask keeps bytes
                    // above 127 positive, so 0xC8 prints as 200, not -56.
                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    // The three version bytes are packed into one comparable number as a*100 +
                    // b*10 + c. For example, 1.2.3 gives 123. Distinct versions map to distinct
                    // codes only while the second and third parts stay in 0..9.
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    // Bytes 5..36 are a fixed 32-byte SSID field. The gateway writes the same text
                    // to both wifi_ssid and rssid.
                    byte[] wifiSSid = new byte[32];
                    System.arraycopy(data, 5, wifiSSid, 0, 32);
                    updateContentValues.put("wifi_ssid",
                            DataManager.bytesToString(wifiSSid));
                    updateContentValues.put("rssid", DataManager.bytesToString(wifiSSid));
                    // Raw bytes put as Byte keep their sign, so 0xF0 is stored as -16. Only the
                    // fields built through & 0xFF are stored unsigned.
                    updateContentValues.put("wifi_channel",
                            data[37]);

                    updateContentValues.put("wifi_power",
                            data[38]);

                    updateContentValues.put(
                            "wan_ip",
                            (int) (data[39] & 0xFF) + "."
                                    + (int) (data[40] & 0xFF) + "."
                                    + (int) (data[41] & 0xFF) + "."
                                    + (int) (data[42] & 0xFF));
                    updateContentValues.put(
                            "wan_gateway",
                            (int) (data[43] & 0xFF) + "."
                                    + (int) (data[44] & 0xFF) + "."
                                    + (int) (data[45] & 0xFF) + "."
                                    + (int) (data[46] & 0xFF));
                    updateContentValues.put(
                            "wan_ip",
                            (int) (data[47] & 0xFF) + "."
                                    + (int) (data[48] & 0xFF) + "."
                                    + (int) (data[49] & 0xFF) + "."
                                    + (int) (data[50] & 0xFF));
                    updateContentValues.put("wan_status",
                            data[51]);
                    updateContentValues.put("lan1_status",
                            data[52]);

                    updateContentValues.put("security_alarm",
                            data[53]);
                    updateContentValues.put("alarm_delay",
                            data[54]);

                    // The gateway row is matched by its mac column.
                    mdatabase.updateData("smart_gateway_device",
                            updateContentValues, "mac", strMac);
                    isUpdated = true;

                    // RF converter
                } else if (deviceType[0] == 5 || deviceType[0] == 6
                        || deviceType[0] == 7 || deviceType[0] == 8
                        || deviceType[0] == 9 || deviceType[0] == 10) {
                    if (nameIp == null || nameIp.equals("")) {
                        if (online != 1 && online != 3) {
                            updateContentValues.put("online", (byte) 2);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    } else {
                        updateContentValues.put("ip", nameIp);
                        if (online != 2 && online != 3) {
                            updateContentValues.put("online", (byte) 1);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    }

                    // RF converter payloads are 37 bytes: version, rssi at data[4] and the 32-byte
                    // SSID, with nothing after it.
                    if (dataLength != 37) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);

                    byte[] r_ssid = new byte[32];
                    System.arraycopy(data, 5, r_ssid, 0, 32);
                    updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));

                    mdatabase.updateData("rf_converter_device",
                            updateContentValues, "mac", strMac);
                    isUpdated = true;
                }

                // Door Control Device
            } else if (deviceType[1] == 2) {
                
                // Door devices get the online and ip values before their subtype is checked. A
                // door subtype not listed below therefore still reaches the update with only those
                // columns set.
                if (nameIp == null || nameIp.equals("")) {
                    if (online != 1 && online != 3) {
                        updateContentValues.put("online", (byte) 2);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                } else {
                    updateContentValues.put("ip", nameIp);
                    if (online != 2 && online != 3) {
                        updateContentValues.put("online", (byte) 1);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                }

                // Door subtype 7 uses 49 bytes. data[37] and data[38] are not read, and rf_key is
                // the last byte at data[48].
                if (deviceType[0] == 7) {

                    if (dataLength != 49) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);

                    byte[] r_ssid = new byte[32];
                    System.arraycopy(data, 5, r_ssid, 0, 32);
                    updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                    
                    updateContentValues.put("status", data[39]);
                    updateContentValues.put(
                            "current_journey", data[40]);
                    updateContentValues.put("lock", data[41]);
                    updateContentValues.put(
                            "total_journey", data[42]);

                    // delay_close is a 16-bit big-endian value in the range 0..65535. For example,
                    // 0x01 0x2C gives 300.
                    updateContentValues.put("delay_close",
                            (int) ((data[43] & 0xFF) << 8)
                                    | (int) (data[44] & 0xFF));

                    updateContentValues.put("set_method",
                            data[45]);
                    updateContentValues.put(
                            "motor_direction", data[46]);
                    updateContentValues.put("auto_close",
                            data[47]);
                    updateContentValues.put("rf_key", data[48]);

                } else if (deviceType[0] == 4) {

                    // Subtype 4 matches subtype 7 through auto_close at data[47]. Its soft-start
                    // and motor fields then follow, which moves rf_key to data[53]. Limit and IR
                    // switch settings close the 56-byte payload.
                    if (dataLength != 56) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);

                    byte[] r_ssid = new byte[32];
                    System.arraycopy(data, 5, r_ssid, 0, 32);
                    updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                    
                    updateContentValues.put("status", data[39]);
                    updateContentValues.put(
                            "current_journey", data[40]);
                    updateContentValues.put("lock", data[41]);
                    updateContentValues.put(
                            "total_journey", data[42]);

                    updateContentValues.put("delay_close",
                            (int) ((data[43] & 0xFF) << 8)
                                    | (int) (data[44] & 0xFF));

                    updateContentValues.put("set_method",
                            data[45]);
                    updateContentValues.put(
                            "motor_direction", data[46]);
                    updateContentValues.put("auto_close",
                            data[47]);
                    updateContentValues.put(
                            "soft_start_stop", data[48]);
                    updateContentValues.put(
                            "soft_start_time", data[49]);
                    updateContentValues.put(
                            "soft_stop_time", data[50]);
                    updateContentValues.put(
                            "motor_speed", data[51]);
                    updateContentValues.put(
                            "lock_set", data[52]);
                    updateContentValues.put("rf_key", data[53]);
                    updateContentValues.put(
                            "limit_switch", data[54]);
                    updateContentValues.put(
                            "ir_switch", data[55]);
                    
                } else if (deviceType[0] == 1 || deviceType[0] == 6
                        || deviceType[0] == 5) {

                    // Subtypes 1, 5 and 6 end at delay_close in a 45-byte payload. No set_method
                    // or later fields are written for them.
                    if (dataLength != 45) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);

                    byte[] r_ssid = new byte[32];
                    System.arraycopy(data, 5, r_ssid, 0, 32);
                    updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                    
                    updateContentValues.put("status", data[39]);
                    updateContentValues.put(
                            "current_journey", data[40]);
                    updateContentValues.put("lock", data[41]);
                    updateContentValues.put(
                            "total_journey", data[42]);

                    updateContentValues.put("delay_close",
                            (int) ((data[43] & 0xFF) << 8)
                                    | (int) (data[44] & 0xFF));

               } else if (deviceType[0] == 8) {

                
                // Subtype 8 carries two journey pairs, which pushes delay_close one byte later to
                // data[44..45]. The 47-byte length covers data[46].
                if (dataLength != 47) {
                    MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                    return false;
                }

                temp = (int) (data[1] & 0xFF);
                updateContentValues.put("software_version",
                        temp + "." + (int) (data[2] & 0xFF) + "."
                                + (int) (data[3] & 0xFF));
                updateContentValues.put("version_code",
                        temp * 100 + (int) (data[2] & 0xFF) * 10
                                + (int) (data[3] & 0xFF));

                updateContentValues.put("rssi", data[4]);

                byte[] r_ssid = new byte[32];
                System.arraycopy(data, 5, r_ssid, 0, 32);
                updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                
                updateContentValues.put("status", data[39]);
                updateContentValues.put(
                        "current_journey", data[40]);
                updateContentValues.put("current_journey_2", data[41]);
                updateContentValues.put(
                        "total_journey", data[42]);
                updateContentValues.put("total_journey_2", data[43]);

                updateContentValues.put("delay_close",
                        (int) ((data[44] & 0xFF) << 8)
                                | (int) (data[45] & 0xFF));
                
                // Unlike the other raw bytes, motor_control_state is masked, so it is stored as
                // 0..255.
                updateContentValues.put("motor_control_state",
                        (int) (data[46] & 0xFF));
                
               }

                // Every door subtype reaches this update, so isUpdated is true even for a subtype
                // whose payload was never read.
                mdatabase.updateData(
                        "door_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

                // Window Control Device
            } else if (deviceType[1] == 3) {
                if (nameIp == null || nameIp.equals("")) {
                    if (online != 1 && online != 3) {
                        updateContentValues.put("online", (byte) 2);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                } else {
                    updateContentValues.put("ip", nameIp);
                    if (online != 2 && online != 3) {
                        updateContentValues.put("online", (byte) 1);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                }

                if (deviceType[0] == 1) {

                    if (dataLength != 45) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                } else if (deviceType[0] == 2) {

                    if (dataLength != 46) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                }

                temp = (int) (data[1] & 0xFF);
                updateContentValues.put("software_version",
                        temp + "." + (int) (data[2] & 0xFF) + "."
                                + (int) (data[3] & 0xFF));
                updateContentValues.put("version_code",
                        temp * 100 + (int) (data[2] & 0xFF) * 10
                                + (int) (data[3] & 0xFF));

                updateContentValues.put("rssi", data[4]);

                byte[] r_ssid = new byte[32];
                System.arraycopy(data, 5, r_ssid, 0, 32);
                updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                
                updateContentValues.put("status", data[39]);
                updateContentValues.put("current_journey",
                        data[40]);
                updateContentValues.put("lock", data[41]);
                // In window payloads, total_journey comes from data[44], after mode at data[42]
                // and direction at data[43]. This differs from door devices, where it follows lock
                // at data[42].
                updateContentValues.put("total_journey",
                        data[44]);

                updateContentValues.put("mode", data[42]);
                updateContentValues.put("direction", data[43]);
                // data[45] exists only in the 46-byte subtype 2 layout.
                if (deviceType[0] == 2) {

                    // Cascading
                    updateContentValues.put("cascading",
                            data[45]);
                }

                mdatabase.updateData(
                        "window_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

            // Curtain Control Device
            } else if (deviceType[1] == 4) {
               
                if (nameIp == null || nameIp.equals("")) {
                    if (online != 1 && online != 3) {
                        updateContentValues.put("online", (byte) 2);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                } else {
                    updateContentValues.put("ip", nameIp);
                    if (online != 2 && online != 3) {
                        updateContentValues.put("online", (byte) 1);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                }
                
                // Curtain layout: speed at 42, touch at 43, direction at 44, total_journey at 45
                // and cascading at 46. That order differs from the window layout.
                if (dataLength != 47) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                
                temp = (int) (data[1] & 0xFF);
                updateContentValues.put("software_version",
                        temp + "." + (int) (data[2] & 0xFF) + "."
                                + (int) (data[3] & 0xFF));
                updateContentValues.put("version_code",
                        temp * 100 + (int) (data[2] & 0xFF) * 10
                                + (int) (data[3] & 0xFF));

                updateContentValues.put("rssi", data[4]);

                byte[] r_ssid = new byte[32];
                System.arraycopy(data, 5, r_ssid, 0, 32);
                updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                
                updateContentValues.put("status", data[39]);
                updateContentValues.put("current_journey",
                        data[40]);
                updateContentValues.put("lock", data[41]);
                updateContentValues.put("total_journey",
                        data[45]);
                
                updateContentValues.put("touch", data[43]);

                updateContentValues.put("speed", data[42]);
                updateContentValues.put("direction", data[44]);

                updateContentValues.put("cascading",
                        data[46]);

                mdatabase.updateData(
                        "curtain_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

            // Light Control Device
            } else if (deviceType[1] == 5) {
                
                if (nameIp == null || nameIp.equals("")) {
                    if (online != 1 && online != 3) {
                        updateContentValues.put("online", (byte) 2);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                } else {
                    updateContentValues.put("ip", nameIp);
                    if (online != 2 && online != 3) {
                        updateContentValues.put("online", (byte) 1);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                }
                
                    // Light payloads put status directly after the SSID at data[37]. Door, window
                    // and curtain devices start their state at data[39].
                    if (dataLength != 44) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);

                    byte[] r_ssid = new byte[32];
                    System.arraycopy(data, 5, r_ssid, 0, 32);
                    updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                    
                    updateContentValues.put("status", data[37]); 
                    updateContentValues.put("brightness",
                            data[38]);
                    updateContentValues.put(
                            "color_temperature", data[39]);
                    updateContentValues.put("rgb_r", data[40]);
                    updateContentValues.put("rgb_g", data[41]);
                    updateContentValues.put("rgb_b", data[42]);
                    updateContentValues.put("gradual",
                            data[43]);

                mdatabase.updateData(
                        "light_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

            // Plug Control Device
            } else if (deviceType[1] == 6) {
                
                if (nameIp == null || nameIp.equals("")) {
                    if (online != 1 && online != 3) {
                        updateContentValues.put("online", (byte) 2);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                } else {
                    updateContentValues.put("ip", nameIp);
                    if (online != 2 && online != 3) {
                        updateContentValues.put("online", (byte) 1);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                }
                
                // Subtype 4 uses a short 38-byte layout that ends with status at data[37]. Subtype
                // 2 adds a USB byte, for 47 bytes. Every other plug subtype sends 46.
                if (deviceType[0] != 4) {

                    if (deviceType[0] == 2) {
                        if (dataLength != 47) {
                            MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                            return false;
                        }
                    } else {
                        if (dataLength != 46) {
                            MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                            return false;
                        }
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);

                    byte[] r_ssid = new byte[32];
                    System.arraycopy(data, 5, r_ssid, 0, 32);
                    updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                    
                updateContentValues.put("status", data[37]);

                    if (deviceType[0] == 2) {

                        updateContentValues.put("usb_status",
                                data[38]);

                        // voltage and current are 16-bit big-endian values. For example, 0x08 0xFC
                        // gives 2300.
                        updateContentValues.put(
                                "voltage",
                                (int) ((data[39] & 0xFF) << 8)
                                        | (int) (data[40] & 0xFF));

                        updateContentValues.put(
                                "current",
                                (int) ((data[41] & 0xFF) << 8)
                                        | (int) (data[42] & 0xFF));

                        // Four bytes are read big-endian into a signed int, then widened to
                        // double. For example, 00 00 01 F4 gives 500.0. A first byte of 0x80 or
                        // above makes the int negative before the cast.
                        updateContentValues.put("power",
                                (double) (((data[43] & 0xFF) << 24)
                                        | ((data[44] & 0xFF) << 16)
                                        | ((data[45] & 0xFF) << 8)
                                        | (data[46] & 0xFF)));

                    } else {

                        // No USB port on this model
                        updateContentValues.put("usb_status",
                                (byte) -1);

                        // Without the USB byte, voltage, current and power each sit one index
                        // earlier than in the subtype 2 layout.
                        updateContentValues.put(
                                "voltage",
                                (int) ((data[38] & 0xFF) << 8)
                                        | (int) (data[39] & 0xFF));

                        updateContentValues.put(
                                "current",
                                (int) ((data[40] & 0xFF) << 8)
                                        | (int) (data[41] & 0xFF));

                        updateContentValues.put("power",
                                (double) (((data[42] & 0xFF) << 24)
                                        | ((data[43] & 0xFF) << 16)
                                        | ((data[44] & 0xFF) << 8)
                                        | (data[45] & 0xFF)));
                    }

                } else {

                    if (dataLength != 38) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);

                    byte[] r_ssid = new byte[32];
                    System.arraycopy(data, 5, r_ssid, 0, 32);
                    updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                    
                    updateContentValues.put("status", data[37]);

                }

                
                mdatabase.updateData(
                        "plug_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

                
            // Switch Control Device
            } else if (deviceType[1] == 7) {
               
                if (nameIp == null || nameIp.equals("")) {
                    if (online != 1 && online != 3) {
                        updateContentValues.put("online", (byte) 2);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                } else {
                    updateContentValues.put("ip", nameIp);
                    if (online != 2 && online != 3) {
                        updateContentValues.put("online", (byte) 1);
                    } else {
                        updateContentValues.put("online", (byte) 3);
                    }
                }

                // Switch subtypes 7 to 10 send one extra byte at data[44], for 45 bytes. All other
                // switch subtypes send 44.
                if (deviceType[0] != 7 && deviceType[0] != 8
                        && deviceType[0] != 9 && deviceType[0] != 10) {

                    if (dataLength != 44) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                } else {
                    

                    if (dataLength != 45) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }
                    
                }

                temp = (int) (data[1] & 0xFF);
                updateContentValues.put("software_version",
                        temp + "." + (int) (data[2] & 0xFF) + "."
                                + (int) (data[3] & 0xFF));
                updateContentValues.put("version_code",
                        temp * 100 + (int) (data[2] & 0xFF) * 10
                                + (int) (data[3] & 0xFF));

                updateContentValues.put("rssi", data[4]);

                byte[] r_ssid = new byte[32];
                System.arraycopy(data, 5, r_ssid, 0, 32);
                updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                
                updateContentValues.put("mode", data[39]);
                
                // For switches, status is always written as -1. The individual channel states go
                // to status1..status4 from data[40..43].
                updateContentValues.put("status", (byte) -1);
                
                updateContentValues.put("status1",
                            data[40]);
                updateContentValues.put(
                            "status2", data[41]);
                updateContentValues.put(
                            "status3", data[42]);
                updateContentValues.put(
                            "status4", data[43]);

                // Only subtypes 7 and 9 store data[44]. Subtypes 8 and 10 pass the 45-byte check,
                // but that byte is not written.
                if (deviceType[0] == 7
                            || deviceType[0] == 9) {
                        
                        updateContentValues.put(
                                "set_method", data[44]);    
                }

                mdatabase.updateData(
                        "switch_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

                // Sensor Devices
            } else if (deviceType[1] != 8 && deviceType[1] == 33) {

                // Motion Sensor Device
                if (deviceType[0] == 1) {
                    // Sensor payloads are short and have no SSID field: version, rssi at data[4],
                    // status at data[5] and battery at data[6]. Sensor subtypes outside 1..5 write
                    // nothing and return false.
                    if (nameIp == null || nameIp.equals("")) {
                        if (online != 1 && online != 3) {
                            updateContentValues.put("online", (byte) 2);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    } else {
                        updateContentValues.put("ip", nameIp);
                        if (online != 2 && online != 3) {
                            updateContentValues.put("online", (byte) 1);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    }

                    if (dataLength != 7) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);
                    updateContentValues.put("status",
                            data[5]);
                    updateContentValues.put("battery_energy",
                            data[6]);

                    mdatabase.updateData(
                            "motion_sensor_device",
                            updateContentValues, "mac", strMac);
                    isUpdated = true;

                    // Door Sensor Device
                } else if (deviceType[0] == 2) {
                    if (nameIp == null || nameIp.equals("")) {
                        if (online != 1 && online != 3) {
                            updateContentValues.put("online", (byte) 2);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    } else {
                        updateContentValues.put("ip", nameIp);
                        if (online != 2 && online != 3) {
                            updateContentValues.put("online", (byte) 1);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    }

                    if (dataLength != 7) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);
                    updateContentValues.put("status",
                            data[5]);
                    updateContentValues.put("battery_energy",
                            data[6]);

                    mdatabase
                            .updateData("door_sensor_device",
                                    updateContentValues, "mac",
                                    strMac);
                    isUpdated = true;

                    // Smoke Sensor Device
                } else if (deviceType[0] == 3) {
                    if (nameIp == null || nameIp.equals("")) {
                        if (online != 1 && online != 3) {
                            updateContentValues.put("online", (byte) 2);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    } else {
                        updateContentValues.put("ip", nameIp);
                        if (online != 2 && online != 3) {
                            updateContentValues.put("online", (byte) 1);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    }

                    if (dataLength != 7) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);
                    updateContentValues.put("status",
                            data[5]);
                    updateContentValues.put("battery_energy",
                            data[6]);

                    mdatabase.updateData(
                            "smoke_sensor_device",
                            updateContentValues, "mac", strMac);
                    isUpdated = true;

                    // Combustible Gas Sensor Device
                } else if (deviceType[0] == 4) {
                    if (nameIp == null || nameIp.equals("")) {
                        if (online != 1 && online != 3) {
                            updateContentValues.put("online", (byte) 2);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    } else {
                        updateContentValues.put("ip", nameIp);
                        if (online != 2 && online != 3) {
                            updateContentValues.put("online", (byte) 1);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    }

                    if (dataLength != 7) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);
                    updateContentValues.put("status",
                            data[5]);
                    updateContentValues.put("battery_energy",
                            data[6]);

                    mdatabase.updateData(
                            "combustible_gas_sensor_device",
                            updateContentValues, "mac", strMac);
                    isUpdated = true;

                    // Water Sensor Device
                } else if (deviceType[0] == 5) {
                    if (nameIp == null || nameIp.equals("")) {
                        if (online != 1 && online != 3) {
                            updateContentValues.put("online", (byte) 2);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    } else {
                        updateContentValues.put("ip", nameIp);
                        if (online != 2 && online != 3) {
                            updateContentValues.put("online", (byte) 1);
                        } else {
                            updateContentValues.put("online", (byte) 3);
                        }
                    }

                    // The water sensor adds alarm_type and trigger_mode, which makes its payload 9
                    // bytes instead of 7.
                    if (dataLength != 9) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    updateContentValues.put("rssi", data[4]);
                    updateContentValues.put("status",
                            data[5]);
                    updateContentValues.put("battery_energy",
                            data[6]);
                    updateContentValues.put("alarm_type",
                            data[7]);
                    updateContentValues.put("trigger_mode",
                            data[8]);

                    mdatabase.updateData(
                            "water_sensor_device",
                            updateContentValues, "mac", strMac);
                    isUpdated = true;
                }
            }
        }
        // Closed here on every path that reaches the end of the method, whether or not a row was
        // updated.
        mdatabase.close();

        return isUpdated;
    }
}
