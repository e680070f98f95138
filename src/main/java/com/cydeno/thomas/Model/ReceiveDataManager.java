/*
 * Turns parsed UDP packets from home-automation devices into database updates. Each public method
 * first rejects a packet that UDPPackageParse marks as bad. It then renders the six-byte source
 * MAC as a colon-separated string, opens the shared Database, looks the MAC up with
 * queryByMacUnionTable and, when a row exists, fills a ContentValues from fixed byte offsets in
 * the payload. The second device-type byte picks the table (gateway or RF converter, door, window,
 * curtain, light, plug, switch, or the sensor tables under 33), and the first byte picks the
 * payload layout and its required length. Almost every update also rewrites the online column by
 * merging the stored value with whether a sender IP came with the packet, and stores that IP when
 * present. The two remote-controller methods decode the payload into a RemoteController object
 * instead of writing to the database.
 */
package com.cydeno.thomas.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cydeno.thomas.Database.Database;
import com.cydeno.thomas.UDP.UDPPackageParse;

/**
 * Holds a single Database built from the Context. No per-packet state is kept in fields, so every
 * call starts again from what is stored in the tables. Each method is self-contained: it checks
 * the packet, opens the database, reads the row's online value, writes and closes.
 */
public class ReceiveDataManager {
    private static final String TAG = ReceiveDataManager.class
            .getSimpleName();
    /**
     * Created once in the constructor and reused by every update method. Each method calls open
     * before its MAC lookup and close when it finishes its normal path.
     */
    private Database mdatabase = null;
    /**
     * Kept only so the constructor can build the Database from it.
     */
    private Context mcontext = null;

    /**
     * Constructor
     */
    public ReceiveDataManager(Context context) {
        mcontext = context;
        // The Database is built here but not opened. Each update method opens it around its own
        // lookup and write, so the instance can be kept between packets.
        mdatabase = new Database(mcontext);
    }

    // Convent byte[] format mac to string
    private String getStringMac(byte[] mac) {
        // Reads only indexes 0 to 5, so a MAC array shorter than six bytes throws
        // ArrayIndexOutOfBoundsException. Each byte is rendered by DataManager.byteToStrHex and
        // the six parts are joined with colons. Every method uses the result twice: as the key for
        // queryByMacUnionTable and as the mac value passed to updateData.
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
        // A bad package is rejected before the database is opened, so nothing has to be closed on
        // this return.
        if (packetParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase Receive Bad UDP Package!");
            return false;
        }

        // Stays false unless one of the table branches below reaches updateData. An unknown MAC,
        // an unmatched device type or a payload of the wrong length all leave it false.
        boolean isUpdated = false;
        // Byte 1 of the type selects the device table and byte 0 the sub-type. Together they fix
        // the payload length that must match and the offsets each field is read from.
        byte[] deviceType = packetParse.getDeviceType();
        byte[] sourceMac = packetParse.getSourceMac();
        // The branches compare this parser-reported length against their exact expected size
        // before indexing into the payload at fixed offsets.
        int dataLength = packetParse.getDataLength();
        byte[] data = packetParse.getPackageData();
        // Holds the unsigned major version byte. It is reassigned in every branch and used for
        // both the software_version text and version_code.
        int temp = 0;
        String strMac = getStringMac(sourceMac);
        // Opened before the lookup. The database is closed at the end of the method and on the
        // gateway's format-error return.
        mdatabase.open();
        Cursor queryCursor = mdatabase.queryByMacUnionTable(strMac);

        // A null cursor or an empty result means the MAC is not registered in any device table.
        // The packet is logged and ignored, and control falls through to close the database and
        // return false.
        if (queryCursor == null || !queryCursor.moveToFirst()) {
            MainDefine.DEBUG_PRINTLN("->In ReceiveDataManager updateScanDataToDatabase not find device mac="
                    + strMac);
            if (queryCursor != null) {
                queryCursor.close();
            }
        } else {
            // Only the stored online value is needed from the row. It is read before the cursor is
            // closed so the branches below can merge it with this sighting.
            int online = queryCursor.getInt(queryCursor
                    .getColumnIndex("online"));
            // Closed straight away because nothing else is read from the row. Later returns
            // therefore only have the database left to close.
            queryCursor.close();
            // Collects only the columns this packet carries, plus ip and online. It is handed to
            // updateData once per branch.
            ContentValues updateContentValues = new ContentValues();

            // Gateway
            if (deviceType[1] == 1) {
                // Only sub-type 1 of category 1 is treated as a gateway. Sub-types 5 to 10 are
                // treated as RF converters below, and any other sub-type leaves the row untouched
                // and returns false.
                if (deviceType[0] == 1) {
                    // Merges the stored online state with this sighting. Without a sender IP the
                    // row becomes 2, or 3 if it was already 1 or 3. With an IP, the IP is stored
                    // and the row becomes 1, or 3 if it was already 2 or 3. For example, stored 1
                    // plus a packet without IP gives 3, and stored 0 plus a packet with IP gives
                    // 1.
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

                    // The gateway payload must be exactly 55 bytes so that index 54, the highest
                    // one read below, exists. The online value prepared above is dropped on this
                    // return because nothing is written.
                    if (dataLength != 55) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        mdatabase.close();
                        return false;
                    }

                    // Bytes 1 to 3 are the version parts; byte 0 is not read in this layout.
                    // Masking with 0xFF reads each byte as 0 to 255, so 0xC8 becomes 200 rather
                    // than -56.
                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    // version_code packs the parts as major*100 + minor*10 + build. Bytes 1, 2, 3
                    // therefore give software_version "1.2.3" and version_code 123.
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    // Bytes 5 to 36 hold a fixed 32-byte SSID field. It is copied out and
                    // converted by DataManager.bytesToString.
                    byte[] wifiSSid = new byte[32];
                    System.arraycopy(data, 5, wifiSSid, 0, 32);
                    updateContentValues.put("wifi_ssid",
                            DataManager.bytesToString(wifiSSid));
                    // For a gateway the same SSID text goes into both wifi_ssid and rssid.
                    updateContentValues.put("rssid", DataManager.bytesToString(wifiSSid));
                    // Channel and power are stored as the raw signed bytes at offsets 37 and 38,
                    // without the 0xFF mask. A byte above 127 is therefore stored as a negative
                    // number.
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
                            "wan_dns",
                            (int) (data[47] & 0xFF) + "."
                                    + (int) (data[48] & 0xFF) + "."
                                    + (int) (data[49] & 0xFF) + "."
                                    + (int) (data[50] & 0xFF));
                    // Offsets 51 to 54 are single status and alarm bytes stored raw. Index 54 is
                    // the last byte of the 55-byte payload.
                    updateContentValues.put("wan_status",
                            data[51]);
                    updateContentValues.put("lan1_status",
                            data[52]);

                    updateContentValues.put("security_alarm",
                            data[53]);
                    updateContentValues.put("alarm_delay",
                            data[54]);

                    // Writes the version, network and alarm fields together with ip and online in
                    // one call for the gateway row.
                    mdatabase.updateData("smart_gateway_device",
                            updateContentValues, "mac", strMac);
                    // Set only after the gateway update call, so the format-error return above
                    // keeps the result false.
                    isUpdated = true;

                    // RF converter
                } else if (deviceType[0] == 5 || deviceType[0] == 6
                        || deviceType[0] == 7 || deviceType[0] == 8
                        || deviceType[0] == 9 || deviceType[0] == 10) {
                    // RF converters use the same online merge as the gateway: an IP moves the
                    // state toward 1, its absence toward 2, and having seen both gives 3.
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

                    // RF converter scan data is exactly 37 bytes: version at 1 to 3, a signal byte
                    // at 4 and the 32-byte SSID field at 5 to 36.
                    if (dataLength != 37) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    // Same version derivation as the gateway; bytes 0x02, 0x00, 0x05 give "2.0.5"
                    // and 205.
                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    // The signal byte is stored raw, so values above 127 are stored as negative
                    // numbers.
                    updateContentValues.put("rssi", data[4]);

                    byte[] r_ssid = new byte[32];
                    System.arraycopy(data, 5, r_ssid, 0, 32);
                    updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));

                    // Apart from ip and online, only version, rssi and rssid are refreshed for an
                    // RF converter.
                    mdatabase.updateData("rf_converter_device",
                            updateContentValues, "mac", strMac);
                    isUpdated = true;
                }

                // Door Control Device
            } else if (deviceType[1] == 2) {
                
                // For door controllers the online merge runs before the sub-type is examined. It
                // therefore applies even to sub-types that have no payload layout below.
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

                // Sub-types 7, 4, 1/5/6 and 8 each have their own length and layout. All of them
                // share the version, rssi and SSID block at offsets 1 to 36, and all put status at
                // 39.
                if (deviceType[0] == 7) {

                    // Sub-type 7 needs 49 bytes: the common block, four status bytes at 39 to 42,
                    // a two-byte close delay at 43 to 44 and four settings at 45 to 48.
                    if (dataLength != 49) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    // Version bytes 1 to 3, masked and combined as in the gateway branch.
                    temp = (int) (data[1] & 0xFF);
                    updateContentValues.put("software_version",
                            temp + "." + (int) (data[2] & 0xFF) + "."
                                    + (int) (data[3] & 0xFF));
                    updateContentValues.put("version_code",
                            temp * 100 + (int) (data[2] & 0xFF) * 10
                                    + (int) (data[3] & 0xFF));

                    // Raw signal byte at offset 4, stored without masking.
                    updateContentValues.put("rssi", data[4]);

                    byte[] r_ssid = new byte[32];
                    System.arraycopy(data, 5, r_ssid, 0, 32);
                    updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                    
                    // Offsets 37 and 38 are skipped in this layout. Status, current_journey, lock
                    // and total_journey follow at 39 to 42.
                    updateContentValues.put("status", data[39]);
                    updateContentValues.put(
                            "current_journey", data[40]);
                    updateContentValues.put("lock", data[41]);
                    updateContentValues.put(
                            "total_journey", data[42]);

                    // delay_close is a big-endian 16-bit value with the high byte at 43 and the
                    // low byte at 44. For example, 0x01, 0x2C gives 300.
                    updateContentValues.put("delay_close",
                            (int) ((data[43] & 0xFF) << 8)
                                    | (int) (data[44] & 0xFF));

                    // The four setting bytes are stored raw; rf_key at 48 is the last byte of the
                    // 49-byte payload.
                    updateContentValues.put("set_method",
                            data[45]);
                    updateContentValues.put(
                            "motor_direction", data[46]);
                    updateContentValues.put("auto_close",
                            data[47]);
                    updateContentValues.put("rf_key", data[48]);

                } else if (deviceType[0] == 4) {

                    // Sub-type 4 needs 56 bytes. It shares sub-type 7's layout up to auto_close at
                    // 47, then adds soft start and stop, motor speed, lock and switch settings at
                    // 48 to 55, with rf_key moved to 53.
                    if (dataLength != 56) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    // Same version and signal block as every door layout, so the offsets 1 to 36
                    // never move between sub-types.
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
                    
                    // Status fields 39 to 42 and the close delay at 43 to 44 match sub-type 7
                    // exactly.
                    updateContentValues.put("status", data[39]);
                    updateContentValues.put(
                            "current_journey", data[40]);
                    updateContentValues.put("lock", data[41]);
                    updateContentValues.put(
                            "total_journey", data[42]);

                    // Big-endian close delay: 0x00, 0x1E gives 30.
                    updateContentValues.put("delay_close",
                            (int) ((data[43] & 0xFF) << 8)
                                    | (int) (data[44] & 0xFF));

                    updateContentValues.put("set_method",
                            data[45]);
                    updateContentValues.put(
                            "motor_direction", data[46]);
                    updateContentValues.put("auto_close",
                            data[47]);
                    // From here on the offsets differ from sub-type 7: offset 48 is
                    // soft_start_stop rather than rf_key.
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
                    // rf_key sits at 53 here, between lock_set and the two switch flags.
                    updateContentValues.put("rf_key", data[53]);
                    updateContentValues.put(
                            "limit_switch", data[54]);
                    // Offset 55 is the last index of the 56-byte payload.
                    updateContentValues.put(
                            "ir_switch", data[55]);
                    
                } else if (deviceType[0] == 1 || deviceType[0] == 6
                        || deviceType[0] == 5) {

                    // Sub-types 1, 5 and 6 need 45 bytes. They carry only the common block, the
                    // four status bytes and the close delay, which ends at index 44.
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

                    // The close delay is the last field of this layout, in the same big-endian
                    // form as the other door sub-types.
                    updateContentValues.put("delay_close",
                            (int) ((data[43] & 0xFF) << 8)
                                    | (int) (data[44] & 0xFF));

               } else if (deviceType[0] == 8) {

                
                // Sub-type 8 needs 47 bytes and reports two journey pairs. current_journey is at
                // 40 and current_journey_2 at 41; total_journey is at 42 and total_journey_2 at
                // 43. This shifts the close delay to 44 to 45 and leaves 46 for
                // motor_control_state.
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
                
                // Sub-type 8 stores no lock byte; offset 41 is used for the second current
                // journey.
                updateContentValues.put("status", data[39]);
                updateContentValues.put(
                        "current_journey", data[40]);
                updateContentValues.put("current_journey_2", data[41]);
                updateContentValues.put(
                        "total_journey", data[42]);
                updateContentValues.put("total_journey_2", data[43]);

                // Big-endian delay taken one byte later than in the other door layouts.
                updateContentValues.put("delay_close",
                        (int) ((data[44] & 0xFF) << 8)
                                | (int) (data[45] & 0xFF));
                
                // Unlike the other fields, motor_control_state is masked and stored as an int from
                // 0 to 255.
                updateContentValues.put("motor_control_state",
                        (int) (data[46] & 0xFF));
                
               }

                // Reached for every door sub-type, including those not matched above. In that case
                // only ip and online are written, and the method still reports success.
                mdatabase.updateData(
                        "door_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

                // Window Control Device
            } else if (deviceType[1] == 3) {
                // Window controllers apply the online merge before the sub-type is checked.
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

                // Sub-type 1 needs 45 bytes, and sub-type 2 needs 46 to hold the extra cascading
                // byte. Other sub-types reach the shared reads below without a length check.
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

                // Window layout: common block at 1 to 36, then status 39, current_journey 40, lock
                // 41, mode 42, direction 43 and total_journey 44.
                temp = (int) (data[1] & 0xFF);
                updateContentValues.put("software_version",
                        temp + "." + (int) (data[2] & 0xFF) + "."
                                + (int) (data[3] & 0xFF));
                updateContentValues.put("version_code",
                        temp * 100 + (int) (data[2] & 0xFF) * 10
                                + (int) (data[3] & 0xFF));

                // Raw signal byte at offset 4, as in every layout that has the common block.
                updateContentValues.put("rssi", data[4]);

                byte[] r_ssid = new byte[32];
                System.arraycopy(data, 5, r_ssid, 0, 32);
                updateContentValues.put("rssid", DataManager.bytesToString(r_ssid));
                
                // Status, journey and lock use the same offsets 39 to 41 as the door layouts.
                updateContentValues.put("status", data[39]);
                updateContentValues.put("current_journey",
                        data[40]);
                updateContentValues.put("lock", data[41]);
                // total_journey comes from offset 44, after mode and direction, not from 42 as in
                // the door layouts.
                updateContentValues.put("total_journey",
                        data[44]);

                // mode and direction sit between lock and total_journey in this layout.
                updateContentValues.put("mode", data[42]);
                updateContentValues.put("direction", data[43]);
                // Only sub-type 2 reads offset 45, which its 46-byte length check guarantees.
                if (deviceType[0] == 2) {

                    // Cascading
                    updateContentValues.put("cascading",
                            data[45]);
                }

                // Written for every window sub-type once the reads above succeed.
                mdatabase.updateData(
                        "window_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

            // Curtain Control Device
            } else if (deviceType[1] == 4) {
               
                // Curtain controllers use the same online merge, and every curtain sub-type shares
                // one layout.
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
                
                // The curtain payload must be exactly 47 bytes so that cascading at offset 46
                // exists.
                if (dataLength != 47) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                
                // Version bytes 1 to 3, masked and combined as major*100 + minor*10 + build.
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
                
                // Curtain layout after the common block: status 39, current_journey 40, lock 41,
                // speed 42, touch 43, direction 44, total_journey 45 and cascading 46.
                updateContentValues.put("status", data[39]);
                updateContentValues.put("current_journey",
                        data[40]);
                updateContentValues.put("lock", data[41]);
                // total_journey is at 45, after the three motor settings, unlike the door and
                // window offsets.
                updateContentValues.put("total_journey",
                        data[45]);
                
                updateContentValues.put("touch", data[43]);

                updateContentValues.put("speed", data[42]);
                updateContentValues.put("direction", data[44]);

                // Offset 46 is the last index of the 47-byte curtain payload.
                updateContentValues.put("cascading",
                        data[46]);

                // One update per curtain packet, covering version, signal, status and the motor
                // settings.
                mdatabase.updateData(
                        "curtain_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

            // Light Control Device
            } else if (deviceType[1] == 5) {
                
                // Light controllers use the same online merge and one layout for all sub-types.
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
                
                    // The light payload must be 44 bytes. Unlike most layouts, its fields start
                    // right after the SSID block at offset 37 instead of 39.
                    if (dataLength != 44) {
                        MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                        return false;
                    }

                    // Version bytes 1 to 3; for example 0x01, 0x00, 0x09 gives "1.0.9" and 109.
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
                    
                    // Status 37, brightness 38, color_temperature 39, rgb_r, rgb_g and rgb_b at 40
                    // to 42, and gradual 43. Each is stored as the raw byte.
                    updateContentValues.put("status", data[37]); 
                    updateContentValues.put("brightness",
                            data[38]);
                    updateContentValues.put(
                            "color_temperature", data[39]);
                    // Each colour channel is stored as a signed byte, so 0xFF is stored as -1
                    // rather than 255.
                    updateContentValues.put("rgb_r", data[40]);
                    updateContentValues.put("rgb_g", data[41]);
                    updateContentValues.put("rgb_b", data[42]);
                    updateContentValues.put("gradual",
                            data[43]);

                // Written for every light sub-type once the length matches.
                mdatabase.updateData(
                        "light_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

            // Plug Control Device
            } else if (deviceType[1] == 6) {
                
                // Plug controllers apply the online merge first; the sub-type then selects one of
                // three layouts.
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
                
                // Sub-type 4 carries only the common block and a status byte. Every other plug
                // sub-type adds power metering.
                if (deviceType[0] != 4) {

                    // Sub-type 2 needs 47 bytes because of its extra usb_status byte. The other
                    // metering sub-types need 46.
                    if (deviceType[0] == 2) {
                        if (dataLength != 47) {
                            MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                            return false;
                        }
                    } else {
                        // Metering plugs without a USB byte end with the last power byte at index
                        // 45.
                        if (dataLength != 46) {
                            MainDefine.DEBUG_PRINTLN("->In updateScanDataToDatabase format error!");
                            return false;
                        }
                    }

                    // Version bytes 1 to 3 as in every other layout.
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
                    
                // In every plug layout, status sits at 37 directly after the SSID block.
                updateContentValues.put("status", data[37]);

                    // Sub-type 2 reads usb_status at 38, which shifts the meter fields up by one
                    // compared with the other metering sub-types.
                    if (deviceType[0] == 2) {

                        updateContentValues.put("usb_status",
                                data[38]);

                        // voltage and current are big-endian 16-bit values; for example, 0x08,
                        // 0xFC gives 2300.
                        updateContentValues.put(
                                "voltage",
                                (int) ((data[39] & 0xFF) << 8)
                                        | (int) (data[40] & 0xFF));

                        updateContentValues.put(
                                "current",
                                (int) ((data[41] & 0xFF) << 8)
                                        | (int) (data[42] & 0xFF));

                        // power combines four bytes big-endian into an int before widening it to
                        // double. For example, 0x00, 0x00, 0x01, 0x00 gives 256.0.
                        updateContentValues.put("power",
                                (double) (((data[43] & 0xFF) << 24)
                                        | ((data[44] & 0xFF) << 16)
                                        | ((data[45] & 0xFF) << 8)
                                        | (data[46] & 0xFF)));

                    } else {

                        // No USB port on this model
                        updateContentValues.put("usb_status",
                                (byte) -1);

                        // Without the USB byte the meter starts at 38: voltage at 38 to 39,
                        // current at 40 to 41 and power at 42 to 45.
                        updateContentValues.put(
                                "voltage",
                                (int) ((data[38] & 0xFF) << 8)
                                        | (int) (data[39] & 0xFF));

                        updateContentValues.put(
                                "current",
                                (int) ((data[40] & 0xFF) << 8)
                                        | (int) (data[41] & 0xFF));

                        // Same 32-bit big-endian combination as sub-type 2, starting one byte
                        // earlier.
                        updateContentValues.put("power",
                                (double) (((data[42] & 0xFF) << 24)
                                        | ((data[43] & 0xFF) << 16)
                                        | ((data[44] & 0xFF) << 8)
                                        | (data[45] & 0xFF)));
                    }

                } else {

                    // Sub-type 4 needs 38 bytes, ending with the status byte at 37.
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
                    
                    // This layout writes no usb_status, voltage, current or power, so those
                    // columns are not part of this update.
                    updateContentValues.put("status", data[37]);

                }

                
                // Reached by all three plug layouts once their values are set.
                mdatabase.updateData(
                        "plug_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

                
            // Switch Control Device
            } else if (deviceType[1] == 7) {
               
                // Switch controllers use the same online merge before the length check.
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

                // Sub-types 7, 8, 9 and 10 need 45 bytes for the extra byte at 44. Every other
                // switch sub-type needs 44.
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

                // Version bytes 1 to 3, masked to 0 to 255 before combining.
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
                
                // mode sits at 39 and the four channel states at 40 to 43; offsets 37 and 38 are
                // not read.
                updateContentValues.put("mode", data[39]);
                
                // The aggregate status column is set to -1 here for switches, while the
                // per-channel states go into status1 to status4.
                updateContentValues.put("status", (byte) -1);
                
                updateContentValues.put("status1",
                            data[40]);
                updateContentValues.put(
                            "status2", data[41]);
                updateContentValues.put(
                            "status3", data[42]);
                updateContentValues.put(
                            "status4", data[43]);

                // Only sub-types 7 and 9 store set_method. Sub-types 8 and 10 also pass the
                // 45-byte check, but their byte 44 is not read here.
                if (deviceType[0] == 7
                            || deviceType[0] == 9) {
                        
                        updateContentValues.put(
                                "set_method", data[44]);    
                }

                // Written for every switch sub-type once the length matches.
                mdatabase.updateData(
                        "switch_control_device",
                        updateContentValues, "mac", strMac);
                isUpdated = true;

                // Sensor Devices
            } else if (deviceType[1] != 8 && deviceType[1] == 33) {

                // Motion Sensor Device
                if (deviceType[0] == 1) {
                    // Each sensor sub-type repeats the online merge and then checks its own
                    // length.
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

                    // Motion, door, smoke and gas sensors share a 7-byte layout: version 1 to 3,
                    // rssi 4, status 5 and battery_energy 6. There is no SSID block.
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

                    // Signal, state and battery are the raw bytes at 4, 5 and 6.
                    updateContentValues.put("rssi", data[4]);
                    updateContentValues.put("status",
                            data[5]);
                    updateContentValues.put("battery_energy",
                            data[6]);

                    // One update per motion-sensor packet, covering version, signal, state and
                    // battery.
                    mdatabase.updateData(
                            "motion_sensor_device",
                            updateContentValues, "mac", strMac);
                    isUpdated = true;

                    // Door Sensor Device
                } else if (deviceType[0] == 2) {
                    // The door sensor follows the motion sensor's merge and 7-byte layout, writing
                    // to its own table.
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

                    // Same 7-byte rule as the motion sensor.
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
                    // The smoke sensor reuses the 7-byte sensor layout.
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

                    // A length other than 7 returns false before any write.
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
                    // The combustible gas sensor reuses the 7-byte sensor layout.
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

                    // A length other than 7 returns false before any write.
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
                    // The water sensor starts with the same merge but has a longer payload.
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

                    // The water sensor payload is 9 bytes: the shared 7-byte sensor layout plus
                    // alarm_type at 7 and trigger_mode at 8.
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
                    // The two extra bytes are stored raw.
                    updateContentValues.put("alarm_type",
                            data[7]);
                    updateContentValues.put("trigger_mode",
                            data[8]);

                    // Writes all sensor fields, including the two water-specific ones, in one
                    // call.
                    mdatabase.updateData(
                            "water_sensor_device",
                            updateContentValues, "mac", strMac);
                    isUpdated = true;
                }
            }
        }
        // Reached after every handled branch and when the device is not found. It closes the
        // database opened before the lookup.
        mdatabase.close();

        // True only when one of the table branches called updateData.
        return isUpdated;
    }


    /**
     * Applies a short status report to the device's row. After the bad-package check, the MAC
     * lookup and the online merge, the category byte picks both the accepted payload length and
     * the status columns that are written. res starts true and is cleared when the MAC is unknown
     * or the type is not handled, so true means a table was updated. The cursor stays open until
     * the end and is closed there together with the database.
     */
    public boolean updateAllStatusToDatabase(String ip, UDPPackageParse package_parsed) {
        if (package_parsed.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase Receive Bad UDP Package!");
            return false;
        }

        // Starts true; every unhandled type and every unknown MAC sets it to false explicitly.
        boolean res = true;
        byte[] device_type = package_parsed.getDeviceType();
        byte[] mac = package_parsed.getSourceMac();
        int data_length = package_parsed.getDataLength();
        byte[] package_data = package_parsed.getPackageData();
        // The MAC string is built before opening the database and is used for both the lookup and
        // the row selector.
        String string_mac = getStringMac(mac);
        mdatabase.open();
        Cursor mcursor = mdatabase.queryByMacUnionTable(string_mac);
        if (mcursor != null && mcursor.moveToFirst()) { //有数据表示存在该设备
            // The stored online value is merged with this packet's IP presence in each branch
            // below, using the same rule as the scan update.
            int online = mcursor.getInt(mcursor.getColumnIndex("online"));
            ContentValues values = new ContentValues();

            //智能网关盒子设备
            if (device_type[1] == (byte) 0x01) {
                // Only gateway sub-type 1 reports status here. Other category-1 sub-types set res
                // to false without writing.
                if (device_type[0] == (byte) 0x01) {
                    // An IP moves the state to 1, or to 3 if the row was already 2 or 3.
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    // Gateway status is exactly two bytes, wan_status then lan1_status. A
                    // different length closes the database and returns false.
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        mdatabase.close();
                        return false;
                    } else {
                        // Both bytes are stored raw, matching the columns the scan update fills
                        // from offsets 51 and 52.
                        values.put("wan_status", package_data[0]);
                        values.put("lan1_status", package_data[1]);
                        mdatabase.updateData("smart_gateway_device", values, "mac", string_mac);
                    }
                } else {
                    // Category-1 sub-types other than the gateway are reported as not handled.
                    res = false;
                }
            } else if (device_type[1] == (byte) 0x02) { //门控器设备
                // Door status is taken from offsets 2 to 4, so the first two bytes are skipped in
                // both accepted lengths.
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                // Both 5 and 8 bytes are accepted. Only offsets 2 to 4 are stored, so the extra
                // bytes of the 8-byte form are not read here.
                if ((data_length != 5) && (data_length != 8)) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                    return false;
                } else {
                    values.put("status", package_data[2]);
                    values.put("current_journey", package_data[3]);
                    // Sub-type 8 reports a second current journey at offset 4, where the other
                    // door sub-types report the lock state.
                    if (device_type[0] == (byte) 0x08) {
                        values.put("current_journey_2", package_data[4]);
                    } else {
                        values.put("lock", package_data[4]);
                    }
                    // Written for every door sub-type, with either lock or current_journey_2 set.
                    mdatabase.updateData("door_control_device", values, "mac", string_mac);
                }
            } else if (device_type[1] == (byte) 0x03) { //窗户控制器设备
                // Window controllers follow the same online merge before their length check.
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                // Window status is six bytes, with status, current_journey, lock and mode at 2 to
                // 5.
                if (data_length != 6) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                    return false;
                } else {
                    // Bytes 0 and 1 are skipped, as in the door status layout.
                    values.put("status", package_data[2]);
                    values.put("current_journey", package_data[3]);
                    values.put("lock", package_data[4]);
                    values.put("mode", package_data[5]);
                    mdatabase.updateData("window_control_device", values, "mac", string_mac);
                }
            } else if (device_type[1] == (byte) 0x04) { //窗帘控制器设备
                // Curtain controllers follow the same online merge.
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                // Curtain status is five bytes, with status, current_journey and lock at 2 to 4.
                if (data_length != 5) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                    return false;
                } else {
                    values.put("status", package_data[2]);
                    values.put("current_journey", package_data[3]);
                    values.put("lock", package_data[4]);
                    mdatabase.updateData("curtain_control_device", values, "mac", string_mac);
                }
            } else if (device_type[1] == (byte) 0x05) { //灯光控制器设备
                // Light controllers follow the same online merge.
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                // Light status is a single byte, stored as status.
                if (data_length != 1) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                    return false;
                } else {
                    values.put("status", package_data[0]);
                    mdatabase.updateData("light_control_device", values, "mac", string_mac);
                }
            } else if (device_type[1] == (byte) 0x06) { //智能插座控制器设备
                // Plug controllers follow the same online merge; the sub-type then chooses the
                // length.
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                // Plug status layouts: sub-type 2 sends 10 bytes including usb_status, sub-type 4
                // sends only the status byte, and any other sub-type sends 9 bytes without
                // usb_status.
                if (device_type[0] == (byte) 0x02) {
                    if (data_length != 10) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("usb_status", package_data[1]);
                        // voltage and current are big-endian 16-bit values and power is a
                        // big-endian 32-bit value widened to double, the same encoding as in the
                        // scan data.
                        values.put("voltage", ((package_data[2] & 0xFF) << 8) | (package_data[3] & 0xFF));
                        values.put("current", ((package_data[4] & 0xFF) << 8) | (package_data[5] & 0xFF));
                        values.put("power", (double) (((package_data[6] & 0xFF) << 24) | ((package_data[7] & 0xFF) << 16) |
                                ((package_data[8] & 0xFF) << 8) | (package_data[9] & 0xFF)));
                    }
                } else if (device_type[0] == (byte) 0x04) {
                    // Sub-type 4 has no meter, so only status is stored.
                    if (data_length != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                    }
                } else {
                    // Metering plugs without a USB byte send status then the meter fields starting
                    // at offset 1.
                    if (data_length != 9) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        // (byte) 0xFF is -1, the same marker the scan update stores for plugs
                        // without a USB port.
                        values.put("usb_status", (byte) 0xFF);
                        // Meter fields start one byte earlier than in the 10-byte form because
                        // usb_status is absent.
                        values.put("voltage", ((package_data[1] & 0xFF) << 8) | (package_data[2] & 0xFF));
                        values.put("current", ((package_data[3] & 0xFF) << 8) | (package_data[4] & 0xFF));
                        values.put("power", (double) (((package_data[5] & 0xFF) << 24) | ((package_data[6] & 0xFF) << 16) |
                                ((package_data[7] & 0xFF) << 8) | (package_data[8] & 0xFF)));
                    }
                }
                // Runs for all three plug layouts after their values are set.
                mdatabase.updateData("plug_control_device", values, "mac", string_mac);
            } else if (device_type[1] == (byte) 0x07) { //智能开关控制器设备
                // Switch controllers follow the same online merge.
                if (ip != null && !ip.equals("")) {//上线
                    values.put("ip", ip);
                    if (online == 2 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 1);
                    }
                } else {
                    if (online == 1 || online == 3) {
                        values.put("online", (byte) 3);
                    } else {
                        values.put("online", (byte) 2);
                    }
                }
                // Switch status is seven bytes: mode at 2 and the channel states at 3 to 6.
                if (data_length != 7) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                    return false;
                } else {
                    values.put("mode", package_data[2]);
                    // As in the scan update, the aggregate status is set to -1 and the channel
                    // states go into status1 to status4.
                    values.put("status", (byte) 0xFF);
                    values.put("status1", package_data[3]);
                    values.put("status2", package_data[4]);
                    values.put("status3", package_data[5]);
                    values.put("status4", package_data[6]);
                    mdatabase.updateData("switch_control_device", values, "mac", string_mac);
                }
            } else if (device_type[1] == (byte) 0x21) { //传感器设备
                // Each battery sensor repeats the online merge and accepts exactly two bytes:
                // status, then battery_energy.
                if (device_type[0] == (byte) 0x01) {// 人体感应传感器
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    // Any length other than two returns false without writing.
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("battery_energy", package_data[1]);
                        mdatabase.updateData("motion_sensor_device", values, "mac", string_mac);
                    }
                } else if (device_type[0] == (byte) 0x02) {// 门磁传感器
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    // The door sensor uses the same two-byte status form as the motion sensor.
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("battery_energy", package_data[1]);
                        mdatabase.updateData("door_sensor_device", values, "mac", string_mac);
                    }
                } else if (device_type[0] == (byte) 0x03) {// 烟雾传感器
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    // The smoke sensor uses the same two-byte status form.
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("battery_energy", package_data[1]);
                        mdatabase.updateData("smoke_sensor_device", values, "mac", string_mac);
                    }
                } else if (device_type[0] == (byte) 0x04) {// 燃气传感器
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    // The combustible gas sensor uses the same two-byte status form.
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("battery_energy", package_data[1]);
                        mdatabase.updateData("combustible_gas_sensor_device", values, "mac", string_mac);
                    }
                } else if (device_type[0] == (byte) 0x05) {// 水浸传感器
                    if (ip != null && !ip.equals("")) {//上线
                        values.put("ip", ip);
                        if (online == 2 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 1);
                        }
                    } else {
                        if (online == 1 || online == 3) {
                            values.put("online", (byte) 3);
                        } else {
                            values.put("online", (byte) 2);
                        }
                    }
                    // The water sensor's status report carries no alarm_type or trigger_mode, only
                    // the shared two bytes.
                    if (data_length != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllStatusToDatabase format error!");
                        return false;
                    } else {
                        values.put("status", package_data[0]);
                        values.put("battery_energy", package_data[1]);
                        mdatabase.updateData("water_sensor_device", values, "mac", string_mac);
                    }
                } else {
                    // Sensor sub-types outside 1 to 5 are reported as not handled.
                    res = false;
                }
            } else {
                // Categories without a branch here, such as RF converters, are reported as not
                // handled.
                res = false;
            }
        } else {
            // A MAC with no row ends here; any cursor is still closed below.
            res = false;
        }

        // Closed on every path that reaches the end, whether or not a row was found.
        if (mcursor != null) {
            mcursor.close();
        }
        mdatabase.close();
        return res;
    }


    /**
     * Applies a full device-information report: version, SSID and signal, and for some devices a
     * second MAC stored as rmac. The fields are written to the table chosen by the category byte
     * after the bad-package check, the MAC lookup and the online merge. The layout differs from
     * the scan data: the gateway carries its version at offsets 0 to 2, and the other categories
     * carry the SSID field at 13 to 44 followed by rssi and version at 45 to 48. result starts
     * false and is set only where updateData is called.
     */
    public boolean updateAllInformationToDatabase(String entersIp, UDPPackageParse parse) {

        if (parse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase Receive Bad UDP Package!");
            return false;
        }

        // Starts false and becomes true only after a table update.
        boolean result = false;
        byte[] type = parse.getDeviceType();
        byte[] deviceMac = parse.getSourceMac();
        int receiveLength = parse.getDataLength();
        byte[] receiveRealData = parse.getPackageData();
        String deviceStringMac = getStringMac(deviceMac);

        // Opened before the lookup and closed at the end of the method, or on the gateway's
        // format-error return.
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(deviceStringMac);

        if (cursor != null && cursor.moveToFirst()) {
            // Read once and merged with this packet's IP presence in every branch.
            int oldOnline = cursor.getInt(cursor.getColumnIndex("online"));
            ContentValues values = new ContentValues();

            // Category 1 covers both the gateway (sub-type 1) and RF converters (sub-types 5 to
            // 10), which have different information layouts.
            if (type[1] == 1) {
                if (type[0] == 1) {
                    // online: 1 = reached with a local ip, 2 = reached without one, 3 = both
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);
                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }

                    // The gateway information block must be 50 bytes, ending with the last DNS
                    // octet at 49. On a mismatch the database is closed and false is returned.
                    if (receiveLength != 50) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                        mdatabase.close();
                        return false;
                    }

                    // Here the version starts at offset 0, unlike in the scan layout; bytes 1, 2,
                    // 3 still give "1.2.3" and 123.
                    int software_version_major = receiveRealData[0] & 0xff;
                    int software_version_minor = receiveRealData[1] & 0xff;
                    int software_version_build = receiveRealData[2] & 0xff;
                    values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                    values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                    byte rssi = receiveRealData[3];
                    byte[] rs_ssid = new byte[32];
                    // Offsets 4 to 35 are the 32-byte SSID field, written to both wifi_ssid and
                    // rssid.
                    System.arraycopy(receiveRealData, 4, rs_ssid, 0, 32);
                    values.put("wifi_ssid", DataManager.bytesToString(rs_ssid));
                    values.put("rssid", DataManager.bytesToString(rs_ssid));
                    // Channel at 36 and power at 37 are raw bytes. The three dotted addresses
                    // follow at 38 to 41, 42 to 45 and 46 to 49.
                    values.put("wifi_channel", receiveRealData[36]);
                    values.put("wifi_power", receiveRealData[37]);

                    int wan_ip1 = receiveRealData[38] & 0xff;
                    int wan_ip2 = receiveRealData[39] & 0xff;
                    int wan_ip3 = receiveRealData[40] & 0xff;
                    int wan_ip4 = receiveRealData[41] & 0xff;
                    values.put("wan_ip",wan_ip1 + "." + wan_ip2 + "." + wan_ip3 + "." + wan_ip4);

                    int wan_gateway1 = receiveRealData[42] & 0xff;
                    int wan_gateway2 = receiveRealData[43] & 0xff;
                    int wan_gateway3 = receiveRealData[44] & 0xff;
                    int wan_gateway4 = receiveRealData[45] & 0xff;
                    values.put("wan_gateway",wan_gateway1 + "." + wan_gateway2 + "." + wan_gateway3 + "." + wan_gateway4);

                    int wan_dns1 = receiveRealData[46] & 0xff;
                    int wan_dns2 = receiveRealData[47] & 0xff;
                    int wan_dns3 = receiveRealData[48] & 0xff;
                    int wan_dns4 = receiveRealData[49] & 0xff;
                    values.put("wan_dns",wan_dns1 + "." + wan_dns2 + "." + wan_dns3 + "." + wan_dns4);
                    // The gateway information update includes no rssi column.
                    mdatabase.updateData("smart_gateway_device", values, "mac", deviceStringMac);
                    result = true;
                } else if (type[0] == 5
                        || type[0] == 6
                        || type[0] == 7
                        || type[0] == 8
                        || type[0] == 9
                        || type[0] == 10) {
                    // RF converters follow the same online merge as the gateway.
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    // RF converter information is 49 bytes. Offsets 0 to 12 are not read; they are
                    // followed by the SSID at 13 to 44, rssi at 45 and the version at 46 to 48.
                    if (receiveLength != 49) {
                        MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                        return false;
                    }

                    byte[] rs_ssid = new byte[32];
                    System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                    values.put("rssid", DataManager.bytesToString(rs_ssid));
                    values.put("rssi", receiveRealData[45]);

                    // The version parts sit at the end of this layout; 0x03, 0x01, 0x04 gives
                    // "3.1.4" and 314.
                    int software_version_major = receiveRealData[46] & 0xff;
                    int software_version_minor = receiveRealData[47] & 0xff;
                    int software_version_build = receiveRealData[48] & 0xff;
                    values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                    values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                    // An RF converter report always has the single 49-byte form, so no rmac is
                    // stored.
                    mdatabase.updateData("rf_converter_device", values, "mac", deviceStringMac);
                    result = true;
                }
            } else if (type[1] == 2) {
                // Door controllers follow the same online merge before their length check.
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Door controllers accept 8, 49 or 55 bytes. An 8-byte report updates only ip and
                // online, because the reads below need at least 49 bytes.
                if (receiveLength != 49 && receiveLength != 8 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                // The 49-byte and 55-byte forms share the SSID, rssi and version layout at 13 to
                // 48.
                if (receiveLength >= 49) {
                    byte[] rs_ssid = new byte[32];
                    System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                    values.put("rssid", DataManager.bytesToString(rs_ssid));
                    values.put("rssi", receiveRealData[45]);

                    int software_version_major = receiveRealData[46] & 0xff;
                    int software_version_minor = receiveRealData[47] & 0xff;
                    int software_version_build = receiveRealData[48] & 0xff;
                    values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                    values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);
                }

                // Only the 55-byte form carries six more bytes at 49 to 54. They are rendered by
                // getStringMac and stored as rmac.
                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }
                // Runs for all three accepted lengths, so even the 8-byte form counts as success.
                mdatabase.updateData("door_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 3) {
                // Window controllers follow the same online merge.
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Windows accept 49 or 55 bytes. Both forms carry the common block, and only the
                // 55-byte form adds rmac.
                if (receiveLength != 49 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                // SSID at 13 to 44, then rssi at 45, the same as for the door and RF converter
                // forms.
                byte[] rs_ssid = new byte[32];
                System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                values.put("rssid", DataManager.bytesToString(rs_ssid));
                values.put("rssi", receiveRealData[45]);

                int software_version_major = receiveRealData[46] & 0xff;
                int software_version_minor = receiveRealData[47] & 0xff;
                int software_version_build = receiveRealData[48] & 0xff;
                values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                // The six trailing bytes become rmac in the same colon-separated form as the
                // device's own MAC.
                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }

                mdatabase.updateData("window_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 4) {
                // Curtain controllers follow the same online merge.
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Curtains accept the same 49-byte or 55-byte forms as windows.
                if (receiveLength != 49 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                byte[] rs_ssid = new byte[32];
                System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                values.put("rssid", DataManager.bytesToString(rs_ssid));
                values.put("rssi", receiveRealData[45]);

                int software_version_major = receiveRealData[46] & 0xff;
                int software_version_minor = receiveRealData[47] & 0xff;
                int software_version_build = receiveRealData[48] & 0xff;
                values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                // rmac is added only for the 55-byte form.
                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }

                mdatabase.updateData("curtain_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 5) {
                // Light controllers follow the same online merge.
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Lights accept the same 49-byte or 55-byte forms.
                if (receiveLength != 49 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                byte[] rs_ssid = new byte[32];
                System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                values.put("rssid", DataManager.bytesToString(rs_ssid));
                values.put("rssi", receiveRealData[45]);

                int software_version_major = receiveRealData[46] & 0xff;
                int software_version_minor = receiveRealData[47] & 0xff;
                int software_version_build = receiveRealData[48] & 0xff;
                values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                // rmac is added only for the 55-byte form.
                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }

                mdatabase.updateData("light_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 6) {
                // Plug controllers follow the same online merge.
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Plugs accept the same 49-byte or 55-byte forms.
                if (receiveLength != 49 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                byte[] rs_ssid = new byte[32];
                System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                values.put("rssid", DataManager.bytesToString(rs_ssid));
                values.put("rssi", receiveRealData[45]);

                int software_version_major = receiveRealData[46] & 0xff;
                int software_version_minor = receiveRealData[47] & 0xff;
                int software_version_build = receiveRealData[48] & 0xff;
                values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                // rmac is added only for the 55-byte form.
                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }

                mdatabase.updateData("plug_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 7) {
                // Switch controllers follow the same online merge.
                if (entersIp != null && !entersIp.equals("")) {
                    values.put("ip", entersIp);

                    if (oldOnline != 2 && oldOnline != 3) {
                        values.put("online", (byte) 1);
                    } else {
                        values.put("online", (byte) 3);
                    }
                } else {
                    if (oldOnline != 1 && oldOnline != 3) {
                        values.put("online", (byte) 2);
                    } else {
                        values.put("online", (byte) 3);
                    }
                }

                // Switches accept the same 49-byte or 55-byte forms.
                if (receiveLength != 49 && receiveLength != 55) {
                    MainDefine.DEBUG_PRINTLN("->In updateAllInformationToDatabase format error!");
                    return false;
                }

                byte[] rs_ssid = new byte[32];
                System.arraycopy(receiveRealData, 13, rs_ssid, 0, 32);
                values.put("rssid", DataManager.bytesToString(rs_ssid));
                values.put("rssi", receiveRealData[45]);

                int software_version_major = receiveRealData[46] & 0xff;
                int software_version_minor = receiveRealData[47] & 0xff;
                int software_version_build = receiveRealData[48] & 0xff;
                values.put("software_version",software_version_major + "." + software_version_minor + "." + software_version_build);
                values.put("version_code", software_version_major * 100 + software_version_minor * 10 + software_version_build);

                // rmac is added only for the 55-byte form.
                if (receiveLength == 55) {
                    byte[] upper_mac = new byte[6];
                    System.arraycopy(receiveRealData, 49, upper_mac, 0, 6);
                    values.put("rmac", getStringMac(upper_mac));
                }

                mdatabase.updateData("switch_control_device", values, "mac", deviceStringMac);
                result = true;
            } else if (type[1] == 33) {
                if (type[0] == 1) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }
                } else if (type[0] == 2) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }
                } else if (type[0] == 3) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }
                } else if (type[0] == 4) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }
                } else if (type[0] == 5) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }
                }
            }
        } else {
            // Unknown MACs are only logged, and result stays false.
            MainDefine.DEBUG_PRINTLN("->In ReceiveDataManager updateAllInformationToDatabase not find device mac=" + deviceStringMac);
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }

    /**
     * Applies a one-byte status report for RF converters, lights and battery sensors. After the
     * bad-package check, the MAC lookup and the online merge, offset 0 is written as status to the
     * device's table. result starts true and is cleared for unknown MACs and unhandled types, so
     * true means updateData was called.
     */
    public boolean updateStatusToDatabase(String entersIp, UDPPackageParse parse) {

        if (parse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase Receive Bad UDP Package!");
            return false;
        }

        byte[] type = parse.getDeviceType();
        byte[] deviceMac = parse.getSourceMac();
        int receiveLength = parse.getDataLength();
        byte[] receiveRealData = parse.getPackageData();
        String deviceStringMac = getStringMac(deviceMac);

        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(deviceStringMac);
        // Starts true; each unmatched branch below clears it.
        boolean result = true;

        if (cursor != null && cursor.moveToFirst()) {
            int oldOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues values = new ContentValues();
            if (type[1] == 1) {
                // RF converter sub-types 5 to 10 accept exactly one status byte. The gateway and
                // other category-1 sub-types are not handled here.
                if (type[0] == 5
                        || type[0] == 6
                        || type[0] == 7
                        || type[0] == 8
                        || type[0] == 9
                        || type[0] == 10) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    // The status byte is stored raw in the RF converter's row.
                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("rf_converter_device", values, "mac", deviceStringMac);
                } else {
                    result = false;
                }
            } else if (type[1] == 5) {
                // Only light sub-type 1 is handled here; other light sub-types clear the result.
                if (type[0] == 1) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    // Lights accept any length of at least one byte and store only the first one.
                    if (receiveLength < 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("light_control_device", values, "mac", deviceStringMac);
                } else {
                    result = false;
                }
            } else if (type[1] == 33) {
                // Each sensor sub-type from 1 to 5 accepts exactly one byte and stores it as
                // status in its own table.
                if (type[0] == 1) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    // Exactly one byte; anything else returns false without writing.
                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("motion_sensor_device", values, "mac", deviceStringMac);
                } else if (type[0] == 2) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("door_sensor_device", values, "mac", deviceStringMac);
                } else if (type[0] == 3) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("smoke_sensor_device", values, "mac", deviceStringMac);
                } else if (type[0] == 4) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("combustible_gas_sensor_device", values, "mac", deviceStringMac);
                } else if (type[0] == 5) {
                    if (entersIp != null && !entersIp.equals("")) {
                        values.put("ip", entersIp);

                        if (oldOnline != 2 && oldOnline != 3) {
                            values.put("online", (byte) 1);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    } else {
                        if (oldOnline != 1 && oldOnline != 3) {
                            values.put("online", (byte) 2);
                        } else {
                            values.put("online", (byte) 3);
                        }
                    }

                    if (receiveLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateStatusToDatabase format error!");
                        return false;
                    }

                    values.put("status", receiveRealData[0]);
                    mdatabase.updateData("water_sensor_device", values, "mac", deviceStringMac);
                } else {
                    // Sensor sub-types outside 1 to 5 are reported as not handled.
                    result = false;
                }
            } else {
                // Categories other than RF converter, light and sensor are reported as not
                // handled.
                result = false;
            }
        } else {
            // No row for this MAC.
            result = false;
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();

        return result;
    }

    /**
     * Writes received device data (battery energy, settings, total journey, close delay and auto close)
     * into the database.
     */

    //把接收到的电池电量数据存入数据库
    public boolean updateBatteryEnergyToDatabase(String receiveIP, UDPPackageParse packageParse) {

        // Stores a one-byte battery report for sensors in category 33 (0x21). After the
        // bad-package check, the MAC lookup and the online merge, offset 0 goes into
        // battery_energy of the sensor's own table; every other device leaves isSuccess false.
        if (packageParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase Receive Bad UDP Package!");
            return false;
        }

        final byte[] deviceType = packageParse.getDeviceType();
        final byte[] sourceMAC = packageParse.getSourceMac();
        final int dataLength = packageParse.getDataLength();
        final byte[] packageData = packageParse.getPackageData();

        // Built before the database is opened, since the bad-package check does not need it.
        String macString = getStringMac(sourceMAC);

        mdatabase.open();

        //得到该MAC地址设备的信息
        Cursor cursor = mdatabase.queryByMacUnionTable(macString);

        // Set true only after a sensor table has been updated.
        boolean isSuccess = false;

        if (cursor != null && cursor.moveToFirst()) {
            //得到设备的联网状态
            int isOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues contentValues = new ContentValues();

            //带电池的传感器
            if (deviceType[1] == 0x21) {
                //人体红外
                if (deviceType[0] == 0x01) {
                    // The online merge runs before the length check, so a malformed report still
                    // writes nothing.
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    // Exactly one byte is accepted. This motion-sensor branch closes the database
                    // before returning false.
                    if (dataLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase format error!");
                        mdatabase.close();
                        return false;
                    }
                    // The battery byte is stored raw, as in the scan and status updates.
                    contentValues.put("battery_energy", packageData[0]);
                    //把电池电量写入数据库
                    mdatabase.updateData("motion_sensor_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //门磁
                else if (deviceType[0] == 0x02) {
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    // The door sensor accepts the same one-byte form and writes to its own table.
                    if (dataLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase format error!");
                        return false;
                    }
                    contentValues.put("battery_energy", packageData[0]);
                    mdatabase.updateData("door_sensor_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //烟感
                else if (deviceType[0] == 0x03) {
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    // The smoke sensor accepts the same one-byte form.
                    if (dataLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase format error!");
                        return false;
                    }
                    contentValues.put("battery_energy", packageData[0]);
                    mdatabase.updateData("smoke_sensor_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //可燃气体
                else if (deviceType[0] == 0x04) {
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    // The combustible gas sensor accepts the same one-byte form.
                    if (dataLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase format error!");
                        return false;
                    }
                    contentValues.put("battery_energy", packageData[0]);
                    mdatabase.updateData("combustible_gas_sensor_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //水浸
                else if (deviceType[0] == 0x05) {
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    // The water sensor accepts the same one-byte form.
                    if (dataLength != 1) {
                        MainDefine.DEBUG_PRINTLN("->In updateBatteryEnergyToDatabase format error!");
                        return false;
                    }
                    contentValues.put("battery_energy", packageData[0]);
                    mdatabase.updateData("water_sensor_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //未与已知设备匹配
                else {
                    // Sensor sub-types outside 1 to 5 leave the row untouched.
                    isSuccess = false;
                }
            }
            //未与已知设备匹配
            else {
                // Only category 33 carries battery reports here.
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        if (cursor != null) {
            cursor.close();
        }
        // Closed on the normal exit, after the cursor.
        mdatabase.close();

        return isSuccess;

    }

    //把接收到的设置数据存入数据库
    public boolean updateSettingToDatabase(String receiveIP, UDPPackageParse packageParse) {

        // Stores a settings report: the category and sub-type pick the accepted length and the
        // setting columns, after the usual bad-package check, MAC lookup and online merge.
        // isSuccess becomes true only where a table update is made.
        if (packageParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase Receive Bad UDP Package!");
            return false;
        }

        final byte[] deviceType = packageParse.getDeviceType();
        final byte[] sourceMAC = packageParse.getSourceMac();
        final int dataLength = packageParse.getDataLength();
        final byte[] packageData = packageParse.getPackageData();

        String macString = getStringMac(sourceMAC);

        mdatabase.open();

        //得到该MAC地址设备的信息
        Cursor cursor = mdatabase.queryByMacUnionTable(macString);

        // Starts false and is set only after a table update.
        boolean isSuccess = false;

        if (cursor != null && cursor.moveToFirst()) {
            //得到设备的联网状态
            int isOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues contentValues = new ContentValues();

            // In category 1 only the gateway carries settings; RF converters fall to the else
            // branch.
            if (deviceType[1] == 0x01) {
                //智能网关
                if (deviceType[0] == 0x01) {
                    if (receiveIP != null && !receiveIP.equals("")) {
                        contentValues.put("ip", receiveIP);
                        if (isOnline == 2 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 1);
                        }
                    } else {
                        if (isOnline == 1 || isOnline == 3) {
                            contentValues.put("online", (byte) 3);
                        } else {
                            contentValues.put("online", (byte) 2);
                        }
                    }

                    // Gateway settings are two bytes: security_alarm, then alarm_delay.
                    if (dataLength != 2) {
                        MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                        return false;
                    }
                    //安防报警
                    contentValues.put("security_alarm",
                            packageData[0]);
                    contentValues.put("alarm_delay",
                            packageData[1]);

                    // Writes both alarm settings with ip and online for the gateway row.
                    mdatabase.updateData("smart_gateway_device", contentValues,
                            "mac", macString);
                    isSuccess = true;
                }
                //不与已知的设备类型匹配
                else {
                    // Other category-1 sub-types are reported as not handled.
                    isSuccess = false;
                }
            }
            //门控
            else if (deviceType[1] == 0x02) {
                // Door controllers merge online before the sub-type decides the layout.
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Door settings depend on the sub-type: 1 and 5 send 3 bytes, 7 sends 7, 4 sends
                // 14 and 8 sends 4. Other sub-types fall through with only ip and online.
                if (deviceType[0] == 0x01 || deviceType[0] == 0x05) {
                    if (dataLength != 3) {
                        MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                        return false;
                    }

                    contentValues.put("total_journey",
                            packageData[0]);
                    // delay_close is big-endian in bytes 1 and 2, so 0x00, 0x3C gives 60.
                    contentValues.put("delay_close",
                            ((packageData[1] & 0xFF) << 8) | (packageData[2] & 0xFF));
                } else if (deviceType[0] == 0x07) {
                    // Sub-type 7 adds set_method, motor_direction, auto_close and rf_key at 3 to 6
                    // after the journey and the delay.
                    if (dataLength != 7) {
                        MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                        return false;
                    }

                    contentValues.put("total_journey",
                            packageData[0]);
                    contentValues.put("delay_close",
                            ((packageData[1] & 0xFF) << 8) | (packageData[2] & 0xFF));
                    contentValues.put("set_method",
                            packageData[3]);
                    contentValues.put("motor_direction",
                            packageData[4]);
                    contentValues.put("auto_close",
                            packageData[5]);
                    contentValues.put("rf_key",
                            packageData[6]);
                } else if (deviceType[0] == 0x04) {
                    // Sub-type 4 keeps sub-type 7's first six settings, then adds soft start and
                    // stop, motor speed, lock and switch settings, placing rf_key at 11 instead of
                    // 6.
                    if (dataLength != 14) {
                        MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                        return false;
                    }

                    contentValues.put("total_journey",
                            packageData[0]);
                    contentValues.put("delay_close",
                            ((packageData[1] & 0xFF) << 8) | (packageData[2] & 0xFF));
                    contentValues.put("set_method",
                            packageData[3]);
                    contentValues.put("motor_direction",
                            packageData[4]);
                    contentValues.put("auto_close",
                            packageData[5]);
                    contentValues.put("soft_start_stop",
                            packageData[6]);
                    contentValues.put("soft_start_time",
                            packageData[7]);
                    contentValues.put("soft_stop_time",
                            packageData[8]);
                    contentValues.put("motor_speed",
                            packageData[9]);
                    contentValues.put("lock_set",
                            packageData[10]);
                    contentValues.put("rf_key",
                            packageData[11]);
                    contentValues.put("limit_switch",
                            packageData[12]);
                    contentValues.put("ir_switch",
                            packageData[13]);
                } else if (deviceType[0] == 0x08) {
                    // Sub-type 8 sends two total journeys first, which moves its delay to bytes 2
                    // and 3.
                    if (dataLength != 4) {
                        MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                        return false;
                    }

                    contentValues.put("total_journey",
                            packageData[0]);
                    contentValues.put("total_journey_2",
                            packageData[1]);
                    // Big-endian delay from bytes 2 and 3: 0x00, 0x0A gives 10.
                    contentValues.put("delay_close",
                            ((packageData[2] & 0xFF) << 8) | (packageData[3] & 0xFF));
                }

                // Reached for every door sub-type. Unmatched ones write only ip and online and
                // still return true.
                mdatabase.updateData("door_control_device", contentValues,
                        "mac", macString);
                isSuccess = true;
            }
            //窗控
            else if (deviceType[1] == 0x03) {
                // Window controllers follow the same online merge.
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Window settings are four bytes: mode, direction, total_journey, and a cascading
                // byte that is stored only for sub-type 2.
                if (dataLength != 4) {
                    MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                    return false;
                }

                contentValues.put("mode",
                        packageData[0]);
                contentValues.put("direction",
                        packageData[1]);
                contentValues.put("total_journey",
                        packageData[2]);

                // Sub-type 1 still sends the fourth byte, but it is not stored.
                if (deviceType[0] == 0x02) {
                    contentValues.put("cascading",
                            packageData[3]);
                }

                mdatabase.updateData("window_control_device", contentValues,
                        "mac", macString);
                isSuccess = true;
            }
            //窗帘
            else if (deviceType[1] == 0x04) {
                // Curtain controllers follow the same online merge.
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Curtain settings are five bytes: speed, direction, touch, total_journey at 3 and
                // cascading at 4.
                if (dataLength != 5) {
                    MainDefine.DEBUG_PRINTLN("->In updateSettingToDatabase format error!");
                    return false;
                }

                contentValues.put("speed",
                        packageData[0]);
                contentValues.put("direction",
                        packageData[1]);
                contentValues.put("touch",
                        packageData[2]);
                contentValues.put("cascading",
                        packageData[4]);
                contentValues.put("total_journey",
                        packageData[3]);


                mdatabase.updateData("curtain_control_device", contentValues,
                        "mac", macString);

                isSuccess = true;
            }
            //灯光
            else if (deviceType[1] == 0x05) {
                // Light controllers follow the same online merge.
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // There is no length check here, so the packet must carry at least six bytes for
                // brightness, color temperature, the RGB triple and gradual at offsets 0 to 5.
                contentValues.put("brightness",
                        packageData[0]);
                contentValues.put("color_temperature",
                        packageData[1]);
                contentValues.put("rgb_r",
                        packageData[2]);
                contentValues.put("rgb_g",
                        packageData[3]);
                contentValues.put("rgb_b",
                        packageData[4]);
                contentValues.put("gradual",
                        packageData[5]);


                // Writes all six light settings in one call.
                mdatabase.updateData("light_control_device", contentValues,
                        "mac", macString);

                isSuccess = true;
            }
            //插座
            else if (deviceType[1] == 0x06) {
                // Plug controllers follow the same online merge.
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Plugs carry no setting columns here, so only ip and online are written.
                mdatabase.updateData("plug_control_device", contentValues,
                        "mac", macString);

                isSuccess = true;

            }
            //开关
            else if (deviceType[1] == 0x07) {
                // Switch controllers follow the same online merge.
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Switch settings read set_method from byte 0 and mode from byte 1, again without
                // a length check, so at least two bytes are required.
                contentValues.put("set_method",
                        packageData[0]);
                contentValues.put("mode",
                        packageData[1]);

                mdatabase.updateData("switch_control_device", contentValues,
                        "mac", macString);
                isSuccess = true;
            }
            //未与已知设备匹配
            else {
                // Categories without a settings branch leave the row untouched.
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();

        return isSuccess;

    }

    //把接收到的总行程数据存入数据库
    public boolean updateTotalJourneyToDatabase(String receiveIP, UDPPackageParse packageParse) {
        // Stores a total-journey report for door, window and curtain controllers. The length is
        // checked before the database is opened: sub-type 8 must send two bytes (two journeys),
        // and every other sub-type must send one.
        if (packageParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateTotalJourneyToDatabase Receive Bad UDP Package!");
            return false;
        }

        final byte[] deviceType = packageParse.getDeviceType();
        final byte[] sourceMAC = packageParse.getSourceMac();
        final int dataLength = packageParse.getDataLength();
        final byte[] packageData = packageParse.getPackageData();

        // Only the MAC text is needed to look the row up later.
        String deviceMAC = getStringMac(sourceMAC);

        //数据区域长度不合法
        if (deviceType[0] == 0x08) {
            // The sub-type test here looks only at byte 0, so a device of any category with
            // sub-type 8 must send two bytes.
            if (dataLength != 2) {
                MainDefine.DEBUG_PRINTLN("->In updateTotalJourneyToDatabase format error!");
                return false;
            }
        } else if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateTotalJourneyToDatabase format error!");
            return false;
        }

        // Opened only after the length check, so format errors return without touching the
        // database.
        mdatabase.open();

        //得到该MAC地址设备的信息
        Cursor cursor = mdatabase.queryByMacUnionTable(deviceMAC);

        boolean isSuccess = false;

        // No row for the MAC means no write and a false result.
        if (cursor != null && cursor.moveToFirst()) {
            int isOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues contentValues = new ContentValues();

            //门控
            if (deviceType[1] == 0x02) {
                // Door controllers merge online, then store one or two journeys.
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Door sub-type 8 stores its second journey as total_journey_2. Windows and
                // curtains below store only byte 0.
                if (deviceType[0] != 0x08) {
                    contentValues.put("total_journey",
                            packageData[0]);
                } else {
                    contentValues.put("total_journey",
                            packageData[0]);
                    contentValues.put("total_journey_2",
                            packageData[1]);
                }

                mdatabase.updateData("door_control_device", contentValues,
                        "mac", deviceMAC);
                isSuccess = true;
            }
            //窗控
            else if (deviceType[1] == 0x03) {
                // Window controllers follow the same online merge.
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                contentValues.put("total_journey",
                        packageData[0]);

                mdatabase.updateData("window_control_device", contentValues,
                        "mac", deviceMAC);
                isSuccess = true;
            }
            //窗帘
            else if (deviceType[1] == 0x04) {
                // Curtain controllers follow the same online merge.
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                contentValues.put("total_journey",
                        packageData[0]);

                mdatabase.updateData("curtain_control_device", contentValues,
                        "mac", deviceMAC);
                isSuccess = true;
            }
            //未与已知设备匹配
            else {
                // Other categories are not updated.
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        if (cursor != null) {
            cursor.close();
        }
        // Closed on the normal exit, after the cursor.
        mdatabase.close();

        return isSuccess;
    }

    //把接收到的关门延时存入数据库
    public boolean updateCloseDelayToDatabase(String receiveIP, UDPPackageParse packageParse) {
        // Stores a door close delay. The two-byte length is checked before the database is opened.
        if (packageParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateCloseDelayToDatabase Receive Bad UDP Package!");
            return false;
        }

        final byte[] deviceType = packageParse.getDeviceType();
        final byte[] sourceMAC = packageParse.getSourceMac();
        final int dataLength = packageParse.getDataLength();
        final byte[] packageData = packageParse.getPackageData();

        String deviceMAC = getStringMac(sourceMAC);

        //数据区域长度不合法
        if (dataLength != 2) {
            MainDefine.DEBUG_PRINTLN("->In updateCloseDelayToDatabase format error!");
            return false;
        }

        // Opened only once the length is known to be valid.
        mdatabase.open();

        //得到该MAC地址设备的信息
        Cursor cursor = mdatabase.queryByMacUnionTable(deviceMAC);

        boolean isSuccess = false;

        if (cursor != null && cursor.moveToFirst()) {
            int isOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues contentValues = new ContentValues();

            //门控
            if (deviceType[1] == 0x02) {
                // Door controllers follow the same online merge before the delay is stored.
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // Big-endian 16-bit value: 0x01, 0x2C gives 300.
                contentValues.put("delay_close",
                        ((packageData[0] & 0xFF) << 8) | (packageData[1] & 0xFF)
                );

                mdatabase.updateData("door_control_device", contentValues,
                        "mac", deviceMAC);
                isSuccess = true;
            }
            //其他设备不更新
            else {
                // Only door controllers (category 2) are updated; other categories return false.
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();

        return isSuccess;
    }

    //把接收到的自动关闭更新数据库
    public boolean updateAutoCloseToDatabase(String receiveIP, UDPPackageParse packageParse) {
        // Stores a door auto-close flag. Exactly one byte is accepted, and that is checked before
        // the database is opened.
        if (packageParse.isBadPackage()) {
            MainDefine.DEBUG_PRINTLN("->In updateAutoCloseToDatabase Receive Bad UDP Package!");
            return false;
        }

        final byte[] deviceType = packageParse.getDeviceType();
        final byte[] sourceMAC = packageParse.getSourceMac();
        final int dataLength = packageParse.getDataLength();
        final byte[] packageData = packageParse.getPackageData();

        String deviceMAC = getStringMac(sourceMAC);

        //数据区域长度不合法
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateAutoCloseToDatabase format error!");
            return false;
        }

        mdatabase.open();

        //得到该MAC地址设备的信息
        Cursor cursor = mdatabase.queryByMacUnionTable(deviceMAC);

        boolean isSuccess = false;

        // No row for the MAC means no write and a false result.
        if (cursor != null && cursor.moveToFirst()) {
            int isOnline = cursor.getInt(cursor.getColumnIndex("online"));

            ContentValues contentValues = new ContentValues();

            //门控
            if (deviceType[1] == 0x02) {
                // Door controllers follow the same online merge before the flag is stored.
                if (receiveIP != null && !receiveIP.equals("")) {
                    contentValues.put("ip", receiveIP);
                    if (isOnline == 2 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (isOnline == 1 || isOnline == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }

                // The flag is stored as the raw byte, as the scan and settings updates do for the
                // same column.
                contentValues.put("auto_close",
                        packageData[0]
                );

                mdatabase.updateData("door_control_device", contentValues,
                        "mac", deviceMAC);
                isSuccess = true;
            }
            //其他设备不更新
            else {
                // Other categories are not updated.
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();

        return isSuccess;
    }

    //Receive from UDP and Update to Database Class
    //接收UDP数据包并更新到数据库相关类


    /**
     * Update the door lock set flag ("lock_set") of a door control device.
     * 更新门的闭门锁定标志
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateLockSetToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        // Starts false and is set only after the door table update.
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateLockSetToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateLockSetToDatabase format error!");
            return false;
        }
        // Opened only after the one-byte length check, so a malformed packet never opens the
        // database.
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Only door controllers take lock_set. A known MAC of another category leaves the row
            // untouched and returns false.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                // The same column that the door scan data fills for sub-type 4.
                contentValues.put("lock_set", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }
        // Closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }


    /**
     * Update the control mode ("mode") of a window or switch control device.
     * 更新设备的控制模式标志
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateDeviceModeToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        // Same flow as the lock-set update. It needs a one-byte payload, checked before the
        // database opens, and a known MAC.
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateDeviceModeToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateDeviceModeToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Window (3) and switch (7) controllers both store the byte in a mode column of their
            // own table. Any other category returns false.
            if (deviceType[1] == 3) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("mode", data[0]);
                mdatabase.updateData("window_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            } else if (deviceType[1] == 7) {
                // The switch branch repeats the online merge and writes to its own table.
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("mode", data[0]);
                mdatabase.updateData("switch_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }


    /**
     * Update the set method ("set_method") of a door or switch control device.
     * 更新设置方式
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateSetMethodToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        // Same flow as the mode update, for categories 2 and 7.
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateSetMethodToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateSetMethodToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Door controllers store set_method in their table; switches do the same in theirs
            // below. Other categories return false.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("set_method", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            } else if (deviceType[1] == 7) {
                // The switch branch repeats the online merge.
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("set_method", data[0]);
                mdatabase.updateData("switch_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }


    /**
     * Update the motor speed of a door ("motor_speed") or curtain ("speed") control device.
     * 更新电机速度
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateMotorSpeedToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        // Same flow as the set-method update, with different column names per category.
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorSpeedToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorSpeedToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Door controllers store the byte as motor_speed, while curtains (category 4) store it
            // as speed.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("motor_speed", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            } else if (deviceType[1] == 4) {
                // The curtain branch repeats the online merge and writes the speed column.
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("speed", data[0]);
                mdatabase.updateData("curtain_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }


    /**
     * Update the motor direction of a door ("motor_direction"), window or curtain ("direction")
     * control device.
     * 更新电机方向
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateMotorDirectionToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        // Same flow as the speed update, for three categories.
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorDirectionToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorDirectionToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Door controllers use motor_direction, while windows and curtains use direction.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("motor_direction", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            } else if (deviceType[1] == 3) {
                // The window branch repeats the online merge.
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("direction", data[0]);
                mdatabase.updateData("window_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            } else if (deviceType[1] == 4) {
                // The curtain branch repeats the online merge.
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("direction", data[0]);
                mdatabase.updateData("curtain_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }


    /**
     * Update the touch mode ("touch") of a curtain control device.
     * 更新窗帘的触摸模式
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateMotorTouchModeToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        // Same one-byte flow as the other single-setting updates.
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorTouchModeToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateMotorTouchModeToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Only curtain controllers (category 4) have a touch column; other categories return
            // false.
            if (deviceType[1] == 4) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("touch", data[0]);
                mdatabase.updateData("curtain_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }


    /**
     * Update the limit switch flag ("limit_switch") of a door control device.
     * 更新门的限位开关状态
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateLimitSwitchToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        // Same one-byte flow, for door controllers only.
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateLimitSwitchToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateLimitSwitchToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Door controllers only; the byte matches offset 54 of the sub-type 4 scan layout.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("limit_switch", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }


    /**
     * Update the infrared switch flag ("ir_switch") of a door control device.
     * 更新门的红外线开关位
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateIrSwitchToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        // Same one-byte flow, for door controllers only.
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateIrSwitchToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateIrSwitchToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Door controllers only; the byte matches offset 55 of the sub-type 4 scan layout.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("ir_switch", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }


    /**
     * Update the soft start/stop flag ("soft_start_stop") of a door control device.
     * 更新门的软启停功能标志
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateSoftStartStopToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        // Same one-byte flow, for door controllers only.
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStartStopToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStartStopToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Door controllers only; other categories return false.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("soft_start_stop", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }


    /**
     * Update the soft start time ("soft_start_time") of a door control device.
     * 更新门的软启时间
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateSoftStartTimeToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        // Same one-byte flow, for door controllers only.
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStartTimeToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStartTimeToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Door controllers only; the byte matches offset 49 of the sub-type 4 scan layout.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("soft_start_time", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }


    /**
     * Update the soft stop time ("soft_stop_time") of a door control device.
     * 更新门的软停时间
     *
     * @param ip               sender ip, empty when the packet did not come over the LAN
     * @param mUdpPackageParse UDP data packages already parsed
     * @return true if the database was updated
     */
    public boolean updateSoftStopTimeToDatabase(String ip, UDPPackageParse mUdpPackageParse) {
        // Same one-byte flow, for door controllers only.
        boolean result = false;
        ContentValues contentValues = null;
        boolean error = mUdpPackageParse.isBadPackage();
        if (error == true) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStopTimeToDatabase Receive Bad UDP Package!");
            return false;
        }
        byte deviceType[] = mUdpPackageParse.getDeviceType();
        byte sourceMac[] = mUdpPackageParse.getSourceMac();
        int dataLength = mUdpPackageParse.getDataLength();
        byte data[] = mUdpPackageParse.getPackageData();
        String sourceMacStr = getStringMac(sourceMac);
        // the value is exactly one byte
        if (dataLength != 1) {
            MainDefine.DEBUG_PRINTLN("->In updateSoftStopTimeToDatabase format error!");
            return false;
        }
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(sourceMacStr);
        if (cursor != null && cursor.moveToFirst()) {
            int getOnlineState = cursor.getInt(cursor.getColumnIndex("online"));
            contentValues = new ContentValues();
            // Door controllers only; the byte matches offset 50 of the sub-type 4 scan layout.
            if (deviceType[1] == 2) {
                // online: 1 = seen with an ip, 2 = seen without one, 3 = both
                if (ip != null && !ip.equals("")) {
                    contentValues.put("ip", ip);
                    if (getOnlineState == 2 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 1);
                    }
                } else {
                    if (getOnlineState == 1 || getOnlineState == 3) {
                        contentValues.put("online", (byte) 3);
                    } else {
                        contentValues.put("online", (byte) 2);
                    }
                }
                contentValues.put("soft_stop_time", data[0]);
                mdatabase.updateData("door_control_device", contentValues, "mac", sourceMacStr);
                result = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        mdatabase.close();
        return result;
    }

	
	/**
	 * Stores a one-byte motor control state. Door sub-type 8 writes it to motor_control_state,
	 * while any curtain writes the byte to cascading. The length check runs before the database is
	 * opened, and a wrong length only logs and returns false.
	 */
	public boolean updateMotorControlStateToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		// Set only after one of the two table updates.
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateMotorControlStateToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			// The packet fields are read only after the bad-package check has passed.
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	// A null cursor or an empty result skips all writes; result stays false and the
	    	// database is still closed below.
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 1.1 获取在线字段 */
		    		int onlineValue;
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 1.2 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	// For doors both type bytes must match: category 2 with sub-type 8, the only
			    	// door layout that carries motor_control_state.
			    	if(deviceType[1] == 2 && deviceType[0] == 8)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				// An IP moves the state to 1, or to 3 if the row was already 2 or 3.
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				// Without an IP the state moves to 2, or to 3 if the row was already 1
		    				// or 3.
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新状态字段 */
			    		values.put("motor_control_state", data[0]);
			    		// The raw byte is stored, whereas the scan update stores the masked value
			    		// as an int.
			    		mdatabase.updateData("door_control_device", values, "mac", mac);
				    	
					    result = true;
			    	}
			    	else if(deviceType[1] == 4)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新级联字段 */
			    		values.put("cascading", data[0]);
			    		// For curtains the byte goes to cascading, the same column the cascading
			    		// update writes.
			    		mdatabase.updateData("curtain_control_device", values, "mac", mac);
				    	
					    result = true;
			    	}

		    	}
	    	}
	    	
	    	// Closed only on the path where it was opened, that is, after a one-byte payload.
	    	mdatabase.close();
		}
		else
		{
			// A wrong length never opens the database, so there is nothing to close here.
			MainDefine.DEBUG_PRINTLN("->In updateMotorControlStateToDatabase format error!");
		}
		
		return result;
	}
	
	/**
	 * Stores a one-byte cascading flag for window and curtain controllers after the usual checks
	 * and online merge. Door controllers (category 2) are recognised but left untouched and return
	 * false, and a wrong length only logs.
	 */
	public boolean updateDeviceCascadingToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateDeviceCascadingToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 1.1 获取在线字段 */
		    		int onlineValue;
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 1.2 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	// Door controllers are matched but not updated, so the result stays false.
			    	if(deviceType[1] == 2)
			    	{
			    		/* 该类型不处理 */
			    	}
			    	else if(deviceType[1] == 3)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				// Windows merge the online state and store the sender IP before
		    				// writing cascading.
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新级联字段 */
			    		values.put("cascading", data[0]);
			    		// The same column that the window scan data fills only for sub-type 2.
			    		mdatabase.updateData("window_control_device", values, "mac", mac);
				    	
					    result = true;
			    	}
			    	else if(deviceType[1] == 4)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				// Curtains follow the same merge before writing their own cascading
		    				// column.
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新级联字段 */
			    		values.put("cascading", data[0]);
			    		mdatabase.updateData("curtain_control_device", values, "mac", mac);
				    	
					    result = true;
			    	}

		    	}
	    	}
	    	
	    	// Closed only on the one-byte path that opened it.
	    	mdatabase.close();
		}
		else
		{
			MainDefine.DEBUG_PRINTLN("->In updateDeviceCascadingToDatabase format error!");
		}
		
		return result;
	}
	
	/**
	 * Stores a one-byte RF key setting as rf_key for door controllers. Windows (category 3) are
	 * recognised but not updated, and a wrong length only logs.
	 */
	public boolean updateRfKeyMethodToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateRfKeyMethodToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 获取在线字段 */
		    		int onlineValue;
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	// Only door controllers have an rf_key column among the categories handled
			    	// here.
			    	if(deviceType[1] == 2)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				// An IP also refreshes the stored ip column.
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RF开关信息 */
			    		values.put("rf_key", data[0]);
			    		// The same column that the door scan and settings updates fill for
			    		// sub-types 7 and 4.
			    		mdatabase.updateData("door_control_device", values, "mac", mac);
				    	
					    result = true;
			    	}
			    	else if(deviceType[1] == 3)
			    	{
			    		/* 该类型不处理 */
			    	}

		    	}
	    	}
	    	
	    	mdatabase.close();
		}
		else
		{
			MainDefine.DEBUG_PRINTLN("->In updateRfKeyMethodToDatabase format error!");
		}
		
		return result;
	}
	
	/**
	 * Stores a one-byte security_alarm flag for the gateway (category 1, sub-type 1) after the
	 * usual checks and online merge. Other devices return false, and a wrong length only logs.
	 */
	public boolean updateSecurityAlarmToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateSecurityAlarmToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 获取在线字段 */
		    		int onlineValue;
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	// Both type bytes must match, so RF converters in category 1 are not updated.
			    	if(deviceType[1] == 1 && deviceType[0] == 1)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新布撤防状态信息 */
			    		values.put("security_alarm", data[0]);
			    		// The same column the gateway settings report fills from its first byte.
			    		mdatabase.updateData("smart_gateway_device", values, "mac", mac);
			    		
					    result = true;
			    	}

		    	}
	    	}
	    	
	    	mdatabase.close();
		}
		else
		{
			MainDefine.DEBUG_PRINTLN("->In updateSecurityAlarmToDatabase format error!");
		}
		
		return result;
	}
	
	/**
	 * Stores a one-byte alarm_delay for the gateway (category 1, sub-type 1) in the same way as
	 * the security-alarm update.
	 */
	public boolean updateAlarmDelayToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateAlarmDelayToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 获取在线字段 */
		    		int onlineValue;
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	// Both type bytes must match, as for the security alarm.
			    	if(deviceType[1] == 1 && deviceType[0] == 1)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新布防延时信息 */
			    		values.put("alarm_delay", data[0]);
			    		// The same column the gateway settings report fills from its second byte.
			    		mdatabase.updateData("smart_gateway_device", values, "mac", mac);
				    	
					    result = true;
			    	}

		    	}
	    	}
	    	
	    	mdatabase.close();
		}
		else
		{
			MainDefine.DEBUG_PRINTLN("->In updateAlarmDelayToDatabase format error!");
		}
		
		return result;
	}
	
	/**
	 * Decodes a remote-controller report from an RF converter (category 1, sub-types 7 to 10) into
	 * a new RemoteController. It neither reads nor writes the database. The result is null for a
	 * bad package, for any other device type and for a payload that is not exactly 10 bytes.
	 */
	public RemoteController getRemoteControllerData(String destip, UDPPackageParse udpPackageObject)
	{
		// Stays null on every rejected path, so callers must check for null.
		RemoteController activityRemoteContriller = null;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In getRemoteControllerData Receive Bad UDP Package!");
			return activityRemoteContriller;
		}
		else
		{
			/* 创建遥控器对象 */
			activityRemoteContriller = new RemoteController();
			
			// Packet fields are read only after the bad-package check has passed.
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(deviceType[1] == 1 && 
				(deviceType[0] == 7 ||
				deviceType[0] == 8 ||
				deviceType[0] == 9 ||
				deviceType[0] == 10))
		{
			// Layout: a big-endian 32-bit ID at 0 to 3, brand at 4, speed at 5 and a big-endian
			// 32-bit frequency at 6 to 9. For example, ID bytes 0x00, 0x01, 0x02, 0x03 give 66051.
			if(dataLength == 10)
			{
				/* 设置遥控器ID */
				activityRemoteContriller.setRemoteId(((data[0]&0xFF)<<24) | ((data[1]&0xFF)<<16) | ((data[2]&0xFF)<<8) | (data[3]&0xFF));

				/* 设置遥控器品牌 */
				activityRemoteContriller.setRemoteBrand(data[4]&0xFF);
		
				/* 设置遥控器速度 */
				activityRemoteContriller.setRemotespeed((byte)(data[5]));
		
				/* 设置遥控器频点 */
				activityRemoteContriller.setRemoteFrequency(((data[6]&0xFF)<<24) | ((data[7]&0xFF)<<16) | ((data[8]&0xFF)<<8) | (data[9]&0xFF));
			}
			else
			{
				// The object created above is dropped, so callers get null on a length mismatch.
				activityRemoteContriller = null;
				MainDefine.DEBUG_PRINTLN("->In getRemoteControllerData format error!");
			}
		}
		else
		{
			// Other device types also yield null.
			activityRemoteContriller = null;
		}
		
		return activityRemoteContriller;
	}
	
	/**
	 * Like getRemoteControllerData, but it also decodes a key. RF converter sub-types 7 to 10 send
	 * 11 bytes with the key at 10, while any other device type sends a 7-byte form. It returns
	 * null for a bad package or a length mismatch.
	 */
	public RemoteController getRemoteControllerKeyData(String destip, UDPPackageParse udpPackageObject)
	{
		RemoteController activityRemoteContriller = null;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In getRemoteControllerData Receive Bad UDP Package!");
			return activityRemoteContriller;
		}
		else
		{
			/* 创建遥控器对象 */
			activityRemoteContriller = new RemoteController();
			
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(deviceType[1] == 1 &&
			(deviceType[0] == 7 ||
			deviceType[0] == 8 ||
			deviceType[0] == 9 ||
			deviceType[0] == 10))
		{
			// The 11-byte form is the 10-byte controller layout plus a key byte at offset 10.
			if(dataLength == 11)
			{
				/* 设置遥控器ID */
				activityRemoteContriller.setRemoteId(((data[0]&0xFF)<<24) | ((data[1]&0xFF)<<16) | ((data[2]&0xFF)<<8) | (data[3]&0xFF));

				/* 设置遥控器品牌 */
				activityRemoteContriller.setRemoteBrand(data[4]&0xFF);
		
				/* 设置遥控器速度 */
				activityRemoteContriller.setRemotespeed((byte)(data[5]));
		
				/* 设置遥控器频点 */
				activityRemoteContriller.setRemoteFrequency(((data[6]&0xFF)<<24) | ((data[7]&0xFF)<<16) | ((data[8]&0xFF)<<8) | (data[9]&0xFF));
		
				/* 设置遥控器按键 */
				RemoteControllerKey key = new RemoteControllerKey(data[10]);
				// The key wraps the raw byte from offset 10.
				activityRemoteContriller.setRemoteKey(key);
			}
			else
			{
				// A length other than 11 from an RF converter yields null.
				activityRemoteContriller = null;
				MainDefine.DEBUG_PRINTLN("->In getRemoteControllerData format error!");
			}
		}
		else
		{
			// The 7-byte form has no speed byte: ID at 0 to 3, brand at 4 (passed without the 0xFF
			// mask), a single frequency byte at 5 and the key at 6.
			if(dataLength == 7)
			{
				/* 设置遥控器ID */
				activityRemoteContriller.setRemoteId(((data[0]&0xFF)<<24) | ((data[1]&0xFF)<<16) | ((data[2]&0xFF)<<8) | (data[3]&0xFF));
				
				/* 设置遥控器品牌 */
				activityRemoteContriller.setRemoteBrand(data[4]);
				
				/* 设置遥控器频点 */
				activityRemoteContriller.setRemoteFrequency(data[5]);
				
				/* 设置遥控器按键 */
				RemoteControllerKey key = new RemoteControllerKey(data[6]);
				// The key wraps the raw byte from offset 6.
				activityRemoteContriller.setRemoteKey(key);
			}
			else
			{
				// A length other than 7 for these device types yields null.
				activityRemoteContriller = null;
				MainDefine.DEBUG_PRINTLN("->In getRemoteControllerData format error!");
			}
		}
		
		return activityRemoteContriller;
	}
	
	/**
	 * Stores a one-byte Wi-Fi signal report as rssi for categories 2 to 7, each in its own table.
	 * The gateway category is recognised but not updated, and a wrong length only logs.
	 */
	public boolean updateWifiRssiToDatabase(String destip, UDPPackageParse udpPackageObject)
	{
		boolean result = false;
		boolean isBadPackage;
		byte[] deviceType;
		byte[] sourceMac;
		int dataLength;
		byte[] data;
		Cursor cursor;
		String mac;
		
		/* 1. 检查数据格式是否完整 */
		isBadPackage = udpPackageObject.isBadPackage();
		if(isBadPackage == true)
		{
			MainDefine.DEBUG_PRINTLN("->In updateWifiRssiToDatabase Receive Bad UDP Package!");
			return false;
		}
		else
		{
			deviceType = udpPackageObject.getDeviceType();
			sourceMac = udpPackageObject.getSourceMac();
			dataLength = udpPackageObject.getDataLength();
			data = udpPackageObject.getPackageData();
			
			mac = getStringMac(sourceMac);
		}
		
		/* 2. 检查数据类型 */
		if(dataLength == 1)
		{
			/* 获取数据库授权 */
			mdatabase.open();
			
			/* 从数据库中判断mac地址是否存在，如果存在，获取当前在线状态 */
	    	cursor = mdatabase.queryByMacUnionTable(mac);
	    	if(cursor != null)
	    	{
		    	if(cursor.moveToFirst() == true)
		    	{
		    		/* 1.1 获取在线字段 */
		    		int onlineValue;
		    		int index = cursor.getColumnIndex("online");
			    	onlineValue = cursor.getInt(index);
			    	
			    	/* 1.2 设备上报数据包，需要更新数据库中IP地址字段，同时，设置其在线状态 */
		    		ContentValues values = new ContentValues();
		    		
			    	// Category 1 is matched but not updated, so the result stays false.
			    	if(deviceType[1] == 1)
			    	{
			    		/* 该类型不处理 */
			    	}
			    	else if(deviceType[1] == 2)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				// Doors merge the online state and store the sender IP before writing
		    				// rssi.
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		// The signal byte is stored raw, so values above 127 are stored as
			    		// negative numbers.
			    		mdatabase.updateData("door_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}
			    	else if(deviceType[1] == 3)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		// The window branch repeats the same merge and writes its own table.
			    		mdatabase.updateData("window_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}
			    	else if(deviceType[1] == 4)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		// The curtain branch repeats the same merge and writes its own table.
			    		mdatabase.updateData("curtain_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}
			    	else if(deviceType[1] == 5)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		// The light branch repeats the same merge and writes its own table.
			    		mdatabase.updateData("light_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}
			    	else if(deviceType[1] == 6)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		// The plug branch repeats the same merge and writes its own table.
			    		mdatabase.updateData("plug_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}
			    	else if(deviceType[1] == 7)
			    	{
			    		/* 如果IP地址不为空，更新IP字段 */
		    			if(destip != null && destip.equals("") != true)
		    			{
		    				values.put("ip", destip);
		    				
			    			/* 设置其在线属性 */
			    			if(onlineValue == 2 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x01);
			    			}
		    			}
		    			else
		    			{
		    				if(onlineValue == 1 || onlineValue == 3)
			    			{
			    				values.put("online", (byte)0x03);
			    			}
			    			else
			    			{
			    				values.put("online", (byte)0x02);
			    			}
		    			}
			    		
			    		/* 更新RSSI字段 */
			    		values.put("rssi", data[0]);
			    		// The switch branch repeats the same merge and writes its own table.
			    		mdatabase.updateData("switch_control_device", values, "mac", mac);
			    	
			    		result = true;
			    	}

		    	}
	    	}
	    	
	    	// Closed only on the one-byte path that opened it.
	    	mdatabase.close();
		}
		else
		{
			MainDefine.DEBUG_PRINTLN("->In updateWifiRssiToDatabase format error!");
		}
		
		return result;
	}


	/**
	 * Stores a three-byte firmware version report as software_version and version_code for the
	 * gateway, RF converters and control devices of categories 2 to 7. This happens after the
	 * bad-package check, the length check, the MAC lookup and the online merge.
	 */
	public boolean updateFirmwareVersionToDatabase(String strhostaddr,UDPPackageParse parse){
        if (parse.isBadPackage()){
		    MainDefine.DEBUG_PRINTLN("->In updateFirmwareVersionToDatabase Receive Bad UDP Package!");
		    return false;
        }

		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;

        // Built before the length check, so even a rejected packet needs a six-byte MAC.
        String mac = getStringMac(sourceMac);

		// firmware version is three bytes: major, minor, patch
		if (dataLen != 3){
		    MainDefine.DEBUG_PRINTLN("->In updateFirmwareVersionToDatabase format error!");
		    return false;
        }

        // Opened only after the three-byte check has passed.
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(mac);
        // An unknown MAC closes the database and returns here, so the code below can use the
        // cursor without a null check.
        if (cursor == null || cursor.moveToFirst() == false){
            mdatabase.close();
            return false;
        }

        // Read once; every branch below merges it with this packet's IP presence.
        final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
        ContentValues values = new ContentValues();

        // Category 1 splits into the gateway (sub-type 1) and RF converters (sub-types 5 to 10),
        // which use different tables.
        if (deviceType[1] == 1){

		    if (deviceType[0] == 1){

                // An IP moves the state to 1, or to 3 if the row was already 2 or 3; without one
                // it moves to 2, or to 3 if it was 1 or 3.
                if (strhostaddr != null && !strhostaddr.equals("")){
                    values.put("ip",strhostaddr);
                    if (onlineType == 2 || onlineType == 3){
                        values.put("online",(byte) 3);
                    }else{
                        values.put("online",(byte) 1);
                    }

                }else{
                    if (onlineType == 1 || onlineType == 3){
                        values.put("online",(byte) 3);
                    }else{
                        values.put("online",(byte) 2);
                    }
                }
                // Each part is masked to 0 to 255, so bytes 1, 2, 3 become "1.2.3" and 1*100 +
                // 2*10 + 3 = 123.
                int firstVersionNumber = (((int)data[0])&0xff);
                int secondVersionNumber = (((int)data[1])&0xff);
                int thirdVersionNumber = (((int)data[2])&0xff);

                String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
                values.put("software_version",strSoftwareVersion);
                int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
                values.put("version_code",versionCode);
                // The gateway row receives the version together with ip and online.
                mdatabase.updateData("smart_gateway_device",values,"mac",mac);
                updateSuccess = true;

            }else if (deviceType[0] == 5 ||
			        	deviceType[0] == 6 ||
			        	deviceType[0] == 7 ||
			        	deviceType[0] == 8 ||
			        	deviceType[0] == 9 || 
			        	deviceType[0] == 10){

                // RF converters follow the same merge and version derivation.
                if (strhostaddr != null && !strhostaddr.equals("")){
                    values.put("ip",strhostaddr);
                    if (onlineType == 2 || onlineType == 3){
                        values.put("online",(byte) 3);
                    }else{
                        values.put("online",(byte) 1);
                    }
                }else{
                    if (onlineType == 1 || onlineType == 3){
                        values.put("online",(byte) 3);
                    }else{
                        values.put("online",(byte) 2);
                    }
                }

                int firstVersionNumber = (((int)data[0])&0xff);
                int secondVersionNumber = (((int)data[1])&0xff);
                int thirdVersionNumber = (((int)data[2])&0xff);
                String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
                values.put("software_version",strSoftwareVersion);
                int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
                values.put("version_code",versionCode);
                // Written to the RF converter table instead of the gateway table.
                mdatabase.updateData("rf_converter_device",values,"mac",mac);

                updateSuccess = true;

            }else{
            	// Other category-1 sub-types leave the row untouched.
            	updateSuccess = false;
            }

        }else if (deviceType[1] == 2){

            // Door controllers accept the version for every sub-type.
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }

            // Bytes 0x02, 0x03, 0x00 give "2.3.0" and 230.
            int firstVersionNumber = ((int)data[0])&0xff;
            int secondVersionNumber = ((int)data[1])&0xff;
            int thirdVersionNumber = ((int)data[2])&0xff;
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("door_control_device",values,"mac",mac);

            updateSuccess = true;

        }else if (deviceType[1] == 3){

            // Window controllers follow the same merge and version derivation.
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            int firstVersionNumber = ((int)data[0])&0xff;
            int secondVersionNumber = ((int)data[1])&0xff;
            int thirdVersionNumber = ((int)data[2])&0xff;
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("window_control_device",values,"mac",mac);

            updateSuccess = true;

        }else if (deviceType[1] == 4){

            // Curtain controllers follow the same merge and version derivation.
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            int firstVersionNumber = ((int)data[0])&0xff;
            int secondVersionNumber = ((int)data[1])&0xff;
            int thirdVersionNumber =((int)data[2])&0xff;
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("curtain_control_device",values,"mac",mac);

            updateSuccess = true;

        }else if (deviceType[1] == 5){

            // Light controllers follow the same merge and version derivation.
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            // The second mask leaves the value unchanged, since it is already in the range 0 to
            // 255.
            int firstVersionNumber = (((int)data[0])&0xff)&0xff;
            int secondVersionNumber = (((int)data[1])&0xff)&0xff;
            int thirdVersionNumber =((int)data[2])&0xff;
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("light_control_device",values,"mac",mac);

            updateSuccess = true;

        }else if (deviceType[1] == 6){

            // Plug controllers follow the same merge and version derivation.
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            int firstVersionNumber = (((int)data[0])&0xff);
            int secondVersionNumber = (((int)data[1])&0xff);
            int thirdVersionNumber = (((int)data[2])&0xff);
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("plug_control_device",values,"mac",mac);

            updateSuccess = true;

        }else if (deviceType[1] == 7){

            // Switch controllers follow the same merge and version derivation.
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            int firstVersionNumber = ((int)data[0])&0xff;
            int secondVersionNumber = ((int)data[1])&0xff;
            int thirdVersionNumber = ((int)data[2])&0xff;
            String strSoftwareVersion = firstVersionNumber+"."+secondVersionNumber+"."+thirdVersionNumber;
            values.put("software_version",strSoftwareVersion);
            int versionCode = (firstVersionNumber*100+secondVersionNumber*10+thirdVersionNumber);
            values.put("version_code",versionCode);
            mdatabase.updateData("switch_control_device",values,"mac",mac);

            updateSuccess = true;

        }else{
        	// Sensors and unknown categories leave the row untouched.
        	updateSuccess = false;
        }

        // On this exit the row was found, so the cursor exists and is closed with the database.
        cursor.close();
        mdatabase.close();
        return updateSuccess;
	}

	/**
	 * Stores a three-byte RGB report for light controllers (category 5) as rgb_r, rgb_g and rgb_b.
	 * Every other category matches an empty branch and returns false after the cursor and database
	 * are closed.
	 */
	public boolean updateRGBColorToDatabase(String strhostaddr,UDPPackageParse parse){

		if (parse.isBadPackage()){
            MainDefine.DEBUG_PRINTLN("->In updateRGBColorToDatabase Receive Bad UDP Package!");
		    return false;
        }
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;

		String mac = getStringMac(sourceMac);

        // No length check runs before the lookup, so the database is opened for every good packet.
        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(mac);
        // An unknown MAC closes the database and returns false here.
        if (cursor == null || cursor.moveToFirst() == false){
            mdatabase.close();
            return false;
        }

        // Used only by the light branch's online merge.
        final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
        ContentValues values = new ContentValues();

        if (deviceType[1] == 1){

        }else if(deviceType[1] == 2){

        }else if(deviceType[1] == 3){

        }else if(deviceType[1] == 4){

        }else if(deviceType[1] == 5){

            // Lights merge the online state and store the sender IP before the length check.
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            // The online merge is prepared before the length check, so nothing is written when the
            // length is wrong.
            if (dataLen != 3){
            	MainDefine.DEBUG_PRINTLN("->In updateRGBColorToDatabase format error!");
                mdatabase.close();
                return false;
            }
            // Red, green and blue are stored as raw signed bytes in payload order.
            values.put("rgb_r",data[0]);
            values.put("rgb_g",data[1]);
            values.put("rgb_b",data[2]);

            mdatabase.updateData("light_control_device",values,"mac",mac);
            updateSuccess = true;

        }else if(deviceType[1] == 6){

        }else if(deviceType[1] == 7){

        }else{

        }
        // Closed on the normal exit for every category.
        cursor.close();
         mdatabase.close();
        return updateSuccess;
	}

	/**
	 * Stores a one-byte brightness for light controllers (category 5). Other categories match
	 * empty branches and return false.
	 */
	public boolean updateBrightnessToDatabase(String strhostaddr,UDPPackageParse parse){

        if (parse.isBadPackage()){
            MainDefine.DEBUG_PRINTLN("->In updateBrightnessToDatabase Receive Bad UDP Package!");
            return false;
        }
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;

		String mac = getStringMac(sourceMac);

        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(mac);
        if (cursor == null || cursor.moveToFirst() == false){
            mdatabase.close();
            return false;
        }

        final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
        ContentValues values = new ContentValues();

        // Only the light branch below does any work.
        if (deviceType[1] == 1){

        }else if(deviceType[1] == 2){

        }else if (deviceType[1] == 3){

        }else if (deviceType[1] == 4){

        }else if (deviceType[1] == 5){
        	
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            // Exactly one byte; a mismatch closes the database and returns false.
            if (dataLen != 1){
            	MainDefine.DEBUG_PRINTLN("->In updateBrightnessToDatabase format error!");
                mdatabase.close();
                return false;
            }
            // The same column that the light scan data fills from offset 38.
            values.put("brightness",data[0]);
            mdatabase.updateData("light_control_device",values,"mac",mac);
            updateSuccess = true;

        }else if (deviceType[1] == 6){

        }else if (deviceType[1] == 7){

        }else {

        }

        cursor.close();
        mdatabase.close();
        return updateSuccess;
	}

	/**
	 * Stores a one-byte color temperature for light controllers (category 5). Other categories
	 * match empty branches and return false.
	 */
	public boolean updateColorTemperatureToDatabase(String strhostaddr,UDPPackageParse parse){

        if (parse.isBadPackage()){
            MainDefine.DEBUG_PRINTLN("->In updateColorTemperatureToDatabase Receive Bad UDP Package!");
            return false;
        }
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;

		String mac = getStringMac(sourceMac);

        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(mac);
        if (cursor == null || cursor.moveToFirst() == false){
            mdatabase.close();
            return false;
        }

        final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
        ContentValues values = new ContentValues();

        // Only the light branch below does any work.
        if (deviceType[1] == 1){

        }else if(deviceType[1] == 2){

        }else if (deviceType[1] == 3){

        }else if (deviceType[1] == 4){

        }else if (deviceType[1] == 5){
        	
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            // Exactly one byte is accepted before the write.
            if (dataLen != 1){
            	MainDefine.DEBUG_PRINTLN("->In updateColorTemperatureToDatabase format error!");
                return false;
            }
            // The same column that the light scan data fills from offset 39.
            values.put("color_temperature",data[0]);
            mdatabase.updateData("light_control_device",values,"mac",mac);
            updateSuccess = true;

        }else if (deviceType[1] == 6){

        }else if (deviceType[1] == 7){

        }else {

        }

        cursor.close();
        mdatabase.close();
        return updateSuccess;
	}

	/**
	 * Stores a one-byte gradual setting for light controllers (category 5). Other categories match
	 * empty branches and return false.
	 */
	public boolean updateGradualToDatabase(String strhostaddr,UDPPackageParse parse){

        if (parse.isBadPackage()){
            MainDefine.DEBUG_PRINTLN("->In updateGradualToDatabase Receive Bad UDP Package!");
            return false;
        }
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;

		String mac = getStringMac(sourceMac);

        mdatabase.open();
        Cursor cursor = mdatabase.queryByMacUnionTable(mac);
        if (cursor == null || cursor.moveToFirst() == false){
            mdatabase.close();
            return false;
        }

        final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
        ContentValues values = new ContentValues();

        // Only the light branch below does any work.
        if (deviceType[1] == 1){

        }else if(deviceType[1] == 2){

        }else if (deviceType[1] == 3){

        }else if (deviceType[1] == 4){

        }else if (deviceType[1] == 5){
        	
            if (strhostaddr != null && !strhostaddr.equals("")){
                values.put("ip",strhostaddr);
                if (onlineType == 2 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 1);
                }
            }else{
                if (onlineType == 1 || onlineType == 3){
                    values.put("online",(byte) 3);
                }else{
                    values.put("online",(byte) 2);
                }
            }
            // Exactly one byte; a mismatch closes the database and returns false.
            if (dataLen != 1){
            	MainDefine.DEBUG_PRINTLN("->In updateGradualToDatabase format error!");
                mdatabase.close();
                return false;
            }
            // The same column that the light scan data fills from offset 43.
            values.put("gradual",data[0]);
            mdatabase.updateData("light_control_device",values,"mac",mac);
            updateSuccess = true;

        }else if (deviceType[1] == 6){

        }else if (deviceType[1] == 7){

        }else {

        }

        cursor.close();
        mdatabase.close();
        return updateSuccess;
	}
	
	/**
	 * Stores a one-byte alarm_type for the water sensor (category 33, sub-type 5). Every other
	 * device returns false after the cursor and database are closed.
	 */
	public boolean updateWaterSensorAlarmTypeToDatabase(String strhostaddr,UDPPackageParse parse){

		if (parse.isBadPackage()){
			MainDefine.DEBUG_PRINTLN("->In updateWaterSensorAlarmTypeToDatabase Receive Bad UDP Package!");
		    return false;
		}
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;
		
		String mac = getStringMac(sourceMac);
		
		mdatabase.open();
		Cursor cursor = mdatabase.queryByMacUnionTable(mac);
		if (cursor == null || cursor.moveToFirst() == false){
			mdatabase.close();
			return false;
		}
		
		final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
		ContentValues values = new ContentValues();
		
		// Categories 1 to 7 match empty branches; only the final else reaches the sensor check.
		if (deviceType[1] == 1){
			
		}else if(deviceType[1] == 2){
			
		}else if (deviceType[1] == 3){
			
		}else if (deviceType[1] == 4){
			
		}else if (deviceType[1] == 5){
			
		}else if (deviceType[1] == 6){
			
		}else if (deviceType[1] == 7){
			
		}else {
			
			// Within the sensors only the water sensor has an alarm_type column.
			if(deviceType[1] == 33){
				
				// 水浸报警器SubType为0x05
				if (deviceType[0] == 5){
					
					// The water sensor merges the online state and stores the sender IP before the
					// length check.
					if (strhostaddr != null && !strhostaddr.equals("")){
		                values.put("ip",strhostaddr);
		                if (onlineType == 2 || onlineType == 3){
		                    values.put("online",(byte) 3);
		                }else{
		                    values.put("online",(byte) 1);
		                }
		            }else{
		                if (onlineType == 1 || onlineType == 3){
		                    values.put("online",(byte) 3);
		                }else{
		                    values.put("online",(byte) 2);
		                }
		            }
		            // Exactly one byte; a mismatch closes the database and returns false.
		            if (dataLen != 0x01){
		            	MainDefine.DEBUG_PRINTLN("->In updateWaterSensorAlarmTypeToDatabase format error!");
		                mdatabase.close();
		                return false;
		            }
		            // The same column that the water sensor's 9-byte scan data fills from offset
		            // 7.
		            values.put("alarm_type",data[0]);
		            mdatabase.updateData("water_sensor_device",values,"mac",mac);
		            updateSuccess = true;

				}
				
			}else{
				
			}
			
		}
		
		cursor.close();
		mdatabase.close();
		return updateSuccess;
	}
	
	/**
	 * Stores a one-byte trigger_mode for the water sensor (category 33, sub-type 5). It follows
	 * the alarm-type update step for step.
	 */
	public boolean updateWaterSensorTriggerModeToDatabase(String strhostaddr,UDPPackageParse parse){

		if (parse.isBadPackage()){
			MainDefine.DEBUG_PRINTLN("->In updateWaterSensorTriggerModeToDatabase Receive Bad UDP Package!");
		    return false;
		}
		
		byte[] deviceType = parse.getDeviceType();
		byte[] sourceMac = parse.getSourceMac();
		int dataLen = parse.getDataLength();
		byte[] data = parse.getPackageData();
		boolean updateSuccess = false;
		
		String mac = getStringMac(sourceMac);
		
		mdatabase.open();
		Cursor cursor = mdatabase.queryByMacUnionTable(mac);
		if (cursor == null || cursor.moveToFirst() == false){
			mdatabase.close();
			return false;
		}
		
		final int onlineType = cursor.getInt(cursor.getColumnIndex("online"));
		ContentValues values = new ContentValues();
		
		if (deviceType[1] == 1){
			
		}else if(deviceType[1] == 2){
			
		}else if (deviceType[1] == 3){
			
		}else if (deviceType[1] == 4){
			
		}else if (deviceType[1] == 5){
			
		}else if (deviceType[1] == 6){
			
		}else if (deviceType[1] == 7){
			
		}else {
			
			// Only category 33 with sub-type 5 leads to a write.
			if(deviceType[1] == 33){
				
				// 水浸报警器SubType为0x05
				if (deviceType[0] == 5){
					
					if (strhostaddr != null && !strhostaddr.equals("")){
		                values.put("ip",strhostaddr);
		                if (onlineType == 2 || onlineType == 3){
		                    values.put("online",(byte) 3);
		                }else{
		                    values.put("online",(byte) 1);
		                }
		            }else{
		                if (onlineType == 1 || onlineType == 3){
		                    values.put("online",(byte) 3);
		                }else{
		                    values.put("online",(byte) 2);
		                }
		            }
		            // Exactly one byte; a mismatch closes the database and returns false.
		            if (dataLen != 0x01){
		            	MainDefine.DEBUG_PRINTLN("->In updateWaterSensorTriggerModeToDatabase format error!");
		                mdatabase.close();
		                return false;
		            }
		            // The same column that the water sensor's 9-byte scan data fills from offset
		            // 8.
		            values.put("trigger_mode",data[0]);
		            mdatabase.updateData("water_sensor_device",values,"mac",mac);
		            updateSuccess = true;

				}
				
			}else{
				
			}
			
		}
		
		cursor.close();
		mdatabase.close();
		// True only when the water sensor row was updated.
		return updateSuccess;
	}
}
